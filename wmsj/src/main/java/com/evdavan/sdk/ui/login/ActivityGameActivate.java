/*
 * Hosts the game activation screen by showing GameActivateFragment with the bundle the base
 * activity prepared.
 */
package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.BaseActivity;

public class ActivityGameActivate extends BaseActivity {

    @Override
    protected void onInitViews() {
        switchFragment(GameActivateFragment.class, mFragmentBundle);
    }

}
