package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.PhotoType;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Locates the cached copies of a file: its thumbnails in the image loader's disc cache and the
 * transcoded copy of a video.
 */
public class FileCacheUtility {

    private static FileCacheUtility sFileCacheUtility;

    private G9Utility mUtility;
    private File mVideosCacheDir;

    public static synchronized FileCacheUtility getInstance(Context context) {
        if (sFileCacheUtility == null) {
            sFileCacheUtility = new FileCacheUtility(context);
        }
        return sFileCacheUtility;
    }

    private FileCacheUtility(Context context) {
        mUtility = G9Utility.getInstance(context);
        updateCachePaths();
    }

    /**
     * Rereads the cache folders, which depend on whether the main device is being viewed.
     */
    public void updateCachePaths() {
        mVideosCacheDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.VIDEOS, mUtility.isMainDevice());
    }

    /**
     * The cached transcoded copy of a video. Its name, the lowercase hex MD5 of the UTF-8 path
     * plus ".mp4", is also the name the server keeps the copy under in "71/transcode/".
     */
    public File getUriVideoTranscode(String path) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new File(mVideosCacheDir, name + ".mp4");
    }

    /**
     * The file the image loader's disc cache keeps for the file's small or large thumbnail URL.
     */
    public File getUriThumb(FileInfo fileInfo, PhotoType photoType) {
        String url = photoType == PhotoType.LARGE ? fileInfo.getLargeThumbURL() : fileInfo.getThumbURL();
        return mUtility.getImageLoader().getDiscCache().get(url);
    }

    /**
     * Removes the file's cached thumbnails and, for a video, its cached transcoded copy.
     */
    public void deleteFileCashe(FileInfo fileInfo) {
        if (fileInfo.getThumbURL() != null) {
            getUriThumb(fileInfo, PhotoType.THUMB).delete();
        }
        if (fileInfo.getLargeThumbURL() != null) {
            getUriThumb(fileInfo, PhotoType.LARGE).delete();
        }
        if (fileInfo.isVideo() && fileInfo.getFilePath() != null) {
            getUriVideoTranscode(fileInfo.getFilePath()).delete();
        }
    }
}
