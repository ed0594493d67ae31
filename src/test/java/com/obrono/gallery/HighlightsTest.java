/*
 * Checks marking files as favourites from the LOCAL and CLOUD tabs, and checks that the filters
 * then list them. Each test drives the main screen, then reads both the shown cells and the two
 * databases where the marks land. open starts the app and returns a tab's page, pick sets the
 * toolbar spinner, and select enters selection mode and taps cells. The assertions then compare
 * cell names, visible hearts, the app's Favorites table and the companion's highlighted rows. open
 * sets the main field, so it must run first in each test, before any helper that uses main.
 */
package com.obrono.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.Material.widget.Spinner;

import host.Ui;
import host.companion.CompanionApp;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J8 Highlights: multi-select Favorite and the heart on a cell mark and unmark files (LOCAL in the app's
 * favourites table, CLOUD in the companion's uploadedfile rows); the Highlights filter lists them. The
 * screen is tablet-wide so the selection bar shows every action (on a phone Favorite sits in the overflow).
 */
@Config(qualifiers = "w800dp-h1280dp")
public class HighlightsTest extends GalleryTestBase {

    /**
     * Set by open and read by the other helpers, so it is null until open has run in the test.
     */
    private Activity main;

    @Test
    public void localFavoriteMarksTheSelectedFilesAndHighlightsListsThem() throws Exception {
        View local = open(null);
        pick(GalleryFilter.PHOTOS_VIDEOS);
        select(local, "IMG_today.jpg", "IMG_trip.jpg");
        Ui.tap(main, "Favorite");
        Ui.settle(2500);

        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_trip.jpg"), hearts(local));
        // Phone files 0 and 2 are the today and trip photos, so their paths are what the app's
        // table must hold, while the companion's rows stay unmarked.
        assertEquals(Arrays.asList(seeded.phoneFiles.get(0).getPath(), seeded.phoneFiles.get(2).getPath()), appFavourites());
        assertEquals(Collections.emptyList(), cloudHighlighted());

        pick(GalleryFilter.HIGHLIGHT);
        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_trip.jpg"), cellNames(local));
        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_trip.jpg"), hearts(local));
    }

    @Test
    public void cloudFavoriteMarksTheCompanionRowsAndTheDrawersFavoritesListsThem() throws Exception {
        View cloud = open(app.getString(R.string.tab_main_cloud));
        pick(GalleryFilter.PHOTOS_VIDEOS);
        select(cloud, "IMG_yesterday.jpg", "VID_clip.mp4");
        Ui.tap(main, "Favorite");
        Ui.settle(2500);

        assertEquals(Arrays.asList("IMG_yesterday.jpg", "VID_clip.mp4"), hearts(cloud));
        assertEquals(Arrays.asList(seeded.phoneFiles.get(1).getPath(), seeded.phoneFiles.get(3).getPath()), cloudHighlighted());
        assertEquals(Collections.emptyList(), appFavourites());

        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        Ui.settle();
        Ui.tap(main, "Favorites");
        Ui.settle(2500);
        // The drawer's Favorites applies the Highlights filter, so only the two marked cloud files
        // remain in the grid.
        assertEquals(Arrays.asList("IMG_yesterday.jpg", "VID_clip.mp4"), cellNames(cloud));
    }

    @Test
    public void localHeartAndFavoriteAgainUnmark() throws Exception {
        View local = open(null);
        pick(GalleryFilter.PHOTOS_VIDEOS);
        select(local, "IMG_today.jpg", "IMG_yesterday.jpg");
        Ui.tap(main, "Favorite");
        Ui.settle(2500);
        pick(GalleryFilter.HIGHLIGHT);

        // The heart on a marked cell unmarks it, and under the Highlights filter that cell then
        // leaves the list.
        cell(local, "IMG_today.jpg").findViewById(R.id.img_highlight).performClick();
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_yesterday.jpg"), cellNames(local));
        assertEquals(Arrays.asList(seeded.phoneFiles.get(1).getPath()), appFavourites());

        // Favorite on a selection whose files are all marked removes the mark. Here that empties
        // the list and the table and brings up the empty-section text.
        select(local, "IMG_yesterday.jpg");
        Ui.tap(main, "Favorite");
        Ui.settle(2500);
        assertEquals(Collections.emptyList(), cellNames(local));
        assertTrue(Ui.texts(local).contains(app.getString(R.string.text_there_are_no_files_in_this_section)));
        assertEquals(Collections.emptyList(), appFavourites());
    }

    @Test
    public void cloudHeartUnmarksTheCompanionRow() throws Exception {
        View cloud = open(app.getString(R.string.tab_main_cloud));
        pick(GalleryFilter.PHOTOS_VIDEOS);
        select(cloud, "IMG_today.jpg", "IMG_trip.jpg");
        Ui.tap(main, "Favorite");
        Ui.settle(2500);

        // On CLOUD the heart clears IsHighlited on the companion's row for that file, leaving the
        // other mark in place.
        cell(cloud, "IMG_trip.jpg").findViewById(R.id.img_highlight).performClick();
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_today.jpg"), hearts(cloud));
        assertEquals(Arrays.asList(seeded.phoneFiles.get(0).getPath()), cloudHighlighted());

        pick(GalleryFilter.HIGHLIGHT);
        assertEquals(Arrays.asList("IMG_today.jpg"), cellNames(cloud));
    }

    // ---------------------------------------------------------------------------------------

    /** Starts the app, taps the tab with this title (null: stay on LOCAL) and returns the tab's page. */
    private View open(String tab) throws Exception {
        main = launchMain();
        // null keeps the LOCAL tab shown at launch. Any other title is tapped and then taken as
        // the cloud tab, whose page is returned whatever the title was.
        if (tab == null) {
            return main.findViewById(R.id.layout_frame_local);
        }
        Ui.tap(main, tab);
        Ui.settle(2500);
        return main.findViewById(R.id.layout_frame_cloud);
    }

    private void pick(GalleryFilter filter) {
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(filter.ordinal());
        Ui.settle(2500);
    }

    /** Taps Select in the toolbar, then each named cell. */
    private void select(View page, String... names) {
        Ui.tap(main, app.getString(R.string.menu_select));
        for (String name : names) {
            View cell = cell(page, name);
            // A video cell hides its image view and shows video_view instead, so the click goes to
            // whichever of the two is shown.
            View shown = cell.findViewById(R.id.img_gallery).isShown() ? cell.findViewById(R.id.img_gallery) : cell.findViewById(R.id.video_view);
            shown.performClick();
        }
        Ui.settle();
    }

    private static List<View> cells(View page) {
        List<View> cells = new ArrayList<View>();
        for (View view : Ui.all(page, View.class)) {
            // A cell is any view tagged with both a position and a FileInfo; views lacking either
            // tag are skipped.
            if (view.getTag(R.string.position) != null && view.getTag(R.string.fileInfo) != null) {
                cells.add(view);
            }
        }
        return cells;
    }

    /**
     * This hides the base class's method of the same name. It builds on cells, so name lists and
     * heart lists come from the same set of views.
     */
    protected static List<String> cellNames(View page) {
        List<String> names = new ArrayList<String>();
        for (View cell : cells(page)) {
            names.add(((FileInfo) cell.getTag(R.string.fileInfo)).getFileName());
        }
        return names;
    }

    /** The cells that show the heart. */
    private static List<String> hearts(View page) {
        List<String> names = new ArrayList<String>();
        for (View cell : cells(page)) {
            // isShown also needs every parent to be visible, so a heart inside a hidden cell does
            // not count.
            if (cell.findViewById(R.id.img_highlight).isShown()) {
                names.add(((FileInfo) cell.getTag(R.string.fileInfo)).getFileName());
            }
        }
        return names;
    }

    private static View cell(View page, String name) {
        for (View cell : cells(page)) {
            if (((FileInfo) cell.getTag(R.string.fileInfo)).getFileName().equals(name)) {
                return cell;
            }
        }
        // The message lists the names that are shown, to tell a missing file apart from a wrong
        // page.
        throw new AssertionError("No cell for " + name + " in " + cellNames(page));
    }

    /** The file paths in the app's favourites table. */
    private List<String> appFavourites() {
        // The database is opened read-only from its file at the app's path, so the check reads
        // what the app wrote to disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("CloudGalleryDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Ordering by path gives a stable order to compare with the expected list.
            return strings(db.rawQuery("SELECT file_path FROM Favorites ORDER BY file_path", null));
        } finally {
            db.close();
        }
    }

    /** The phone paths of the companion's uploaded files marked highlighted. */
    private static List<String> cloudHighlighted() {
        return strings(CompanionApp.db().rawQuery("SELECT FileAbsolutePath FROM uploadedfile WHERE IsHighlited = 1 ORDER BY FileAbsolutePath", null));
    }

    /**
     * Closes the cursor once it is drained, so each call needs a fresh query.
     */
    private static List<String> strings(Cursor cursor) {
        List<String> out = new ArrayList<String>();
        while (cursor.moveToNext()) {
            out.add(cursor.getString(0));
        }
        cursor.close();
        return out;
    }
}
