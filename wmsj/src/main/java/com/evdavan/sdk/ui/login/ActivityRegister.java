/*
 * Hosts RegisterFragment, forwarding an int fragment type and a temp-account type from the
 * starting Intent into the fragment bundle. startFragment sets only the type, while
 * createTempAccountIntent forces type 2 and adds the temp-account type, leaving the caller to
 * start the Intent.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

public class ActivityRegister extends BaseActivity {
    private static final String FRAGMENT_TYPE = "extra_fragment_type";
    private static final String UPDATE_TEMP_ACCOUNT_TYPE = "update_temp_account_type";

    private int fragmentType;
    private int tempAccountType;

    public static void startFragment(Context context, int type) {
        Intent intent = new Intent(context, ActivityRegister.class);
        intent.putExtra(FRAGMENT_TYPE, type);
        context.startActivity(intent);
    }

    public static Intent createTempAccountIntent(Context context, int type) {
        Intent intent = new Intent(context, ActivityRegister.class);
        intent.putExtra(FRAGMENT_TYPE, 2);
        intent.putExtra(UPDATE_TEMP_ACCOUNT_TYPE, type);
        return intent;
    }

    @Override
    protected void onInitData(Intent orgIntent) {
        fragmentType = orgIntent.getIntExtra(FRAGMENT_TYPE, 0);
        // -1 marks that no temp-account type was given, as with startFragment; both values are
        // always written to the bundle, so the fragment sees 0 and -1 when the extras are absent.
        tempAccountType = orgIntent.getIntExtra(UPDATE_TEMP_ACCOUNT_TYPE, -1);

        mFragmentBundle.putInt(FRAGMENT_TYPE, fragmentType);
        mFragmentBundle.putInt(UPDATE_TEMP_ACCOUNT_TYPE, tempAccountType);
    }

    @Override
    protected void onInitViews() {
        switchFragment(RegisterFragment.class, mFragmentBundle);
    }

}
