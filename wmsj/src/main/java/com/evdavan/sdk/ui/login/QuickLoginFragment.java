/*
 * Serves as the start screen and as a base for AccountListFragment. inflateStartAccount inflates
 * the shared start-account layout, injects its views, binds ChooseLoginFragment's buttons, wires
 * account login, and hides the one view the caller names. Here the account list is hidden, and
 * quick login runs LoginManager.checkLoginState in a StateTask. StateTask turns a login step's
 * short code into an ApiResult, so AsyncRequestTask's success and failure handling applies to it.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.View;

import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 快速登录页：没有本地账户时由ActivityStartAccount打开，不带参数。快速游戏以游客账户登录，
 * 账号登录打开LocalLoginFragment，其余按钮见ChooseLoginFragment。
 */
public class QuickLoginFragment extends ChooseLoginFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        // The layout has its own close button.
    }

    /** The start-account layout with its buttons bound and the view named hiddenId hidden. */
    protected final View inflateStartAccount(String hiddenId) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_start_account", "layout"), null);
        ViewInjector.inject(this, view);
        bindClickListeners();
        // Each caller names the view to hide: this class hides the account list, and
        // AccountListFragment hides the quick-login button.
        view.findViewById(getResId(hiddenId, "id")).setVisibility(View.GONE);
        view.findViewById(getResId("lib_account_login", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin((short) 0);
            }
        });
        return view;
    }

    @Override
    protected View onInitView(View rootView) {
        View view = inflateStartAccount("lib_account_list");
        view.findViewById(getResId("lib_quick_login", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StateTask(mContext) {
                    @Override
                    Short login() {
                        return LoginManager.checkLoginState(mContext);
                    }

                    @Override
                    protected void onSuccess(ApiResult<?> result) {
                        clearAccount();
                    }
                }.execute();
            }
        });
        return view;
    }

    /** Runs one of LoginManager's login steps (1 usable, 0 not) behind the loading dialog. */
    abstract static class StateTask extends AsyncRequestTask {

        StateTask(Context context) {
            super(context, "正在登录...");
        }

        abstract Short login();

        @Override
        protected Object doInBackground(Object... params) {
            // A step code of 1 becomes result code 0 with no failure meaning; any other code
            // becomes 1 with the failure message. For example, a step returning 0 yields code 1.
            // login returns a boxed Short, so a null return throws when it is unboxed here.
            return new ApiResult<Object>(login() == 1 ? 0 : 1, "登录失败，请重新登录", null);
        }
    }
}
