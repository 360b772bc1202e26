/*
 * Shows the share content in an editable box along with the local picture. On send, it posts the
 * edited text and the picture to the Weibo named by the weibo field through the account API. The
 * result code is passed to the platform's share listener before the base result handling. Only
 * onSuccess shows a toast and closes the page. The weibo field also picks the title resource, and
 * ShareToSinaWeiboFragment changes nothing else.
 */
package com.evdavan.sdk.ui.share;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 分享到腾讯微博：编辑内容后发送，分享监听得到结果（0成功，否则服务器的错误码）。
 * Arguments: String "share_content", "share_pic_path".
 */
public class ShareToQQWeiboFragment extends BaseFragment {

    /** The Weibo posted to: "qq" or "sina". */
    protected String weibo = "qq";

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(showReturnButton);
        // Builds lib_share_to_qq or lib_share_to_sina from the field.
        mTitleLayout.setTitle(getResString("lib_share_to_" + weibo));
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_share_weibo"), null);
        final EditText contentView = (EditText) view.findViewById(getResId("lib_share_content", "id"));
        contentView.setText(getArguments().getString("share_content"));
        // An empty or missing path leaves the picture view untouched. The same path is sent with
        // the post.
        final String picPath = getArguments().getString("share_pic_path");
        if (!TextUtils.isEmpty(picPath)) {
            ((ImageView) view.findViewById(getResId("lib_share_pic", "id"))).setImageBitmap(BitmapFactory.decodeFile(picPath));
        }
        view.findViewById(getResId("lib_share_send", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so the user's edits are sent rather than the original argument
                // text.
                final String content = contentView.getText().toString();
                new AsyncRequestTask(mContext, getResString("lib_share_sending")) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return new AccountApi(mContext).shareToWeibo(mCorePlatform.getCurrentAccount(mContext),
                                weibo, content, picPath);
                    }

                    @Override
                    protected void onResult(ApiResult<?> result) {
                        // Reported before the base handling runs.
                        mCorePlatform.notifyShareResult(result.getCode());
                        super.onResult(result);
                    }

                    @Override
                    protected void onSuccess(ApiResult<?> result) {
                        ToastUtil.show(mContext, getResString("lib_share_success"));
                        goBack();
                    }
                }.startTask();
            }
        });
        return view;
    }
}
