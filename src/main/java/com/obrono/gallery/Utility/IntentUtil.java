package com.obrono.gallery.Utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Libraries.VideoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

import java.io.File;

public class IntentUtil {


    /**
     * Minimize current application.
     *
     * @param context
     */
    public static void minimizeApp(Context context) {
        // Sends the user to the home screen, which puts this app in the background without
        // finishing it. FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * According to FileInfo type we get a different intent for sharing.
     *
     * @param context
     * @param mFileInfo
     * @param imageLoader - the image loader used to get the image.
     * @return
     */
    public static Intent getShareIntent(Context context, FileInfo mFileInfo, ImageLoader imageLoader) {
        // Returns null for items that are neither photo nor video, and also when the matching
        // builder returns null, so callers must check the result before starting it.
        Intent intent = null;

        // different intent for image or video
        if (mFileInfo.isPhoto()) {
            intent = getShareIntentPhoto(mFileInfo, imageLoader);
        } else if (mFileInfo.isVideo()) {
            intent = getShareIntentVideo(context, mFileInfo);
        }
        return intent;
    }

    /**
     * Create a new Intent that shares a Photo
     *
     * @param mFileInfo   to be shared
     * @param imageLoader the image loader used to get the image.
     * @return the intent object or null if something is wrong
     */
    public static Intent getShareIntentPhoto(FileInfo mFileInfo, ImageLoader imageLoader) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String imgUrl = mFileInfo.getFilePath(); // if it is in local in path in
        // Device
        File imgFile = null;
        if (imgUrl != null)
            imgFile = new File(imgUrl);
        // A local file on the device is shared first. Otherwise the cached large thumbnail is
        // used, so a remote photo can be shared only after it has been loaded into the disc cache.
        if (imgFile != null && imgFile.exists()) {
            imgFile = new File(imgUrl);
        } else {
            imgUrl = mFileInfo.getLargeThumbURL();
            imgFile = DiscCacheUtil.findInCache(imgUrl, imageLoader.getDiscCache());
        }
        // With no local file and no cached thumbnail, null is returned rather than an intent
        // without a stream.
        if (imgFile == null)
            intent = null;
        else {
            final Uri uri = Uri.fromFile(imgFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        return intent;
    }

    /**
     * Create a new Intent that shares a Video
     *
     * @param context
     * @param mFileInfo to be shared
     * @return the intent object or null if something is wrong
     */
    public static Intent getShareIntentVideo(Context context, FileInfo mFileInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        String strFilePath = VideoView.getVideoFilePath(context, mFileInfo.getFilePath());

        // A null or empty resolved path gives a null intent, never one without EXTRA_STREAM.
        if (GSUtilities.isNullOrEmpty(strFilePath)) {
            intent = null;
        } else {
            Uri uri = Uri.parse(strFilePath);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        return intent;
    }

}
