/*
 * Signs a player in and keeps the stored account in step with the server's view of its token. Most
 * entry points build an AccountApi, call verifyToken first, and only after a zero code fetch or
 * save account data through AccountManager. Guest accounts carry platform -1: when a guest's token
 * is missing or rejected the code logs in as a new guest rather than failing, and initSession
 * later runs a background check that can send a guest to registration. Results come back as Short,
 * 1 for a usable session and 0 otherwise. The AccountApi calls run on the calling thread, except
 * the one inside AccountCheckTask.
 */
package com.evdavan.sdk.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.login.ActivityAccountCheck;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.GameActivateFragment;
import com.evdavan.sdk.ui.login.LocalLoginFragment;
import com.evdavan.sdk.ui.login.WebLoginFragment;
import com.evdavan.sdk.util.ToastUtil;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * With no active account stored, a fresh guest login is attempted; otherwise the stored
     * account goes through resolveAccountState.
     */
    public static Short checkLoginState(Context context) {
        Account account = AccountDao.getInstance(context).getActiveAccount();

        if (account == null) {
            return loginAsGuest(context);
        } else {
            return resolveAccountState(context, account);
        }
    }

    /**
     * Returns 1 only when verifyToken returns 0 and fetchAccountInfo then returns data, which is
     * saved. The account becomes current before the fetch, so the fetch runs for it. Code 10004
     * removes the account. A null account or empty token returns 0 without any request.
     */
    public static Short validateAccount(Context context, Account account) {
        short result = 0;
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
            boolean valid = false;
            AccountApi api = new AccountApi(context);
            ApiResult verifyApiResult = api.verifyToken(account);
            if (verifyApiResult.getCode() == 0) {
                SdkCore.getInstance().setCurrentAccount(account);
                ApiResult<Account> apiResult = api.fetchAccountInfo(account);
                if (apiResult.getCode() == 0 && apiResult.getData() != null) {
                    AccountManager.saveAccount(context, apiResult.getData());
                    valid = true;
                }
            } else if (verifyApiResult.getCode() == 10004) {
                AccountManager.getInstance().removeAccount(context, account);
            }
            if (valid) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }

    public static Short checkAccount(Context context, Account account) {
        return resolveAccountState(context, account);
    }

    /**
     * Mode 0 opens the start screen, 1 the local login fragment with clear-top, 2 the web login
     * fragment; any other mode opens nothing.
     */
    public static void openLoginScreen(Context context) {
        int loginMode = SdkCore.getInstance().getLoginMode();
        switch (loginMode) {
            case 0:
                ActivityStartAccount.start(context);
                break;

            case 1:
                ActivityLogin.startFragmentClearTop(context, LocalLoginFragment.class);
                break;

            case 2:
                ActivityLogin.startFragment(context, WebLoginFragment.class);
                break;

            default:
                break;
        }
    }

    /**
     * Unlike validateAccount, a guest (platform -1) whose token is empty or rejected is replaced
     * by a new guest login, and only non-guest accounts are removed on code 10004. For example, a
     * guest whose token verify returns 10004 takes the loginAsGuest branch and is not removed,
     * because the platform test comes first.
     */
    private static Short resolveAccountState(Context context, Account account) {
        AccountApi api = new AccountApi(context);
        // State stays 0 when the token verifies but the info fetch fails or returns no data, and
        // for a non-guest rejected with any code other than 10004.
        Short state = 0;
        if(TextUtils.isEmpty(account.getToken())){
        	if(account.getPlatform()==-1){
        		state = loginAsGuest(context);
        	}else{
        		state = 0;
        	}
        }else{
        	ApiResult verifyApiResult = api.verifyToken(account);
          if (verifyApiResult.getCode() == 0) {
          	ApiResult<Account> apiResult = api.fetchAccountInfo(account);
          	if(apiResult.getCode() == 0 && apiResult.getData() != null){
          		AccountManager.saveAccount(context, apiResult.getData());
          		state = 1;
          	}
          } else {
          	if(account.getPlatform()==-1){
          		state = loginAsGuest(context);
          	}else if (verifyApiResult.getCode() == 10004) {
          		state = 0;
          		AccountManager.getInstance().removeAccount(context, account);
          	}
          }
        }
        return state;
    }
    
    /**
     * An inactive account is sent to the activation fragment, an active one to the main screen;
     * with no current account nothing opens.
     */
    public static void openActivationIfNeeded(Context context) {
        Account account = SdkCore.getInstance().getCurrentAccount(context);
        if (account != null) {
            if (!account.getActiveState()) {
            		Intent intent = ActivityContainer.createIntent(context, GameActivateFragment.class);
                context.startActivity(intent);
            } else {
                SdkCore.getInstance().openMainScreen(context);
            }
        }
    }
    
    /**
     * The guest account is saved only after its token verifies. Platform is set to -1 before
     * saving so later checks treat it as a guest, and markAsGuest runs after the save.
     */
    private static Short loginAsGuest(Context context){
    	short result = 0;
  		AccountApi api = new AccountApi(context);
    	ApiResult<Account> apiResult = api.guestLogin();
    	if(apiResult.getCode() == 0){
    		Account account = apiResult.getData();
  			ApiResult verifyApiResult = api.verifyToken(account);
  			if(account != null && verifyApiResult.getCode() == 0){
  				account.setPlatform((short) -1);
  				AccountManager.saveAccount(context, account);
  				AccountManager.getInstance().markAsGuest(context, account);
  				result = 1;
  			}
  		}
  		return result;
    }

    /**
     * Shows a welcome toast and hides it after 5000 ms. The no-argument Handler binds to the
     * calling thread's looper, so this must be called on a thread that has one. Only guests
     * trigger the background account check. A null context or no current account does nothing.
     */
    public void initSession(final Context context) {
        if (context != null) {
            final Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account != null) {
                final Context applicationContext = context.getApplicationContext();
                ToastUtil.showWelcomeToast(applicationContext, account.getNick());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.dismissToast(applicationContext);
                    }
                }, 5000);
                if(account.getPlatform() == -1){
	              new AccountCheckTask(context, account).execute();
	            }
            }
        }
    }
    /**
     * When login returns 0 but the token then fails to verify, the code is rewritten to 10004 so
     * the caller sees a failure, and nothing is saved.
     */
    public static ApiResult<Account> loginByPassword(Context context, String userName, String password){
    	AccountApi api = new AccountApi(context);
	    ApiResult<Account> result = api.login(userName, password);
	    if(result.getCode() == 0){
	      Account account = result.getData();
	      ApiResult apiResult = api.verifyToken(account);
	      if(apiResult.getCode() == 0){
	        AccountManager.saveAccount(context, account);
	      }else{
	        //保存正常账号token失败
	        result.setCode(10004);
	      }
	      
	    }
	    return result;
    }
    /**
     * The platform is set and the account saved only after its token verifies. The info fetch then
     * uses SdkCore's current account, not the argument. The returned result is the verify result,
     * so a failed info fetch does not show in it.
     */
    public static ApiResult saveAccountWithPlatform(Context context, Account account, Short platform){
    	AccountApi accountApi = new AccountApi(context);
    	ApiResult apiResult = accountApi.verifyToken(account);
	    if(apiResult.getCode() == 0){
	      account.setPlatform(platform);
	      AccountManager.saveAccount(context, account);
	      ApiResult<Account> accountInfoApiResult = accountApi.fetchAccountInfo(SdkCore.getInstance().getCurrentAccount(context));
        if(accountInfoApiResult.getCode() == 0 && accountInfoApiResult.getData() != null){
          AccountManager.saveAccount(context, accountInfoApiResult.getData());
        }
	    }
	    return apiResult;
    }
    private final class AccountCheckTask extends AsyncRequestTask {

        private Context context;
        private Account account;

        public AccountCheckTask(Context context, Account account) {
            super(context, "", false);
            this.context = context;
            this.account = account;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            AccountApi api = new AccountApi(context);
            return api.checkAccountState(account);
        }

        /**
         * Runs with the ApiResult produced by checkAccountState in doInBackground.
         */
        @Override
        protected final void onResult(ApiResult<?> result) {
            // Data 1 means the guest must register; a failed request has no data.
            boolean needRegister = Integer.valueOf(1).equals(result.getData());
            // The current account is read again here rather than using the field, so the
            // registration screen opens only if a guest is still current when the result arrives.
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account != null
                    && account.getPlatform() == -1 && needRegister) {
                Intent intent = ActivityContainer.createIntent(context,
                        ActivityAccountCheck.class);
                context.startActivity(intent);
            }
        }
    }

}
