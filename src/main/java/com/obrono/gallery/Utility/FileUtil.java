package com.obrono.gallery.Utility;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.obrono.gallery.UI.MyApplication;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the file. A file on the removable SD card is deleted through the document tree the
     * user granted (preference "tree_path_input"), since plain file access cannot write there.
     */
    public static boolean deleteFile(File file) {
        String sdCardPath = GSUtilities.getSdcardPath();
        Uri treeUri = GSUtilities.getSharedPreferenceUri("tree_path_input");
        if (VersionUtil.isAndroid5() && treeUri != null && !GSUtilities.isNullOrEmpty(sdCardPath)
                && file.getPath().startsWith(sdCardPath + File.separator)) {
            return deleteDocument(treeUri, file.getPath().substring(sdCardPath.length() + 1));
        }
        return file.delete();
    }

    /**
     * The tree is the SD card's root (DocumentPikerUtil only stores that one), so the document id
     * is the tree's volume id followed by the path relative to the card.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean deleteDocument(Uri treeUri, String relativePath) {
        try {
            String volumeId = DocumentsContract.getTreeDocumentId(treeUri).split(":")[0];
            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, volumeId + ":" + relativePath);
            return DocumentsContract.deleteDocument(MyApplication.getAppContext().getContentResolver(), documentUri);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The file system path of a document tree Uri, e.g. ".../tree/1A2B-3C4D%3A" gives
     * "/storage/1A2B-3C4D" and ".../tree/primary%3ADCIM" gives the primary storage's DCIM folder.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getFullPathFromTreeUri(Uri treeUri) {
        if (treeUri == null) {
            return null;
        }
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        String volumePath = "primary".equalsIgnoreCase(split[0])
                ? Environment.getExternalStorageDirectory().getPath()
                : "/storage/" + split[0];
        if (split.length > 1 && split[1].length() > 0) {
            return volumePath + File.separator + split[1];
        }
        return volumePath;
    }
}
