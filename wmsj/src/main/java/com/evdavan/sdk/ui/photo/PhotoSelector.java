package com.evdavan.sdk.ui.photo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.evdavan.sdk.account.StorageDirs;
import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Takes a photo with the camera or picks one from the album, for the avatar (show, handleResult)
 * and for image messages (launch, handleActivityResult, getSelectedPhotos).
 * The camera and album screens are started from the host activity, which hands its
 * onActivityResult to the fragment; the fragment passes the result here.
 */
public class PhotoSelector {

    /**
     * Where a photo comes from.
     */
    public enum LaunchType {
        LAUNCH_CAMERA, LAUNCH_ALBUM
    }

    /** Result of the avatar crop: the cropped file's path in the String extra "save-path". */
    public static final int REQUEST_CROP = 10;
    public static final int REQUEST_CAMERA = 11;
    public static final int REQUEST_ALBUM = 12;

    private static final String TAG = "PhotoSelector";
    /** Longest side of a photo picked for a message. */
    private static final int MAX_PHOTO_SIZE = 1280;
    /** Side of a cropped avatar. */
    private static final int AVATAR_SIZE = 300;

    private Context context;
    private android.app.AlertDialog chooseDialog;
    /**
     * The photo of the last result; the same list object all along, so callers may keep it.
     */
    private final ArrayList<PhotoItem> selectedPhotos = new ArrayList<PhotoItem>();

    public PhotoSelector(Context context) {
        this.context = context;
    }

    /**
     * Shows the choice between camera and album.
     */
    public void show() {
        if (chooseDialog == null) {
            chooseDialog = new android.app.AlertDialog.Builder(context)
                    .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launch(which == 0 ? LaunchType.LAUNCH_CAMERA : LaunchType.LAUNCH_ALBUM);
                        }
                    }).create();
        }
        chooseDialog.show();
    }

    public void dismiss() {
        if (chooseDialog != null && chooseDialog.isShowing()) {
            chooseDialog.dismiss();
        }
    }

    /**
     * Opens the camera (REQUEST_CAMERA) or the album (REQUEST_ALBUM).
     */
    public void launch(LaunchType type) {
        Intent intent;
        int requestCode;
        if (type == LaunchType.LAUNCH_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            requestCode = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            requestCode = REQUEST_ALBUM;
        }
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogUtil.debug(TAG, "no activity for " + type + ": " + e);
        }
    }

    public ArrayList<PhotoItem> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * Reads the camera's or album's result into the selected photos. The list holds only the
     * photo of this result, so it is empty after a cancelled or unrelated result.
     */
    public void handleActivityResult(int requestCode, Intent data) {
        selectedPhotos.clear();
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        Bitmap bitmap = readResult(requestCode, data);
        if (bitmap == null) {
            return;
        }
        String path = save(bitmap, "evdavan_sdk_photo_" + System.currentTimeMillis() + ".jpg");
        if (path != null) {
            selectedPhotos.add(new PhotoItem(path));
        }
    }

    /**
     * For the avatar: crops the camera's or album's photo to a square and hands it to the host
     * activity's onActivityResult as REQUEST_CROP with the extra "save-path".
     */
    public void handleResult(int requestCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        Bitmap bitmap = readResult(requestCode, data);
        if (bitmap == null) {
            return;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        if (side > AVATAR_SIZE) {
            square = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        }
        String path = save(square, "evdavan_sdk_avatar.jpg");
        if (path == null) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("save-path", path);
        try {
            Activity activity = (Activity) context;
            activity.createPendingResult(REQUEST_CROP, result, PendingIntent.FLAG_ONE_SHOT)
                    .send(Activity.RESULT_OK);
        } catch (Exception e) {
            LogUtil.debug(TAG, "crop result not delivered: " + e);
        }
    }

    /**
     * The camera answers a small picture in the extra "data"; the album answers the picked
     * image's Uri, read here scaled down to MAX_PHOTO_SIZE.
     */
    private Bitmap readResult(int requestCode, Intent data) {
        if (data == null) {
            return null;
        }
        if (requestCode == REQUEST_CAMERA) {
            Object picture = data.getExtras() == null ? null : data.getExtras().get("data");
            return picture instanceof Bitmap ? (Bitmap) picture : null;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_PHOTO_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return decode(uri, options);
        } catch (IOException e) {
            LogUtil.debug(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private String save(Bitmap bitmap, String fileName) {
        File file = new File(StorageDirs.getRootPath(context) + fileName);
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.debug(TAG, "cannot save " + file + ": " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
