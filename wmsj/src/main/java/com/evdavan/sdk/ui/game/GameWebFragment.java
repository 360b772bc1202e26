/*
 * Shows a game's web page with the bottom bar hidden and hands any link ending in ".apk" to the
 * system as an ACTION_VIEW intent. onInitData reads the Game from the "extraGame" argument.
 * initWebView loads its URL and onInitTitle shows its name, each using an empty string when there
 * is no Game.
 */
package com.evdavan.sdk.ui.game;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.ui.BaseWebFragment;

/**
 * 用于加载下载链接
 */
public class GameWebFragment extends BaseWebFragment {

    @Override
    protected final void initWebView() {
        bottomBar.setVisibility(View.GONE);

        webView.setWebViewClient(new ViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Loads with certificate errors are cancelled rather than continued.
                handler.cancel();
            }

            @Override
            public boolean handleUrl(WebView view, String url) {
                boolean handled = false;
                // Only the URL's ending is checked; any other link returns false and stays in the
                // WebView.
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(browseIntent);
                    handled = true;
                }
                return handled;
            }
        });
        webView.setWebChromeClient(new ChromeClient() {
        });

        webView.loadUrl(game != null ? game.getUrl() : "");
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            game = getArguments().getParcelable("extraGame");
        }
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(game != null ? game.getName() : "");
    }

    private Game game;

    @Override
    public void onBackPressed() {
        // Back always leaves the fragment through goBack.
        goBack();
    }

}
