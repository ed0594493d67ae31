package com.obrono.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Entity.Tag;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.Provider.TagsDBHandler;
import com.obrono.gallery.UI.Activity.AlbumsDetailsActivity;
import com.obrono.gallery.UI.Activity.MainActivity;
import com.obrono.gallery.UI.Activity.TagsActivity;
import com.obrono.gallery.UI.MyApplication;
import com.obrono.gallery.Utility.Enumeration;

import host.Ui;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagsTest extends GalleryTestBase {

    private File today, yesterday, trip;

    @Before
    public void files() {
        today = seeded.phoneFiles.get(0);
        yesterday = seeded.phoneFiles.get(1);
        trip = seeded.phoneFiles.get(2);
    }

    // J11: multi-select Tag, check a suggested tag, OK: confirmed, and the cells show the tagged badge.
    @Test
    public void tagFilesFromTheTimeline() throws Exception {
        MainActivity main = timeline();
        Dialog dialog = openTagsDialog(main, 2);

        ListView list = (ListView) dialog.findViewById(R.id.listView_dialog_edit_tags);
        assertEquals(10, list.getAdapter().getCount());
        row(dialog, "Family").performClick();
        row(dialog, "OK").performClick();
        Ui.settle(1500);

        assertEquals("Tags updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shownBadges(main));
    }

    // J12: Tags from the spinner: a tile per tag with its count and thumbnail, and the guide on first use.
    @Test
    public void tagsScreenShowsTilesWithCountsAndThumbnails() throws Exception {
        TagsActivity tags = tagsScreen();

        assertEquals(Arrays.asList("Beach", "2", "Pets"), Ui.texts(tags.findViewById(R.id.grid_view_tags)));
        List<Integer> colours = new ArrayList<Integer>();
        for (ImageView thumb : views(tags, R.id.img_tag_thumb, ImageView.class)) {
            Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
            colours.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFF0F0F0);
        }
        // Beach's thumbnail is one of its two photos (red or green), Pets' is the blue trip photo.
        assertTrue(colours.get(0) == (0xFFE53935 & 0xFFF0F0F0) || colours.get(0) == (0xFF43A047 & 0xFFF0F0F0));
        assertEquals(0xFF1E88E5 & 0xFFF0F0F0, (int) colours.get(1));
        assertTrue(Ui.texts(guide().getWindow().getDecorView()).contains("Don't show this again"));
    }

    // J13: tapping a tag opens the details screen with that tag's files; back returns.
    @Test
    public void tappingATagShowsItsFiles() throws Exception {
        TagsActivity tags = tagsScreen();
        guide().dismiss();
        clickable(Ui.root(tags), "Pets").performClick();
        Ui.settle();

        AlbumsDetailsActivity details = next(AlbumsDetailsActivity.class);
        List<String> paths = new ArrayList<String>();
        for (View cell : cells(details)) {
            paths.add(((FileInfo) cell.getTag(R.string.fileInfo)).getFilePath());
        }
        assertEquals(Arrays.asList(trip.getPath()), paths);

        Ui.settle(2500);
        details.onBackPressed(); // closes the calendar the timeline opens on first use
        Ui.settle();
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(GalleryFilter.TAGS, ((MyApplication) app).getGalleryFilter());
    }

    // J13 after a restart: the details screen comes back from its intent alone and opens on the tag
    // tapped in a search, not on the tag at that position in the whole list.
    @Test
    public void tagDetailsAfterARestartOpenOnTheTappedTag() throws Exception {
        tapPetsInASearch();
        restartApp();
        AlbumsDetailsActivity details = next(AlbumsDetailsActivity.class);

        assertTrue(Ui.withText(details.findViewById(R.id.tab_pager_main), "Pets").isSelected());
        List<String> paths = new ArrayList<String>();
        for (View cell : cells(details)) {
            paths.add(((FileInfo) cell.getTag(R.string.fileInfo)).getFilePath());
        }
        assertEquals(Arrays.asList(trip.getPath()), paths);
    }

    // J13: back while the details screen still loads its tags leaves it.
    @Test
    public void backWhileTagDetailsLoadLeavesTheScreen() throws Exception {
        tapPetsInASearch();
        restartApp();
        AlbumsDetailsActivity details = Robolectric.buildActivity(AlbumsDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    // J14: the long-press menu renames one tag and, after confirming, deletes another.
    @Test
    public void renameAndDeleteFromTheLongPressMenu() throws Exception {
        TagsActivity tags = tagsScreen();
        guide().dismiss();

        rename(tags, "Beach", "sea");
        assertEquals(Arrays.asList("Pets", "Sea"), titles(tags));

        longPressMenu(tags, "Pets", "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Ui.texts(confirm.getWindow().getDecorView()).contains("Delete this tag? The files themselves are kept."));
        positive(confirm);
        Ui.settle();
        assertEquals(Arrays.asList("Sea"), titles(tags));
    }

    // Rename checks: an empty name or another tag's name (any case) is refused with its message.
    @Test
    public void renameRefusesEmptyAndExistingNames() throws Exception {
        TagsActivity tags = tagsScreen();
        guide().dismiss();

        rename(tags, "Beach", "   ");
        assertEquals("Please enter a tag name.", ShadowToast.getTextOfLatestToast());
        rename(tags, "Beach", "PETS");
        assertEquals("This tag already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Beach", "Pets"), titles(tags));
    }

    // The tags database counts the rows of a table, empty or not.
    @Test
    public void countGivesTheRowsOfATable() throws Exception {
        MainActivity main = (MainActivity) launchMain();
        tag(main, "beach", today, yesterday);
        tag(main, "pets", trip);

        TagsDBHandler db = new TagsDBHandler(main);
        assertEquals(3, db.getCount(TagsDBHandler.TableName.FILES_TAGS));
        assertEquals(0, db.getCount(TagsDBHandler.TableName.FAVORITES));
    }

    // Common tags: only the tags every selected file has are checked; the suggestions are not added
    // once tags exist.
    @Test
    public void tagsCommonToAllSelectedFilesArePreChecked() throws Exception {
        MainActivity main = (MainActivity) launchMain();
        tag(main, "beach", today, yesterday);
        tag(main, "pets", today);
        selectFilter(main, GalleryFilter.PHOTOS_VIDEOS);
        Dialog dialog = openTagsDialog(main, 2);

        assertEquals(2, ((ListView) dialog.findViewById(R.id.listView_dialog_edit_tags)).getAdapter().getCount());
        assertTrue(((CheckedTextView) Ui.withText(dialog.getWindow().getDecorView(), "beach")).isChecked());
        assertFalse(((CheckedTextView) Ui.withText(dialog.getWindow().getDecorView(), "pets")).isChecked());
    }

    // J11: a tag checked before a search in the dialog is saved with the one checked in its results.
    @Test
    public void tagsCheckedBeforeASearchAreSavedToo() throws Exception {
        MainActivity main = timeline();
        Dialog dialog = openTagsDialog(main, 2);
        row(dialog, "Family").performClick();
        ((EditText) dialog.findViewById(R.id.autoCompleteTextView1)).setText("foo");
        Ui.settle();
        row(dialog, "Food").performClick();
        row(dialog, "Add").performClick();
        Ui.settle(1500);
        assertEquals("Tags updated.", ShadowToast.getTextOfLatestToast());

        dialog = openTagsDialog(main, 2);
        assertTrue(((CheckedTextView) Ui.withText(dialog.getWindow().getDecorView(), "Family")).isChecked());
        assertTrue(((CheckedTextView) Ui.withText(dialog.getWindow().getDecorView(), "Food")).isChecked());
    }

    // Typed tags: an existing name (any case) is refused; a new one is added with an id of its own,
    // so the next time it shows checked for the files.
    @Test
    public void typedTagIsAddedOnceAndCheckedNextTime() throws Exception {
        MainActivity main = timeline();
        Dialog dialog = openTagsDialog(main, 2);
        ((EditText) dialog.findViewById(R.id.autoCompleteTextView1)).setText("family");
        row(dialog, "Add").performClick();
        Ui.settle(1500);
        assertEquals("This tag already exists.", ShadowToast.getTextOfLatestToast());

        dialog = openTagsDialog(main, 2);
        ((EditText) dialog.findViewById(R.id.autoCompleteTextView1)).setText("Sunset");
        row(dialog, "Add").performClick();
        Ui.settle(1500);
        assertEquals("Tag added.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shownBadges(main));

        dialog = openTagsDialog(main, 1);
        assertEquals(11, ((ListView) dialog.findViewById(R.id.listView_dialog_edit_tags)).getAdapter().getCount());
        ((EditText) dialog.findViewById(R.id.autoCompleteTextView1)).setText("sun");
        Ui.settle();
        assertTrue(((CheckedTextView) Ui.withText(dialog.getWindow().getDecorView(), "Sunset")).isChecked());
    }

    // Search: the field filters the tiles, says when nothing matches, and offers the tags opened before.
    @Test
    public void searchFiltersTilesAndOffersHistory() throws Exception {
        TagsActivity tags = tagsScreen();
        guide().dismiss();
        SearchView search = (SearchView) tags.findViewById(R.id.toolbar_searchView);

        search.setQuery("EA", false);
        Ui.settle();
        assertEquals(Arrays.asList("Beach"), titles(tags));
        search.setQuery("zzz", false);
        Ui.settle();
        assertEquals("No results found for \"zzz\".", ((TextView) tags.findViewById(R.id.tv_tag_empty)).getText().toString());
        search.setQuery("", false);
        Ui.settle();
        assertEquals(Arrays.asList("Beach", "Pets"), titles(tags));

        clickable(Ui.root(tags), "Pets").performClick();
        Ui.settle();
        search.findViewById(R.id.search_src_text).requestFocus();
        Cursor history = search.getSuggestionsAdapter().getCursor();
        history.moveToFirst();
        assertEquals(1, history.getCount());
        assertEquals("Pets", history.getString(history.getColumnIndex("tag_name")));
    }

    // The guide's "don't show again" is remembered; the drawer's Tags opens the screen as well.
    @Test
    public void guideDontShowAgainIsRemembered() throws Exception {
        TagsActivity tags = tagsScreen();
        Dialog guide = guide();
        ((CheckBox) guide.findViewById(R.id.ch_dialog_tags_guide)).setChecked(true);
        positive(guide);
        tags.onBackPressed();
        assertTrue(tags.isFinishing());

        MainActivity main = (MainActivity) launchMain();
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
        Ui.settle();
        clickable(main.findViewById(R.id.fragment_drawer), "Tags").performClick();
        TagsActivity again = next(TagsActivity.class);
        Ui.settle();
        assertEquals(Arrays.asList("Beach", "Pets"), titles(again));
        assertTrue(ShadowDialog.getLatestDialog() == guide || !ShadowDialog.getLatestDialog().isShowing());
    }

    // Pull to refresh reloads the tiles.
    @Test
    public void pullToRefreshShowsNewTags() throws Exception {
        TagsActivity tags = tagsScreen();
        guide().dismiss();
        tag(tags, "party", trip);

        pull((SwipeRefreshLayout) tags.findViewById(R.id.swipe_refresh));
        assertEquals(Arrays.asList("Beach", "Party", "Pets"), titles(tags));
    }

    // ---- helpers

    /** The main screen on the All timeline. */
    private MainActivity timeline() throws Exception {
        MainActivity main = (MainActivity) launchMain();
        selectFilter(main, GalleryFilter.PHOTOS_VIDEOS);
        return main;
    }

    private void selectFilter(MainActivity main, GalleryFilter filter) {
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(filter.ordinal());
        Ui.settle(2000);
    }

    /** Beach on today's and yesterday's photos, Pets on the trip photo; the Tags screen from the spinner. */
    private TagsActivity tagsScreen() throws Exception {
        MainActivity main = (MainActivity) launchMain();
        tag(main, "beach", today, yesterday);
        tag(main, "pets", trip);
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(GalleryFilter.TAGS.ordinal());
        TagsActivity tags = next(TagsActivity.class);
        Ui.settle();
        return tags;
    }

    /** On the Tags screen, searches "pe" and taps Pets, the only result. */
    private void tapPetsInASearch() throws Exception {
        TagsActivity tags = tagsScreen();
        guide().dismiss();
        ((SearchView) tags.findViewById(R.id.toolbar_searchView)).setQuery("pe", false);
        Ui.settle();
        assertEquals(Arrays.asList("Pets"), titles(tags));
        clickable(Ui.root(tags), "Pets").performClick();
        Ui.settle();
    }

    private Dialog guide() {
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertTrue(Ui.texts(guide.getWindow().getDecorView())
                .contains("Long-press a tag to rename or delete it. Tap a tag to see its photos and videos."));
        return guide;
    }

    /** Long-presses the first cell of the timeline, taps the next ones, and picks Tag. */
    private Dialog openTagsDialog(MainActivity main, int count) {
        List<View> cells = cells(main);
        cells.get(0).findViewById(R.id.img_gallery).performLongClick();
        for (int i = 1; i < count; i++) {
            cells.get(i).findViewById(R.id.img_gallery).performClick();
        }
        Ui.settle();
        Ui.tap(main, "Tag");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private View row(Dialog dialog, String name) {
        return clickable(dialog.getWindow().getDecorView(), name);
    }

    private int shownBadges(Activity activity) {
        return views(activity, R.id.img_tagged, View.class).size();
    }

    private List<String> titles(TagsActivity tags) {
        List<String> titles = new ArrayList<String>();
        for (TextView title : views(tags, R.id.tv_tag_title, TextView.class)) {
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private void longPressMenu(TagsActivity tags, String title, String item) {
        clickable(Ui.root(tags), title).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = menu.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(String.valueOf(((android.view.MenuItem) list.getItemAtPosition(i)).getTitle()))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        Ui.settle();
    }

    private void rename(TagsActivity tags, String title, String newName) {
        longPressMenu(tags, title, "Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.et_dialog_tags_manager);
        assertEquals(title, name.getText().toString());
        name.setText(newName);
        positive(dialog);
        Ui.settle();
    }

    private static void positive(Dialog dialog) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * A finger drags the tiles down from the top. The layout's spinner then animates into place and
     * calls the refresh listener when that animation ends; the animation advances only as the
     * window draws, which Robolectric does not do, so its end is delivered here.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 20; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(swipe)).onAnimationEnd(null);
        Ui.settle(1500);
    }

    /** The shown view with this text, or the nearest clickable view holding it (what a tap reaches). */
    private static View clickable(View root, String text) {
        View view = Ui.withText(root, text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\" in " + Ui.texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The timeline's shown cells, in grid order. */
    private static List<View> cells(Activity activity) {
        List<View> out = new ArrayList<View>();
        for (View view : Ui.all(Ui.root(activity), View.class)) {
            if (view.getTag(R.string.fileInfo) instanceof FileInfo && view.findViewById(R.id.img_gallery) != null) {
                out.add(view);
            }
        }
        return out;
    }

    private static <T extends View> List<T> views(Activity activity, int id, Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (View view : Ui.all(Ui.root(activity), View.class)) {
            if (view.getId() == id) {
                out.add(type.cast(view));
            }
        }
        return out;
    }

    /** Tags the phone files with a new tag, as TagsDialog writes one. */
    private void tag(Activity context, String name, File... files) {
        TagsDBHandler db = new TagsDBHandler(context);
        int id = db.getMaxTagId("Tags") + 1;
        db.addTag(new Tag(id, name));
        List<FileInfo> infos = new ArrayList<FileInfo>();
        StringBuilder values = new StringBuilder();
        for (File file : files) {
            Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"},
                    "_data = ?", new String[]{file.getPath()}, null);
            c.moveToFirst();
            FileInfo info = new FileInfo();
            info.setFileID(c.getInt(0));
            c.close();
            info.setFilePath(file.getPath());
            info.setFileSize(file.length());
            info.setLastDateModified(file.lastModified());
            info.setFileType(Enumeration.FolderQueryType.Photos.ordinal());
            info.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
            infos.add(info);
            values.append(",(").append(info.getFileID()).append(",").append(id).append(")");
        }
        db.addFiles(infos);
        db.insertFile(values);
    }
}
