/*
 * Cloud tab screen: it inflates its own layout and configures the shared viewer parent with the
 * cloud tab name and frame id.
 */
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

public class CloudFragment extends MainViewerFragment implements FilesGalleryLoader.LoaderCallbacks {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public CloudFragment() {

    }

    public static CloudFragment newInstance() {
        return new CloudFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Both fields are set before super.onActivityCreated so they already hold the cloud values
        // while the parent runs.
        mTabName = MainPagerAdapter.TabName.CLOUD;
        mResFrameId = R.id.layout_frame_cloud;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        super.onLoadFinished(cursor);
    }
}
