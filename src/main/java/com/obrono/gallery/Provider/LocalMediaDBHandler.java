/*
 * Reads the device's local photos and videos from the Android MediaStore and returns them as
 * cursors: the earliest or latest date taken, the list of folders (buckets), the files of a
 * folder, a single file by path, and rows with coordinates. The date and file queries share one
 * way of building the selection: a media-type filter, an optional bucket filter and an optional
 * list of row ids read from a file in the cache folder. The folder list merges image and video
 * buckets into Album objects, puts camera folders first, sorts the rest by name and returns them
 * as a MatrixCursor. Favourites are handled by TagsDBHandler.
 */
package com.obrono.gallery.Provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.Enumeration.FolderQueryType;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.MediaStoreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class LocalMediaDBHandler {

	private TagsDBHandler mTagsDBHandler;

	/**
	 * Creates all helpers up front; mActivity stays null unless the context is a BaseActivity.
	 */
	public LocalMediaDBHandler(Context context)
	{
		this.mContext = context;
		this.mG9FileGenerator = G9FileGenerator.getInstance(mContext);
		this.mDataStorage = DataStorage.getInstance(mContext);
		this.mLog = new G9Log(this.getClass());
		mTagsDBHandler = new TagsDBHandler(context);
		// getLocationSelectionString reads the "location_list" file from this cache folder.
		mFilesCacheDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, true);
		// Bucket names are compared against this string, ignoring case, to pick out camera
		// folders.
		CameraString = mContext.getString(R.string.app_Camera);
		
		if(mContext instanceof BaseActivity)
			mActivity = (BaseActivity) mContext;
	}
	
	private static final String		TAQ	= "ContentProviderDBHandler";
	Context							mContext;
	private G9FileGenerator 				mG9FileGenerator;
	private final DataStorage mDataStorage;
	G9Log							mLog;
	String CameraString;

	private final File mFilesCacheDir;

	BaseActivity mActivity;
	
	/**
	 * Favourites get their date from TagsDBHandler. Otherwise "First" sorts ascending and gives
	 * the earliest date taken; any other sType sorts descending and gives the latest.
	 */
	public Calendar Provider_getGalleryDate(String sType,int nFileType,String prefix,boolean isHightlight,int ParentID,boolean isContainsLocations)
	{
		Calendar calendar = null;
		if(isHightlight)
			calendar = mTagsDBHandler.getFavouritesDate(sType,nFileType);
		else {
			boolean showOnlyCamera = false;
			if(sType.equals("First")){
				calendar = Provider_getGalleryDatesBounds(nFileType,prefix,showOnlyCamera,isHightlight,"ASC",ParentID,isContainsLocations);
			}else{
				calendar = Provider_getGalleryDatesBounds(nFileType,prefix,showOnlyCamera,isHightlight,"DESC",ParentID,isContainsLocations);
			}
		}
		return calendar;
	}

	/**
	 * Runs the same selection as getGalleryFiles, adds a positive DATE_TAKEN filter, and keeps
	 * only the first row in sOrder, so the result is a single bound.
	 */
	private Calendar Provider_getGalleryDatesBounds(int nFileType, String prefix, boolean showOnlyCamera,
			boolean isHightlight, String sOrder,int ParentID,boolean isContainsLocations)
	{		
		Uri uri = Files.getContentUri("external");
		// Maps the app's FolderQueryType ordinal to the matching MediaStore MEDIA_TYPE value.
		if(nFileType == FolderQueryType.Photos.ordinal())
			nFileType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		else if(nFileType == FolderQueryType.Video.ordinal())
			nFileType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		String[] imagesProjection = new String[] { Media.DATE_TAKEN };

		String locationSelection = getLocationSelectionString(isContainsLocations);

		// When no type is set, images and videos are both matched.
		String typeSelection = nFileType != FolderQueryType.NotSet.ordinal() ? Files.FileColumns.MEDIA_TYPE + "=" + nFileType : "(" + Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";

		String bucketSelection = "";
		
		// The prefix only switches the bucket filter on; the value compared is ParentID, not the
		// prefix.
		if (!GSUtilities.isNullOrEmpty(prefix)) {
			bucketSelection += (!GSUtilities.isNullOrEmpty(typeSelection)) ?  " AND " : "";
			bucketSelection += Media.BUCKET_ID + " = " + ParentID;
		}

		// Rows with no date taken are left out, so an undated file cannot become the first or last
		// bound. locationSelection is empty or starts with " and", so it can be appended directly.
		String selection = (typeSelection + bucketSelection + locationSelection +" AND " + Media.DATE_TAKEN + " > 0");

		// If nothing matches, time stays 0 and the calendar holds the epoch (1970-01-01 UTC).
		long time=0L;			
		Cursor cursorImages = mContext.getContentResolver().query(uri, imagesProjection, selection, null, Media.DATE_TAKEN + " "+ sOrder);
		if(cursorImages != null && cursorImages.moveToFirst())
			time = cursorImages.getLong(cursorImages.getColumnIndex(Media.DATE_TAKEN));
		GSUtilities.closeRes(cursorImages);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar;
	}

	/**
	 * One entry per MediaStore bucket. The path and file details come from the bucket's first
	 * accepted file; count counts the bucket's rows across images and videos.
	 */
	public static class Album {
		public int count;

		public String id;
		public String name;
		public String thumbPath;
		public String FullPath;
		public String FileLastModified;
		public String FileBase64;
		public String FileLength;
		public String virtualPath;
		public int FileType;
		public String FileAbsolutePath;
		
	}
	
	public Cursor Provider_getGalleryFolders()
	{
		// These column names must stay in the same order as the values added in each row below.
		String[] arrColumns ={"FolderPath", "FileVirtualPath", "FileNameBase64", "LastDateModified", "FileLength", "FileType", "FilesCount", "TableType", "_id", "DeviceId", "FileAbsolutePath"};
		// ids and mAlbumsList grow together, so ids.indexOf gives the album's position in
		// mAlbumsList until the camera folders are moved.
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<Album> mAlbumsList = new ArrayList<Album>();
		mAlbumsList.clear();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		int columnIndex = 0;
		String[] projection = { Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };
		// Newest first, so the file that supplies a bucket's thumbnail is its most recently taken
		// image.
		Cursor cursorImages = mContext.getContentResolver().query(uri, projection, null, null, Media.DATE_TAKEN + " DESC");
		if (cursorImages != null)
		{
			while (cursorImages.moveToNext())
			{
				columnIndex = cursorImages.getColumnIndex(Media.BUCKET_ID);
				String ObjectID = cursorImages.getString(columnIndex);
				if (!ids.contains(ObjectID))
				{
					Album album = new Album();
					album.id = ObjectID;
					album.thumbPath = cursorImages.getString(cursorImages.getColumnIndex(Media.DATA));
					album.FullPath = album.thumbPath.substring(0, album.thumbPath.lastIndexOf("/"));
					columnIndex = cursorImages.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
					album.name = cursorImages.getString(columnIndex);
					// If generate returns null, the bucket is not recorded, and the next row of
					// that bucket is tried as its first file. Rows skipped this way are not
					// counted.
					G9File ofile = mG9FileGenerator.generate(album.thumbPath);
					if (ofile != null)
					{
						album.FileLastModified = ofile.getLastDateModified();
						album.FileBase64 = ofile.getFileNameBase64();
						album.FileLength = String.valueOf(ofile.getFileLength());
						album.virtualPath = ofile.getFileVirtualPath();
						album.FileType = ofile.getFileType();
						
						album.FileAbsolutePath = album.thumbPath;
			             // FullPath keeps a trailing slash: "/sdcard/DCIM/Camera/a.jpg" gives
			             // "/sdcard/DCIM/Camera/". A path whose only slash is at index 0, or that
			             // has none, gives "/".
			             if (album.FileAbsolutePath.lastIndexOf( '/' ) <= 0)
			            	 album.FullPath = "/";
			             else
			            	 album.FullPath = album.FileAbsolutePath.substring(0, album.FileAbsolutePath.lastIndexOf( '/' ))+"/";
						mAlbumsList.add(album);
						
						ids.add(album.id);
					}
				}
				// Runs for every row of a known bucket, including the row that created it.
				int albumIndex = ids.indexOf(ObjectID);
				if (albumIndex >= 0)
					mAlbumsList.get(albumIndex).count++;
			}
			cursorImages.close();
		}
		/**
		 * Videos
		 */
		uri = Video.Media.EXTERNAL_CONTENT_URI;
		columnIndex = 0;
		projection = new String[] { Video.Media._ID, Video.Media.BUCKET_ID,Video.Media.BUCKET_DISPLAY_NAME, Video.Media.DATA };
		// Videos reuse ids. A bucket that has both kinds keeps its image thumbnail and adds its
		// videos to the same count.
		Cursor cursorVidoes = mContext.getContentResolver().query(uri, projection, null, null, Video.Media.DATE_TAKEN + " DESC");
		if (cursorVidoes != null)
		{
			while (cursorVidoes.moveToNext())
			{
				columnIndex = cursorVidoes.getColumnIndex(Video.Media.BUCKET_ID);
				String ObjectID = cursorVidoes.getString(columnIndex);
				if (!ids.contains(ObjectID))
				{
					Album album = new Album();
					album.id = ObjectID;
					album.thumbPath = cursorVidoes.getString(cursorVidoes
							.getColumnIndex(Video.Media.DATA));
					album.FullPath = album.thumbPath.substring(0, album.thumbPath.lastIndexOf("/"));
					columnIndex = cursorVidoes
							.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
					album.name = cursorVidoes.getString(columnIndex);
					G9File ofile = mG9FileGenerator.generate(album.thumbPath);
					if (ofile != null)
					{
						album.FileLastModified = ofile.getLastDateModified();
						album.FileBase64 = ofile.getFileNameBase64();
						album.FileLength = String.valueOf(ofile.getFileLength());
						album.virtualPath = ofile.getFileVirtualPath();
						album.FileType = ofile.getFileType();
						
						album.FileAbsolutePath = album.thumbPath;
			             if (album.FileAbsolutePath.lastIndexOf( '/' ) <= 0)
			            	 album.FullPath = "/";
			             else
			            	 album.FullPath = album.FileAbsolutePath.substring(0, album.FileAbsolutePath.lastIndexOf( '/' ))+"/";
						
						mAlbumsList.add(album);
						ids.add(album.id);
					}
				}
				int albumIndex = ids.indexOf(ObjectID);
				if (albumIndex >= 0)
					mAlbumsList.get(albumIndex).count++;
			}
			cursorVidoes.close();
		}
		/**
		 * Camera folders are moved out of the list so they can be shown first
		 */				
		ArrayList<String> alCameraFolders = new ArrayList<String>(Arrays.asList(G9Constant.CameraFoldersNames)); // String Array to ArrayList
		ArrayList<Album> mAlbumsListCamera = new ArrayList<Album>();
		
		// Walking backwards means removing an item does not shift the items not yet visited.
		// Camera folders are therefore collected in reverse order.
		for(int i = mAlbumsList.size() - 1; i >=0 ; i--){
			
			Album album = mAlbumsList.get(i);
			
			// The fixed names are matched exactly. The app's localized camera name is matched
			// ignoring case.
			if(alCameraFolders.contains(album.name) || album.name.equalsIgnoreCase(CameraString)){				
				mAlbumsList.remove(i);
				mAlbumsListCamera.add(album);
			}			
		}
		
		/**
		 * Sort the rest of the list by case-insensitive alpha-numeric ordering
		 */
        Collections.sort(mAlbumsList, new Comparator<Album>() {
            // Orders the remaining folders by name, ignoring case.
            public int compare(Album v1, Album v2) {
                return v1.name.compareToIgnoreCase(v2.name);
            }
        });
		
		// Puts the camera folders before the sorted folders.
		mAlbumsList.addAll(0, mAlbumsListCamera);
		MatrixCursor result = new MatrixCursor(arrColumns);
		
		for(Album album : mAlbumsList){
			// TableType is always NotUploaded and DeviceId is always empty for local folders.
			result.addRow(new Object[] { album.FullPath,album.virtualPath, album.FileBase64, album.FileLastModified, album.FileLength, album.FileType ,album.count,Enumeration.FileFlags.NotUploaded.ordinal(),album.id,"",album.FileAbsolutePath});
		}
		
		return result;
	}
	
	/**
	 * Matches by type, optional bucket (PrentId) and optional location ids, newest first. The
	 * cursor is returned on its first row, and the caller must close it.
	 */
	public Cursor getGalleryFiles(long startTimeStamp, int nFileType, String prefix, boolean isHightlight,boolean isContainsLocation,int PrentId)
	{			

		Uri uri = Files.getContentUri("external");
		String[] imagesProjection = new String[] { Media._ID, Media.DATE_TAKEN,Media.SIZE, Media.DATA, Files.FileColumns.MEDIA_TYPE, Media.LATITUDE, Media.LONGITUDE };
		

		String locationSelection = getLocationSelectionString(isContainsLocation);
		
		if(nFileType == FolderQueryType.Photos.ordinal())
			nFileType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		else if(nFileType == FolderQueryType.Video.ordinal())
			nFileType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		String typeSelection = nFileType != FolderQueryType.NotSet.ordinal() ? Files.FileColumns.MEDIA_TYPE + "=" + nFileType : "(" + Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
		String bucketSelection = "";
		
		if (!GSUtilities.isNullOrEmpty(prefix)) {
			bucketSelection += (!GSUtilities.isNullOrEmpty(typeSelection)) ?  " AND " : "";
			bucketSelection += Media.BUCKET_ID + " = " + PrentId;
		}

		String selection = typeSelection + bucketSelection + locationSelection;
		
		Cursor cursorImages = mContext.getContentResolver().query(uri, imagesProjection, selection, null, Media.DATE_TAKEN + " DESC");
		cursorImages.moveToFirst();

		return cursorImages;
	}
	
	public Cursor getSingleFile(Uri filePath)
	{
		String absoluteFilePath = filePath.getPath();
		File f = new File(absoluteFilePath);
		
		if(!f.exists()){	// the path of a content Uri is not a file path, so resolve it through the MediaStore
			absoluteFilePath = MediaStoreUtil.getRealPathFromUri(filePath);
		}
		
		// The query searches the whole external Files table, so the row is found whether the file
		// is an image or a video.
		Uri uri = Files.getContentUri("external");
		String[] imagesProjection = new String[] { Media._ID, Media.DATE_TAKEN,Media.SIZE, Media.DATA, Files.FileColumns.MEDIA_TYPE, Media.LATITUDE, Media.LONGITUDE };
		
		// The path is passed as a bound argument, so characters in it need no escaping.
		String typeSelection = MediaStore.MediaColumns.DATA + " = ?";

		String selection = typeSelection;
		String[] selectionArgs = new String[] { String.valueOf(absoluteFilePath) };
		
		Cursor cursorImages = mContext.getContentResolver().query(uri, imagesProjection, selection, selectionArgs, Media.DATE_TAKEN + " DESC");
		cursorImages.moveToFirst();

		return cursorImages;
	}
	
	/**
	 * Returns the _id and path of every file that has coordinates, along with a "lat,lng" string.
	 */
	public Cursor getLocalGalleryLocations()
	{			

		Uri uri = Files.getContentUri("external");
        //"latitude" || ',' || "longitude" AS "Location"
		String[] imagesProjection = new String[] { Media.LATITUDE+" || ',' || "+ Media.LONGITUDE +" AS Location", MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID };
		
		// In SQLite, concatenating with NULL gives NULL, so this alias filter drops rows that lack
		// either coordinate.
		String Selection= "Location is not null";

		Cursor cursorImages = mContext.getContentResolver().query(uri, imagesProjection, Selection, null, null);
		cursorImages.moveToFirst();

		return cursorImages;
	}

	/**
	 * Turns the cached id list into an IN clause. For example, ["12","15","20,x"] gives " and _id
	 * IN (12 ,15 ,20 )": every element but the last is used whole, and only the last is cut at its
	 * first comma.
	 */
	private String getLocationSelectionString(boolean isContainsLocations){
		String locationSelection = "";
		if(isContainsLocations)
		{
			StringBuilder placeIds = new StringBuilder();
			List<String> locations = (List<String>)mDataStorage.readListFromDesk(new File(mFilesCacheDir, "location_list"));

			// With an empty list, no location filter is added, so every location is matched.
			if (locations.isEmpty())
				return locationSelection;
			
			placeIds.append(" and _id IN (");
			for(int i=0;i<locations.size()-1;i++)
			{
				String id = locations.get(i);
				placeIds.append(id+" ,");
			}
			String item = locations.get(locations.size()-1).split(",")[0];
			placeIds.append(item+" )");
			
			locationSelection = placeIds.toString();
		}
		
		return locationSelection;
	}
	
	/**
	 * The favourite methods below pass straight through to TagsDBHandler, which stores the
	 * favourites this class reads dates from.
	 */
	public boolean addFilesToFavorites(FileInfo file)
	{
		return mTagsDBHandler.addToFavorites(file);
	}
	
	public boolean addFilesToFavorites(List<FileInfo> files){
		return mTagsDBHandler.addToFavorites(files);
	}
	
	public Cursor getFavorites(){
		return mTagsDBHandler.getFavorites();
	}
	
	public HashSet<Integer> getFavoritesIds(){
		return mTagsDBHandler.getFavoritesIds();
	}
	
	public void removeFavorites(List<FileInfo> files){
		mTagsDBHandler.removeFavorites(files);
	}
}
