package com.evdavan.sdk.ui.share;

/**
 * 分享到新浪微博。Arguments: String "share_content", "share_pic_path".
 */
public class ShareToSinaWeiboFragment extends ShareToQQWeiboFragment {

    public ShareToSinaWeiboFragment() {
        // Set in the constructor so the inherited title and post use "sina".
        weibo = "sina";
    }
}
