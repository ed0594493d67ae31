package com.obrono.gallery.Entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/************************************************************************************
 * This class is used as entity class for file information.
 * 
 * 
 * @category Entity
 * 
 */
public class FileInfo implements Parcelable, Serializable, Cloneable
{
	private static final long	serialVersionUID		= 1L;

	private String				sFileName;													// Store
																							// file
																							// name.

	private String				sFilePath;													// Store
																							// file
																							// path.

	private long				lLastDateModified;											// Store
																							// last
																							// date
																							// modified.

	private long				lFileSize;													// Store
																							// file
																							// size.

	private String				sPhysicalFilePath;											// Store
																							// physical
																							// file
																							// path.

	private String				sExpiryLink;												// Store
																							// file
																							// expiry
																							// link.

	private String				sThumbURL;													// Store
																							// thumbnail
																							// path
																							// for
																							// file.

	private String				sLargeThumbURL;												// Store
																							// large
																							// thumbnail
																							// path
																							// for
																							// file.

	private String				sFilePathBase64;											// Store
																							// encoded
																							// path
																							// of
																							// file.

	private boolean				bIsFolder;													// Store
																							// boolean
																							// value
																							// for
																							// holding
																							// file
																							// or
																							// folder.

	private boolean				bIsLatestVersion;
	private boolean				bIsPhoneMemory;
	private int					nFileFlags;
	private int					nFileType;
	private int					nFileID;

	/** Contains path of the CLOUD REMOTE Server */
	String						sRemotePath				= "";

	/** Time Duration from start to end. */
	String						sMediaDuration			= "";

	private String				AppName;
	private String				PackageName;
	private int					nDeleteResponse			= -1;
	private boolean				bIsHighlited			= false;
	private boolean				bIsTagged				= false;

	/**
	 * Folders come before files, folders by name ignoring case, and files newest first by last
	 * modified time.
	 */
	public static final transient Comparator<FileInfo> DATE_ORDER	= new Comparator<FileInfo>()
														{
															@Override
															public int compare(FileInfo e1, FileInfo e2)
															{
																final int i;
																// This check runs before the folder checks. Any two
																// entries with negative sizes are therefore ordered
																// by size alone, larger value first (for example -1
																// before -5), whether or not they are folders.
																if (e1.getFileSize() < 0 && e2.getFileSize() < 0)
																{
																	i = compareBySize(e1, e2);
																}
																else if (e1.getIsFolder() && e2.getIsFolder())
																{
																	i = compareByName(e1, e2);
																}
																else if (!e1.getIsFolder() && !e2.getIsFolder())
																{
																	i = compareByDate(e1, e2);
																}
																else if (e1.getIsFolder())
																{
																	i = -1;
																}
																else
																{
																	i = 1;
																}

																return i;
															}

															private int compareBySize(FileInfo e1, FileInfo e2)
															{
																final int i;
																if (e1.getFileSize() > e2.getFileSize())
																{
																	i = -1;
																}
																else if (e1.getFileSize() < e2.getFileSize())
																{
																	i = 1;
																}
																else
																{
																	i = 0;
																}
																return i;
															}

															private int compareByDate(FileInfo e1, FileInfo e2)
															{
																final int i;
																if (e1.getLastDateModified() > e2.getLastDateModified())
																{
																	i = -1;
																}
																else if (e1.getLastDateModified() < e2.getLastDateModified())
																{
																	i = 1;
																}
																else
																{
																	i = 0;
																}
																return i;
															}

															private int compareByName(FileInfo e1, FileInfo e2)
															{
																// Throws NullPointerException when either file name
																// is null.
																return e1.getFileName().compareToIgnoreCase(e2.getFileName());
															}
														};

	public FileInfo()
	{
		sFileName = null;
		sFilePath = null;
		lLastDateModified = 0;
		lFileSize = 0;
		sPhysicalFilePath = null;
		sExpiryLink = null;
		sThumbURL = null;
		sFilePathBase64 = null;
		bIsFolder = false;
		bIsLatestVersion = false;
		bIsPhoneMemory = true;
		// "-1" marks a file that belongs to no app, and isAppFile tests for it. The setters ignore
		// null, so the marker survives a null argument.
		AppName = "-1";
		PackageName = "-1";
		nDeleteResponse = -1;
	}

	/**
	 * This constructor leaves AppName and PackageName null and bIsPhoneMemory false, unlike the
	 * no-argument constructor. isAppFile then returns false.
	 */
	public FileInfo(String sFileName, String sFilePath, String sThumbURL, long lFileSize, long lLastDateModified, String sUploadedId)
	{
		this.sFileName = sFileName;
		this.sFilePath = sFilePath;
		this.sThumbURL = sThumbURL;
		this.lFileSize = lFileSize;
		this.lLastDateModified = lLastDateModified;
		this.sUploadedId = sUploadedId;
	}

	private String	sUploadedId;

	public String getsUploadedId()
	{
		return sUploadedId;
	}

	public void setsUploadedId(String sUploadedId)
	{
		this.sUploadedId = sUploadedId;
	}

	public int getFileFlags()
	{
		return nFileFlags;
	}

	public void setFileFlags(int nFileFlags)
	{
		this.nFileFlags = nFileFlags;
	}

	public int getFileID()
	{
		return nFileID;
	}

	public void setFileID(int nFileID)
	{
		this.nFileID = nFileID;
	}

	/*************************************************************************************
	 * This method is used to sort files for Gallery Images. Folders come first, ordered by name; files are ordered by date with
	 * categories like Today and Last Week taken into account.
	 * 
	 * @param arrFileInfoObj
	 *            - Contains array list of {@link FileInfo}, sorted in place.
	 * **************************************************************************************/
	public static void sortImages(ArrayList<FileInfo> arrFileInfoObj)
	{
		Date curDate = new Date();
		// Midnight of today in the device's local time zone. The bounds are fixed once per call,
		// so every comparison in one sort sees the same window.
		Date startCurDate = new Date(curDate.getYear(), curDate.getMonth(), curDate.getDate());
		// Midnight tonight. Any file at or after this instant counts as dated tomorrow or later.
		Date tomorrow = new Date(startCurDate.getTime() + (1000 * 60 * 60 * 24));
		// Start of the window, at midnight six days before today, since one day is added back to
		// the seven subtracted. With a day of 86,400,000 ms the offset is 518,400,000 ms, which
		// still fits in an int.
		Date thisWeek = new Date(startCurDate.getTime() - (7 * (1000 * 60 * 60 * 24)) + (1000 * 60 * 60 * 24));

		Comparator<FileInfo> Gallery_Comparator = new Comparator<FileInfo>()
		{

			@Override
			public int compare(FileInfo e1, FileInfo e2)
			{
				final int i;
				if (e1.getIsFolder() && e2.getIsFolder())
				{
					i = compareByName(e1, e2);
				}
				else if (!e1.getIsFolder() && !e2.getIsFolder())
				{

					Date file1Date = new Date(e1.getLastDateModified());
					Date file2Date = new Date(e2.getLastDateModified());

					// Both files fall inside the window from midnight six days ago up to midnight
					// tonight, so plain newest-first order applies between them.
					if (file1Date.before(tomorrow) && file2Date.before(tomorrow) && !file1Date.before(thisWeek)
							&& !file2Date.before(thisWeek))
					{
						i = compareByDate(e1, e2);
					}
					else if (file1Date.before(tomorrow) || (!file2Date.before(tomorrow)) || file2Date.before(thisWeek))
					{
						if (!file2Date.before(tomorrow) && file1Date.before(tomorrow) && !file1Date.before(thisWeek))
						{
							i = -1;
						}
						else
						{
							i = compareByDate(e1, e2);
						}
					}
					else
					{
						i = 1;
					}
				}
				else if (e1.getIsFolder())
				{
					i = -1;
				}
				else
				{
					i = 1;
				}

				return i;
			}

			private int compareByDate(FileInfo e1, FileInfo e2)
			{
				final int i;
				if (e1.getLastDateModified() > e2.getLastDateModified())
				{
					i = -1;
				}
				else if (e1.getLastDateModified() < e2.getLastDateModified())
				{
					i = 1;
				}
				else
				{
					i = 0;
				}
				return i;
			}

			private int compareByName(FileInfo e1, FileInfo e2)
			{
				// Throws NullPointerException when either file name is null.
				return e1.getFileName().compareToIgnoreCase(e2.getFileName());
			}
		};
		// Sorts the caller's list in place. Collections.sort is stable, so entries that compare
		// equal keep their input order.
		Collections.sort(arrFileInfoObj, Gallery_Comparator);
	}

	/************************************************************************************
	 * This method is used to set/store file name.
	 * 
	 * @param sFileName
	 *            File name.
	 * @category Setter
	 ***************************************************************************************/
	public void setFileName(String sFileName)
	{
		this.sFileName = sFileName;
	}

	/************************************************************************************
	 * This method is used to get/fetch file name which is stored already.
	 * 
	 * @category Getter
	 ***************************************************************************************/

	public String getFileName()
	{
		return sFileName;
	}

	/************************************************************************************
	 * This method is used to store boolean value if file is folder.
	 * 
	 * @param bIsFolder
	 *            Boolean value.
	 * 
	 * @category Setter
	 ***************************************************************************************/
	public void setIsFolder(boolean bIsFolder)
	{
		this.bIsFolder = bIsFolder;

	}

	/************************************************************************************
	 * This method is used to fetch boolean value i.e. true or false. True in case of file is stored as folder.
	 * 
	 * @category Getter
	 ***************************************************************************************/

	public Boolean getIsFolder()
	{
		return bIsFolder;
	}

	/************************************************************************************
	 * This method is used to store file path.
	 * 
	 * @param sFilePath
	 *            Path of the file.
	 * 
	 * @category Setter
	 ***************************************************************************************/
	public void setFilePath(String sFilePath)
	{
		this.sFilePath = sFilePath;
	}

	/*********************************************************************************
	 * This method is used to retrieve file path which is stored previously.
	 * 
	 * @category Getter
	 ************************************************************************************/
	public String getFilePath()
	{
		return sFilePath;
	}

	/**********************************************************************************
	 * This method is used to store last date modified on file.
	 * 
	 * @param lLastDateModified
	 *            Last date modified value of file/folder.
	 * 
	 * @category Setter
	 **************************************************************************************/

	public void setLastDateModified(long lLastDateModified)
	{
		this.lLastDateModified = lLastDateModified;
	}

	/******************************************************************************
	 * This method is used to fetch last date modification of file.
	 * 
	 * @category Getter
	 *******************************************************************************/
	public long getLastDateModified()
	{
		return lLastDateModified;
	}

	/***************************************************************************
	 * This method is used to store size of file in bytes.
	 * 
	 * @param lFileSize
	 *            File size value which needs to be stored
	 * 
	 * @category Setter
	 *****************************************************************************/
	public void setFileSize(long lFileSize)
	{
		this.lFileSize = lFileSize;
	}

	/************************************************************************************
	 * This method is used to fetch size of file in bytes which is stored already.
	 * 
	 * @category Getter
	 ***************************************************************************************/
	public long getFileSize()
	{
		return lFileSize;
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		sFileName = null;
		sFilePath = null;
		bIsFolder = false;

	}

	/*********************************************************************************
	 * This method is used to store expiry link of a file.
	 * 
	 * @param sExpiryLink
	 *            Expiry link of a file.
	 * 
	 * @category Setter
	 ************************************************************************************/
	public void setExpiryLink(String sExpiryLink)
	{
		this.sExpiryLink = sExpiryLink;
	}

	/***********************************************************************************
	 * This method is used to fetch expiry link of a file which is stored already.
	 * 
	 * @category Getter
	 **************************************************************************************/
	public String getExpiryLink()
	{
		return sExpiryLink;
	}

	/***********************************************************************************
	 * This method is used to store Encoded base64 of a file path.
	 * 
	 * @param sFilePathBase64
	 *            Encoded base64 of the file path.
	 * 
	 * @category Setter
	 **************************************************************************************/
	public void setFilePathBase64(String sFilePathBase64)
	{
		this.sFilePathBase64 = sFilePathBase64;
	}

	/************************************************************************************
	 * This method is used to fetch Encoded base64 of the file path.
	 * 
	 * @category Getter
	 ***************************************************************************************/
	public String getFilePathBase64()
	{
		// Encodes sFilePath on every call. The value stored by setFilePathBase64 is not read here.
		return GSUtilities.sEncodeBase64(this.sFilePath);
	}

	/*******************************************************************
	 * This method is used to get file path base64 with a leading slash, cut at the first "*" if there is one.
	 ********************************************************************/
	public String getFilePathBase64WithFirstSlash()
	{
		// Only the part before the first "*" is kept, so "a/b*c" is encoded as "/a/b". Throws
		// NullPointerException when sFilePath is null.
		if (this.sFilePath.indexOf("*") > -1)
			return GSUtilities.sEncodeBase64("/" + this.sFilePath.substring(0, this.sFilePath.indexOf("*")));
		else
			return GSUtilities.sEncodeBase64("/" + this.sFilePath);
	}

	/**********************************************************************************
	 * This method is used to set thumbnail path in case of image file.
	 * 
	 * @param sThumbURL
	 *            Contains Thumbnail Path.
	 * 
	 * @category Setter
	 ************************************************************************************/
	public void setThumbURL(String sThumbURL)
	{
		this.sThumbURL = sThumbURL;
	}

	/***********************************************************************************
	 * This method is used to set large thumbnail path in case of image file.
	 * 
	 * @param sThumbURL
	 *            Contains Thumbnail Path.
	 * 
	 * @category Setter
	 ************************************************************************************/
	public void setThumbLargeURL(String sThumbURL)
	{
		this.sLargeThumbURL = sThumbURL;
	}

	/*******************************************************************************
	 * This method is used to retrieve thumbnail path which is stored already.
	 * 
	 * @category Getter
	 *******************************************************************************/

	public String getThumbURL()
	{
		return sThumbURL;
	}

	public String getLargeThumbURL()
	{
		return sLargeThumbURL;
	}

	public boolean getIsLatestVersion()
	{
		return bIsLatestVersion;
	}

	public void setIsLatestVersion(boolean bIsLatestVersion)
	{
		this.bIsLatestVersion = bIsLatestVersion;
	}

	public boolean getIsPhoneMemory()
	{
		return bIsPhoneMemory;
	}

	public void setIsPhoneMemory(boolean bIsPhoneMemory)
	{
		this.bIsPhoneMemory = bIsPhoneMemory;
	}

	public String getAppName()
	{
		return AppName;
	}

	public void setAppName(String appName)
	{
		// Null is ignored, so the previous value, "-1" after the no-argument constructor, is kept.
		if (appName != null)
			AppName = appName;
	}

	public String getPackageName()
	{
		return PackageName;
	}

	public void setPackageName(String packageName)
	{
		if (packageName != null)
			PackageName = packageName;
	}

	public String getPhysicalFilePath()
	{
		return sPhysicalFilePath;
	}

	public void setPhysicalFilePath(String sPhysicalFilePath)
	{
		this.sPhysicalFilePath = sPhysicalFilePath;
	}

	/****
	 * This method is used to return the stored path of the Remote server.
	 * 
	 * @return
	 */
	public String getRemotePath()
	{
		return sRemotePath;
	}
	/**** This method is used to store path of the Remote server. */
	public void SetRemotePath(String sBase64)
	{
		sRemotePath = sBase64;
	}

	public String getMediaDuration()
	{
		return sMediaDuration;
	}

	/*****
	 * This mehthod is used to store/set total minutes,Hours and Seconds. Format will be "HH:MM:SS"
	 * 
	 * @param lDuration
	 *            - Received Duration from Media
	 */
	public void SetMediaDuration(long lDuration)
	{

		// Zero and -99 both clear the duration to an empty string. Example: 3,725,000 ms gives
		// 01:02:05. Hours wrap modulo 24, so 90,000,000 ms (25 h) shows as 01:00:00.
		if (lDuration != G9MediaDetails.DURATION_NOT_SUPPORTED && lDuration != G9MediaDetails.DURATION_NOT_SET)
		{
			int Minutes = (int) ((lDuration / (1000 * 60)) % 60);
			int Seconds = (int) ((lDuration / 1000) % 60);
			int hours = (int) ((lDuration / (1000 * 60 * 60)) % 24);

			// Locale.US keeps plain ASCII digits, and the two-digit limits pad each field to two
			// places, so 5 becomes "05".
			NumberFormat fmt = NumberFormat.getNumberInstance(Locale.US);
			fmt.setMaximumIntegerDigits(2);
			fmt.setMinimumIntegerDigits(2);
			sMediaDuration = String.format("%s:%s:%s", fmt.format(hours), fmt.format(Minutes), fmt.format(Seconds));
		}
		else
		{
			sMediaDuration = "";
		}

	}

	/*****
	 * This method is used to retrieve the delete response value.
	 * 
	 * @return {@link FileInfo#nDeleteResponse}
	 */
	public int getDeleteResponse()
	{
		return nDeleteResponse;
	}

	public void setDeleteResponse(int nDeleteResponse)
	{
		this.nDeleteResponse = nDeleteResponse;
	}

	public boolean isHighlited()
	{
		return bIsHighlited;
	}

	public void setIsHighlited(boolean bIsHighlited)
	{
		this.bIsHighlited = bIsHighlited;
	}

	public boolean isIsTagged()
	{
		return bIsTagged;
	}

	public void setIsTagged(boolean bIsTagged)
	{
		this.bIsTagged = bIsTagged;
	}

	/**
	 * Returns false when the package name is null or still holds the "-1" marker.
	 */
	public boolean isAppFile()
	{
		if (getPackageName() != null)
		{
			if (!getPackageName().equals("-1"))
				return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof FileInfo)
		{
			FileInfo fObj = (FileInfo) o;

			// Two distinct instances are equal only when both paths are non-null and the path,
			// last modified time and size all match. When those differ, only the same instance
			// counts as equal. With a null path on either side the result is false, even for the
			// same instance.
			if ((this.getFilePath() != null && fObj.getFilePath() != null))
				return (this.getFilePath().equals(fObj.getFilePath()) && this.getLastDateModified() == fObj.getLastDateModified() && this.getFileSize() == fObj
						.getFileSize()) ? true : super.equals(o);
		}

		return false;
	}

	/**
	 * Built from the path alone, which equal entries share.
	 */
	@Override
	public int hashCode()
	{
		return getFilePath() != null ? getFilePath().hashCode() : 0;
	}

	/******************************************************************************************
	 * Device Id of the File.
	 */

	private String	deviceId;

	public String getDeviceId()
	{

		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	@Override
	public FileInfo clone()
	{
		// Built first so that a failed super.clone() returns a default instance rather than null.
		FileInfo clone = new FileInfo();
		try
		{
			// Shallow copy. Reference fields such as videoFrames and imageUri are shared with the
			// original.
			clone = (FileInfo) super.clone();
		}
		catch (Exception ex)
		{
		}
		return clone;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}

	private String		videoTranscodePath;

	public String getVideoTranscodePath()
	{
		return videoTranscodePath;
	}

	public void setVideoTranscodePath(String videoTranscodePath)
	{
		this.videoTranscodePath = videoTranscodePath;
	}

	private List<String>	videoFrames;

	public List<String> getVideoFrames()
	{
		return videoFrames;
	}

	public void setVideoFrames(List<String> videoFrames)
	{
		this.videoFrames = videoFrames;
	}

	public int getFileType()
	{
		return nFileType;
	}

	public void setFileType(int fileType)
	{
		this.nFileType = fileType;
	}

	private long	dateCreated;

	public long getDateCreated()
	{
		return dateCreated;
	}

	public void setDateCreated(long dateCreated)
	{
		this.dateCreated = dateCreated;
	}

	// Uri is not Serializable, so the field is left out of Java serialization.
	private transient Uri	imageUri;

	public boolean isUploaded()
	{
		// Flags and types are compared with enum ordinals, so reordering those enum constants
		// changes the meaning of stored values.
		return nFileFlags == Enumeration.FileFlags.Uploaded.ordinal();
	}

	public boolean isPhoto()
	{
		return nFileType == Enumeration.FolderQueryType.Photos.ordinal();
	}

	public boolean isVideo()
	{
		return nFileType == Enumeration.FolderQueryType.Video.ordinal();
	}

	public boolean isMusic()
	{
		return nFileType == Enumeration.FolderQueryType.Music.ordinal();
	}

	public Uri getFileUri()
	{
		return imageUri;
	}

	public void setFileUri(Uri uri)
	{
		this.imageUri = uri;
	}

}
