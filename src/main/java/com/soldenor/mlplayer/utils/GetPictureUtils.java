/*
 * Obtains a picture from the camera or from a content picker, optionally crops it, and hands a
 * file path to a listener. Each getPic method stores the crop flag and a fresh timestamped file in
 * the image cache dir, then launches its intent through BaseActivity so the result arrives in
 * onFragmentResult. Without cropping, the image is decoded and compressed by scaleBitmap, and the
 * listener gets the compressed copy's path. With cropping, cropPhoto writes into mPhoto, and a
 * REQUEST_CUT result reports that path without scaling. mPhoto and mCut are shared instance state,
 * so a second request started before the first result arrives overwrites them.
 */
package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

import java.io.File;

public class GetPictureUtils implements BaseActivity.OnFragmentResultListener {
    /**
     * Request codes that onFragmentResult uses to tell the camera, picker and crop results apart.
     */
    public static final int REQUEST_PHOTOGRAPH = 11;
    public static final int REQUEST_ALBUM = 12;
    public static final int REQUEST_CUT = 13;
    /**
     * Camera capture target and crop destination; each getPic call replaces it with a new file.
     */
    File mPhoto = null;
    /**
     * Whether the chosen image goes through cropPhoto before it is reported.
     */
    boolean mCut = false;
    Context mCxt = null;
    private OnSelectPicFinishListener mListener = null;

    public GetPictureUtils(Context cxt, OnSelectPicFinishListener l) {
        mCxt = cxt;
        mListener = l;
    }

    public void getPicWithPhotograph(boolean cut) {
        mPhoto = new File(FileUtils.getImageCacheDir(), System.currentTimeMillis() + ".jpg");
        mCut = cut;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image into mPhoto instead of returning it in the result
        // Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhoto));
        ((BaseActivity)mCxt).startFragmentForResult(intent, REQUEST_PHOTOGRAPH, this);
    }

    public void getPicWithAlbum(boolean cut) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        mCut = cut;
        // This file serves only as the crop destination; the picked image itself is resolved from
        // the result Intent.
        mPhoto = new File(FileUtils.getImageCacheDir(), System.currentTimeMillis() + ".jpg");
        ((BaseActivity)mCxt).startFragmentForResult(intent, REQUEST_ALBUM, this);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, so the listener is not called at all.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PHOTOGRAPH) {
            if (mCut) {
                this.cropPhoto(Uri.fromFile(mPhoto));
            } else if (mListener != null) {
                mListener.selectPicFinish(requestCode, scaleBitmap(requestCode, mPhoto.getPath()));
            }
        }
        if (requestCode == REQUEST_ALBUM) {
            // Resolves the picked content Uri in the result Intent to a file path through
            // WebImageCache.
            File photo = new File(WebImageCache.selectPhotoPath(data, mCxt));
            if (mCut) {
                this.cropPhoto(Uri.fromFile(photo));
            } else if (mListener != null) {
                mListener.selectPicFinish(requestCode, scaleBitmap(requestCode, photo.getPath()));
            }
        }
        // The crop output is already in mPhoto, so its path is passed on as is.
        if (requestCode == REQUEST_CUT && mListener != null) {
            mListener.selectPicFinish(requestCode, mPhoto.getPath());
        }
    }

    /**
     * Returns the compressed copy's path, or an empty string if photoPath is null or empty or
     * decoding fails; a decode failure also shows a toast.
     */
    private String scaleBitmap(int requestCode, String photoPath) {
        String path = "";
        if (photoPath != null && photoPath.length() > 0) {

            Bitmap bitmap = WebImageCache.getBitmapFromFile(photoPath);
            if (bitmap != null) {
                path = WebImageCache.compressBitmap(bitmap);
            } else {
                if (mCxt != null) {
                    Toast.makeText(mCxt, R.string.getpic_error, Toast.LENGTH_SHORT).show();
                }
            }
            // A camera capture is a temporary file and is deleted here even when decoding failed.
            if (requestCode != REQUEST_ALBUM) {//相册选取的原始图片不处理
                File f = new File(photoPath);
                if (f.exists()) {
                    f.delete();
                }
            }

        }
        return path;
    }

    /**
     * 调用系统的裁剪功能
     */
    public void cropPhoto(Uri uri) {
        // Requests a square 220x220 crop written to mPhoto rather than returned as data, which is
        // why REQUEST_CUT reports mPhoto's path.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "circle");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 220);
        intent.putExtra("outputY", 220);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhoto));
        intent.putExtra("noFaceDetection", true); // no face detection
        ((Activity) mCxt).startActivityForResult(intent, REQUEST_CUT );
    }


    /**
     * The path may be empty when scaleBitmap could not decode the image.
     */
    public interface OnSelectPicFinishListener {
        public void selectPicFinish(int requestCode, String filePath);
    }

}
