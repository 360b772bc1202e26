package com.evdavan.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.evdavan.sdk.ui.message.SessionListFragment;

/**
 * Generic host of one SDK screen, started by the screen's fragment class. The intent's extras
 * become the fragment's arguments. All factories add FLAG_ACTIVITY_NEW_TASK when the context is
 * not an Activity (float window, service, application).
 * <ul>
 * <li>createIntent(Context, Class): a class that is an Activity is started directly instead of
 * being hosted.</li>
 * <li>getHomeIntent(Context): the message home, the sessions list.</li>
 * <li>createWebViewIntent(Context, url): a plain web page (WebPageFragment).</li>
 * </ul>
 */
public class ActivityContainer extends BaseActivity {

    private static final String EXTRA_FRAGMENT_CLASS = "container_fragment_class";

    public static Intent createIntent(Context context, Class<?> clazz) {
        Intent intent;
        if (Activity.class.isAssignableFrom(clazz)) {
            intent = new Intent(context, clazz);
        } else {
            intent = new Intent(context, ActivityContainer.class);
            intent.putExtra(EXTRA_FRAGMENT_CLASS, clazz);
        }
        addNewTaskFlagIfNeeded(context, intent);
        return intent;
    }

    /** The message home. */
    public static Intent getHomeIntent(Context context) {
        return createIntent(context, SessionListFragment.class);
    }

    /** A web page showing url. */
    public static Intent createWebViewIntent(Context context, String url) {
        Intent intent = createIntent(context, WebPageFragment.class);
        intent.putExtra(WebPageFragment.EXTRA_URL, url);
        return intent;
    }

    private static void addNewTaskFlagIfNeeded(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    protected void onInitData(Intent orgIntent) {
        super.onInitData(orgIntent);
        mFragmentClazz = (Class) orgIntent.getSerializableExtra(EXTRA_FRAGMENT_CLASS);
        mFragmentBundle.remove(EXTRA_FRAGMENT_CLASS);
    }

    @Override
    protected void onInitViews() {
        if (mFragmentClazz == null) {
            finish();
            return;
        }
        switchFragment(mFragmentClazz, mFragmentBundle);
    }

    /**
     * A plain web page: loads the argument "url"; the title follows the page's title.
     */
    public static class WebPageFragment extends BaseWebFragment {

        public static final String EXTRA_URL = "url";

        @Override
        protected void initWebView() {
            webView.setWebViewClient(new ViewClient());
            webView.setWebChromeClient(new ChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (mTitleLayout != null) {
                        mTitleLayout.setTitle(title);
                    }
                }
            });
            String url = getArguments() != null ? getArguments().getString(EXTRA_URL) : null;
            webView.loadUrl(url != null ? url : "");
        }
    }
}
