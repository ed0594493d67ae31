/*
 * Downloads one thumbnail, either the large one or the regular one according to the PhotoType,
 * from a FileInfo URL into a given file. The request is an HTTP GET carrying credential headers
 * built from G9Utility user info and device IDs. start picks the URL and runs startDownload, and
 * any exception deletes the output file. Connection, streams and read buffer are instance fields,
 * so each instance serves one download.
 */
package com.obrono.gallery.Utility;

import android.content.Context;
import android.util.Log;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.PhotoType;
import com.nostra13.universalimageloader.core.UserInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImage
{
	 /**
	  * 32 KiB read buffer, allocated once per instance.
	  */
	 private final int BUFFER_SIZE = 1024 * 32;
	 
	 private File mOutputFile = null;
	 /**
	  * Once this is set, the read loop keeps draining the response until it ends but writes
	  * nothing more to the file.
	  */
	 private boolean stopDownload = false;
	 
	 private G9Utility mUtility = null;
	 private FileInfo mFileInfo=null;
 
	 private FileOutputStream fosFile = null;
	 private URL oUrl = null;
 
	 private InputStream isFile = null;
	 private int nBytesRead;
	 private byte[] buffer = new byte[BUFFER_SIZE];
	 private G9Log mLog;
PhotoType mPhotoType;
	public DownloadImage(Context context, FileInfo fileInfo,File outputFile, PhotoType photoType)
	{
		mOutputFile = outputFile;
		mFileInfo = fileInfo;
		mPhotoType = photoType;
		mUtility = G9Utility.getInstance(context);
	}

	public void start()
	{
		try 
		{
			if (mPhotoType == PhotoType.LARGE)
				oUrl = new URL(mFileInfo.getLargeThumbURL());
			else
				oUrl = new URL(mFileInfo.getThumbURL());
			startDownload();
		}
		catch (Exception oException)
		{
			// a failed download leaves no file, so callers find the image missing
			mOutputFile.delete();
		}
	}

	private void startDownload() throws Exception
	{
		// The credentials come from the user info stored for this device's ID, while DeviceID
		// names the device that owns the file.
		UserInfo userInfo = mUtility.getUserInfo(mUtility.getDeviceID());
		
		HttpURLConnection connection = (HttpURLConnection)oUrl.openConnection();
		connection.setDoOutput(true);
	   	connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("GET");
		
	  	connection.setRequestProperty("Connection", "Keep-Alive");
	  	connection.setRequestProperty("Action", "1");
	  	connection.setRequestProperty("Guid",  userInfo.getGuid());
	  	connection.setRequestProperty("Password",  userInfo.getPassword());
	  	connection.setRequestProperty("TimeStamp",  userInfo.getTimeStamp());
	  	connection.setRequestProperty("DeviceID",  mFileInfo.getDeviceId());
	  	connection.setRequestProperty("AuthDeviceID",  mUtility.getDeviceID());
	  
	  	
		connection.connect();
		
		// The status text and the two error headers are read before the body is consumed.
		String sHttpStatus = connection.getResponseMessage();
		String sErrorCode = connection.getHeaderField("ErrorCode");
		String sGSErrorMessage = connection.getHeaderField("GSErrorMessage");
		
		Log.e("sHttpStatus", sHttpStatus);
		
		 // Append mode is off, so any earlier content in the output file is truncated.
		 fosFile = new FileOutputStream(mOutputFile, false);
		 try
		 {
			 isFile = new DataInputStream(connection.getInputStream());
	 
			 // The loop stops when read returns zero or -1.
			 while ((nBytesRead = isFile.read(buffer)) > 0)
			 {
				 if ( ! stopDownload)
				 {
					 fosFile.write(buffer, 0, nBytesRead);
				 }
			 }
		 }
		 finally
		 {
			 // The input, the file and the connection are closed even when reading or writing
			 // throws, and the exception still propagates to start.
			 GSUtilities.closeRes(isFile);
			 GSUtilities.closeRes(fosFile);
			 connection.disconnect();
		 }
	}

	public File getOutputFile()
	{
		return mOutputFile;
	}
	
	public void stopDownloads()
	{
		stopDownload = true;
	}	
}
