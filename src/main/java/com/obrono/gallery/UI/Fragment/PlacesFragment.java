/*
 * Shows the photos that carry a location as clustered thumbnail markers on a map. When the host
 * hands over a cursor through onLoadFinished, refreshData routes the map's listeners to a new
 * ClusterManager. The SettIngPlaces task then turns each row's "lat,long" Location value into a
 * Photo with a thumbnail URL and adds it to the manager. After that, PhotoRenderer draws the
 * clusters. A tap writes the chosen photos' ids or locations to a "location_list" file and
 * notifies the host activity. onActivityCreated must run before onLoadFinished, because
 * refreshData needs the map and the cache fields set there.
 */
package com.obrono.gallery.UI.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.Photo;
import com.obrono.gallery.Entity.RestoreCacheFiles;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.GSUtilities;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlacesFragment extends BaseFragment implements ClusterManager.OnClusterClickListener<Photo>, ClusterManager.OnClusterInfoWindowClickListener<Photo>, ClusterManager.OnClusterItemClickListener<Photo>, ClusterManager.OnClusterItemInfoWindowClickListener<Photo> {

    private boolean bMapLoaded = false;

    private RestoreCacheFiles mRestoreCacheFiles;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader;
    private OnPlaceItemClicked mOnPlaceItemClicked;
    private SupportMapFragment mMapFragment;
    /**
     * Taken once in onActivityCreated. A null map makes refreshData show the empty view instead of
     * building clusters.
     */
    private GoogleMap mMap;

    private BaseActivity mContext;
    private String mCurrentDeviceId;
    private File mFilesCacheDir;
    private G9FileGenerator mFileGenerator;
    /**
     * Set by onLoadFinished and read row by row in SettIngPlaces. refreshData dereferences it, so
     * it must not be null when refreshData runs.
     */
    private Cursor mCursor;
    /**
     * Set inside the background task before any marker is added. Clicks read it to choose between
     * image ids and location strings.
     */
    private MainPagerAdapter.TabName mTabName;
    /**
     * Recreated on every refreshData, so earlier items and listener wiring belong to the discarded
     * manager.
     */
    private ClusterManager<Photo> mClusterManager;

    private View mRootView;
    private LinearLayout mLyProgress;
    private LinearLayout mLyEmpty;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host activity is a BaseActivity that also
        // implements OnPlaceItemClicked.
        this.mContext = (BaseActivity) activity;
        this.mOnPlaceItemClicked = (OnPlaceItemClicked) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Hides the toolbar search while the map shows. The null check covers activity layouts
        // without that view.
        SearchView searchView = (SearchView) getActivity().findViewById(R.id.toolbar_searchView);
        if (searchView != null)
            searchView.setVisibility(View.GONE);
        mRootView = inflater.inflate(R.layout.fragment_places, container, false);
        mLyProgress = (LinearLayout) mRootView.findViewById(R.id.ly_progress_places);
        mLyEmpty = (LinearLayout) mRootView.findViewById(R.id.ly_place_empty);
        // The view starts in the waiting state, and hideProgress or showEmptyView settles it once
        // data arrives.
        mLyEmpty.setVisibility(View.GONE);
        showWaitProgress();

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mImageLoader = mContext.mUtility.getImageLoader();
        this.mDisplayImageOptions = mContext.mUtility.getGreyDisplayImageOptions();
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map fragment sits inside fragment_places, so it is found through the child fragment
        // manager. getMap can return null when the map is not available, and refreshData treats
        // that as empty.
        mMap = mMapFragment.getMap();
        this.mRestoreCacheFiles = RestoreCacheFiles.getInstance(mContext);

        mCurrentDeviceId = mContext.mUtility.getCurrentDeviceId();
        mFilesCacheDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, mContext.mUtility.isMainDevice());
        mFileGenerator = G9FileGenerator.getInstance(mContext);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            data.getBooleanExtra("user_make_action", false);
        }
    }


    @Override
    public void showWaitProgress() {
        // Swallows failures such as being called before onCreateView has set mLyProgress.
        try {
            mLyProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    private void showEmptyView() {
        mLyProgress.setVisibility(View.GONE);
        mLyEmpty.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mLyProgress.setVisibility(View.GONE);
        mLyEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        try {
            // Any exception from refreshData, such as one from a null cursor, is printed rather
            // than propagated.
            this.mCursor = cursor;
            refreshData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onClusterClick(Cluster<Photo> cluster) {
        // Returning false for a null cluster leaves the click to the map's default marker
        // handling.
        if (cluster == null)
            return false;
        List<String> locationList = new ArrayList<String>();
        // For the LOCAL tab the list holds image ids, otherwise raw location strings. For example,
        // three local photos with ids 5, 9 and 12 yield "5", "9", "12".
        for (Photo photo : cluster.getItems()) {
            if (mTabName == MainPagerAdapter.TabName.LOCAL)
                locationList.add(String.valueOf(photo.getImage_Id()));
            else
                locationList.add(photo.getLocation());
        }
        cacheList(locationList);

        // Returning true consumes the tap, so the map does not run its default centering and
        // info-window behaviour.
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<Photo> cluster) {

    }

    @Override
    public boolean onClusterItemClick(Photo item) {
        // Single-marker counterpart of onClusterClick, building a one-entry list the same way.
        List<String> locationList = new ArrayList<String>();
        if (mTabName == MainPagerAdapter.TabName.LOCAL)
            locationList.add(String.valueOf(item.getImage_Id()));
        else
            locationList.add(item.getLocation());
        cacheList(locationList);
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(Photo item) {

    }

    private void cacheList(List<String> locationList) {
        // LocalMediaDBHandler reads the list from the main device's folder, DataBaseHandler from the current device's.
        File file = new File(mTabName == MainPagerAdapter.TabName.LOCAL ? GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, true) : mFilesCacheDir, "location_list");
        // The list is written before the host is notified, so the host's handler can read the
        // file.
        this.mContext.mDataStorage.copyListToDesk(locationList, file);
        mOnPlaceItemClicked.onPlaceClicked();
    }

    protected void refreshData() {
        // Without a map the cluster manager is never created, so no markers or clicks exist.
        if (getMap() == null) {
            showEmptyView();
        } else {
            mClusterManager = new ClusterManager<Photo>(mContext, getMap());
            getMap().getUiSettings().setCompassEnabled(true);
            // Camera, marker and info-window events go to the ClusterManager. It re-clusters on
            // camera moves and dispatches taps to this fragment's four callbacks.
            getMap().setOnCameraChangeListener(mClusterManager);
            getMap().setOnMarkerClickListener(mClusterManager);
            getMap().setOnInfoWindowClickListener(mClusterManager);
            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterInfoWindowClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);
            mClusterManager.setOnClusterItemInfoWindowClickListener(this);
            // Building markers also needs the map fragment's view. Otherwise the progress is
            // hidden and the map stays blank.
            if (mMapFragment != null && mMapFragment.getMap() != null && mMapFragment.getView() != null) {

                // A closed or empty cursor hides the progress without showing the empty view.
                if (!this.mCursor.isClosed() && this.mCursor.getCount() > 0) {
                    try {
                        // Old items and markers are cleared before repopulating. An
                        // IllegalArgumentException here is printed and repopulation still goes
                        // ahead.
                        mClusterManager.clearItems();
                        getMap().clear();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    new SettIngPlaces().start();
                } else {
                    hideProgress();
                }
            } else {
                hideProgress();
            }
        }
    }

    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * doInBackground fills mClusterManager from mCursor, and onPostExecute installs PhotoRenderer
     * and clusters.
     */
    private class SettIngPlaces extends CustomAsyncTask {

        @Override
        protected void doInBackground() {

            try {
                // refreshData only starts this task when the count is above zero, so the first row
                // exists for the do-while body.
                mCursor.moveToFirst();
                mTabName = mContext.mApplication.getCurrentTabName();

                // Indexes are looked up once. getColumnIndex returns -1 for a missing column, and
                // only the LOCAL branch reads _data and _id while only the other branch reads the
                // remaining columns.
                int columnIndexLocation = mCursor.getColumnIndex("Location");
                int cindexBase64 = mCursor.getColumnIndex("FileNameBase64");
                int cindexLastDateModified = mCursor.getColumnIndex("LastDateModified");
                int cindexFileLength = mCursor.getColumnIndex("FileLength");
                int cindexFileType = mCursor.getColumnIndex("FileType");
                int cindexTableType = mCursor.getColumnIndex("TableType");

                int dataIndex = mCursor.getColumnIndex("_data");
                int idIndex = mCursor.getColumnIndex("_id");
                do {
                    String location = mCursor.getString(columnIndexLocation);
                    if (GSUtilities.isNullOrEmpty(location)) {
                        // Inside a do-while, continue jumps to the moveToNext condition, so rows
                        // without a location are skipped and the loop still advances.
                        continue;
                    }

                    // A value such as "48.85, 2.35" gives latitude 48.85 and longitude 2.35. A
                    // value without a comma or with a non-number throws, and the outer catch ends
                    // the loop, dropping the remaining rows.
                    String[] arrLocation = location.trim().split(",");
                    double location_Lat = Double.valueOf(arrLocation[0].trim());
                    double location_long = Double.valueOf(arrLocation[1].trim());
                    LatLng pos = new LatLng(location_Lat, location_long);

                    if (mTabName == MainPagerAdapter.TabName.LOCAL) {
                        Photo photo = new Photo();
                        photo.setLocation(location);
                        photo.setPosition(pos);
                        // The _id column is kept so click handlers can list image ids for the
                        // LOCAL tab.
                        photo.setImage_Id(mCursor.getInt(idIndex));

                        // Local thumbnails are served from the file itself, tagged with the encoded upload path
                        G9File g9File = mFileGenerator.generate(mCursor.getString(dataIndex));
                        // The decoded file name is followed by the modified date after "*M" and
                        // the length after "*S". The whole path is then Base64-encoded into the
                        // query.
                        String uploadPath = "0/zz/b/t"
                                + GSUtilities.sDecodeBase64((g9File.getFileNameBase64()))
                                + "*M" + g9File.getLastDateModified()
                                + "*S" + g9File.getFileLength();
                        String sBase64 = GSUtilities.sEncBase64(uploadPath);
                        String thumbUrl = "file://" + mCursor.getString(dataIndex) + "?" + "path=" + sBase64 + "&type=";
                        photo.setThumbUrl(thumbUrl + "s");
                        mClusterManager.addItem(photo);
                    } else {

                        String FileNameBase64 = mCursor.getString(cindexBase64);
                        String LastDateModified = mCursor.getString(cindexLastDateModified);
                        String FileLength = mCursor.getString(cindexFileLength);
                        int tableType = mCursor.getInt(cindexTableType);
                        // FileType selects the thumbnail source. Types other than Photos and Video
                        // keep an empty thumbUrl before getThumbFullUrl.
                        Enumeration.FolderQueryType folderQueryType = Enumeration.FolderQueryType.getType(mCursor.getInt(cindexFileType));
                        String thumbUrl = "";
                        switch (folderQueryType) {

                            case Photos:
                                thumbUrl = GSUtilities.sGenerateThumbUrl(mContext, FileNameBase64, LastDateModified, Long.valueOf(FileLength), "s");
                                break;

                            case Video:
                                List<String> videoFrames = mRestoreCacheFiles.vRestoreVideoFrames("", Long.valueOf(FileLength), LastDateModified, FileNameBase64);
                                // get(0) needs at least one restored frame. An empty list throws
                                // and ends the loop through the outer catch.
                                thumbUrl = videoFrames.get(0);
                                break;

                            default:
                                break;
                        }
                        FileInfo fileInfo = new FileInfo();
                        // The current device id and the row's table type travel in FileInfo so
                        // getThumbFullUrl can complete the thumbnail address.
                        fileInfo.setDeviceId(mCurrentDeviceId);
                        fileInfo.setFileFlags(tableType);
                        thumbUrl = GSUtilities.getThumbFullUrl(thumbUrl, fileInfo);

                        Photo photo = new Photo();
                        photo.setBase64(FileNameBase64);
                        photo.setModificationDate(LastDateModified);
                        photo.setFileSize(FileLength);
                        photo.setLocation(location);
                        photo.setPosition(pos);
                        photo.setThumbUrl(thumbUrl);

                        mClusterManager.addItem(photo);
                    }
                }
                while (mCursor.moveToNext());
            } catch (Exception ex) {
                // Any row failure stops reading, but the items already added remain in the manager
                // and are still clustered.
                ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute() {
            super.onPostExecute();

            // The progress is hidden even when the task stopped early.
            hideProgress();
            // The view is re-checked because the fragment's map view may have gone while rows were
            // read.
            if (mMapFragment != null
                    && mMapFragment.getMap() != null
                    && mMapFragment.getView() != null)
                try {
                    // A new renderer is installed on each refresh, after all items are in the
                    // manager, and cluster() then draws them.
                    mClusterManager.setRenderer(new PhotoRenderer());
                    mClusterManager.cluster();
                } catch (Throwable e) {
                    Log.d("ddd", "ddd");
                }


        }
    }

    /**
     * Draws each cluster as the inflated multi-photo layout, showing the first item's thumbnail
     * and the item count. Item markers keep default options.
     */
    private class PhotoRenderer extends DefaultClusterRenderer<Photo> {
        private final IconGenerator mIconGenerator = new IconGenerator(mContext);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(mContext);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        /**
         * Side length, from custom_photo_image, of the square single-photo image view.
         */
        private final int mDimension;

        public PhotoRenderer() {
            super(getActivity(), getMap(), mClusterManager);

            // Inflated without a parent and handed to the cluster icon generator.
            // mClusterImageView inside it receives each thumbnail.
            View multiProfile = getActivity().getLayoutInflater().inflate(R.layout.layout_places_multi_photos, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

            mImageView = new ImageView(getActivity());
            mDimension = (int) getResources().getDimension(R.dimen.custom_photo_image);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.custom_photo_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onClusterItemRendered(Photo clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
        }

        @Override
        protected void onBeforeClusterItemRendered(Photo photo, MarkerOptions markerOptions) {

        }

        @Override
        protected void onClusterRendered(Cluster<Photo> cluster, Marker marker) {
            super.onClusterRendered(cluster, marker);
            try {
                // All cluster icons share one image view, so each icon shows whatever image that
                // view holds when makeIcon runs. A thumbnail that loads later makes this icon
                // again in onLoadingComplete below.
                Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
            } catch (Throwable e) {
                Log.d("ddd", "ffffff");
            }
        }

        @Override
        protected void onBeforeClusterRendered(final Cluster<Photo> cluster, MarkerOptions markerOptions) {
            // The first item's thumbnail stands for the whole cluster. shouldRenderAsCluster
            // ensures the cluster is not empty.
            Photo photo = (Photo) cluster.getItems().toArray()[0];
            mImageLoader.loadImage(photo.getThumbUrl(), mDisplayImageOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Resets the shared view to grey, so an icon made before this thumbnail
                    // arrives starts from the placeholder.
                    mClusterImageView.setImageResource(android.R.color.darker_gray);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    try {
                        mClusterImageView.setImageDrawable(new BitmapDrawable(loadedImage));
                        // A load that ends at once comes before the marker exists, and
                        // onClusterRendered then draws this image.
                        Marker marker = getMarker(cluster);
                        if (marker != null)
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
                    } catch (Throwable e) {
                        Log.d("ddd", "ffffff");
                    }
                }
            });

        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any non-empty cluster, even one photo, is drawn as a cluster icon. A lone photo
            // therefore shows "1", and its tap reaches onClusterClick rather than
            // onClusterItemClick.
            return cluster.getSize() > 0;
        }

    }

    /**
     * Implemented by the host activity. It is called after the selected list has been written to
     * the "location_list" file.
     */
    public interface OnPlaceItemClicked {
        void onPlaceClicked();
    }

}
