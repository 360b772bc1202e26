/*
 * Shows the activation screen for the current account. The description shows the account's nick in
 * bold red, and the submit button sends the trimmed code through ActivateTask. Back and
 * change-account both log the account out and reopen the login screen. ActivateTask calls
 * AccountApi.activateGame in the background; on success it marks the current account active,
 * stores it via AccountManager and opens the main screen.
 */
package com.evdavan.sdk.ui.login;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class GameActivateFragment extends BaseFragment {

    @ResourceBinding(type = "id", name = "lib_activation_desc")
    private TextView descView;

    @ResourceBinding(type = "id", name = "lib_input_activation_num")
    EditText codeInput;

    @ResourceBinding(type = "id", name = "lib_submit")
    private Button submitButton;

    @ResourceBinding(type = "id", name = "lib_change_other_account")
    private Button changeAccountButton;

    @Override
    public void onBackPressed() {
        // Back does the same as the change-account button: log out, then open the login screen.
        EvdavanPlatform.getInstance().logoutAccount(mContext);
        LoginManager.getInstance();
        LoginManager.openLoginScreen(mContext);
    }

    @Override
    protected View onInitView(View rootView) {
        setBackgroundTransparent();

        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_game_activate", "layout"), null);
        ViewInjector.inject(this, view);

        // The result is used without a null check, so a current account must exist when this view
        // is built.
        Account account = mCorePlatform.getCurrentAccount(mContext);

        String text = getResString("GameActivateFragment_1") + account.getNick() + getResString("GameActivateFragment_2");

        // indexOf finds the first occurrence of the nick in the whole text; e.g. a prefix of 8
        // characters and nick "bob" gives start 8 and end 11.
        int start = text.indexOf(account.getNick());
        int end = start + account.getNick().length();

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps both spans to exactly the nick, without growing at either
        // edge.
        ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.setText(ssb);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                boolean done = true;
                // Only an empty trimmed code is rejected with a toast; any other text is sent to
                // the server.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(mContext, getResString("GameActivateFragment_3"));
                    done = false;
                }

                if (done) {
                    new ActivateTask(code).execute();
                }
            }
        });

        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EvdavanPlatform.getInstance().logoutAccount(mContext);
                LoginManager.getInstance();
                LoginManager.openLoginScreen(mContext);
            }
        });

        return view;
    }

    final class ActivateTask extends AsyncRequestTask {

        private String activationCode;

        public ActivateTask(String activationCode) {
            super(GameActivateFragment.this.mContext, GameActivateFragment.this.getResString("GameActivateFragment_4"));
            this.activationCode = activationCode;
        }

        @Override
        protected final void onSuccess(ApiResult result) {
            // The account is fetched again at completion rather than kept from view setup, and
            // that object is the one flagged active and saved.
            Account account = mCorePlatform.getCurrentAccount(mContext);
            account.setActiveState(true);
            AccountManager.getInstance();
            AccountManager.updateAccount(mContext, account);
            mCorePlatform.openMainScreen(mContext);
        }

        @Override
        protected final Object doInBackground(Object... arg0) {
            AccountApi accountApi = new AccountApi(mContext);
            // The current account and the code are read when the request runs off the UI thread.
            return accountApi.activateGame(mCorePlatform.getCurrentAccount(mContext), activationCode);
        }
    }
}
