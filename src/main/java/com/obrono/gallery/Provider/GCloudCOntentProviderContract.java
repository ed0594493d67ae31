/*
 * Holds the shared constants for the content provider: its authority, the path names appended to
 * it, and the type and parameter strings. DatabaseProvider and G9SharedPreferencesProvider use
 * these to build content URIs and requests.
 */
package com.obrono.gallery.Provider;

import android.content.ContentResolver;
import android.net.Uri;

public class GCloudCOntentProviderContract {

    /*******CONTENT PROVIDERS******/

    public static final String AUTHORITY = "com.obrono.gcloudbackup.GCloudContentProvider";
    public static final String BASE_PATH = "GCloudInfo";
    public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + BASE_PATH);

    public static final int LOCATIONS_LIST = 24;

    public static final int PENDING_TABLE = 1;
    public static final int UPLOADED_TABLE = 2;
    public static final int DELETEDITEMS_TABLE = 3;
    public static final int COPY_DEVICES_LIST = 23;
    public static final int GALLERY_DATE = 21;
    public static final int GALLERY_FOLDERS = 22;
    public static final int GALLERY_LISTING = 20;
    public static final int SHARED_PREF = 10;


    /**
     * Default selection values kept as strings, ready to pass as selection arguments.
     */
    public interface GallerySelectionsParams{
        String MILLIS_DEFAULT = "0";
        String FILE_TYPE_DEFAULT = "10";
    }

    /**
     * getUri appends these paths to AUTHORITY. PENDING_TABLE_PATH and UPLOADED_TABLE_PATH equal
     * the table names DatabaseProvider uses on its local-database route.
     */
    public static final String
            PENDING_TABLE_PATH = "uploadstore",
            UPLOADED_TABLE_PATH = "uploadedfile",
            DELETEDITEMS_TABLE_PATH = "DeletedItems",
            COPY_DEVICES_LIST_PATH = "CopyDevicesList",
            GALLERY_DATE_PATH = "Gallery_GetDates",
            GALLERY_FOLDERS_PATH = "Gallery_GetFolders",
            GALLERY_LISTING_PATH = "Gallery_Listing",
            SHARED_PREF_PATH = "SharePref",
            LOCATIONS_LIST_PATH = "Location_Listing",
            TAGS_LIST_PATH = "Location_Listing";


    /**
     * setValue sends these as the SharedPrefType query parameter and getValue sends them in the
     * projection. getValue also switches on them to choose the cursor getter.
     */
    public interface SharedPrefTypes {

        public static final String STRING = "String";
        public static final String INT = "Int";
        public static final String BOOLEAN = "Boolean";
        public static final String LONG = "Long";

    }


    public interface GalleryDatesType{
        public static final String LAST_DATE = "Last";
        public static final String FIRST_DATE = "First";
    }
}
