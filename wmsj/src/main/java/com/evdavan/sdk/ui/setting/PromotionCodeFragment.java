/*
 * Shows a single input for a promotion code and submits it for the current account. Clicking
 * confirm trims the input and rejects an empty value with a toast. A PromotionCodeSubmitTask
 * starts only when the network is reported available; its doInBackground calls AccountApi, and its
 * onResult shows any server message and leaves the screen. The promotionCode and inputFocused
 * fields carry the typed text and focus across a configuration change:
 * saveDataBeforeConfigurationChanged fills them and restoreDataFromLastConfiguration writes them
 * back into the field.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.InputValidator;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 用于提交推广码
 */
public class PromotionCodeFragment extends BaseFragment {

    @ResourceBinding(name = "lib_promotion_code", type = "id")
    private EditText promotionCodeInput; // 推广码

    @ResourceBinding(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Holds the trimmed code from the last confirm click, or the untrimmed text saved before a
     * configuration change; it is the empty string when the field was blank at save time.
     */
    private String promotionCode;

    /**
     * Whether the input had focus when the configuration changed, so focus can be requested again
     * on restore.
     */
    private boolean inputFocused;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        // Always passes true to the base title setup, whatever value the caller asked for.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("FragmentPromotionCodeSetting_title"));
    }

    @Override
    protected View onInitView(View rootView) {
        // The rootView argument is replaced by a freshly inflated layout with no parent container.
        rootView = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_set_promotion_code", "layout"),
                null);
        // The listener set next uses confirmButton, so the annotated fields have to be injected
        // first.
        ViewInjector.inject(this, rootView);
        confirmButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                boolean inputValid = true;
                // Stored in the field as well as handed to the task, e.g. "  ABC12 " becomes
                // "ABC12".
                promotionCode = promotionCodeInput.getText().toString().trim();
                if ( InputValidator.isEmpty(promotionCode)) {
                    ToastUtil.show(mContext, getResString("FragmentPromotionCodeSetting_input_limit"));
                    inputValid = false;
                }
                // When the network check fails, this handler sends nothing.
                if (inputValid && NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                    new PromotionCodeSubmitTask(mContext, promotionCode).execute();
                }
            }
        });

        return rootView;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // Only a non-empty saved value is written back, so a blank save leaves the field as it is.
        if (!TextUtils.isEmpty(promotionCode)) {
            promotionCodeInput.setText(promotionCode);
        }
        if (inputFocused) {
            promotionCodeInput.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // The untrimmed text is saved; trimming happens only on submit.
        if (!TextUtils.isEmpty(promotionCodeInput.getText().toString())) {
            promotionCode = promotionCodeInput.getText().toString();
        } else {
            promotionCode = "";
        }
        inputFocused = promotionCodeInput.isFocused();
    }

    final class PromotionCodeSubmitTask extends AsyncRequestTask {

        private String code;

        public PromotionCodeSubmitTask(Context context, String code) {
            super(context,
                    PromotionCodeFragment.this.getResString("FragmentPromotionCodeSetting_in_progress"));
            this.code = code;
        }

        @Override
        protected Object doInBackground(Object... params) {
            AccountApi accountApi = new AccountApi(PromotionCodeFragment.this.mContext);

            // The current account is looked up when the request runs, not when the task is
            // created.
            return accountApi.submitPromotionCode(PromotionCodeFragment.this.mCorePlatform
                    .getCurrentAccount(PromotionCodeFragment.this.mContext), code);
        }

        @Override
        protected final void onResult(ApiResult<?> result) {
            String respMsg = result.getMessage();
            if (!TextUtils.isEmpty(respMsg)) {
                ToastUtil.show(PromotionCodeFragment.this.mContext, respMsg);
            }
            // goBack runs whether or not the result carried a message, so the screen closes after
            // every result delivered here.
            PromotionCodeFragment.this.goBack();
        }
    }
}
