package com.evdavan.sdk.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Base of the screens where the user types a verification code sent to an email address or phone
 * number (argument "account", kept in mAccount). The code has already been sent when the screen
 * opens, so the resend button starts with a 60 second wait. Layout lib_fragment_verify_code.
 * <ul>
 * <li>requestVerifyCode(account): sends the code again (background thread; null sends nothing);</li>
 * <li>submitVerification(account, code): checks the code (background thread);</li>
 * <li>onBindSuccess(account): called when the check answered code 0.</li>
 * </ul>
 */
public abstract class VerifyCodeFragment extends BaseFragment {

    private static final int RESEND_WAIT_SECONDS = 60;

    /** The email address or phone number the code was sent to. */
    protected String mAccount;

    private EditText codeInput;
    private Button resendButton;
    private int secondsLeft;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            updateResendButton();
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** Sends the code again; runs off the main thread. */
    protected abstract ApiResult<?> requestVerifyCode(String account);

    /** Submits the typed code; runs off the main thread. */
    protected abstract ApiResult<?> submitVerification(String account, String code);

    /** The code was accepted. */
    protected abstract void onBindSuccess(String account);

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            mAccount = getArguments().getString("account");
        }
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_verify_code"), null);
        TextView tips = (TextView) view.findViewById(getResId("lib_verify_code_tips", "id"));
        codeInput = (EditText) view.findViewById(getResId("lib_verify_code_input", "id"));
        resendButton = (Button) view.findViewById(getResId("lib_verify_code_resend", "id"));
        Button submitButton = (Button) view.findViewById(getResId("lib_verify_code_submit", "id"));

        tips.setText("验证码已发送至：" + (mAccount != null ? mAccount : ""));
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResendTask().execute();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(mContext, "请输入验证码！");
                } else {
                    new SubmitTask(code).execute();
                }
            }
        });
        startCountdown();
        return view;
    }

    private void startCountdown() {
        handler.removeCallbacks(countdown);
        secondsLeft = RESEND_WAIT_SECONDS;
        updateResendButton();
        handler.postDelayed(countdown, 1000);
    }

    private void updateResendButton() {
        if (secondsLeft > 0) {
            resendButton.setEnabled(false);
            resendButton.setText("重新发送(" + secondsLeft + ")");
        } else {
            resendButton.setEnabled(true);
            resendButton.setText("重新发送");
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(countdown);
        super.onDestroy();
    }

    private final class ResendTask extends AsyncRequestTask {

        ResendTask() {
            super(VerifyCodeFragment.this.mContext, "正在发送验证码...");
        }

        @Override
        protected Object doInBackground(Object... params) {
            return requestVerifyCode(mAccount);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Null: nothing was sent.
            if (result != null) {
                super.onPostExecute(result);
            } else {
                super.onPostExecute(new ApiResult<Object>(1, null, null));
            }
        }

        @Override
        protected void onSuccess(ApiResult<?> result) {
            ToastUtil.show(VerifyCodeFragment.this.mContext, "验证码已发送");
            startCountdown();
        }
    }

    private final class SubmitTask extends AsyncRequestTask {

        private final String code;

        SubmitTask(String code) {
            super(VerifyCodeFragment.this.mContext, "正在验证...");
            this.code = code;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return submitVerification(mAccount, code);
        }

        @Override
        protected void onSuccess(ApiResult<?> result) {
            onBindSuccess(mAccount);
        }
    }
}
