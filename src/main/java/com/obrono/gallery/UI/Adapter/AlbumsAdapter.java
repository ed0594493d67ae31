package com.obrono.gallery.UI.Adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.RestoreCacheFiles;
import com.obrono.gallery.Libraries.FabButton.FabButton;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.GSUtilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class AlbumsAdapter extends CursorAdapter {
    /**
     * Static, so turning it off affects every AlbumsAdapter instance and every later newView.
     */
    public static boolean SHOW_ANIMATION = true;
    private Random mRandom = new Random();
    private BaseActivity mContext;
    private RestoreCacheFiles mRestoreCacheFiles;
    private String mCurrentDeviceId;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private View.OnClickListener mOnClickListener;
    /**
     * Read once in the constructor, so a later tab change does not alter how this adapter builds
     * titles and URLs.
     */
    private MainPagerAdapter.TabName mTabName;
    G9FileGenerator fileGenerator;
    ArrayList<String> alCameraFolders;
    /**
     * Set at the start of each bindView so write() can log the milliseconds spent binding that
     * row.
     */
    private long mStartTime;
    /**
     * Shared holder for the row height in pixels, read on every newView; it must be set through
     * setGridSize first, and changes to it affect only rows created afterwards.
     */
    private AtomicInteger mGridSize;

    public AlbumsAdapter(BaseActivity context, Cursor c) {
        super(context, c, 0);
        mContext = context;
        mRestoreCacheFiles = RestoreCacheFiles.getInstance(mContext);
        mCurrentDeviceId = mContext.mUtility.getCurrentDeviceId();
        mImageLoader = mContext.mUtility.getImageLoader();
        mDisplayImageOptions = mContext.mUtility.getGreyDisplayImageOptions();
        fileGenerator = G9FileGenerator.getInstance(mContext);
        alCameraFolders = new ArrayList<>(Arrays.asList(G9Constant.CameraFoldersNames));
        mTabName = mContext.mApplication.getCurrentTabName();


    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mContext.mInflater.inflate(R.layout.adapter_album_row, parent, false);
        AlbumsAdapter.ViewHolder holder = new AlbumsAdapter.ViewHolder(view);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only the height is forced; the width stays as the layout gives it.
        layoutParams.height = mGridSize.get();
        view.setLayoutParams(layoutParams);
        view.setTag(holder);

        if (SHOW_ANIMATION) {
            // Each axis starts at a random offset in [-400, 400) pixels and animates back to 0;
            // for example, nextFloat 0.9 gives (0.9 - 0.5) * 800 = 320.
            ObjectAnimator tx = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                    (mRandom.nextFloat() - 0.5f) * 800.0f, 0);
            ObjectAnimator ty = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
                    (mRandom.nextFloat() - 0.5f) * 800.0f, 0);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(tx, ty);
            set.setDuration(1000);
            // The overshoot makes the cell pass its final place and settle back, and the listener
            // keeps a hardware layer only while it moves.
            set.setInterpolator(new OvershootInterpolator());
            set.addListener(new AnimationEndListener(view));
            set.start();
        }

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            mStartTime = System.currentTimeMillis();
            AlbumsAdapter.ViewHolder holder = (AlbumsAdapter.ViewHolder) view.getTag();
            AlbumsAdapter.AlbumsItem item = getItem(cursor);

            // The position tag lets the single shared click listener find which cursor row was
            // tapped; fabVideo gets the same tag on video rows.
            holder.rippleView.setTag(R.string.position, cursor.getPosition());
            holder.tvTitle.setText(item.title);
            holder.tvCount.setText(item.count);
            holder.rippleView.setOnClickListener(mOnClickListener);

            if (item.fileType == Enumeration.FolderQueryType.Photos) {
                mImageLoader.displayImage(item.thumbUrl, holder.imgThumb, mDisplayImageOptions);
                // Hidden explicitly because a recycled view may have shown the button for a video
                // row.
                holder.fabVideo.setVisibility(View.GONE);
                write("getItem :Pos: " + getCursor().getPosition() + " :: " +item.title);
            } else {
                holder.fabVideo.setTag(R.string.position, cursor.getPosition());
                holder.fabVideo.setVisibility(View.VISIBLE);
                holder.fabVideo.setOnClickListener(mOnClickListener);
                mImageLoader.displayImage(item.thumbUrl, holder.imgThumb, mDisplayImageOptions);
                write("getItem :Pos: " + getCursor().getPosition() + " :: " + item.title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        int i = 0;
        try {
            i = super.getCount();
        } catch (Exception e) {

        }
        return i;
    }

    public void setOnClickListener(View.OnClickListener clickListener){
        this.mOnClickListener = clickListener;
    }

    /**
     * Reads one cursor row, which must have the columns _id, FolderPath, DeviceId, FilesCount,
     * FileNameBase64, LastDateModified, FileLength and FileType, plus FileAbsolutePath outside the
     * cloud tab.
     */
    private AlbumsAdapter.AlbumsItem getItem(Cursor cursor) {
        AlbumsAdapter.AlbumsItem item = new AlbumsAdapter.AlbumsItem();
        item.albumId = cursor.getInt(cursor.getColumnIndex("_id"));
        String folderName = cursor.getString(cursor.getColumnIndex("FolderPath"));
        String DeviceId = cursor.getString(cursor.getColumnIndex("DeviceId"));
        item.folderName = folderName;
        // The last path segment becomes the title, e.g. "DCIM/Camera" gives "Camera"; a path with
        // no "/" splits into one piece and keeps the SD-card label.
        String[] split = folderName.split("/");

        String title = mContext.getString(R.string.app_sd_card);
        if (split.length > 1) title = split[split.length -1];

        // Any folder whose upper-cased name is in the camera-folder list is shown under the single
        // camera label.
        if (alCameraFolders.contains(title.toUpperCase(Locale.getDefault()))) {
            title = mContext.getString(R.string.app_Camera);
        }

        // On the cloud tab, a camera album from a device other than this one gets the "old" suffix
        // appended; the check is skipped when the current device id is null.
        if(title.equalsIgnoreCase(mContext.getString(R.string.app_Camera)))
            if(mTabName == MainPagerAdapter.TabName.CLOUD)
                if(mCurrentDeviceId != null)
                    if(!mCurrentDeviceId.equalsIgnoreCase(DeviceId))
                        title += mContext.getString(R.string.app_old);
        item.title = GSUtilities.upperCaeFirstLitter(title);
        item.count = cursor.getString(cursor.getColumnIndex("FilesCount"));
        // A count of exactly "1" is blanked, so single-file albums show no number.
        if(item.count.equals("1")) {
            item.count = "";
        }
        String FileNameBase64 = cursor.getString(cursor.getColumnIndex("FileNameBase64"));
        String LastDateModified = cursor.getString(cursor.getColumnIndex("LastDateModified"));
        String FileLength = cursor.getString(cursor.getColumnIndex("FileLength"));
        item.fileType = Enumeration.FolderQueryType.getType(cursor.getInt(cursor.getColumnIndex("FileType")));
        // "s" on tablets, "l" otherwise; the value goes into both kinds of thumbnail URL.
        String sType = "l";
        if (mContext.mUtility.isTabletInGeneral()) {
            sType = "s";
        }
        String thumbUrl = "";
        if (mTabName == MainPagerAdapter.TabName.CLOUD) {
            // Photos get a generated thumbnail URL and videos the first restored video frame; any
            // other type keeps an empty string before being wrapped below.
            switch (item.fileType) {
                case Photos:
                    thumbUrl = GSUtilities.sGenerateThumbUrl(mContext, FileNameBase64, LastDateModified, Long.valueOf(FileLength), sType);
                    break;
                case Video:
                    List<String> videoFramUrl = mRestoreCacheFiles.vRestoreVideoFrames("",
                            Long.valueOf(FileLength), LastDateModified, FileNameBase64);
                    thumbUrl = videoFramUrl.get(0);
                    break;
                default:
                    break;
            }
            // getThumbFullUrl receives the row's device id with the Uploaded flag set, together
            // with the partial URL chosen by the switch.
            FileInfo fileInfo = new FileInfo();
            fileInfo.setDeviceId(DeviceId);
            fileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
            item.thumbUrl = GSUtilities.getThumbFullUrl(thumbUrl, fileInfo);
        } else {
            String FilePath = cursor.getString(cursor.getColumnIndex("FileAbsolutePath"));

            // The generated G9File supplies the encoded name, modification date and length used in
            // the query below.
            G9File mFile = fileGenerator.generate(FilePath);

            // The query value is Base64 of a fixed prefix, the decoded file name, then "*M" with
            // the modification date and "*S" with the length, so a change to either gives a
            // different URL.
            String sBase64 = GSUtilities.sEncBase64("0/zz"
                    + "/" + "b"
                    + "/" + "t"
                    + GSUtilities.sDecodeBase64(mFile.getFileNameBase64())
                    + "*M" + mFile.getLastDateModified()
                    + "*S" + mFile.getFileLength());
            item.thumbUrl = "file://" + FilePath + "?path=" + sBase64 + "&type=" + sType;
        }
        return item;
    }

    public void setGridSize(AtomicInteger gridSize) {
        mGridSize = gridSize;
    }


    /**
     * Uses a hardware layer only while the fly-in runs and drops it on end or cancel, so idle
     * cells hold no extra layer.
     */
    public static class AnimationEndListener implements Animator.AnimatorListener {
        View mView;

        public AnimationEndListener(View v) {
            mView = v;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Value object built fresh on each bind by getItem; count is kept as a string and is empty for
     * single-file albums.
     */
    public static class AlbumsItem implements Serializable {
        public int albumId;
        public String title;
        public String count;
        public String thumbUrl;
        public String folderName;
        public Enumeration.FolderQueryType fileType;
    }

    /**
     * Looked up once per inflated row in newView and reused through the view tag on every bind.
     */
    private class ViewHolder {
        public final TextView tvTitle;
        public final TextView tvCount;
        public final ImageView imgThumb;
        public final RelativeLayout rippleView;
        public final FabButton fabVideo;


        public ViewHolder(View view) {
            this.tvTitle = (TextView) view.findViewById(R.id.tv_album_title);
            this.tvCount = (TextView) view.findViewById(R.id.tv_album_count);
            this.imgThumb = (ImageView) view.findViewById(R.id.img_album_thumb);
            this.rippleView = (RelativeLayout) view.findViewById(R.id.rp_img);
            this.fabVideo = (FabButton)view.findViewById(R.id.fab_video);

        }
    }

    /**
     * Logs under the tag "AlbumsItem", appending the time since the current bindView began.
     */
    private void write(String txt) {
        Log.d("AlbumsItem", txt + " :: " + String.valueOf((System.currentTimeMillis() - mStartTime)));
    }

}
