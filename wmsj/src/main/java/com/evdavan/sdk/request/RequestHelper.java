/*
 * Runs API requests on AsyncTask threads and turns each result into callback calls and toasts.
 * execute checks its arguments and connectivity, then starts a RequestTask. That task shows an
 * optional loading dialog, calls the configured NetworkRequest in the background and, back on the
 * main thread, dispatches on the ApiResult code. BaseRequestTask owns the dialog, the
 * pre-execution intercept and cancellation. LifecycleCallback and ResultCallback define the
 * caller's hooks, with DefaultCallback as a base whose every hook uses its default. One shared
 * instance is exposed through getInstance.
 */
package com.evdavan.sdk.request;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

public class RequestHelper {
    private static final String TAG = RequestHelper.class.getSimpleName();

    private static final RequestHelper INSTANCE = new RequestHelper();
    private RequestHelper() {
    }


    public static final RequestHelper getInstance() {
        return INSTANCE;
    }


    /**
     * Throws IllegalArgumentException for a null context or config. With no network, no task is
     * created, so only onNoNetwork fires, with no onStart or onEnd.
     */
    public final void execute(Context context,
                                        RequestConfig requestTask) {
        if(context == null || requestTask == null) {
            throw new IllegalArgumentException("params is null");
        }

        if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
            new RequestTask(context, requestTask).start();
        } else {
            if (requestTask.getCallback() != null) {
                requestTask.getCallback().onNoNetwork();
            }
        }
    }

    public final class RequestTask extends BaseRequestTask {

        public RequestTask(Context context, RequestConfig options) {
            super(context, options);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // The configured request must implement NetworkRequest for this cast. With no request
            // configured, the result is null and onPostExecute reports a network error.
            return options.getNetworkRequest() != null ? ((NetworkRequest) options.getNetworkRequest()).onExecuteEvdavanNetworkInterface() : null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (context != null) {
                dismissDialog();
                // A null result goes through handleNetworkError and skips onEnd.
                if (result == null) {
                    handleNetworkError();
                } else {
                    // The cast requires onExecuteEvdavanNetworkInterface to return an ApiResult.
                    final ApiResult apiResult = (ApiResult) result;
                    // Code 0 is success and 10004 an expired token. Code 1 and any unlisted code
                    // are failures shown as a toast, and -1 is a network error. The ResultCallback
                    // casts require the callback to implement that interface for every code except
                    // -1.
                    switch (apiResult.getCode()) {
                        case 0:
                            LogUtil.debug(TAG, "HttpResponseCode.SUCCEED");
                            if (options.getCallback() != null) {
                                ((ResultCallback) options.getCallback()).onSuccess(apiResult);
                            }
                            break;

                        // The relogin toast shows only while an account is still stored. After it,
                        // the user is logged out, and only then is onTokenInvalid called.
                        case 10004:
                            LogUtil.debug(TAG, "HttpResponseCode.INVALID_TOKEN");
                            showLoginInvalid(context);
                            SdkCore.getInstance().logout(context);
                            if (options.getCallback() != null) {
                               ((ResultCallback) options.getCallback()).onTokenInvalid(apiResult);
                            }

                            break;

                        case 1:
                            LogUtil.debug(TAG, "HttpResponseCode.FAILED");
                            showError(apiResult);
                            if (options.getCallback() != null) {
                                ((ResultCallback) options.getCallback()).onFail(apiResult);
                            }
                            break;

                        // Handled like a null result, except that onEnd still follows after the
                        // switch.
                        case -1:
                            LogUtil.debug(TAG, "HttpResponseCode.NETWORK_ERROR");
                            handleNetworkError();
                            break;
                        default:
                            LogUtil.debug(TAG, "HttpResponseCode.default");
                            showError(apiResult);
                            if (options.getCallback() != null) {
                                ((ResultCallback) options.getCallback()).onFail(apiResult);
                            }
                            break;
                    }

                    // Reached after every code, so onEnd follows onSuccess, onFail, onTokenInvalid
                    // or onNetworkError.
                    if (options.getCallback() != null) {
                        options.getCallback().onEnd();
                    }
                }
            }
        }

        /**
         * The toast appears when there is no callback or isShowError returns true, and only for a
         * non-empty message. DefaultCallback returns true.
         */
        private void showError(ApiResult apiResult) {
            if (options.getCallback() == null || ((ResultCallback) options.getCallback()).isShowError(apiResult)) {
                if (apiResult != null && !TextUtils.isEmpty(apiResult.getMessage())) {
                    ToastUtil.show(context,apiResult.getMessage() + "");
                }
            }
        }

    }

    /**
     * 登录失效时提示用户重新登录
     */
    private void showLoginInvalid(final Context context) {
        // Skips the toast when no account is stored, so a request made while logged out stays
        // silent.
        if(SdkCore.getInstance().getCurrentAccount(context) != null) {
            ToastUtil.show(context,"本次登录失效，请重新登录！");
        }
    }

    /**
     * Owns the loading dialog and cancellation rules shared by request tasks. options must be
     * non-null, because onPreExecute reads it without a check.
     */
    public abstract class BaseRequestTask extends AsyncTask<Object, Object, Object> {
        private Dialog loadingDialog;

        protected Context context;
        protected LoadingOptions options;

        public BaseRequestTask(Context context, LoadingOptions options) {
            this.context = context;
            this.options = options;
        }

        /**
         * From API 11, plain execute() runs tasks one at a time, so the thread-pool executor lets
         * requests run in parallel. Older versions use execute().
         */
        public final void start() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }

        @Override
        protected void onPreExecute() {
            // After cancel, AsyncTask reports through onCancelled rather than onPostExecute. An
            // intercepted RequestTask therefore gets neither onStart nor onEnd.
            if (context == null || (options.getCallback() != null && options.getCallback().onPreIntercept())) {
                cancel(true);
                return;
            }

            if (options.getCallback() != null) {
                options.getCallback().onStart();
            }

            // The dialog appears only for a non-empty loading message. The later null check covers
            // createLoadingDialog returning no dialog.
            if (!TextUtils.isEmpty(options.getLoadingMessage())) {
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil.createLoadingDialog(context, options.getLoadingMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click in the dialog dismisses it and cancels the task,
                            // interrupting the background thread. onPostExecute then never runs,
                            // so onStopLoading arrives in place of onEnd.
                            dismissDialog();
                            cancel(true);
                            if (options.getCallback() != null) {
                                options.getCallback().onStopLoading();
                            }
                        }
                    });
                }

                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }

        /**
         * Does nothing when no dialog was created, as with an empty loading message, or when the
         * dialog is already hidden.
         */
        protected final void dismissDialog() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        /**
         * Shows a fixed network-failure toast, then calls onNetworkError if a callback exists.
         */
        protected final void handleNetworkError() {
            ToastUtil.show(context,"网络连接失败，请稍后再试！");
            if (options.getCallback() != null) {
                options.getCallback().onNetworkError();
            }
        }

    }


    public static interface RequestMarker {

    }

    /**
     * Its method runs on the background thread, and a null return is reported as a network error.
     */
    public interface NetworkRequest extends RequestMarker {

        /**
         * 在后台线程中执行，返回请求结果
         */
        public ApiResult onExecuteEvdavanNetworkInterface();

    }


    /**
     * 网络请求回调
     */
    public interface LifecycleCallback {

        /**
         * 是否在网络请求执行之前拦截请求
         * <p>
         *     如果在某些情况下需要拦截网络请求，则可以返回为 true。
         * 此时在网络请求任务执行前不会回调 {@link #onStart()}方法
         * </p>
         * @return true  拦截网络请求
         *          false 不拦截
         */
        public boolean onPreIntercept();

        /**
         * 网络开始
         */
        public void onStart();

        /**
         * 网络结束
         */
        public void onEnd();

        /**
         * 点击加载框取消请求时调用
         */
        public void onStopLoading();

        /**
         * 网络错误 总的网络错误接口，不论什么网络错误都会被调用
         */
        public void onNetworkError();

        /**
         * 没有网络连接时调用
         */
        public void onNoNetwork();

    }

    public interface ResultCallback extends LifecycleCallback {
        /**
         * 请求成功
         */
        public void onSuccess(ApiResult result);

        /**
         * 调用接口错误
         */
        public void onFail(ApiResult apiResult);


        /**
         * 接口返回token过期
         */
        public void onTokenInvalid(ApiResult apiResult);


        /**
         * 是否展现接口调用错误Toast
         */
        public boolean isShowError(ApiResult result);
    }



    /**
     * Implements every hook as a no-op that never intercepts and always allows error toasts.
     * Callers can extend it and override only the hooks they need.
     */
    public static class DefaultCallback implements ResultCallback {

        @Override
        public boolean onPreIntercept() {
            return false;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onStopLoading() {
        }

        @Override
        public void onNetworkError() {
        }

        @Override
        public void onNoNetwork() {
        }

        @Override
        public void onSuccess(ApiResult result) {

        }

        @Override
        public void onFail(ApiResult result) {

        }

        @Override
        public void onTokenInvalid(ApiResult result) {
        }

        @Override
        public boolean isShowError(ApiResult result) {
            return true;
        }
    }
}
