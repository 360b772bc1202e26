/*
 * Entry screen for account start. start() reads the saved accounts and picks QuickLoginFragment
 * when there are none, or AccountListFragment otherwise. It passes that choice in the Intent,
 * which onInitData reads back for onInitViews to show with no arguments.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.UiManager;

import java.util.List;

public class ActivityStartAccount extends BaseActivity {

    private static final String FRAGMENT_CLAZZ = "fragmentClazz";

    public static void start(Context context) {
        // 根据本地账户信息，选择启动页
        List<Account> accList = AccountDao.getInstance(context).getAccounts();
        // A null list and an empty list are treated alike: both lead to the quick login screen.
        Class fragmentClazz = (accList == null || accList.size() == 0) ?  QuickLoginFragment.class : AccountListFragment.class;

        // All tracked activities are closed and the new one opens with NEW_TASK, so context need
        // not be an Activity.
        UiManager.getInstance().finishAll();

        Intent intent = new Intent(context, ActivityStartAccount.class);
        intent.putExtra(FRAGMENT_CLAZZ, fragmentClazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onInitData(Intent orgIntent) {
        mFragmentClazz = (Class) orgIntent.getSerializableExtra(FRAGMENT_CLAZZ);
    }

    @Override
    protected void onInitViews() {
        switchFragment(mFragmentClazz, null);
    }

}
