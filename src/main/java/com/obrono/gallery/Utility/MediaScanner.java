package com.obrono.gallery.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests a media rescan and reports through OnMediaScannerFinished. The callback can fire more
 * than once for a single scan request.
 */
public class MediaScanner implements
        MediaScannerConnection.MediaScannerConnectionClient {
    
    public interface OnMediaScannerFinished {
        public void OnMediaScannerFinished();
    }

    private MediaScannerConnection mScanner;
    private Context mContext;
    private List<String> mListPaths;
    private List<String> mStoragePaths;
    private OnMediaScannerFinished mOnMediaScannerFinished;
    private int mPendingScans;

    public MediaScanner(Context context, OnMediaScannerFinished  onMediaScannerFinished) {

        mContext = context;
        mScanner = new MediaScannerConnection(mContext, this);
        mListPaths = new ArrayList<String>();
        mStoragePaths = GSUtilities.getStoragePaths();
        mOnMediaScannerFinished = onMediaScannerFinished;
    }

    /**
     * Scan the given Path
     * @param path
     */
    public void scan(String path) {
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        scan(paths);
    }

    /**
     * Scan the given Paths
     * @param paths
     */
    public void scan(List<String> paths) {
        // On KitKat and later only the given paths are scanned. Earlier versions ignore them and
        // rescan the storage roots by broadcast. On KitKat an empty list neither connects nor
        // calls back.
        boolean isKitKat = GSUtilities.IsKitKat();

        if (isKitKat){
            // Keeps the caller's list itself; it is read only once the connection completes.
            mListPaths = paths;
            if (!mListPaths.isEmpty()) {
                mScanner.connect();
            }
        } else {
            sendBroadcast();
        }
    }

    /**
     * Notify with broadcast the Media Scanner service that there is a new
     * external file and wait it  to be finished.
     */
    private void sendBroadcast() {
        // Requires getStoragePaths to return at least two entries. A null or empty entry is
        // skipped.
        String sPath0 = mStoragePaths.get(0);
        String sPath1 = mStoragePaths.get(1);

        if (!GSUtilities.isNullOrEmpty(sPath0))
        {
            //path is the one of internal memory
            mContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + sPath0)));
        }
        if (!GSUtilities.isNullOrEmpty(sPath1))
        {
            //path is the external sdcard
            mContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + sPath1)));
        }


        // The receiver stays registered after the first finish event, so unRegisterBrodcase must
        // be called to stop further callbacks.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addDataScheme("file");
        mContext.registerReceiver(mMediaScannerReceiver, iFilter);
    }

    // Needed only if using the BroadCastReceiver
    BroadcastReceiver mMediaScannerReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)){
                mOnMediaScannerFinished.OnMediaScannerFinished();
            }
        }
    };
    
    /**
     * Unregister the Broadcast Receiver
     */
    public void unRegisterBrodcase() {
        // unregisterReceiver throws when the receiver was never registered, as on the KitKat path.
        // That exception is caught here.
        try {
            mContext.unregisterReceiver(mMediaScannerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scan the pending paths once the scanner is connected.
     */
    @Override
    public void onMediaScannerConnected() {
        try {
            String[] toBeScannedStr = new String[mListPaths.size()];
            toBeScannedStr = mListPaths.toArray(toBeScannedStr);

            // Each path reports separately to onScanCompleted, so with N paths the callback fires N
            // times.
            mPendingScans = toBeScannedStr.length;
            for (String path : toBeScannedStr) {
                mScanner.scanFile(path, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Disconnect scanner.
     *
     * @see
     * android.media.MediaScannerConnection.MediaScannerConnectionClient#onScanCompleted
     * (java.lang.String, android.net.Uri)
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnects the shared connection after the last path, before notifying.
        if (--mPendingScans == 0)
            mScanner.disconnect();
        mOnMediaScannerFinished.OnMediaScannerFinished();
    }
}
