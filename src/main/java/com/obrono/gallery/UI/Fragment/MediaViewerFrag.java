/*
 * Shows one media item, a photo or a video, whose FileInfo and pager position arrive in the
 * fragment arguments. The argument factory must be used first, then onAttach stores the host
 * activity, onCreateView binds the views, and onActivityCreated parses the arguments and starts
 * loading. A photo is shown in one of three ways: it reuses a decoded bitmap, decodes a
 * disk-cached file on a background task, or downloads it through the activity's image loader while
 * a small thumbnail stands in. The bitmap, the failure counter and the last rotation are fields
 * shared by the loader callbacks, the decode task and rotateImage, and onDestroy cancels decoding
 * and recycles the bitmap.
 */
package com.obrono.gallery.UI.Fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Libraries.VideoView;
import com.obrono.gallery.UI.Activity.MediaViewerFragActivity;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * Touches on the large image are passed to the host activity's onTouchEvent through onTouch.
 */
public class MediaViewerFrag extends BaseFragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Set in onAttach by a cast, so a host other than MediaViewerFragActivity throws
     * ClassCastException. It supplies the image loader, the display options, the share intent and
     * touch handling.
     */
    private MediaViewerFragActivity mContext;

    private ImageView mImgSmall;
    private PhotoView mImgLarge;
    private ProgressBar mProgressLoadImage;
    public FrameLayout mFrameLayoutImage;
    public static final String EXTRA_CURRENT_POSITION = "current_position";
    public static final String EXTRA_FILE_INFO = "file_info";
    public static final int DEFAULT_POSITION = 0;
    private int mPos;
    private View mMainView;
    /**
     * Only the latest decode task is kept. loadImg cancels the previous one before replacing it.
     */
    private DecodeImage oDecodeImageTask;
    /**
     * Written by the loader callback and the decode task, and read by loadImg and
     * resetLargeImageView. onDestroy recycles it and sets it to null.
     */
    private Bitmap mBitmap;
    /**
     * One failure count shared by network retries and decode retries. Failures on one path leave
     * fewer attempts for the other.
     */
    private int trial;
    //Video player
    public VideoView mVideoView;


    private FileInfo mFileInfo;
    /**
     * Updated by rotateImage and applied again when loadImg reuses an already decoded bitmap.
     */
    private float mLastRotation = 0;

    /**
     * Run once from onDestroy, after the bitmap is recycled, to request garbage collection off the
     * calling path.
     */
    private CustomAsyncTask task = new CustomAsyncTask() {
        @Override
        protected void doInBackground() {
            System.gc();
        }
    };


    public MediaViewerFrag() {
    }

    /**
     * The FileInfo is stored as a Serializable, and parsBundleIntent reads both values back under
     * the same keys.
     */
    public static MediaViewerFrag getInstance(FileInfo fileInfo, int pos) {
        MediaViewerFrag f = new MediaViewerFrag();
        Bundle b = new Bundle();
        b.putInt(EXTRA_CURRENT_POSITION, pos);
        b.putSerializable(EXTRA_FILE_INFO, fileInfo);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = ((MediaViewerFragActivity) activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Hides the activity's toolbar search view while media is shown. Nothing happens if the
        // layout has no such view.
        SearchView searchView = (SearchView) getActivity().findViewById(R.id.toolbar_searchView);
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
        mMainView = inflater.inflate(R.layout.fragment_media_viewer, container, false);

        // Both the photo and the video views are bound here. onActivityCreated decides which one
        // becomes visible.
        handleOnCreatePhotoView();
        handleOnCreateVideoView();

        return mMainView;
    }

    private void handleOnCreatePhotoView() {
        mFrameLayoutImage = (FrameLayout) mMainView.findViewById(R.id.frame_image);
        // The photo frame stays hidden until onActivityCreated confirms the item is a photo.
        mFrameLayoutImage.setVisibility(View.GONE);
        mProgressLoadImage = (ProgressBar) mMainView.findViewById(R.id.pbLoading);
        mProgressLoadImage.setVisibility(View.GONE);

        mImgSmall = (ImageView) mMainView.findViewById(R.id.ivImageView);
        mImgSmall.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImgSmall.setOnTouchListener(null);

        // Zoomable large image
        mImgLarge = (PhotoView) mMainView.findViewById(R.id.ivImageViewLarge);
        mImgLarge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zoom is capped at 6x. The extra touch listener sends gestures to onTouch and is removed
        // while a load is in progress.
        mImgLarge.setMaximumScale(6f);
        mImgLarge.setOnTouchListenerExtra(this);
    }

    private void handleOnCreateVideoView() {
        mVideoView = (VideoView) mMainView.findViewById(R.id.video_view);
        mVideoView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setHasOptionsMenu(true);
            // If parsing fails, mFileInfo stays null and nothing is shown. Exceptions here are
            // only printed.
            parsBundleIntent();

            if (mFileInfo != null) {
                // An item that is neither a photo nor a video leaves both views hidden.
                if (mFileInfo.isPhoto()){
                    mFrameLayoutImage.setVisibility(View.VISIBLE);
                    loadImg();
                }else if (mFileInfo.isVideo()) {
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setFileInfo(mContext, mFileInfo);
                    mVideoView.startLoad();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the existing decoded bitmap to the large view again without reloading. It does nothing
     * when no usable bitmap exists.
     */
    public void resetLargeImageView() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mImgLarge.setImageDrawable(new BitmapDrawable(getResources(), mBitmap));
        }
    }

    private void parsBundleIntent() {
        try {
            Bundle extra = getArguments();
            // A missing position key yields 0. Null arguments throw inside the try, leaving the
            // fields unchanged.
            mPos = extra.getInt(EXTRA_CURRENT_POSITION);
            mFileInfo = (FileInfo) extra.getSerializable(EXTRA_FILE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The three paths are tried in order: reuse the in-memory bitmap, decode from the disk cache,
     * and otherwise download.
     */
    public void loadImg() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mImgLarge.setImageDrawable(new BitmapDrawable(getResources(), mBitmap));
            // The saved rotation is posted to run 250 ms later instead of being applied in the
            // same step as the new drawable.
            mImgLarge.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImgLarge.setPhotoViewRotation(mLastRotation);
                }
            }, 250);
        } else {
            String sUrlLarge = mFileInfo.getLargeThumbURL();
            File file = isExist(sUrlLarge);
            if (file != null) {
                // Cancelling the earlier task keeps two decodes from both delivering into mBitmap.
                if (oDecodeImageTask != null)
                    oDecodeImageTask.cancel();

                oDecodeImageTask = new DecodeImage(file);
                oDecodeImageTask.start();
            } else {
                mContext.mImageLoader.displayImage(sUrlLarge, mImgLarge, mContext.mDisplayImageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mProgressLoadImage.setVisibility(View.VISIBLE);
                        // While downloading, touch forwarding is switched off and the small
                        // thumbnail covers the large view.
                        mImgLarge.setOnTouchListenerExtra(null);
                        mImgSmall.setVisibility(View.VISIBLE);
                        mContext.mImageLoader.displayImage(mFileInfo.getThumbURL(), mImgSmall, mContext.mDisplayImageOptions);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        if (view != null) {
                            // With no earlier failures, failures 1 and 2 call loadImg again, which
                            // may now find the file in the disk cache. Failure 3 stops retrying,
                            // hides the spinner and leaves the thumbnail visible. A null view
                            // never retries.
                            trial++;

                            if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                                System.gc();
                            }

                            if (trial >= 3) {
                                mProgressLoadImage.setVisibility(View.GONE);
                                mImgSmall.setVisibility(View.VISIBLE);
                            } else {
                                loadImg();
                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // Keeping the loaded bitmap lets later loadImg calls, such as after a
                        // configuration change, skip downloading.
                        mBitmap = loadedImage;
                        // The thumbnail is hidden 500 ms after the large image arrives.
                        mImgSmall.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mImgSmall.setVisibility(View.GONE);
                            }
                        }, 500);

                        mImgLarge.setOnTouchListenerExtra(MediaViewerFrag.this);
                        mProgressLoadImage.setVisibility(View.GONE);
                        // The share intent is updated only once the full image has loaded, using
                        // this page's position.
                        mContext.setShareIntent(mPos);
                    }
                });
            }
        }
    }

    /**
     * Returns the disk-cache file for the URL, or null. A zero-length cache entry is deleted and
     * treated as absent, so a download happens instead.
     */
    private File isExist(String sUrl) {
        File file = null;
        try {
            file = DiscCacheUtil.findInCache(sUrl, mContext.mImageLoader.getDiscCache());
            if (file != null) {
                if (file.length() == 0) {
                    file.delete();
                    file = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void updateView(Bundle extra) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only events from the large image are forwarded, and the activity's return value decides
        // consumption.
        if (v.getId() == mImgLarge.getId()) {
            return mContext.onTouchEvent(event);
        }

        return false;
    }

    public void rotateImage(boolean bRight) {
        if (mImgLarge != null) {
            if (bRight) {
                mImgLarge.rotatePhotoViewRight();
            } else {
                mImgLarge.rotatePhotoViewLeft();
            }

            // The rotation is read back from the view so that loadImg can restore it later.
            mLastRotation = mImgLarge.getPhotoViewRotation();
        }
    }

    @Override
    public void onDestroy() {
        // The decode is cancelled first so that it cannot show a bitmap after this teardown.
        if (oDecodeImageTask != null) {
            oDecodeImageTask.cancel();
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        task.start();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With a bitmap in memory, this only binds it again and restores the rotation.
        loadImg();
    }

    /**
     * Decodes a disk-cached file into mBitmap. onPreExecute shows the loading state and
     * onPostExecute shows the result unless the task was cancelled.
     */
    private class DecodeImage extends CustomAsyncTask {
        private File file;

        public DecodeImage(File file) {
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            mProgressLoadImage.setVisibility(View.VISIBLE);
            mImgLarge.setOnTouchListenerExtra(null);
            mImgSmall.setVisibility(View.VISIBLE);
            mContext.mImageLoader.displayImage(mFileInfo.getThumbURL(), mImgSmall, mContext.mDisplayImageOptions);
        }

        @Override
        protected void doInBackground() {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel, and a sample size of 2 halves each side. A 4000x3000
            // image becomes 2000x1500, or 6,000,000 bytes instead of 48,000,000 at full size in
            // ARGB_8888.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inSampleSize = 2;

            // After an OutOfMemoryError the loop collects, waits 1 s and retries, then rethrows
            // once the shared count reaches 3. Any other exception ends the loop with mBitmap
            // unchanged.
            while (trial < 3) {
                try {
                    mBitmap = BitmapFactory.decodeFile(file.getPath(), op);
                    break;
                } catch (OutOfMemoryError throwable) {
                    trial++;
                    System.gc();
                    SystemClock.sleep(1000);
                    if (trial >= 3) {
                        throw throwable;
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }

        @Override
        protected void onPostExecute() {
            // The spinner is hidden even when the task was cancelled.
            mProgressLoadImage.setVisibility(View.GONE);

            if (!isCanceled()) {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mImgLarge.setImageBitmap(mBitmap);
                    mImgLarge.setOnTouchListenerExtra(MediaViewerFrag.this);
                    mImgSmall.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImgSmall.setVisibility(View.GONE);
                        }
                    }, 500);
                } else {
                    // When decoding produced no usable bitmap, the thumbnail stays as the visible
                    // image.
                    mImgSmall.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        mFileInfo = fileInfo;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The position from the arguments, 0 when the key was absent.
     */
    public int getPos() {
        return mPos;
    }


}
