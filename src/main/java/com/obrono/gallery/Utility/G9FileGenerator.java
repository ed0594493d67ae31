/*
 * Builds G9File objects either from a FileInfo whose path is relative to a storage root or from an
 * absolute path. The FileInfo overload reads the storage marker from the second character of the
 * stored path, strips the "/x/yy/" prefix from photo and video paths, prefixes the matching
 * storage root and then hands the absolute path to the String overload. The String overload
 * decides internal or external by whether the path contains the internal root, picks a type code
 * from the file name and builds the G9File with both roots. Both roots are read once, when the
 * single instance is created.
 */
package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;

import java.io.File;
import java.util.ArrayList;

public class G9FileGenerator {
    private static G9FileGenerator sG9FileGenerator;
    private String mInternalSdCardPath;
    private String mExternalSDCardpath;
    private G9Utility mUtility;

    /**
     * The Context given on the first call is the only one used; later calls ignore their argument
     * and return the cached instance.
     */
    public static G9FileGenerator getInstance(Context mContext) {
        if (sG9FileGenerator == null) {
            sG9FileGenerator = new G9FileGenerator(mContext);
        }
        return sG9FileGenerator;
    }

    private G9FileGenerator(Context mContext) {
        mUtility = G9Utility.getInstance(mContext);
        // Index 0 is taken as the internal root and index 1 as the external root, so the list must
        // hold at least two entries or get(1) throws.
        ArrayList<String> MountsPaths = GSUtilities.getStoragePaths();
        mInternalSdCardPath = MountsPaths.get(0);
        mExternalSDCardpath = MountsPaths.get(1);
    }

    public G9File generate(FileInfo fileInfo) {
        String sFilePath = fileInfo.getFilePath();
        String sFileName = new File(sFilePath).getName();

        boolean bIsenternal;
        // substring(1) skips the leading slash, so "/1/50/a.jpg" counts as internal and
        // "/2/50/a.jpg" or any other marker counts as external.
        if (sFilePath.substring(1).startsWith("1")) {
            bIsenternal = true;
        } else {
            bIsenternal = false;
        }
        if (mUtility.isPhoto(sFileName) || mUtility.isVideo(sFileName)) {
            // Drops the six-character prefix, for example "/1/50/DCIM/a.jpg" becomes
            // "/DCIM/a.jpg"; music and other paths keep their prefix.
            sFilePath = "/" + sFilePath.substring(6);
        }
        if (bIsenternal) {
            sFilePath = mInternalSdCardPath + sFilePath;
        } else {
            sFilePath = mExternalSDCardpath + sFilePath;
        }
        return generate(sFilePath);
    }

    public G9File generate(String filePath) {
        String sStoragePath;
        boolean bIsenternal;

        // A substring test, not a prefix test; any path that does not contain the internal root is
        // treated as external with marker "2".
        if (filePath.contains(mInternalSdCardPath)) {
            sStoragePath = "1";
            bIsenternal = true;
        } else {
            sStoragePath = "2";
            bIsenternal = false;
        }

        G9File oFile;
        String sFileName = new File(filePath).getName();
        // Photos map to code "50", videos to "70" and music to "60"; a name matching none of the
        // checks falls back to "50" with the Photos type.
        if (mUtility.isPhoto(sFileName)) {
            oFile = new G9File(new File(filePath), String.format("/%1$s/%2$s", sStoragePath, "50"), bIsenternal, mExternalSDCardpath, mInternalSdCardPath);
            oFile.setFileType(Enumeration.FolderQueryType.Photos.ordinal());
        } else if (mUtility.isVideo(sFileName)) {
            oFile = new G9File(new File(filePath), String.format("/%1$s/%2$s", sStoragePath, "70"), bIsenternal, mExternalSDCardpath, mInternalSdCardPath);
            oFile.setFileType(Enumeration.FolderQueryType.Video.ordinal());
        } else if (mUtility.isMusic(sFileName)) {
            oFile = new G9File(new File(filePath), String.format("/%1$s/%2$s", sStoragePath, "60"), bIsenternal, mExternalSDCardpath, mInternalSdCardPath);
            oFile.setFileType(Enumeration.FolderQueryType.Music.ordinal());
        } else {
            oFile = new G9File(new File(filePath), String.format("/%1$s/%2$s", sStoragePath, "50"), bIsenternal, mExternalSDCardpath, mInternalSdCardPath);
            oFile.setFileType(Enumeration.FolderQueryType.Photos.ordinal());
        }
        return oFile;
    }

}
