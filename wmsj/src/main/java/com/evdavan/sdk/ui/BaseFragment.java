package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.home.CompleteAccountInfoFragment;
import com.evdavan.sdk.ui.photo.PhotoSelector;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Base of the SDK's screens, hosted by a BaseActivity.
 * <p>
 * The view is built once per instance (layout lib_fragment_base: a ResizeLayout holding the
 * title bar and the content), calling in this order:
 * onInitData() -> onInitTitle(true) -> onInitView(root) -> onInitRequest().
 * The default onInitTitle adds the title bar (mTitleLayout); a subclass that does not call it has
 * none. onInitView returns the content view. When the fragment is shown again (after a child
 * screen closed) the same view is reused and nothing is called again; the child's result arrives in
 * onFragmentResult.
 * <p>
 * With setIsSameLayoutBetweenLandAndPort(false) a change of orientation builds title and content
 * again, between saveDataBeforeConfigurationChanged() and restoreDataFromLastConfiguration()
 * (the host activity must declare android:configChanges for orientation).
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected FragmentActivity mActivity;
    protected SdkCore mCorePlatform = SdkCore.getInstance();
    /** Title bar; null when onInitTitle of this class was not called. */
    protected TitleLayout mTitleLayout;
    /** Root view of the fragment (title bar + content). */
    protected ResizeLayout mFragmentRootView;
    /** Photo picker of screens that pick pictures; the subclass creates it. */
    protected PhotoSelector mPhotoSelector;
    /** The dialog last shown by showConfirmDialog/showAlertDialog (or set by the subclass). */
    protected Dialog mConfirmDialog;
    protected InputMethodManager mInputMethodManager;

    private ViewGroup titleContainer;
    private ViewGroup contentContainer;
    private boolean sameLayoutBetweenLandAndPort = true;
    private int builtOrientation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        mContext = activity;
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mFragmentRootView != null) {
            // Shown again: keep the views built before.
            ViewParent parent = mFragmentRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mFragmentRootView);
            }
            return mFragmentRootView;
        }
        mFragmentRootView = (ResizeLayout) inflater.inflate(getResLayoutId("lib_fragment_base"), container, false);
        titleContainer = (ViewGroup) mFragmentRootView.findViewById(getResId("lib_base_title_container", "id"));
        contentContainer = (ViewGroup) mFragmentRootView.findViewById(getResId("lib_base_content_container", "id"));

        onInitData();
        buildViews();
        onInitRequest();
        return mFragmentRootView;
    }

    private void buildViews() {
        builtOrientation = getResources().getConfiguration().orientation;
        titleContainer.removeAllViews();
        mTitleLayout = null;
        onInitTitle(true);
        contentContainer.removeAllViews();
        View content = onInitView(mFragmentRootView);
        if (content != null) {
            ViewParent parent = content.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(content);
            }
            contentContainer.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Reads arguments and prepares data; runs first. */
    protected void onInitData() {
    }

    /**
     * Adds the title bar; showReturnButton shows its return button, which calls onBackPressed.
     */
    protected void onInitTitle(boolean showReturnButton) {
        mTitleLayout = new TitleLayout(mContext);
        mTitleLayout.setReturnVisible(showReturnButton);
        mTitleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleContainer.addView(mTitleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Returns the content view shown under the title bar (null for none). */
    protected View onInitView(View rootView) {
        return null;
    }

    /** Starts the first requests; runs once, after the views exist. */
    protected void onInitRequest() {
    }

    /** Receives the bundle a child screen passed to goBack(Bundle) (may be null). */
    protected void onFragmentResult(Bundle result) {
    }

    /** Back key (and the title's return button). The default closes this screen. */
    public void onBackPressed() {
        goBack();
    }

    /** Closes this screen; the last screen of the activity finishes it. */
    protected void goBack() {
        goBack(null);
    }

    /** Closes this screen and hands result to the screen below (onFragmentResult). */
    protected void goBack(Bundle result) {
        hiddenInputKeyboard();
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).popFragment(result);
        } else if (activity != null) {
            activity.finish();
        }
    }

    /** Opens a new screen of the class in the same activity, with args as its arguments. */
    protected void switchFragment(Class<? extends Fragment> clazz, Bundle args) {
        switchFragment(clazz, args, BaseActivity.MODE_NEW);
    }

    /**
     * Like switchFragment(clazz, args); mode BaseActivity.MODE_BACK_TO_EXISTING (2) returns to a
     * screen of that class already open below, closing the ones above it.
     */
    protected void switchFragment(Class<? extends Fragment> clazz, Bundle args, int mode) {
        hiddenInputKeyboard();
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).switchFragment(clazz, args, mode);
        }
    }

    /** Chooses whether a change of orientation builds the views again (false) or not (true). */
    protected void setIsSameLayoutBetweenLandAndPort(boolean same) {
        this.sameLayoutBetweenLandAndPort = same;
    }

    /** Keeps input before the views are built again for the new orientation. */
    protected void saveDataBeforeConfigurationChanged() {
    }

    /** Puts the kept input back after the views were built again. */
    protected void restoreDataFromLastConfiguration() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!sameLayoutBetweenLandAndPort && mFragmentRootView != null && newConfig.orientation != builtOrientation) {
            saveDataBeforeConfigurationChanged();
            buildViews();
            restoreDataFromLastConfiguration();
        }
    }

    /** Makes the screen see-through (shown over the game). */
    protected void setBackgroundTransparent() {
        setBackgroundTransparent(true);
    }

    /** With true, makes the screen see-through; false leaves it as it is. */
    protected void setBackgroundTransparent(boolean transparent) {
        if (transparent) {
            if (mFragmentRootView != null) {
                mFragmentRootView.setBackgroundColor(Color.TRANSPARENT);
            }
            if (mActivity != null) {
                mActivity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    /** String resource by name. */
    protected String getResString(String name) {
        return ResourceHelper.getString(mContext, name);
    }

    /** Resource id by name and type, 0 if none. */
    protected int getResId(String name, String type) {
        return ResourceHelper.getResourceId(mContext, name, type);
    }

    protected int getResLayoutId(String name) {
        return getResId(name, "layout");
    }

    protected int getResDrawableId(String name) {
        return getResId(name, "drawable");
    }

    protected int getResStyleId(String name) {
        return getResId(name, "style");
    }

    /** Hides the soft keyboard. */
    protected void hiddenInputKeyboard() {
        if (mInputMethodManager != null && mActivity != null) {
            View focus = mActivity.getCurrentFocus();
            View target = focus != null ? focus : mFragmentRootView;
            if (target != null) {
                mInputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
        }
    }

    /** Copies text to the clipboard and says so. */
    protected void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtil.show(mContext, "已复制到剪贴板");
    }

    /** Asks to confirm; 确定 closes the dialog and calls onConfirm, 取消 only closes it. */
    protected void showConfirmDialog(String message, View.OnClickListener onConfirm) {
        showDialog(message, "确定", onConfirm, "取消");
    }

    /** Shows a message with one 确定 button, which closes it and calls onConfirm (may be null). */
    protected void showAlertDialog(String message, View.OnClickListener onConfirm) {
        showDialog(message, "确定", onConfirm, null);
    }

    /**
     * Shows a message with one 确定 button; onClose (a Runnable) runs when the dialog closes,
     * however it closes. The parameter is declared as Object on purpose: Runnable and
     * View.OnClickListener are unrelated, so with two typed overloads showAlertDialog(message,
     * null) would be ambiguous; this way null picks the View.OnClickListener form.
     */
    protected void showAlertDialog(String message, Object onClose) {
        final Runnable runnable = (Runnable) onClose;
        showDialog(message, "确定", null, null);
        mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * For a temporary (guest) account, shows the prompt to complete the account and returns true,
     * so the caller stops; otherwise returns false.
     */
    protected boolean isShowTempAccountCompleteDialog() {
        Account account = mCorePlatform.getCurrentAccount(mContext);
        if (account == null || !account.isTempAccount()) {
            return false;
        }
        showDialog(getResString("lib_complete_dialog_tips"), getResString("lib_complete_dialog_confirm"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ActivityContainer.createIntent(mContext, CompleteAccountInfoFragment.class));
                    }
                }, getResString("lib_complete_dialog_cancel"));
        return true;
    }

    /** Shows mConfirmDialog: message, the positive button and, when negativeText is set, one that only closes it. */
    private void showDialog(String message, String positiveText, View.OnClickListener onPositive, String negativeText) {
        mConfirmDialog = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"))
                .setAlertMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, null)
                .create();
        mConfirmDialog.show();
    }

    /**
     * The title bar: a return button on the left, the title in the middle and an optional right
     * button (hidden until one of the setRight... methods is called). Layout lib_title_bar.
     */
    public static class TitleLayout extends RelativeLayout {

        private final TextView returnView;
        private final TextView titleView;
        private final View rightLayout;
        private final TextView rightTextView;

        public TitleLayout(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_title_bar", "layout"), this, true);
            returnView = (TextView) findViewById(ResourceHelper.getResourceId(context, "lib_title_return", "id"));
            titleView = (TextView) findViewById(ResourceHelper.getResourceId(context, "lib_title_text", "id"));
            rightLayout = findViewById(ResourceHelper.getResourceId(context, "lib_title_right_layout", "id"));
            rightTextView = (TextView) findViewById(ResourceHelper.getResourceId(context, "lib_title_right_text", "id"));
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setReturnVisible(boolean visible) {
            returnView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setReturnListener(View.OnClickListener listener) {
            returnView.setOnClickListener(listener);
        }

        public void setRightListener(View.OnClickListener listener) {
            rightLayout.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(listener);
        }

        public void setRightText(String text) {
            rightLayout.setVisibility(View.VISIBLE);
            rightTextView.setText(text);
        }

        public void setRightTextViewColor(int color) {
            rightTextView.setTextColor(color);
        }

        /** Background drawable of the right button. */
        public void setRightTextViewDrawable(int drawableId) {
            rightLayout.setVisibility(View.VISIBLE);
            rightTextView.setBackgroundResource(drawableId);
        }

        /** Size of the right button in pixels. */
        public void setRightTextViewSize(int width, int height) {
            ViewGroup.LayoutParams params = rightTextView.getLayoutParams();
            params.width = width;
            params.height = height;
            rightTextView.setLayoutParams(params);
            rightTextView.setGravity(Gravity.CENTER);
        }

        public void hideRightLayout() {
            rightLayout.setVisibility(View.GONE);
        }
    }
}
