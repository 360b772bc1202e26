/*
 * Lists the locally stored accounts and logs in with the one tapped. It reuses
 * QuickLoginFragment's start-account layout with the quick-login button hidden, and fills the list
 * from AccountDao. A tap runs LoginManager.checkAccount in a StateTask: success calls
 * clearAccount, and failure opens LocalLoginFragment with that account's user name filled in.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.db.AccountDao;

import java.util.List;

/**
 * 账户列表页：有本地账户时由ActivityStartAccount打开，不带参数。点选账户即检查并登录该账户，
 * 失效时打开填好账号的LocalLoginFragment；账号登录打开LocalLoginFragment。
 */
public class AccountListFragment extends QuickLoginFragment {

    @Override
    protected View onInitView(View rootView) {
        View view = inflateStartAccount("lib_quick_login");
        // Read once, when the view is built. The adapter and the click handler share this list, so
        // a clicked position maps straight to its account.
        final List<Account> accounts = AccountDao.getInstance(mContext).getAccounts();
        ListView list = (ListView) view.findViewById(getResId("lib_account_list", "id"));
        list.setAdapter(new ArrayAdapter<Account>(mContext, getResLayoutId("lib_item_text"), accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                // Replaces ArrayAdapter's default text, which is the item's toString, with
                // bindAccountView's rendering of the account.
                ResourceHelper.bindAccountView(item, getItem(position));
                return item;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final Account account = accounts.get(position);
                new QuickLoginFragment.StateTask(mContext) {
                    @Override
                    Short login() {
                        return LoginManager.checkAccount(mContext, account);
                    }

                    @Override
                    protected void onSuccess(ApiResult<?> result) {
                        clearAccount();
                    }

                    @Override
                    protected void onFailure(ApiResult<?> result) {
                        // The base failure handling runs first, then the password login opens with
                        // the failed account's user name.
                        super.onFailure(result);
                        ActivityLogin.startFragmentWithAccount(mContext, LocalLoginFragment.class, (short) 0,
                                account.getUserName());
                    }
                }.execute();
            }
        });
        return view;
    }
}
