/*
 * Pages through the rows of a cursor, creating one MediaViewerFrag per row from a FileInfo read
 * from that row and flagged against the favourite and tag id sets. It keeps a list of live
 * fragments: the list is seeded at construction from the fragment manager's private active list,
 * read by reflection, then grown in getItem and shrunk in destroyItem. getFragmentSelected uses
 * this list to find the page that matches the static selected position. Returning POSITION_NONE
 * makes every page rebuild whenever the data set changes.
 */
package com.obrono.gallery.UI.Adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Fragment.BaseFragment;
import com.obrono.gallery.UI.Fragment.MediaViewerFrag;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class MediaViewerAdapter extends FragmentStatePagerAdapter {

    /**
     * Public and static, so every instance and outside code share one selected page index; it
     * starts at the first row.
     */
    public static int sCurrentPositionSelected = 0;
    private static final Field sActiveField;

    private HashSet<Integer> mFavouritesIdsList, mTagsIdsList;
    private BaseActivity mContext;
    /**
     * Fragments currently attached to the pager, searched by position in getFragmentSelected.
     */
    private ArrayList<MediaViewerFrag> mFragsImageViewer;
    private Cursor mCursorPager;
    private MainPagerAdapter.TabName mTabName;

    static {
        Field f = null;
        try {
            Class<?> fm = Class.forName("android.support.v4.app.FragmentManagerImpl");
            f = fm.getDeclaredField("mActive");
            f.setAccessible(true);
        } catch (Exception e) {
        }
        sActiveField = f;
    }

    public MediaViewerAdapter(BaseActivity context, FragmentManager fm, Cursor cursor, MainPagerAdapter.TabName tabName) {
        super(fm);
        this.mContext = context;
        this.mCursorPager = cursor;
        this.mTabName = tabName;
        mFragsImageViewer = new ArrayList<>();
        try {
            // Collects only MediaViewerFrag instances already held by the manager; a null
            // reflective field throws here and is absorbed by the catch, leaving the list empty.
            ArrayList<BaseFragment> mActive = (ArrayList<BaseFragment>) sActiveField.get(fm);
            if (mActive != null) {
                for (int i = 0; i < mActive.size(); i++) {
                    BaseFragment fragment = mActive.get(i);
                    if (fragment instanceof MediaViewerFrag) {
                        mFragsImageViewer.add((MediaViewerFrag) mActive.get(i));
                    }
                }
            }
        } catch (Exception e) {
            System.out.print("");
        }
    }

    public void setCursorPager(Cursor mCursorPager) {
        this.mCursorPager = mCursorPager;
    }

    @Override
    public Fragment getItem(int position) {
        FileInfo fileInfo = getFileInfo(position);
        // The row position is stored in the fragment and later compared against the selected
        // position.
        MediaViewerFrag fragment = MediaViewerFrag.getInstance(fileInfo, position);
        mFragsImageViewer.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Keeps the live list in step with the pager so that destroyed pages cannot be returned as
        // selected.
        mFragsImageViewer.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A closed cursor reports no pages instead of being queried.
        return mCursorPager.isClosed() ? 0 : mCursorPager.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone forces the pager to recreate all pages on
        // notifyDataSetChanged, for example after setCursorPager swaps the cursor.
        return POSITION_NONE;
    }

    public void setCurrentPositionSelected(int currentPositionSelected) {
        sCurrentPositionSelected = currentPositionSelected;
    }

    public int getCurrentPositionSelected() {
        return sCurrentPositionSelected;
    }

    public MediaViewerFrag getFragmentSelected() {
        for (MediaViewerFrag frag : mFragsImageViewer) {
            // Returns the first live fragment whose stored position equals the selected index, or
            // null when that page is not currently built.
            if (frag.getPos() == sCurrentPositionSelected) {
                return frag;
            }
        }
        return null;
    }

    public FileInfo getFileInfo(int position) {
        FileInfo mFileInfo;
        try {
            // The cursor is moved to the requested row first, because each reader below builds its
            // FileInfo from the cursor's current row.
            mCursorPager.moveToPosition(position);

            // CLOUD rows only get the tagged flag; LOCAL rows get both the favourite and tagged
            // flags; TAGS rows are always tagged and only checked against favourites.
            switch (mTabName) {
                case CLOUD:
                    mFileInfo = mContext.mDatabaseProvider.getFileInfo(mCursorPager);
                    mFileInfo.setIsTagged(mTagsIdsList.contains(mFileInfo.getFileID()));
                    return mFileInfo;
                case LOCAL:
                    mFileInfo = mContext.mDatabaseProvider.getFileInfoFromLocal(mCursorPager);
                    mFileInfo.setIsHighlited(mFavouritesIdsList.contains(mFileInfo.getFileID()) ? true : false);
                    mFileInfo.setIsTagged(mTagsIdsList.contains(mFileInfo.getFileID()));
                    return mFileInfo;
                case TAGS:
                    mFileInfo = mContext.mTagsDBHandler.getFileInfo(mCursorPager);
                    mFileInfo.setIsHighlited(mFavouritesIdsList.contains(mFileInfo.getFileID()) ? true : false);
                    mFileInfo.setIsTagged(true);
                    return mFileInfo;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Favourite file ids used to set the highlighted flag; needed before LOCAL or TAGS pages are
     * built.
     */
    public void setmFavouritesIdsList(HashSet<Integer> mFavouritesIdsList) {
        this.mFavouritesIdsList = mFavouritesIdsList;
    }

    /**
     * Tagged file ids; needed before CLOUD or LOCAL pages are built.
     */
    public void setTagsIdsList(HashSet<Integer> tagsIdsList) {
        this.mTagsIdsList = tagsIdsList;
    }

}
