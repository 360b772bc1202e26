package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Runs one blocking server call (doInBackground returns its ApiResult) off the main thread, with
 * an optional loading dialog, and hands the result to hooks on the main thread:
 * <pre>
 * onPostExecute -> onResult -> code 0: onSuccess
 *                           -> else:   onFailure (default: toast the message)
 * </pre>
 * A subclass that overrides onResult takes over the whole result itself. Tapping the loading
 * dialog cancels the task; a cancelled task (also one cancelled in checkBeforeExecute) ends in
 * onCancel instead.
 * <p>
 * Starters: execute() (AsyncTask's own) and startTask() (on the thread pool). With a null or
 * empty loading message, or showDialog false, no UI is shown, so such a task may be started from
 * any thread and with an Application context.
 * <p>
 * The context is kept in a private field on purpose: subclasses are inner classes that use the
 * context or mContext of their enclosing class.
 */
public abstract class AsyncRequestTask extends AsyncTask<Object, Object, Object> {

    private final Context mTaskContext;
    private final String mLoadingMessage;
    private final boolean mShowDialog;
    private Dialog mLoadingDialog;

    public AsyncRequestTask(Context context, String loadingMessage) {
        this(context, loadingMessage, true);
    }

    public AsyncRequestTask(Context context, String loadingMessage, boolean showDialog) {
        this.mTaskContext = context;
        this.mLoadingMessage = loadingMessage;
        this.mShowDialog = showDialog;
    }

    /** Starts the task on the thread pool. */
    public void startTask() {
        if (hasLoadingUi() && Looper.myLooper() != Looper.getMainLooper()) {
            // The dialog can only be shown from the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    executeOnExecutor(THREAD_POOL_EXECUTOR);
                }
            });
        } else {
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    private boolean hasLoadingUi() {
        return mShowDialog && !TextUtils.isEmpty(mLoadingMessage) && mTaskContext != null;
    }

    /**
     * Runs before the background work. Returning false cancels the task (it then ends in
     * onCancel); the default allows it.
     */
    protected boolean checkBeforeExecute() {
        return true;
    }

    @Override
    protected void onPreExecute() {
        if (!checkBeforeExecute()) {
            cancel(true);
        }
        if (isCancelled()) {
            return;
        }
        if (hasLoadingUi()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = DialogUtil.createLoadingDialog(mTaskContext, mLoadingMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel(true);
                    }
                });
            }
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    private void hideLoadingUi() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window of the dialog's activity is already gone.
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        hideLoadingUi();
        if (result instanceof ApiResult) {
            onResult((ApiResult<?>) result);
        } else {
            // A task that produced nothing counts as a failed request.
            onResult(new ApiResult<Object>(-1, "网络连接失败，请稍后再试！", null));
        }
    }

    @Override
    protected void onCancelled() {
        hideLoadingUi();
        onCancel();
    }

    /** Called for every result; the default sends code 0 to onSuccess and the rest to onFailure. */
    protected void onResult(ApiResult<?> result) {
        if (result.getCode() == 0) {
            onSuccess(result);
        } else {
            onFailure(result);
        }
    }

    /** Code 0. */
    protected void onSuccess(ApiResult<?> result) {
    }

    /** Any code but 0. The default shows the server's message, if any. */
    protected void onFailure(ApiResult<?> result) {
        if (mTaskContext != null && !TextUtils.isEmpty(result.getMessage())) {
            ToastUtil.show(mTaskContext, result.getMessage());
        }
    }

    /** The task was cancelled (loading dialog tapped, or cancelled before it ran). */
    protected void onCancel() {
    }
}
