/*
 * Supplies the two top-level pages of a view pager, a local and a cloud gallery fragment, taken
 * from the TabName values other than TAGS. On construction it reads the support fragment manager's
 * private active-fragment list by reflection, so fragments the manager already holds are reused
 * rather than duplicated. getItem fills any slot that is still empty with a new instance. The
 * selected page is kept in a static field shared by every instance, and getFragmentSelected uses
 * it to pick a fragment from the cache.
 */
package com.obrono.gallery.UI.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Fragment.CloudFragment;
import com.obrono.gallery.UI.Fragment.LocalFragment;
import com.obrono.gallery.UI.Fragment.MainViewerFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Index of the page shown first; POSITION_NOT_SET marks that no page has been selected yet.
     */
    public final static int DEFAULT_POSITION = 0;
    public final static int POSITION_NOT_SET = -1;

    /**
     * Handle to the private mActive list inside the support FragmentManagerImpl, resolved once per
     * class load; it stays null if the class or field cannot be found.
     */
    private static final Field sActiveField;
    /**
     * Static, so a selection made through one adapter instance is seen by every other instance,
     * including one rebuilt after the activity is recreated.
     */
    private static int sCurrentPositionSelected = POSITION_NOT_SET;

    /**
     * Cache parallel to mTabs: slot i holds the fragment for tab mTabs[i], or null until it is
     * found in the manager or created in getItem.
     */
    private MainViewerFragment[] mFragments;
    private FragmentManager mFragmentManager;
    private Context mContext;
    private final TabName[] mTabs;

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

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mTabs = new TabName[2];
        this.mContext = context;
        int index = 0;
        // The index advances for every enum value but a slot is only written for non-TAGS values,
        // so LOCAL goes to 0 and CLOUD to 1; this fits the two-slot array only while TAGS stays
        // the last value.
        for (TabName tabName : TabName.values()) {
            if (!tabName.equals(TabName.TAGS)) {
                mTabs[index] = tabName;
            }
            index++;
        }
        this.mFragmentManager = fm;
        // Must run after mTabs and mFragmentManager are set, because it maps the found fragments
        // to tab slots through the manager.
        setCachedFragments();
    }

    // Scan the fragment manager for any currently active fragments and remember their instances.
    @SuppressWarnings("unchecked")
    private void setCachedFragments() {
        mFragments = new MainViewerFragment[mTabs.length];
        try {
            // If the reflective lookup failed, sActiveField is null and this call throws; the
            // catch below absorbs it and leaves every slot null, so getItem creates fresh
            // fragments.
            ArrayList<Fragment> mActive = (ArrayList<Fragment>) sActiveField.get(mFragmentManager);
            if (mActive != null) {
                for (int i = 0; i < mActive.size(); i++) {
                    Fragment baseFragment = mActive.get(i);
                    if (baseFragment instanceof LocalFragment) {
                        LocalFragment fragment = ((LocalFragment) baseFragment);
                        // createFragment is called on each reused fragment before it is cached,
                        // the same point at which a fresh one would be set up by newInstance.
                        fragment.createFragment();
                        setFragment(TabName.LOCAL, fragment);
                    } else if (baseFragment instanceof CloudFragment) {
                        CloudFragment fragment = ((CloudFragment) baseFragment);
                        fragment.createFragment();
                        setFragment(TabName.CLOUD, fragment);
                    }
                }
            }
        } catch (Exception e) {
            System.out.print("");
        }
    }

    /**
     * Finds the slot whose tab matches and stores the fragment there; a tab not present in mTabs,
     * such as TAGS, is silently dropped.
     */
    private void setFragment(TabName tab, MainViewerFragment f) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == tab) {
                mFragments[i] = f;
                break;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        MainViewerFragment fragment;
        // A cached fragment wins; otherwise one is created by tab type and stored, so later calls
        // for the same position return the same instance.
        if (mFragments[position] != null) {
            fragment = mFragments[position];
        } else {
            TabName tab = mTabs[position];
            switch (tab) {
                case CLOUD:
                    mFragments[position] = CloudFragment.newInstance();
                    break;
                case LOCAL:
                    mFragments[position] = LocalFragment.newInstance();
                    break;
                default:
                    break;
            }
            fragment = mFragments[position];
        }
        return fragment;
    }

    public void setCurrentPositionSelected(int currentPositionSelected) {
        sCurrentPositionSelected = currentPositionSelected;
    }

    public int getCurrentPositionSelected() {
        return sCurrentPositionSelected;
    }

    public MainViewerFragment getFragmentSelected() {
        if (mFragments == null) {
            // The cache is rebuilt lazily if it is missing before the selected fragment is looked
            // up.
            setCachedFragments();
        }
        // Returns null while nothing is selected; otherwise the stored position indexes straight
        // into the cache, so it must be 0 or 1.
        return sCurrentPositionSelected == POSITION_NOT_SET ? null : mFragments[sCurrentPositionSelected];
    }

    public MainViewerFragment[] getFragments() {
        return mFragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTabs[position].resName);
    }

    @Override
    public int getCount() {
        // Equal to the number of tabs, which is 2, because the cache array is sized from mTabs.
        return mFragments.length;
    }

    public enum TabName {
        LOCAL(R.string.tab_main_local),
        CLOUD(R.string.tab_main_cloud),
        TAGS(R.string.tab_main_tags);

        /**
         * String resource id used for both the page title and toString(Context).
         */
        private final int resName;

        TabName(int resName) {
            this.resName = resName;
        }

        public String toString(Context context) {
            return context.getString(resName);
        }
    }

}
