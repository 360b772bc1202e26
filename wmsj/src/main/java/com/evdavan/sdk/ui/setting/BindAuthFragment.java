/*
 * Completes binding an email or phone number to the current account with a verification code. Each
 * step checks whether the account string is an email and picks the email or phone AccountApi call,
 * always passing the current account. After a successful bind, the new value is written to the
 * current account and to AccountDao, and the account is saved and broadcast to listeners. The flow
 * then moves on to password setup or to the bind status page.
 */
package com.evdavan.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.VerifyCodeFragment;
import com.evdavan.sdk.util.InputValidator;

/**
 * 绑定验证
 */
public class BindAuthFragment extends VerifyCodeFragment {

    /**
     * Any account string that is not an email is submitted as a phone number.
     */
    @Override
    protected final ApiResult<?> submitVerification( String account, String code ) {
        AccountApi api = new AccountApi(mContext);
        // Uses the same email test as requestVerifyCode, so the code is sent and submitted on the
        // same channel.
        return InputValidator.isEmail(account) ?  api.bindEmail(mCorePlatform.getCurrentAccount(mContext), account, code): api.bindPhone(mCorePlatform.getCurrentAccount(mContext), account, code);
    }

    @Override
    protected final void onBindSuccess(String account) {
        // 更新字段
        Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
        // A null current account skips every update and page switch, so the user stays on this
        // page.
        if ( currentAccount != null ) {
            if (InputValidator.isEmail(account)) {
                currentAccount.setEmail(account);
                mCorePlatform.setCurrentAccount(currentAccount);
                AccountDao.getInstance(mContext).updateAccount(currentAccount);
            } else {
                currentAccount.setPhone(account);
                mCorePlatform.setCurrentAccount(currentAccount);
                AccountDao.getInstance(mContext).updateAccount(currentAccount);
            }
            // Binding adds 20 to the stored score string, e.g. "50" becomes "70".
            currentAccount.setSecureScore( Integer.valueOf(currentAccount.getSecureScore()) + 20  + "");

            // This runs after the score change, so the saved and broadcast account carries the new
            // score, while the AccountDao update above ran before it.
            AccountManager.saveAccount(mContext, currentAccount);
            // Registered listeners, such as the settings page, redraw from this account.
            AccountManager.getInstance().notifyAccountDataUpdate(currentAccount);

            Bundle bundle = new Bundle();
            bundle.putString("account", account);
            // 根据是否已设置密码显示不同页面
            if (!currentAccount.isHasPwd()) {
                // 未设置密码则显示设置密码页面
                bundle.putString("comeFrom", "binding");
                // "binding" tells SetPasswordFragment it came from this flow; the settings page
                // passes "setting".
                switchFragment(SetPasswordFragment.class, bundle);
            } else {
                // 已设置密码则显示绑定状态页面
                bundle.putBoolean("bindEmailOrPhoneState", true);
                switchFragment(BindStatusFragment.class, bundle);
            }
        }

    }

    @Override
    protected final ApiResult<?> requestVerifyCode(String account) {
        AccountApi api = new AccountApi(mContext);
        // An empty account returns null and sends no request.
        if (TextUtils.isEmpty(account)) {
            return null;
        } else if (InputValidator.isEmail(account)) {
            return api.sendBindEmailCode( mCorePlatform.getCurrentAccount(mContext), account );
        } else {
            return api.sendBindPhoneCode( mCorePlatform.getCurrentAccount(mContext), account );
        }
    }

    @Override
    protected void onInitTitle( boolean showReturnButton ) {
        // The return button is always shown, whatever the caller passes.
        super.onInitTitle(true);
        // The title follows the account's type: the email title for an email and the phone title
        // otherwise.
        if (InputValidator.isEmail(mAccount)) {
            mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
        }
    }
}
