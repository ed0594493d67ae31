/*
 * Serves one CloudGalleryFrag page per album in a pager, with one array slot per album position.
 * At construction it tries to recover the fragments the FragmentManager already holds by reading
 * its private active list through reflection, so restored pages are reused instead of duplicated.
 * getItem fills empty slots lazily and destroyItem clears them. The selected position is a static
 * shared by all instances, and getFragmentSelected uses it to return the current page.
 */
package com.obrono.gallery.UI.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obrono.gallery.UI.Fragment.BaseFragment;
import com.obrono.gallery.UI.Fragment.CloudGalleryFrag;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AlbumsDetailsAdapter extends FragmentStatePagerAdapter {

    public static final int POSITION_NOT_SET = -1;
    public static int sCurrentPositionSelected = POSITION_NOT_SET;
    /**
     * Stays null if the support library's FragmentManagerImpl or its mActive field cannot be
     * found; setCachedFragments then fails inside its try and leaves every slot empty.
     */
    private static final Field sActiveField;
    private FragmentManager mFragmentManager;
    private CloudGalleryFrag[] mFragments;
    private List<AlbumsAdapter.AlbumsItem> mAlbumsItems;

    // Reflective access to the fragment manager's list of active fragments
    static {
        Field f = null;
        try {
            f = Class.forName("android.support.v4.app.FragmentManagerImpl").getDeclaredField("mActive");
            f.setAccessible(true);
        } catch (Exception e) {

        }
        sActiveField = f;
    }

    public AlbumsDetailsAdapter (FragmentManager fm, List<AlbumsAdapter.AlbumsItem> albumsItems) {
        super(fm);
        mAlbumsItems = albumsItems;
        mFragmentManager = fm;
        setCachedFragments();
    }

    private void setCachedFragments() {
        // One slot per album; getCount reports this fixed size.
        mFragments = new CloudGalleryFrag[mAlbumsItems.size()];
        try {
            ArrayList<BaseFragment> mActive = (ArrayList<BaseFragment>) sActiveField.get(mFragmentManager);
            if (mActive != null) {
                // Active fragment i is stored in slot i. An active list longer than the album list
                // throws on the first extra index, which the catch absorbs, keeping the slots
                // filled so far.
                for (int i = 0; i < mActive.size(); i++) {
                    BaseFragment fragment = mActive.get(i);
                    if (fragment instanceof CloudGalleryFrag) {
                        mFragments[i] = (CloudGalleryFrag) mActive.get(i);
                    }
                }
            }
        } catch (Exception e) {
            System.out.print("");
        }
    }

    @Override
    public Fragment getItem(int position) {
        CloudGalleryFrag frag;
        if (mFragments[position] != null) {
            frag = mFragments[position];
        } else {
            // The new fragment is given no album data here.
            mFragments[position] = new CloudGalleryFrag();
            frag = mFragments[position];
        }
        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Clearing the slot makes the next getItem for this position create a fresh fragment.
        mFragments[position] = null;
    }

    public void setCurrentPositionSelected(int currentPositionSelected) {
        sCurrentPositionSelected = currentPositionSelected;
    }

    public int getCurrentPositionSelected() {
        return sCurrentPositionSelected;
    }

    public CloudGalleryFrag getFragmentSelected() {
        if (mFragments == null) {
            setCachedFragments();
        }
        // Returns null until a position of this adapter's pages has been selected.
        return sCurrentPositionSelected == POSITION_NOT_SET || sCurrentPositionSelected >= mFragments.length
                ? null : mFragments[sCurrentPositionSelected];
    }

    public CloudGalleryFrag[] getFragments() {
        return mFragments;
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAlbumsItems.get(position).title;
    }
}
