/*
 * Offers four share targets and, on a tap, passes the share arguments to the platform's matching
 * share method and then closes. Each button's index in CHOICES is the choice number that share
 * branches on, so the array order and the branches must stay in step.
 */
package com.evdavan.sdk.ui.share;

import android.os.Bundle;
import android.view.View;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseFragment;

/**
 * 选择分享平台，选中后按该方式分享并关闭。Arguments: String "share_title", "share_url",
 * "share_content", "share_pic_url", "share_pic_path".
 */
public class SharePickerFragment extends BaseFragment {

    /**
     * Resource ids of the buttons, in the order 0 to 3 that share uses: Weixin friend, Weixin
     * community, Sina, QQ.
     */
    private static final String[] CHOICES = {"lib_share_weixin_friend", "lib_share_weixin_community",
            "lib_share_sina", "lib_share_qq"};

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(showReturnButton);
        mTitleLayout.setTitle(getResString("lib_share_picker_title"));
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_share_picker"), null);
        for (int i = 0; i < CHOICES.length; i++) {
            // Copied into a final local so each listener keeps its own index.
            final int choice = i;
            view.findViewById(getResId(CHOICES[i], "id")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(choice);
                }
            });
        }
        return view;
    }

    private void share(int choice) {
        Bundle args = getArguments();
        EvdavanPlatform platform = EvdavanPlatform.getInstance();
        String content = args.getString("share_content");
        // The Weixin targets take the URL, title and remote picture URL. The Weibo targets take
        // only the content and a local picture path.
        if (choice == 0) {
            platform.shareToWeixinFriend(mContext, args.getString("share_url"), args.getString("share_title"),
                    content, args.getString("share_pic_url"));
        } else if (choice == 1) {
            platform.shareToWeixinCommunity(mContext, args.getString("share_url"), args.getString("share_title"),
                    content, args.getString("share_pic_url"));
        } else if (choice == 2) {
            platform.shareToSinaWeibo(mContext, content, args.getString("share_pic_path"));
        } else {
            // Any choice other than 0, 1 or 2 ends up here as QQ.
            platform.shareToQQWeibo(mContext, content, args.getString("share_pic_path"));
        }
        // Closes the picker as soon as the share call returns.
        goBack();
    }
}
