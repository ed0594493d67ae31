package com.obrono.gallery.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constants shared across the app: camera folder names, file type extensions, store flags and
 * the salt of the preferences encryption.
 */
public class G9Constant {

    /**
     * Camera folder names in every case form the callers compare with: as stored (MediaStore
     * bucket names), upper-cased (album titles) and lower-cased (cloud folder paths).
     */
    public static final String[] CameraFoldersNames = {
            "Camera", "CAMERA", "camera",
            "100MEDIA", "100media",
            "100ANDRO", "100andro"
    };

    /**
     * Default extensions per category, lower case and without the dot, as G9Utility.isPhoto,
     * isVideo and isMusic look them up.
     */
    public static final String[] PhotoTypes = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    public static final String[] VideoTypes = {"mp4", "3gp", "3g2", "mkv", "avi", "mov", "wmv", "flv", "m4v", "webm", "mpg", "mpeg"};

    public static final String[] MusicTypes = {"mp3", "wav", "aac", "m4a", "ogg", "wma", "flac", "amr", "mid"};

    public static final String[] DocTypes = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "csv"};

    /**
     * Extensions of exported data files (contacts, messages, call log...), which are not media.
     */
    public static final List<String> arlNonMediaType = new ArrayList<String>(Arrays.asList(
            "contacts", "jsonmessages", "jsoncalllog", "calendars", "bookmarks", "settings"));

    /**
     * Bits of the companion app's STORE_FLAGS preference.
     */
    public static final long STORE_APPS_BAKUP = 1L;
    public static final long STORE_REMOVE_ADS = 1L << 1;

    /**
     * Salt of the PBE key that encrypts the app's own preferences (Wrapper).
     */
    public static final byte[] SALT = {
            (byte) 0x5A, (byte) 0x13, (byte) 0xC7, (byte) 0x2E,
            (byte) 0x91, (byte) 0x4B, (byte) 0xF0, (byte) 0x68
    };
}
