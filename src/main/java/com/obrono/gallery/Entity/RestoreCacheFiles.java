/*
 * Restores files for the gallery through one shared instance built from the first Context passed
 * in. restoreDataExported maps an exported file's extension to a folder path, asks
 * RestoreFilesManager for an expiring link and, if that link names the file, streams it to the
 * target path through downloadFile. vRestoreVideo returns a cached transcode's path if one exists,
 * and vRestoreVideoFrames builds four frame thumbnail URLs from a Base64-encoded video path. The
 * device id is read once, in the constructor.
 */
package com.obrono.gallery.Entity;

import android.content.Context;
import android.util.Log;

import com.obrono.gallery.Managers.RestoreFilesManager;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class RestoreCacheFiles {
	
	private Context mContext;
	private G9Log oG9Log;
	private G9Utility mUtility;
	private FileCacheUtility mFileCacheUtility;
	private RestoreFilesManager mRestoreFilesManager;
	/**
	 * Created on the first getInstance call; later calls return it and ignore their Context
	 * argument.
	 */
	private static RestoreCacheFiles sRestoreCacheFiles;
	
	/**
	 * vGetUrlsFromServer reads indexes 0 to 3, so this list must keep at least four suffixes.
	 */
	ArrayList<String> prefixFrames = new ArrayList<>(Arrays.asList("_frame1", "_frame2", "_frame3", "_frame4"));
	
	public static RestoreCacheFiles getInstance(Context context) {
		if (sRestoreCacheFiles == null){
			sRestoreCacheFiles = new RestoreCacheFiles(context);
		}
		return sRestoreCacheFiles;
	}
	
	private RestoreCacheFiles(Context context){
		mContext = context;
		oG9Log = new G9Log(getClass());
		mUtility = G9Utility.getInstance(mContext);
		mFileCacheUtility = FileCacheUtility.getInstance(mContext);
		String sDeviceID = mUtility.getCurrentDeviceId();
    	mRestoreFilesManager = new RestoreFilesManager(mContext,sDeviceID);
	}
	
	/**
     * Restore exported files
     * @param fileName The name of file which we need to restore.
     */
	public boolean restoreDataExported(String filePath, String fileName) {
		// Takes everything after the first dot: "backup.contacts" gives "contacts", while
		// "a.b.contacts" gives "b.contacts" and matches no branch; a name with no dot is used
		// whole.
		String extinationFile = fileName.substring(fileName.indexOf(".") + 1);
		String sPath = "/";
		
		// Each known extension picks a numbered folder, so "x.contacts" becomes "/11/x.contacts";
		// any other extension leaves sPath as "/".
		if(extinationFile.equals("contacts")){
			sPath +=  "11/" + fileName;
		}else{
			if(extinationFile.equals("jsonmessages")){
				sPath +=  "31/" + fileName;
						
			}else{
				if(extinationFile.equals("jsoncalllog")) sPath +=  "21/" + fileName;
			}
		}		
		
		FileInfo fileInfo = new FileInfo();
		// Drops the leading slash, so "/11/x.contacts" is sent as "11/x.contacts" and an unmatched
		// extension sends an empty path.
		fileInfo.setFilePath(sPath.substring(1));
		fileInfo.setFileSize(100);
		fileInfo.setLastDateModified(1000000);
		fileInfo.setDeviceId("");
		String pathDiffUrl = mRestoreFilesManager.getExpiryDownloadLinks(fileInfo).getExpiryLink();
		boolean bIsSuccess = false;
		// True when a link containing the file name came back and the download did not fail.
		if(pathDiffUrl != null && pathDiffUrl.contains(fileName)){
			bIsSuccess = true;			
			// Success is set first so that an exception from downloadFile, which has already
			// deleted the partial file, turns it back to false.
			try {
				File fRestoredFile = new File(filePath);
				downloadFile(pathDiffUrl, fRestoredFile);
			} catch (Exception e) {
				e.printStackTrace();
				bIsSuccess = false;
			}
		}
		
		return bIsSuccess;
	}
	
    /**
     * Restore video
     * @param pathVideo the path of the video.
     * @return String the path of the transcoded video, or an empty string if it does not exist.
     */
	public String vRestoreVideo(String pathVideo){
		File videoTranscodePath = mFileCacheUtility.getUriVideoTranscode(pathVideo);
	    
	    if (videoTranscodePath.exists()){
			return videoTranscodePath.getPath();
	    }
		
		return "";
	}

    /**
     * Builds the thumbnail URLs of the video's frames.
     * @return the URLs of the four frames.
     */
	public ArrayList<String> vRestoreVideoFrames(String path, long size, String modificationDate, String sBase64Path){
		return vGetUrlsFromServer(path, "", size, modificationDate, sBase64Path);
	}
	
    /**
     * Strips the decoded path's last extension and appends each frame suffix, so "/v/clip.mp4"
     * yields "/v/clip_frame1.jpg" through "/v/clip_frame4.jpg"; each is re-encoded to Base64 and
     * turned into a thumbnail URL with the date, size and "s". The fileName parameter is not read.
     */
    private ArrayList<String> vGetUrlsFromServer(String path, String fileName, long size, String modificationDate, String sBase64Path){
		ArrayList<String> videoFrames = new ArrayList<>();
		String decodeVideoPath = GSUtilities.sDecodeBase64(sBase64Path);

		int indexLast = decodeVideoPath.lastIndexOf(".");
		if(indexLast != -1)
			decodeVideoPath = decodeVideoPath.substring(0, indexLast);
		
    	for(int i = 0; i < 4; i++){
    		String strFrameDecode = decodeVideoPath + prefixFrames.get(i) + ".jpg";
    		videoFrames.add(
    				GSUtilities.sGenerateThumbUrl(mContext, GSUtilities.sEncodeBase64(strFrameDecode), "" + modificationDate, size, "s") 
    				);
    	}
		return videoFrames;
	}

	public void updateCachePaths() {
		mFileCacheUtility.updateCachePaths();
	}

    /**
     * Streams the link's body into the file. An error removes the partial file and is rethrown to
     * the caller.
     */
    private void downloadFile(String sExpiryLink, File fRestoredFile) throws Exception {
        HttpURLConnection oConnection = null;
        try {
            URL oUrl;
            // A 32,768-byte buffer; each write copies only the bytes the last read returned.
            byte[] buffer = new byte[0x8000];
            oUrl = new URL(sExpiryLink);
            oConnection = (HttpURLConnection) oUrl.openConnection();
            oConnection.setRequestProperty("Keep-Alive", "true");
             oConnection.connect();

            // Opened with append false, so an existing file at the path is truncated and
            // overwritten.
            FileOutputStream fosFile = new FileOutputStream(fRestoredFile, false);
            InputStream isFile = oConnection.getInputStream();
            int nBytesRead;
            while (true) {
                nBytesRead = isFile.read(buffer);
                if (nBytesRead == -1)
                    break;
 
                fosFile.write(buffer, 0, nBytesRead);
            }
            fosFile.flush();
            fosFile.close();
            isFile.close();
        } catch (Exception oException) {
            // A failed download leaves no partial file behind
            Log.d("RestoreFilesService :: Exception", "Exception");

            // Removes whatever was written before the failure, then rethrows so
            // restoreDataExported returns false.
            if (fRestoredFile != null && fRestoredFile.exists())
                fRestoredFile.delete();
            throw oException;
        } finally {
            // Runs after success and failure alike, so the connection is released on both paths.
            if (oConnection != null) {
                oConnection.disconnect();
            }
        }
    }

}
