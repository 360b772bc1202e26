package com.evdavan.sdk.ui.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.account.AccountManager2;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

/**
 * 账户列表页：有本地账户时由ActivityStartAccount打开，不带参数。点选账户即检查并登录该账户，
 * 失效时打开填好账号的LocalLoginFragment；账号登录打开LocalLoginFragment。
 */
public class AccountListFragment extends ChooseLoginFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        // The layout has its own close button.
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_start_account", "layout"), null);
        ViewInjector.inject(this, view);
        bindClickListeners();
        view.findViewById(getResId("lib_quick_login", "id")).setVisibility(View.GONE);
        view.findViewById(getResId("lib_account_login", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin((short) 0);
            }
        });
        final List<Account> accounts = AccountDao.getInstance(mContext).getAccounts();
        ListView list = (ListView) view.findViewById(getResId("lib_account_list", "id"));
        list.setAdapter(new ArrayAdapter<Account>(mContext, android.R.layout.simple_list_item_1, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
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
                        return AccountManager2.checkAccount(mContext, account);
                    }

                    @Override
                    protected void onSuccess(ApiResult<?> result) {
                        clearAccount();
                    }

                    @Override
                    protected void onFailure(ApiResult<?> result) {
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
