package com.obrono.gallery;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.obrono.cloud.gallery.R;

import host.Hosts;
import host.Ui;

import org.junit.Test;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LocalGalleryTest extends GalleryTestBase {

    @Test
    public void a() throws Exception {
        long now = System.currentTimeMillis();
        Hosts.phonePhoto("Pictures/aardvark", "IMG_a.jpg", now - 5 * Hosts.DAY, 0xFF8E24AA, null, null);
        Hosts.phoneVideo("Movies", "VID_m.mp4", now - 6 * Hosts.DAY);
        Hosts.phonePhoto("DCIM/100ANDRO", "IMG_b.jpg", now - 7 * Hosts.DAY, 0xFF00ACC1, null, null);
        Activity main = launchMain();
        GridView grid = (GridView) main.findViewById(R.id.grid_view_albums);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            ImageView img = (ImageView) tile.findViewById(R.id.img_album_thumb);
            String color = img.getDrawable() instanceof BitmapDrawable ? Integer.toHexString(((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(5, 5)) : String.valueOf(img.getDrawable());
            System.out.println("EXPLORE tile " + Ui.texts(tile) + " fab=" + tile.findViewById(R.id.fab_video).isShown() + " " + color);
        }
        Ui.screenshot(main, new File("/tmp/build-localA/shot-albums.png"));
        tile(main, "Aardvark").findViewById(R.id.rp_img).performClick();
        Ui.settle();
        Activity details = next(Activity.class);
        Ui.settle(1500);
        System.out.println("EXPLORE details " + details.getClass() + Ui.texts(Ui.root(details)));
        Ui.screenshot(details, new File("/tmp/build-localA/shot-details.png"));
        Ui.tap(details, "Camera");
        Ui.settle(1500);
        System.out.println("EXPLORE details camera " + Ui.texts(Ui.root(details)));
        Ui.screenshot(details, new File("/tmp/build-localA/shot-details2.png"));
        details.onBackPressed();
        Ui.settle();
        System.out.println("EXPLORE back " + details.isFinishing() + " " + shadowOf(details).getResultCode() + " " + shadowOf(details).getResultIntent());
        System.out.println("EXPLORE main " + Ui.texts(Ui.root(main)));
    }

    /** The album tile whose title is this one. */
    private static View tile(Activity main, String title) {
        GridView grid = (GridView) main.findViewById(R.id.grid_view_albums);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (Ui.texts(tile).get(0).equals(title)) {
                return tile;
            }
        }
        throw new AssertionError("No album " + title + " in " + Ui.texts(grid));
    }

    /** As a new process of the app: its statics and the state it keeps in memory are dropped; files and preferences stay. */
    private void restartApp() throws Exception {
        resetAppStatics();
        for (String name : new String[]{"mCurrentTabName", "mGalleryFilter", "mAlbumsItem", "mTagsItem"}) {
            java.lang.reflect.Field field = com.obrono.gallery.UI.MyApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(app, null);
        }
    }

    /** Opens the toolbar's filter spinner and picks the row with this name. */
    private void pickFilter(Activity main, String name) {
        main.findViewById(R.id.toolbar_spinner).performClick();
        Ui.settle();
        ListPopupWindow popup = shadowOf(app).getLatestListPopupWindow();
        ListView list = popup.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Ui.texts(list.getChildAt(i)).contains(name)) {
                popup.performItemClick(i);
                Ui.settle();
                return;
            }
        }
        throw new AssertionError("No filter " + name + " in " + Ui.texts(list));
    }
}
