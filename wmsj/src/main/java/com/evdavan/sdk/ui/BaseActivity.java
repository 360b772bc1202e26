package com.evdavan.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.evdavan.sdk.common.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's activities. It hosts one fragment at a time in a plain container and keeps the
 * fragments it was switched through as a stack:
 * <ul>
 * <li>switchFragment(clazz, args) shows a new fragment; the one below keeps its state and views;</li>
 * <li>popFragment(result) (BaseFragment.goBack) closes the top fragment, shows the one below and
 * hands it the result bundle (BaseFragment.onFragmentResult); closing the last one finishes the
 * activity;</li>
 * <li>Back, activity results and configuration changes go to the fragment on top.</li>
 * </ul>
 * Subclasses fill mFragmentClazz / mFragmentBundle in onInitData (called with the starting intent)
 * and show the first fragment in onInitViews. Every instance is tracked by UiManager.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** switchFragment mode: always put a new fragment on top. */
    public static final int MODE_NEW = 0;
    /**
     * switchFragment mode: if a fragment of the class is already in the stack, close the fragments
     * above it and show it again (it gets the bundle through onFragmentResult); else as MODE_NEW.
     */
    public static final int MODE_BACK_TO_EXISTING = 2;

    /** Fragment class to show first; set by subclasses in onInitData. */
    protected Class mFragmentClazz;

    /** Arguments of the first fragment; never null in onInitData (starts with the intent extras). */
    protected Bundle mFragmentBundle;

    private final List<Fragment> fragmentStack = new ArrayList<Fragment>();

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment stack is built again from the starting intent, so saved fragments are not
        // restored.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        UiManager.getInstance().addActivity(this);

        containerId = getResId("lib_fragment_container", "id");
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mFragmentBundle = new Bundle();
        onInitData(getIntent());
        onInitViews();
    }

    /**
     * Reads the starting intent. The default copies the intent's extras into mFragmentBundle.
     */
    protected void onInitData(Intent orgIntent) {
        if (orgIntent != null) {
            // The SDK's own Parcelable extras (e.g. a Friend) need the app's class loader.
            orgIntent.setExtrasClassLoader(getClassLoader());
            if (orgIntent.getExtras() != null) {
                mFragmentBundle.putAll(orgIntent.getExtras());
            }
        }
    }

    /** Shows the first fragment, usually switchFragment(mFragmentClazz, mFragmentBundle). */
    protected abstract void onInitViews();

    /** Shows a new fragment of the class on top, with args (may be null) as its arguments. */
    public void switchFragment(Class<? extends Fragment> clazz, Bundle args) {
        switchFragment(clazz, args, MODE_NEW);
    }

    /** See MODE_NEW and MODE_BACK_TO_EXISTING. */
    public void switchFragment(Class<? extends Fragment> clazz, Bundle args, int mode) {
        if (clazz == null) {
            return;
        }
        if (mode == MODE_BACK_TO_EXISTING) {
            for (int i = fragmentStack.size() - 1; i >= 0; i--) {
                Fragment existing = fragmentStack.get(i);
                if (existing.getClass().equals(clazz)) {
                    backTo(i, args);
                    return;
                }
            }
        }
        Fragment fragment;
        try {
            fragment = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create fragment " + clazz.getName(), e);
        }
        fragment.setArguments(args);
        showNewFragment(fragment);
    }

    /** Puts an existing fragment instance on top. */
    public void showNewFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment top = getCurrentFragment();
        if (top != null) {
            ft.detach(top);
        }
        ft.add(containerId, fragment);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        fragmentStack.add(fragment);
    }

    /** The fragment on top, or null. */
    public Fragment getCurrentFragment() {
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
    }

    /**
     * Closes the top fragment and shows the one below, which gets result through onFragmentResult.
     * With no fragment below, the activity finishes.
     */
    public void popFragment(Bundle result) {
        if (fragmentStack.size() <= 1) {
            finishSelf();
            return;
        }
        backTo(fragmentStack.size() - 2, result);
    }

    private void backTo(int index, Bundle result) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        while (fragmentStack.size() > index + 1) {
            ft.remove(fragmentStack.remove(fragmentStack.size() - 1));
        }
        Fragment target = fragmentStack.get(index);
        ft.attach(target);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        if (target instanceof BaseFragment) {
            ((BaseFragment) target).onFragmentResult(result);
        }
    }

    /** Closes this activity. */
    public void finishSelf() {
        finish();
    }

    /** Applies a transition when either resource id is set. */
    protected void checkOverridePendingTransition(int enterAnim, int exitAnim) {
        if (enterAnim != 0 || exitAnim != 0) {
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /** Resource id by name and type in the app package, 0 if none. */
    protected int getResId(String name, String type) {
        return ResourceHelper.getResourceId(this, name, type);
    }

    @Override
    public void onBackPressed() {
        Fragment top = getCurrentFragment();
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).onBackPressed();
        } else {
            finishSelf();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests started by a support fragment itself carry its index in the upper bits and are
        // delivered by FragmentActivity; the rest (started with the activity as context, e.g. the
        // photo picker) go to the fragment on top.
        if ((requestCode >> 16) != 0) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Fragment top = getCurrentFragment();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        UiManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
