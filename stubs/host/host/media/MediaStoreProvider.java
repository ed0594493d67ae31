/*
 * Stands in for the phone's MediaStore provider (authority "media"): MediaStore.Files external
 * content (all rows), Images.Media external content (media_type 1) and Video.Media external content
 * (media_type 3), over the one table `files` that MediaStoreHost fills with files that exist on the
 * sdcard. Projections, selections and sort orders are SQL, as the real provider takes them; a row is
 * addressed by "<collection>/<_id>". Registering it is the host's part (MediaStoreHost.register).
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        return MediaStoreHost.db().query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        return MediaStoreHost.db().delete("files", where, args.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The collection's condition (external/images/media: media_type 1, external/video/media:
     * media_type 3, external/file: none), the row's _id when the uri ends with one, then the
     * caller's selection; args receives the matching arguments in order.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        List<String> conditions = new ArrayList<String>();
        String collection = segments.size() > 1 ? segments.get(1) : "";
        if (collection.equals("images")) {
            conditions.add(MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (collection.equals("video")) {
            conditions.add(MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (last.matches("\\d+")) {
            conditions.add("_id = ?");
            args.add(last);
        }
        if (selection != null && !selection.isEmpty()) {
            conditions.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return conditions.isEmpty() ? null : String.join(" AND ", conditions);
    }
}
