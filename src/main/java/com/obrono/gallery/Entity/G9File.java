/*
 * Describes a local file, as a java.io.File subclass, for upload and backup along with its
 * metadata. Each constructor except the path-only one swaps a real storage prefix in the absolute
 * path for a virtual one and stores that virtual path with its GSUtilities.sEncodeBase64 form. It
 * also stores the number of 5 MB chunks the file splits into and its modified time as a decimal
 * string; the two app-file constructors add an MD5 from GSUtilities.sFileToMD5. Setters hold the
 * remaining flags, and getDateCreated falls back to the modified time when no creation date is
 * set.
 */
package com.obrono.gallery.Entity;

import android.os.Environment;

import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/****************************************************************************************************
 * This class is used as entity class for file information.
 * 
 * 
 */

public class G9File extends File implements Serializable, Cloneable
{
	private static final long	serialVersionUID		= 1L;

	/**
	 * "-1" marks a file with no owning app; setAppName ignores null, so the marker survives a null
	 * name.
	 */
	private String				AppName					= "-1";

	/**
	 * Stays "-1" unless a constructor or setPackageName stores a non-null name; isAppFile tests
	 * against this marker.
	 */
	private String				PackageName				= "-1";

	private boolean				IsProcessed				= false;

	private String				FileNameBase64;

	private String				FileVirtualPath;

	private String				FileVersion;

	private String				FileMD5;

	private String				UploadID;

	private String				LastDateModified;

	private String				MessagesDates;

	private long				FileLength;

	private int					FileCount;

	private int					FileChunk;

	private int					ChunkUploaded;

	private boolean				IsFolder;

	/**
	 * Stays -1 unless the seven-argument constructor stores the location code it switched on (0, 1
	 * or 2).
	 */
	private int					AppFileLocation			= -1;

	private long				lFileBackupDate			= 0;

	private int					nFileType				= 0;

	private int					nFileFlags				= 0;																	/*
																																 * File
																																 * Flags
																																 * will
																																 * be
																																 * used
																																 * to
																																 * inform
																																 * the
																																 * type
																																 * of
																																 * file.
																																 */

	private int					nDeleteResponse			= -1;

	/**
	 * Zero means unset, and getDateCreated then falls back to the modified time.
	 */
	private long				lDateCreated			= 0;

	private long				lDuration				= 0L;

	private boolean				bIsCamera;

	private boolean				bIsHighlited;

	private String				sLocation;																							// Field to hold Location of the file

	private String				sDeviceId;																							// Field to hold Device Id

	// Size of one upload chunk in bytes
	private static final int	maximumChunkSize		= 5 * 1024 * 1024;

	/**
	 * String.replace swaps every occurrence of the external storage root, so with root
	 * "/storage/emulated/0" and package "p", "/storage/emulated/0/DCIM/a.jpg" becomes
	 * "/3/p/DCIM/a.jpg". The package is used only in that path: the PackageName field keeps "-1",
	 * so isAppFile returns false, and FileLength stays 0.
	 */
	public G9File(File file, String PackageName)
	{
		super(file.getPath());
		String root = Environment.getExternalStorageDirectory().getPath();
		String sVirtualPath = this.getAbsolutePath().replace(root, "/3/" + PackageName);
		setFileVirtualPath(sVirtualPath);
		setFileNameBase64(GSUtilities.sEncodeBase64(sVirtualPath));
		setFileChunk(getNumberOfIteration(file.length()));
		setLastDateModified(String.valueOf(file.lastModified()));
		setUploadID("");
		setDuration(0);
		setDateCreated(0);
		this.IsProcessed = true;
	}

	/**
	 * FileLength comes from the length argument, while the chunk count is computed from
	 * file.length(), so the two can disagree if the caller passes a different value.
	 */
	public G9File(File file, String ApplicationName, String PackageName, boolean IsProcess, long length, int appfileLocation,
			String sDataDirectory)
	{
		super(file.getAbsolutePath());
		String sVirtualPath = "";
		// 0: app data directory, 1: internal data, 2: pre-internal data
		switch (appfileLocation)
		{
			case 0:
				sVirtualPath = this.getAbsolutePath().replace("/data/data/" + PackageName, "/3/" + PackageName);
				break;

			case 1:
				sVirtualPath = this.getAbsolutePath().replace(sDataDirectory, "/3/" + PackageName + File.separator + "InternalData");
				break;

			case 2:
				sVirtualPath = this.getAbsolutePath().replace(sDataDirectory, "/3/" + PackageName + File.separator + "PreInternalData");
				break;
		}
		setFileVirtualPath(sVirtualPath);
		setFileNameBase64(GSUtilities.sEncodeBase64(sVirtualPath));
		setFileChunk(getNumberOfIteration(file.length()));
		setLastDateModified(String.valueOf(file.lastModified()));
		setFileMD5(GSUtilities.sFileToMD5(file));
		setUploadID("");
		setAppName(ApplicationName);
		setPackageName(PackageName);
		setIsProcessed(IsProcess);
		setFileLength(length);
		setAppFileLocation(appfileLocation);
		setDuration(0);
		setDateCreated(0);
	}

	/**
	 * Same mapping as location 0 of the constructor above, but AppFileLocation keeps its -1
	 * default.
	 */
	public G9File(File file, String ApplicationName, String PackageName, boolean IsProcess, long length)
	{
		super(file.getAbsolutePath());

		String sVirtualPath = this.getAbsolutePath().replace("/data/data/" + PackageName, "/3/" + PackageName);
		setFileVirtualPath(sVirtualPath);
		setFileNameBase64(GSUtilities.sEncodeBase64(sVirtualPath));
		setFileChunk(getNumberOfIteration(file.length()));
		setLastDateModified(String.valueOf(file.lastModified()));
		setFileMD5(GSUtilities.sFileToMD5(file));
		setUploadID("");
		setAppName(ApplicationName);
		setPackageName(PackageName);
		setIsProcessed(IsProcess);
		setFileLength(length);
		setDuration(0);
		setDateCreated(0);
	}

	/**
	 * The cache prefix is removed and the rest lowercased with Locale.US; the directory type is
	 * added only to the encoded name. Example: cache "/c", file "/c/Pics/A.JPG", type "T" gives
	 * the virtual path "/pics/a.jpg" and encodes "T/pics/a.jpg".
	 */
	public G9File(File file, String sDirectoryType, String sCacheDir)
	{
		super(file, "");
		String sVirtualPath = this.getAbsolutePath().replace(sCacheDir, "").toLowerCase(Locale.US);
		setFileLength(file.length());
		setFileVirtualPath(sVirtualPath);
		setFileNameBase64(GSUtilities.sEncodeBase64(sDirectoryType + sVirtualPath));
		setFileChunk(getNumberOfIteration(file.length()));
		setLastDateModified(String.valueOf(file.lastModified()));
		setUploadID("");
		setDuration(0);
		setDateCreated(0);
		this.IsFolder = file.isDirectory();
	}

	/**
	 * Like the cache constructor, but the flag picks which root to strip, and toLowerCase() here
	 * uses the default locale rather than Locale.US.
	 */
	public G9File(File file, String sDirectoryType, boolean bIsInternal, String sExternalPath, String sInternalPath)
	{
		super(file, "");
		String sVirtualPath;

		// Only the chosen root is removed; a path under the other root keeps its full prefix.
		if (bIsInternal)
		{
			sVirtualPath = this.getAbsolutePath().replace(sInternalPath, "").toLowerCase();
		}
		else
		{
			sVirtualPath = this.getAbsolutePath().replace(sExternalPath, "").toLowerCase();
		}

		setFileLength(file.length());
		setFileVirtualPath(sVirtualPath);
		setFileNameBase64(GSUtilities.sEncodeBase64(sDirectoryType + sVirtualPath));
		setFileChunk(getNumberOfIteration(file.length()));
		setLastDateModified(String.valueOf(file.lastModified()));
		setUploadID("");
		setDuration(0);
		setDateCreated(0);
		this.IsFolder = file.isDirectory();
	}

	/**
	 * Sets no metadata: LastDateModified stays null, UploadID null and chunk count 0, so getters
	 * fall back on their defaults.
	 */
	public G9File(String filePath)
	{
		super(filePath);
	}

	public static int getNumberOfIteration(long lFileLength)
	{
		// The remainder and the quotient are taken on the long length, so files over 2 GB count
		// right. Example: 12,582,912 bytes leaves a remainder of 2,097,152, giving 2 + 1 = 3
		// chunks. Exactly 10,485,760 bytes gives 2 chunks, and an empty file gives 0.
		int itrationNumber = (int) (lFileLength % maximumChunkSize);

		// An exact multiple of the chunk size needs no extra partial chunk.
		if (itrationNumber == 0)
			itrationNumber = (int) (lFileLength / maximumChunkSize);
		else
			itrationNumber = (int) (lFileLength / maximumChunkSize) + 1;

		return itrationNumber;
	}

	public void setAppName(String A_Name)
	{
		if (A_Name != null)
			AppName = A_Name;
	}

	public String getAppName()
	{
		return AppName;
	}

	public void setPackageName(String P_Name)
	{
		if (P_Name != null)
			PackageName = P_Name;
	}

	public String getPackageName()
	{
		return PackageName;
	}

	public void setIsProcessed(boolean processed)
	{
		IsProcessed = processed;
	}

	public boolean getIsProcessed()
	{
		return IsProcessed;
	}

	public void setFileNameBase64(String fileNameBase64)
	{
		FileNameBase64 = fileNameBase64;
	}

	public String getFileNameBase64()
	{
		return FileNameBase64;
	}

	public void setChunkUploaded(int ChunkUploaded)
	{
		this.ChunkUploaded = ChunkUploaded;
	}

	public int getChunkUploaded()
	{
		return ChunkUploaded;
	}

	public void setFileChunk(int fileChunk)
	{
		FileChunk = fileChunk;
	}

	public int getFileChunk()
	{
		return FileChunk;
	}

	public void setFileCount(int fileCount)
	{
		FileCount = fileCount;
	}

	public int getFileCount()
	{
		return FileCount;
	}

	public void setUploadID(String uploadID)
	{
		UploadID = uploadID;
	}

	public String getUploadID()
	{
		// Returns "" in place of null, so callers never see null from the path-only constructor.
		return UploadID == null ? "" : UploadID;
	}

	public void setLastDateModified(String lastDateModified)
	{
		// Kept as a string; getDateCreated parses it back with Long.valueOf.
		LastDateModified = lastDateModified;
	}

	public String getLastDateModified()
	{
		return LastDateModified;
	}

	public String getFileVirtualPath()
	{
		return FileVirtualPath;
	}

	public void setFileVirtualPath(String fileVirtualPath)
	{
		FileVirtualPath = fileVirtualPath;
	}

	public String getFileVersion()
	{
		return FileVersion;
	}

	public void setFileVersion(String fileVersion)
	{
		FileVersion = fileVersion;
	}

	public String getFileMD5()
	{
		return FileMD5;
	}

	public void setFileMD5(String fileMD5)
	{
		FileMD5 = fileMD5;
	}

	public long getFileLength()
	{
		return FileLength;
	}

	public void setFileLength(long fileLength)
	{
		FileLength = fileLength;
	}

	public boolean getIsFolder()
	{
		return IsFolder;
	}

	public void setIsFolder(boolean isFolder)
	{
		IsFolder = isFolder;
	}

	public String getMessagesDates()
	{
		return MessagesDates;
	}

	public void setMessagesDates(String messagesDate)
	{
		this.MessagesDates = messagesDate;
	}

	public long getFileBackupDate()
	{
		return lFileBackupDate;
	}

	/**
	 * Pairs with getFileBackupDate despite the differing name.
	 */
	public void setBackupDate(long BackupDate)
	{
		lFileBackupDate = BackupDate;
	}

	public int getAppFileLocation()
	{
		return AppFileLocation;
	}

	public void setAppFileLocation(int appFileLocation)
	{
		this.AppFileLocation = appFileLocation;
	}

	public int getFileType()
	{
		return nFileType;
	}

	public void setFileType(int nFileType)
	{
		this.nFileType = nFileType;
	}

	public int getFileFlags()
	{
		return nFileFlags;
	}

	public void setFileFlags(int Fileflags)
	{
		// The value is matched by callers not shown here; this class only stores it.
		nFileFlags = Fileflags;
	}

	public int getDeleteResponse()
	{
		return nDeleteResponse;
	}

	public long getDateCreated()
	{
		// Falls back to LastDateModified parsed as a number, or to the file's own modified time
		// when that string is null, as after the path-only constructor. A non-numeric string
		// throws NumberFormatException.
		return lDateCreated != 0 ? lDateCreated : this.getLastDateModified() != null ? Long.valueOf(this.getLastDateModified()) : lastModified();
	}

	public void setDateCreated(long lCreatedDate)
	{
		lDateCreated = lCreatedDate;
	}

	public long getDuration()
	{
		return lDuration;
	}

	public void setDuration(long lDuration)
	{
		this.lDuration = lDuration;
	}

	public void setIsCamera(boolean bIsCamera)
	{
		this.bIsCamera = bIsCamera;
	}

	public boolean isCamera()
	{
		return this.bIsCamera;
	}

	public void setDeleteResponse(int nResponse)
	{
		nDeleteResponse = nResponse;
	}

	/**
	 * True only when a package name other than the "-1" marker has been stored.
	 */
	public boolean isAppFile()
	{
		if (getPackageName() != null)
			return !(getPackageName().equals("-1")) ? true : false;
		else
			return false;
	}

	public String getLocation()
	{
		// A null location is replaced by "" and stored, so later calls return the same empty
		// string.
		return sLocation == null ? sLocation = "" : sLocation;

	}

	public void setLocation(String sLocation)
	{
		this.sLocation = sLocation;
	}

	public boolean getIsHighlited()
	{
		return bIsHighlited;
	}

	public void setIsHighlited(boolean bIsHighlited)
	{
		this.bIsHighlited = bIsHighlited;
	}

	public String getDeviceId()
	{
		return sDeviceId;
	}

	public void setDeviceId(String sDeviceId)
	{
		this.sDeviceId = sDeviceId;
	}

	@Override
	public G9File clone()
	{
		// Starts from a path-less instance so that, if super.clone() throws, the exception is
		// swallowed and this blank object is returned instead of null.
		G9File clone = new G9File("");
		try
		{
			// Object.clone copies every field, so String and primitive metadata are copied as
			// shared references or values.
			clone = (G9File) super.clone();
		}
		catch (Exception ex)
		{
		}
		return clone;
	}
}
