package com.evdavan.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdavan.sdk.bean.LoginUrls;

/**
 * Base of the screens that show a web page (layout lib_fragment_base_web): the WebView, a bottom
 * bar (back, forward, reload) and a close button (deleteView, shown once a listener is set).
 * Subclasses set up and load the page in initWebView, which runs after onInitData, once the
 * views exist.
 * <p>
 * Their clients extend ViewClient (or its other name BaseWebViewClient), whose
 * shouldOverrideUrlLoading asks handleUrl first, and ChromeClient (or BaseWebChromeClient).
 */
public abstract class BaseWebFragment extends BaseFragment {

    protected WebView webView;
    protected View bottomBar;
    protected DeleteView deleteView;
    /** Login page URLs, for the login screens. */
    protected LoginUrls loginUrls;

    /** Sets the clients of webView and loads the page. */
    protected abstract void initWebView();

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_base_web"), null);
        webView = (WebView) view.findViewById(getResId("lib_webview", "id"));
        bottomBar = view.findViewById(getResId("lib_web_bottom_bar", "id"));
        deleteView = (DeleteView) view.findViewById(getResId("lib_web_delete", "id"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        view.findViewById(getResId("lib_web_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        view.findViewById(getResId("lib_web_forward", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        view.findViewById(getResId("lib_web_refresh", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        initWebView();
        return view;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Back goes back in the page's history first. */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * WebViewClient whose shouldOverrideUrlLoading returns handleUrl: true keeps the WebView from
     * loading the URL.
     */
    public class ViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        /** Returns true when the URL was handled here. The default handles none. */
        public boolean handleUrl(WebView view, String url) {
            return false;
        }
    }

    /** Other name of ViewClient. */
    public class BaseWebViewClient extends ViewClient {
    }

    /** The WebChromeClient of the SDK's pages. */
    public class ChromeClient extends WebChromeClient {
    }

    /** Other name of ChromeClient. */
    public class BaseWebChromeClient extends ChromeClient {
    }

    /** The close button over the page; hidden until setDeleteListener is called. */
    public static class DeleteView extends TextView {

        public DeleteView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setDeleteListener(View.OnClickListener listener) {
            setVisibility(View.VISIBLE);
            setOnClickListener(listener);
        }
    }
}
