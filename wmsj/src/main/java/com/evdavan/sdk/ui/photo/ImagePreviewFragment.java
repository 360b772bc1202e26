package com.evdavan.sdk.ui.photo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.cache.FileCache;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.ui.BaseFragment;

import java.io.File;

/**
 * Shows one image full size. Arguments: "imageMessage" (Message) and, when a picked photo is to be
 * sent, "BITMAP_PATH" (the photo's file). In that send mode the title's 发送 button puts the path
 * into the message and hands it back as "imageMessage"; without BITMAP_PATH the message's image is
 * only viewed and nothing is handed back.
 */
public class ImagePreviewFragment extends BaseFragment {

    private Message message;
    private String bitmapPath;

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            message = getArguments().getParcelable("imageMessage");
            bitmapPath = getArguments().getString("BITMAP_PATH");
        }
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("图片预览");
        if (bitmapPath != null && message != null) {
            mTitleLayout.setRightText("发送");
            mTitleLayout.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo moves to the large-image cache under the message's id, where the
                    // chat keeps it for the sent message once the server answered.
                    String cachePath = FileCache.getInstance(mContext).getCache(FileCache.CacheType.TYPE_LARGE_IMAGE)
                            .getFilePath("image", message.getMessageId() + "true");
                    message.setContent(new File(bitmapPath).renameTo(new File(cachePath)) ? cachePath : bitmapPath);
                    Bundle result = new Bundle();
                    result.putParcelable("imageMessage", message);
                    goBack(result);
                }
            });
        } else {
            mTitleLayout.hideRightLayout();
        }
    }

    @Override
    protected View onInitView(View view) {
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A picked photo is a local file, a viewed message's image its URL (or a local path
        // while it is unsent); the loader reads both.
        String image = bitmapPath != null ? bitmapPath : (message != null ? message.getContent() : null);
        ImageLoader.getInstance(mContext).displayImage(imageView, image, true);
        return imageView;
    }
}
