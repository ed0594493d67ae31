package com.obrono.gallery.UI.Fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Loader.FilesGalleryLoader;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;

/**
 * The LOCAL tab: the phone's own photos and videos, shown by the child fragment MainViewerFragment
 * picks for the current filter.
 */
public class LocalFragment extends MainViewerFragment implements FilesGalleryLoader.LoaderCallbacks {

    public LocalFragment() {

    }

    /**
     * Returns a fragment with no arguments bundle.
     */
    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Set before the super call, which builds the loader with this tab.
        mTabName = MainPagerAdapter.TabName.LOCAL;
        mResFrameId = R.id.layout_frame_local;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        super.onLoadFinished(cursor);
    }
}
