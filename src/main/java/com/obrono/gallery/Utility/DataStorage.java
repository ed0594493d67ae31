/*
 * Keeps small pieces of app state as files in the app's private storage, one fixed file name per
 * value, mostly through Java serialization, with Gson JSON for the device and string lists and raw
 * bytes for the file-types text. Writers replace the whole file, and readers mostly swallow
 * failures and hand back a default such as an empty string, zero or an empty collection. A few
 * methods reach the network: one posts an app icon to the service page, several drive
 * FileListingManager and RestoreFilesManager to list and restore backed-up files, and one streams
 * a download link to disk with cancellation and a size check. Callers share one instance obtained
 * through getInstance.
 */
package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Managers.FileListingManager;
import com.obrono.gallery.Managers.RestoreFilesManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instances are created only through getInstance, so all callers share one Context, one
 * preferences handle and one logger.
 */
public class DataStorage {
	/**
	 * Created lazily by getInstance and only ever assigned there, so it lives for the rest of the
	 * process.
	 */
	private static DataStorage sDataStorage = null;
	
	/**
	 * Names of private files, each opened through openFileOutput or openFileInput in the app's
	 * files directory; changing one orphans whatever is stored under the old name.
	 */
	private static final String sCONTATCSVERSIONS = "contatcsversions";
	private static final String sTempCONTATCSVERSIONS = "tempcontatcsversions";
	private static final String sRESTORESTORE = "restorestore";
	private static final String sTempMESSAGES_DATES = "TempMessagesDates";
	
	private static final String sApplicationVersion = "ApplicationVersion";
	
	private static final String sCallLogLastID = "CallLogLastID";
	private static final String sTempCallLogLastID = "TempCallLogLastID";
	
	/**
	 * File written by vWriteUploadedFilesNames as a serialized list of G9File.
	 */
	private static final String sUPLOADEDFILESNAMES2 = "uploadedfilesnames";

	private static final String sMESSAGES_DATES = "MessagesDates";
	private static final String sInstantServiceStartTime = "InstantServiceStartTime";
	private static final String sLastImageCapturedID = "LastCapturedImageID";
	private static final String sLastVideoCapturedID = "LastCapturedVideoID";
	private static final String sMD5_CHECK_SUM = "MD5CheckSum";
	private static final String sSETTINGS_MD5_CHECK_SUM = "SettingsMD5CheckSum";
	private static final String sMORE_SPACE_ITEMS = "MoreSpaceItems";


	/**
	 * Also the monitor for readImagesThumbList and WriteImagesThumbList, so those two never run at
	 * the same time.
	 */
	private static final String sThumnailTemp = "ImagesThumbtemp";
	/**
	 * Public names shared with other classes; sUploadedFile and sTempUploadedFile are the targets
	 * of the upload-map loaders near the end of this class.
	 */
	public static final String sDataExportedDatabase = "dataexported.db";
	public static final String sUploadedDatabase = "upload_version5.db";
	public static final String sUploadedDatabaseVersion4 = "upload.db";
	public static final String sUploadedFile = "uploadedfile";
	public static final String sUploadStore = "uploadstore";
	public static final String sMyAppsDatabase = "myapps.db";
	public static final String sCheckedAppDatabase = "checkedapps.db";
	public static final String sFileTypesDatabase = "filetypes.db";
	/**
	 * Doubles as the lock for readMyApps, readMyAppsFromExternal and writeMyApps; as an interned
	 * literal it is the same String object anywhere the text "myapps" is used as a monitor.
	 */
	public static final String sMyApps = "myapps";
	public static final String sMyAppsXML = "myapps.xml";
	public static final String sCheckedApp = "checkedapps";
	/**
	 * Doubles as the lock that keeps sReadFileTypes and vWriteFileTypes from overlapping.
	 */
	public static final String sFileTypes = "filetypes";
	public static final String sPackagesSizes = "packagessizes";
	public static final String ContactsInfoFile = "contatcsinfo";
	public static final String sRestoreList = "restorelist";
	public static final String sTempUploadedFile = "tempuploadedfile";
	public static final String sGiftTokenList = "gifttokenlist";

	private static final String sUSER_DATA_SELECTION = "userDataSelection";
	public static interface PrivateFileName {
		public static final String LOCATION_LIST = "location_list";
	}

	/**
	 * Classes that openObjectInput lets through, besides those under com.obrono.gallery. Number
	 * and Enum are listed because resolveClass also sees superclass descriptors: a serialized Long
	 * carries java.lang.Number, and an enum constant carries java.lang.Enum. If a stored graph
	 * uses a collection type missing here, such as HashSet, the whole read fails.
	 */
	private static final Set<String> sSerializedClassNames = new HashSet<String>(
			Arrays.asList("java.util.HashMap", "java.util.ArrayList",
					"java.lang.String", "java.lang.Number", "java.lang.Long",
					"java.lang.Integer", "java.lang.Short", "java.lang.Byte",
					"java.lang.Double", "java.lang.Float", "java.lang.Boolean",
					"java.lang.Character", "java.lang.Enum", "java.util.Date"));

	/**
	 * Context from the first getInstance call, used for private-file I/O, the external files
	 * directory and database paths.
	 */
	private Context mContext;
	/**
	 * Supplies the guid and password for request headers and receives the UserSignedIn flag after
	 * a download.
	 */
	private G9SharedPreferences oSharedPreferences;
	private G9Log oG9Log;

	/**
	 * Wraps a stream so that each class descriptor met during readObject is checked by
	 * isSerializedClassAllowed before it is resolved. A rejected name throws InvalidClassException
	 * and aborts the whole read. readMyAppsFromExternal and lstTryLoadSerializedHashMapFromDBFile
	 * read through this wrapper.
	 */
	private static ObjectInputStream openObjectInput(InputStream is)
			throws IOException {
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isSerializedClassAllowed(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected serialized class");
				}
				// Only names that passed the check reach normal class loading.
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Normalises a descriptor name before the lookup. Leading array markers are stripped, a single
	 * leftover letter counts as a primitive element type, and an object-array form L...; is
	 * unwrapped. For example "[[I" becomes "I" and passes, "[Ljava.lang.String;" becomes
	 * "java.lang.String" and passes, and "java.util.HashSet" stays as it is and fails.
	 */
	private static boolean isSerializedClassAllowed(String name) {
		String sName = name;
		while (sName.startsWith("[")) {
			sName = sName.substring(1);
		}
		// A single character left after stripping '[' is a primitive type code, such as "B" from
		// the byte[] descriptor "[B".
		if (sName.length() == 1) {
			return true;
		}
		// Only array names carry the L...; wrapper; plain class names such as "java.util.HashMap"
		// skip this step.
		if (sName.startsWith("L") && sName.endsWith(";")) {
			sName = sName.substring(1, sName.length() - 1);
		}
		// The package prefix admits every app class, nested ones included, such as
		// "com.obrono.gallery.Entity.G9File".
		return sSerializedClassNames.contains(sName)
				|| sName.startsWith("com.obrono.gallery.");
	}

	/**
	 * Synchronized so two threads can't both see null and build two instances. The Context from
	 * the first call is kept, and contexts passed on later calls are ignored.
	 */
	public static synchronized DataStorage getInstance(Context context) {
		if (sDataStorage == null) {
			sDataStorage = new DataStorage(context);
		}
		return sDataStorage;
	}

	/**
	 * Private so that getInstance is the only way in; the preferences singleton is fetched once
	 * and reused by every method.
	 */
	private DataStorage(Context context) {
		mContext = context;
		oG9Log = new G9Log(this.getClass());
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
	}

	/**
	 * Builds a POST to the service page with the account headers but does not open it, so the
	 * caller must write the body and read the response. The timestamp is read once so that the
	 * TimeStamp header and the Password value derived from it by sGetUserPassword are based on the
	 * same moment.
	 */
	private HttpURLConnection getConnection() throws Exception {
		G9Utility oUtility = G9Utility.getInstance(mContext);
		String sGUID = oSharedPreferences.GetStringPreferences("guid", "");
		String sDeviceID = oUtility.getDeviceID();
		String sUserPassword = oSharedPreferences.GetStringPreferences(
				"password", "");
		String sTimeStamp = GSUtilities.sGetCurrentTimeStamp();
		String sUrl = GSUtilities.getServicePageUrl(mContext);
		URL url = new URL(sUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		// Output must be enabled before getOutputStream is called, and input before the response
		// is read.
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);

		connection.setRequestMethod("POST");
		connection.setRequestProperty("Action", "0");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type", "multipart/form-data");
		connection.setRequestProperty("Guid", sGUID);
		connection.setRequestProperty("DeviceID", sDeviceID);
		connection.setRequestProperty("TimeStamp", sTimeStamp);
		connection.setRequestProperty("Password", GSUtilities
				.sGetUserPassword(sGUID, sUserPassword, sTimeStamp));
		connection.setRequestProperty("ModificationDate", "1000000");
		connection.setRequestProperty("isSystemFile", "True");
		connection.setRequestProperty("isAppFile", "False");

		return connection;

	}

	/**
	 * Posts size bytes of icon data for packageName in one request. It returns true only when the
	 * response carries an errorCode header equal to "0". A missing header, any other code, or any
	 * exception returns false. The output stream is closed and the connection is disconnected in
	 * finally.
	 */
	public boolean vUploadAppIcons(ByteArrayInputStream byteInputStram,
			String packageName, int size) {
		HttpURLConnection connection = null;
		DataOutputStream dos = null;
		try {

			String sUrl = GSUtilities.getServicePageUrl(mContext);

			URL url = new URL(sUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			// Credentials come from shared preferences; when nothing is stored, empty strings go
			// into the password computation and headers.
			G9Utility oUtility = G9Utility.getInstance(mContext);
			String sGuid = oSharedPreferences.GetStringPreferences("guid", "");
			String sUserPassword = oSharedPreferences.GetStringPreferences(
					"password", "");
			String sDeviceID = oUtility.getDeviceID();
			// One timestamp feeds both the Password derivation and the TimeStamp header, so the
			// two stay consistent.
			String sTimeStamp = GSUtilities.sGetCurrentTimeStamp();

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Action", "0");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection
					.setRequestProperty("Content-Type", "multipart/form-data");
			// Content-Length and FileSize both come from size, so size has to match the number of
			// bytes the stream actually holds.
			connection.setRequestProperty("Content-Length", String.valueOf(size));
			connection.setRequestProperty("Guid", sGuid);
			connection.setRequestProperty("Password", GSUtilities
					.sGetUserPassword(sGuid, sUserPassword, sTimeStamp));
			connection.setRequestProperty("TimeStamp", sTimeStamp);
			connection.setRequestProperty("DeviceID", sDeviceID);
			// The remote name is the base64 of "/4/" followed by the package name, for example
			// "/4/com.example.app".
			connection.setRequestProperty("FileName", GSUtilities
					.sEncodeBase64("/4/" + packageName));
			connection.setRequestProperty("FileSize", String.valueOf(size));
			connection.setRequestProperty("isLast", "True");
			connection.setRequestProperty("isSystemFile", "False");
			connection.setRequestProperty("isAppFile", "True");
			connection.setRequestProperty("ChunkOffset", "0");
			connection.setRequestProperty("ChunkSize", "5242880");
			connection.setRequestProperty("ModificationDate", "1339919617000");
			connection.setRequestProperty("Count", "0");
			connection.setRequestProperty("UploadID", "");
			connection.setRequestProperty("CaseSensitive", "True");

			dos = new DataOutputStream(
					connection.getOutputStream());
			int bytesAvailable = size;
			int maxBufferSize = 1000;
			// The first read asks for all size bytes at once. With a stream holding exactly 2500
			// bytes and size 2500, that read returns 2500 and the loop writes them. Then
			// available() is 0, so the next read asks for 0 bytes, returns no positive count and
			// ends the loop. With size 0 the loop body never runs and nothing is written.
			byte[] buffer = new byte[bytesAvailable];
			int bytesRead = byteInputStram.read(buffer, 0, bytesAvailable);

			// write file
			while (bytesRead > 0) {
				dos.write(buffer, 0, bytesAvailable);
				// Later reads are capped at 1000 bytes and at what the stream still holds.
				bytesAvailable = Math.min(byteInputStram.available(),
						maxBufferSize);
				bytesRead = byteInputStram.read(buffer, 0, bytesAvailable);
			}

			// Asking for a response header makes HttpURLConnection send the request and wait for
			// the reply, so the body has to be complete before this line.
			String sErrorCode = connection
					.getHeaderField("errorCode");
			if (!GSUtilities.isNullOrEmpty(sErrorCode)) {
				dos.flush();
				GSUtilities.closeRes(byteInputStram);
				GSUtilities.closeRes(dos);
				oG9Log.i("DataStorage::vUploadAppIcons::errorCode = "
						+ sErrorCode);
				// Only "0" counts as success; any other non-empty code falls through to the final
				// false.
				if (sErrorCode.equals("0"))
					return true;
			} else {
				oG9Log.i("DataStorage::vUploadAppIcons::errorCode = "
						+ sErrorCode);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			 oG9Log.i("DataStorage::vUploadAppIcons::MalformedURLException ... "
			 + e.toString());
		} catch (IOException ioe) {
			 oG9Log.i("DataStorage::vUploadAppIcons::IOException ... " + ioe.toString());
		} catch (Exception ioe) {
			oG9Log.i("DataStorage::vUploadAppIcons::Exception ... " + ioe.toString());
		} finally {
			GSUtilities.closeRes(dos);
			if (connection != null)
				connection.disconnect();
		}
		return false;
	}

	/**
	 * Lists the files at filePath for this device and restores them through RestoreFilesManager.
	 * Success and NotBackedUp both count as a good listing. An empty good listing still returns
	 * true, and a non-empty one returns true after vRestoreDBToSDCard. Any other listing error
	 * returns false. CustomExceptions are logged and give false, while other exceptions propagate
	 * to the caller.
	 */
	public boolean vGetUploadedStoreLink(String filePath,
			Enumeration.ListingFileType type, boolean latest) throws Exception {
		boolean bReturn = false;
		ArrayList<FileInfo> alFileInfo = new ArrayList<FileInfo>();
		try {

			RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(
					mContext);
			
			oRestoreFilesManager.bSingleFileRequested = true;

			FileListingManager oFileListingManager = new FileListingManager(
					mContext);
			oFileListingManager.enumListingFileType = type;
			oFileListingManager.sFilePath = filePath;
			oFileListingManager.bGetLatestVersion = latest;
			// arListFiles reports its outcome through enumListingFileError, so that field is read
			// right after the call rather than taken from a return value.
			alFileInfo = oFileListingManager.arListFiles(false);
			Enumeration.ListingFileError errorCode = oFileListingManager.enumListingFileError;

			if (errorCode == Enumeration.ListingFileError.Success
					|| errorCode == Enumeration.ListingFileError.NotBackedUp) {
					if (alFileInfo.isEmpty()){
						bReturn = true;
					} else {
						// The listed entries are appended to the manager's own list, which
						// vRestoreDBToSDCard then works from.
						oRestoreFilesManager.alFileInfo.addAll(alFileInfo);
						oRestoreFilesManager.vRestoreDBToSDCard();
						bReturn = true;
					}
			} else {
				bReturn = false;
			}
		} catch (CustomExceptions exsit) {
			// Only the top stack frame and the exception text are logged; bReturn keeps its false
			// value.
			StackTraceElement ele[] = exsit.getStackTrace();
			oG9Log.i("DataStorage::vGetUploadedStoreLink:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vGetUploadedStoreLink:: Exception error:"
					+ exsit);
		}
		return bReturn;
	}
	
	/**
	 * Lists the files at filePath for the given device and replaces the listing with the result of
	 * alGetExpiryDownloadLinks, without checking the listing error code. If CustomExceptions is
	 * thrown, the list is returned as it stood: empty if the listing step failed, or the raw
	 * listing if the link step failed.
	 */
	public ArrayList<FileInfo> vGetUrlFile(String sDeviceID, String sUrlFile, String filePath,
			Enumeration.ListingFileType type, boolean latest) throws Exception {
		ArrayList<FileInfo> alFileInfo = new ArrayList<FileInfo>();
		try {
			
			RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(
					mContext, sDeviceID);
			oRestoreFilesManager.bSingleFileRequested = true;
			FileListingManager oFileListingManager = new FileListingManager(
					mContext, sDeviceID);
			oFileListingManager.enumListingFileType = type;
			oFileListingManager.sFilePath = filePath;
			oFileListingManager.bGetLatestVersion = latest;
			alFileInfo = oFileListingManager.arListFiles(false);
			// The manager's field and the argument passed on the next line are the same list
			// object.
			oRestoreFilesManager.alFileInfo = alFileInfo;
			alFileInfo = oRestoreFilesManager.alGetExpiryDownloadLinks(alFileInfo);
		} catch (CustomExceptions exsit) {
			StackTraceElement ele[] = exsit.getStackTrace();
			oG9Log.i("DataStorage::vGetUrlFile:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vGetUrlFile:: Exception error:"
					+ exsit);
		}
		return alFileInfo;
	}

    /**
     * Same flow as the three-argument overload but run for the given device ID. Here an empty good
     * listing returns false, so true means at least one file was handed to vRestoreDBToSDCard.
     * CustomExceptions gives false, and other exceptions propagate.
     */
    public boolean vGetUploadedStoreLink(String sDeviceID, String fileName,
                                         String filePath,
                                         Enumeration.ListingFileType type, boolean latest) throws Exception {
        boolean bReturn = false;
        ArrayList<FileInfo> alFileInfo = new ArrayList<FileInfo>();
        try {
            RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(
                    mContext, sDeviceID);
            oRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oFileListingManager = new FileListingManager(
                    mContext, sDeviceID);
            oFileListingManager.enumListingFileType = type;
            oFileListingManager.sFilePath = filePath;
            oFileListingManager.bGetLatestVersion = latest;
            alFileInfo = oFileListingManager.arListFiles(false);
            Enumeration.ListingFileError errorCode = oFileListingManager.enumListingFileError;
            if (errorCode == Enumeration.ListingFileError.Success
                    || errorCode == Enumeration.ListingFileError.NotBackedUp) {
                if (alFileInfo.isEmpty()) {
                    bReturn = false;
                } else {
                    oRestoreFilesManager.alFileInfo.addAll(alFileInfo);
                    oRestoreFilesManager.vRestoreDBToSDCard();
                    bReturn = true;
                }
            } else {
                bReturn = false;
            }
        } catch (CustomExceptions exsit) {
            StackTraceElement ele[] = exsit.getStackTrace();
            oG9Log.i("DataStorage::vGetUploadedStoreLink:: Exception error:"
                    + ele[0].toString());
            oG9Log.i("DataStorage::vGetUploadedStoreLink:: Exception error:"
                    + exsit);
        }
        return bReturn;
    }

	/**
	 * Finds a file named DB_name in a bulk listing of the given device and restores it into the
	 * app's external files directory. It returns false when the listing is null or any exception
	 * is thrown. It returns true both after a restore and when no file matches, because bReturn
	 * starts as true.
	 */
	public boolean vGetAppsDatabaseLink(String sDeviceID, String DB_name) {
		boolean bReturn = true;
		ArrayList<FileInfo> alFileInfo = new ArrayList<FileInfo>();
		try {
			RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(
					mContext, sDeviceID);
			oRestoreFilesManager.bSingleFileRequested = true;
			FileListingManager oFileListingManager = new FileListingManager(
					mContext, sDeviceID);
			oFileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
			oFileListingManager.sFilePath = "100";
			oFileListingManager.bGetLatestVersion = false;
			alFileInfo = oFileListingManager.arListFiles(false);
			if (alFileInfo != null){
				ArrayList<FileInfo> tempArrayList =null;
				// Only the first entry whose name equals DB_name is kept; String.equals makes the
				// match case-sensitive.
				for (FileInfo fInfo : alFileInfo) {
					if (fInfo.getFileName().equals(DB_name)) {
						tempArrayList = new ArrayList<FileInfo>();
						tempArrayList.add(fInfo);
						break;
					}
				}
				// A missing match is not treated as an error: the method returns true without
				// restoring anything.
				if (tempArrayList == null){
					return bReturn;
				}
				oRestoreFilesManager.alFileInfo.addAll(tempArrayList);
			}else{
				return false;
			}
			// This is the directory that readMyAppsFromExternal reads from.
			oRestoreFilesManager.vRestoreDBToSDCard(mContext.getExternalFilesDir(null).getPath());
		} catch (Exception exsit) {
			StackTraceElement ele[] = exsit.getStackTrace();
			oG9Log.i("DataStorage::vGetUploadedStoreLink:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vGetUploadedStoreLink:: Exception error:"
					+ exsit);
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Streams the body at sExpireLink into sDecriptedFilePath in 32768-byte chunks, creating
	 * missing parent directories first. A cancel seen before or during the copy returns early, and
	 * finally then deletes the file. When databaseSize is not -1, the file length must equal it
	 * exactly. On a verified download for the main device, the UserSignedIn preference is set to
	 * true.
	 */
	public void vDownloadUploadedStore(String sExpireLink,
			String sDecriptedFilePath, boolean bISMainDevice,
			AtomicBoolean isCanceled, long databaseSize) throws Exception {
		InputStream isFile = null;
		FileOutputStream fosFile = null;
		File fRestoredFile = null;
		int nBytesRead = 0;
		byte[] buffer = new byte[32768];
		HttpURLConnection oConnection = null;
		try {
			fRestoredFile = new File(sDecriptedFilePath);
			if (!fRestoredFile.getParentFile().exists()) {
				fRestoredFile.getParentFile().mkdirs();
			}
			URL oUrl = new URL(sExpireLink);
			oConnection = (HttpURLConnection) oUrl.openConnection();
			oConnection.setRequestProperty("Connection", "Keep-Alive");
			oConnection.connect();

			// The status is only logged. For an error status, getInputStream below throws
			// IOException, which reaches the caller after finally has run.
			int errorCode = oConnection.getResponseCode();
			String errorMsg = oConnection.getResponseMessage();
			oG9Log.i("DataStorage : vDownloadUploadedStore : "
					+ " Response Error = " + errorCode + ", Response Msg = "
					+ errorMsg);

			// Checked before the output file is opened; on cancel, finally still deletes any file
			// already sitting at that path.
			if (isCanceled.get())
				return;

			// Opening the stream truncates or creates the file, so from here an interrupted copy
			// leaves a partial file for finally to judge.
			fosFile = new FileOutputStream(fRestoredFile);
			isFile = oConnection.getInputStream();
			// The flag is checked on every chunk, so a cancel stops the copy within one 32768-byte
			// read.
			while ((nBytesRead = isFile.read(buffer)) > 0) {
				if (isCanceled.get()) {
					return;
				}
				fosFile.write(buffer, 0, nBytesRead);
			}
			fosFile.flush();
			// A body shorter or longer than a known databaseSize is a failed download.
			if (databaseSize != -1 && databaseSize != fRestoredFile.length())
				throw new IOException("Downloaded " + fRestoredFile.length() + " of " + databaseSize + " bytes");
			// Reached only when the size matched or the check was skipped with -1.
			if (bISMainDevice)
				oSharedPreferences.setBooleanPreferences(
						"UserSignedIn", true);
		} finally {
			if (oConnection != null) {
				oConnection.disconnect();
			}

			GSUtilities.closeRes(isFile);
			GSUtilities.closeRes(fosFile);

			// The delete on cancel runs however the try block was left, including the early
			// returns above.
			if (isCanceled.get()){
				if (fRestoredFile.exists())
					fRestoredFile.delete();
			}

			// Repeats the size rule so that a file left short by an exception is removed as well.
			// With databaseSize 1000 and 600 bytes written before a read error, the file is
			// deleted and the exception still propagates.
			if (databaseSize != -1 && databaseSize != fRestoredFile.length())
				fRestoredFile.delete();

		}
	}

	/**
	 * Replaces the restorelist file with the serialized list; failures are only printed.
	 * vCleanRestoreList stores an empty list through here rather than deleting the file.
	 */
	public void vWriteRestoreList(ArrayList<FileInfo> alRestoreList) {
		ObjectOutputStream out = null;
		try {
			String fileName = sRestoreList;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(alRestoreList);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Every exception is swallowed, so a missing file, an unreadable stream or an object that is
	 * not an ArrayList all yield an empty list.
	 */
	public ArrayList<FileInfo> vReadRestoreList() {
		ObjectInputStream in = null;
		ArrayList<FileInfo> outputList = new ArrayList<FileInfo>();
		try {
			String fileName = sRestoreList;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			outputList = (ArrayList<FileInfo>) in.readObject();
		} catch (Exception ex) {
		} finally {
			GSUtilities.closeRes(in);
		}
		return outputList;
	}

	public void vCleanRestoreList() {
		vWriteRestoreList(new ArrayList<FileInfo>());
	}

	/**
	 * Replaces the file with one serialized String. An IOException is logged by its top stack
	 * frame and the exception text, and the old content is already gone by then.
	 */
	public void vWriteContatcsVersions(String sContatcsVersions) {
		ObjectOutputStream out = null;
		try {
			String fileName = sCONTATCSVERSIONS;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(sContatcsVersions);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteContatcsVersions:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteContatcsVersions:: Exception error:"
					+ ex);

		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns an empty string when the file is missing, unreadable or holds something other than a
	 * String.
	 */
	public String sReadContatcsVersions() {
		ObjectInputStream in = null;
		String ContatcsVersions = new String();
		try {
			String fileName = sCONTATCSVERSIONS;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			ContatcsVersions = (String) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadContatcsVersions:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadContatcsVersions:: Exception error:"
					+ ex);
		} finally {
			GSUtilities.closeRes(in);
		}
		return ContatcsVersions;
	}

	/**
	 * Same format as vWriteContatcsVersions but kept in its own file, independent of the non-temp
	 * value.
	 */
	public void vWriteTempContatcsVersions(String sContatcsVersions) {
		ObjectOutputStream out = null;
		try {
			String fileName = sTempCONTATCSVERSIONS;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(sContatcsVersions);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteTempContatcsVersions:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteTempContatcsVersions:: Exception error:"
					+ ex);

		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Reads only the temp file; an empty string is returned on any failure.
	 */
	public String sReadTempContatcsVersions() {
		ObjectInputStream in = null;
		String ContatcsVersions = new String();
		try {
			String fileName = sTempCONTATCSVERSIONS;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			ContatcsVersions = (String) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadTempContatcsVersions:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadTempContatcsVersions:: Exception error:"
					+ ex);
		} finally {
			GSUtilities.closeRes(in);
		}
		return ContatcsVersions;
	}
	/**
	 * The long is autoboxed to a Long, which is what nReadLastImageCapturedID casts back to.
	 */
	public void vWriteLastImageCapturedID(long ID) {
		ObjectOutputStream out = null;
		try {
			String fileName = sLastImageCapturedID;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(ID);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteLastImageCapturedID:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteLastImageCapturedID:: Exception error:"
					+ ex);

		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Kept in its own file, separate from the image ID, in the same boxed-Long format.
	 */
	public void vWriteLastVideoCapturedID(long ID) {
		ObjectOutputStream out = null;
		try {
			String fileName = sLastVideoCapturedID;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(ID);
		} catch (IOException afeoe) {
			StackTraceElement ele[] = afeoe.getStackTrace();
			oG9Log.i("DataStorage::vWriteLastImageCapturedID:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteLastImageCapturedID:: Exception error:"
					+ afeoe);
		} finally {

			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Stored in the same way as the captured IDs: one boxed Long per file.
	 */
	public void vWriteInstantServiceStartTime(long StartTime) {
		ObjectOutputStream out = null;
		try {
			String fileName = sInstantServiceStartTime;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(StartTime);
		} catch (IOException afeoe) {
			StackTraceElement ele[] = afeoe.getStackTrace();
			oG9Log.i("DataStorage::vWriteInstantServiceStartTime:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteInstantServiceStartTime:: Exception error:"
					+ afeoe);
		}
		finally {

			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns 0 when the file is missing, unreadable or not a Long, so 0 also means that no ID has
	 * been stored.
	 */
	public long nReadLastImageCapturedID() {
		ObjectInputStream in = null;
		long nID = 0;
		try {
			String fileName = sLastImageCapturedID;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			nID = (Long) in.readObject();
		} catch (Exception afeoe) {
			StackTraceElement ele[] = afeoe.getStackTrace();
			oG9Log.i("DataStorage::nReadLastImageCapturedID:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::nReadLastImageCapturedID:: Exception error:"
					+ afeoe);
		}
		finally {

			GSUtilities.closeRes(in);
		}
		return nID;
	}

	/**
	 * Reads the video file only; 0 is returned on any failure.
	 */
	public long nReadLastVideoCapturedID() {
		ObjectInputStream in = null;
		long nID = 0;
		try {
			String fileName = sLastVideoCapturedID;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			nID = (Long) in.readObject();
		} catch (Exception afeoe) {
			StackTraceElement ele[] = afeoe.getStackTrace();
			oG9Log.i("DataStorage::nReadLastImageCapturedID:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::nReadLastImageCapturedID:: Exception error:"
					+ afeoe);
		}finally {

			GSUtilities.closeRes(in);
		}
		return nID;
	}

	/**
	 * Returns 0 when nothing readable is stored, the same value a start time of 0 would produce.
	 */
	public long nReadInstantServiceStartTime() {
		ObjectInputStream in = null;
		long nID = 0;
		try {
			String fileName = sInstantServiceStartTime;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			nID = (Long) in.readObject();
		} catch (Exception afeoe) {
			StackTraceElement ele[] = afeoe.getStackTrace();
			oG9Log.i("DataStorage::nReadInstantServiceStartTime:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::nReadInstantServiceStartTime:: Exception error:"
					+ afeoe);
		}finally {

			GSUtilities.closeRes(in);
		}
		return nID;
	}

	/**
	 * Replaces the MD5CheckSum file with one serialized String.
	 */
	public void vWriteMD5FileChecksum(String MD5Checksum) {
		ObjectOutputStream out = null;
		try {
			String fileName = sMD5_CHECK_SUM;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(MD5Checksum);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteMD5FileChecksum:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteMD5FileChecksum:: Exception error:"
					+ ex);
		}
		finally {

			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns an empty string on any failure.
	 */
	public String sReadMD5FileChecksum() {
		ObjectInputStream in = null;
		String MD5String = new String();
		try {
			String fileName = sMD5_CHECK_SUM;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			MD5String = (String) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadMD5FileChecksum:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadMD5FileChecksum:: Exception error:"
					+ ex);
		}
		finally {

			GSUtilities.closeRes(in);
		}
		return MD5String;
	}

	/**
	 * The call-log ID is stored as a String, not a number, so callers compare or parse it
	 * themselves.
	 */
	public void vWriteCallLogLastID(String CallLogLastID) {
		ObjectOutputStream out = null;
		try {
			String fileName = sCallLogLastID;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(CallLogLastID);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteCallLogLastID:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteCallLogLastID:: Exception error:" + ex);

		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns an empty string on any failure, which callers cannot tell apart from a stored empty
	 * ID.
	 */
	public String sReadCallLogLastID() {
		ObjectInputStream in = null;
		String LastCallLogId = new String();
		try {
			String fileName = sCallLogLastID;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			LastCallLogId = (String) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadCallLogLastID:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadCallLogLastID:: Exception error:" + ex);
		} finally {
			GSUtilities.closeRes(in);
		}
		return LastCallLogId;
	}

	/**
	 * Kept in a file separate from the non-temp call-log ID.
	 */
	public void vWriteTempCallLogLastID(String CallLogLastID) {
		ObjectOutputStream out = null;
		try {
			String fileName = sTempCallLogLastID;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(CallLogLastID);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteTempCallLogLastID:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteTempCallLogLastID:: Exception error:"
					+ ex);

		} finally {
			GSUtilities.closeRes(out);
		}
	}

	public String sReadTempCallLogLastID() {
		ObjectInputStream in = null;
		String LastCallLogId = new String();
		try {
			String fileName = sTempCallLogLastID;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			LastCallLogId = (String) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadTempCallLogLastID:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadTempCallLogLastID:: Exception error:"
					+ ex);
		} finally {
			GSUtilities.closeRes(in);
		}
		return LastCallLogId;
	}

	/**
	 * The dates are stored as one String; the format inside it is up to the callers.
	 */
	public void vWriteMessagesDates(String sMessagesDate) {
		ObjectOutputStream out = null;
		try {
			String fileName = sMESSAGES_DATES;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(sMessagesDate);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteMessagesDates:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteMessagesDates:: Exception error:" + ex);

		} finally {
			GSUtilities.closeRes(out);
		}
	}

	public String sReadMessagesDates() {
		ObjectInputStream in = null;
		String MessagesDates = new String();
		try {
			String fileName = sMESSAGES_DATES;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			MessagesDates = (String) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadMessagesDates:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadMessagesDates:: Exception error:" + ex);
		} finally {
			GSUtilities.closeRes(in);
		}
		return MessagesDates;
	}

	/**
	 * Kept in a file separate from the non-temp messages dates.
	 */
	public void vWriteTempMessagesDates(String sMessagesDate) {
		ObjectOutputStream out = null;
		try {
			String fileName = sTempMESSAGES_DATES;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(sMessagesDate);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteTempMessagesDates:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteTempMessagesDates:: Exception error:"
					+ ex);
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	public String sReadTempMessagesDates() {
		ObjectInputStream in = null;
		String MessagesDates = new String();
		try {
			String fileName = sTempMESSAGES_DATES;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			MessagesDates = (String) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadTempMessagesDates:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadTempMessagesDates:: Exception error:"
					+ ex);
		} finally {
			GSUtilities.closeRes(in);

		}
		return MessagesDates;
	}

	/**
	 * Unlike most writers here, an IOException is dropped without logging. vCleanUserDataSelection
	 * stores "" through this method.
	 */
	public void vWriteUserDataSelection(String sDataSelection) {
		ObjectOutputStream out = null;
		try {
			String fileName = sUSER_DATA_SELECTION;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(sDataSelection);
		} catch (IOException ex) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns "" on any failure, the same value vCleanUserDataSelection writes, so a cleared
	 * selection and a missing file look alike.
	 */
	public String vReadUserDataSelection() {
		ObjectInputStream in = null;
		String sDataSelection = "";
		try {
			String fileName = sUSER_DATA_SELECTION;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			sDataSelection = (String) in.readObject();
		} catch (Exception ex) {
		} finally {
			GSUtilities.closeRes(in);
		}
		return sDataSelection;
	}

	public void vCleanUserDataSelection() {
		vWriteUserDataSelection("");
	}

	/**
	 * Serializes the whole map; every FileInfo value has to be serializable for the write to
	 * succeed.
	 */
	public void vWriteRestoreStore(HashMap<String, FileInfo> hmListToRestore) {
		ObjectOutputStream out = null;
		try {
			String fileName = sRESTORESTORE;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(hmListToRestore);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns an empty map on any failure, with the exception printed through printStackTrace
	 * rather than the G9Log logger.
	 */
	public HashMap<String, FileInfo> hmReadvRestoreStore() {
		ObjectInputStream in = null;
		HashMap<String, FileInfo> outputList = new HashMap<String, FileInfo>();
		try {
			String fileName = sRESTORESTORE;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			outputList = (HashMap<String, FileInfo>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(in);
		}
		return outputList;
	}

	/**
	 * Writes an empty map instead of deleting the file, so later reads succeed and return nothing.
	 */
	public void vCleanRestoreStore() {
		vWriteRestoreStore(new HashMap<String, FileInfo>());
	}

	/**
	 * Catches Exception rather than only IOException, so any failure during the write is logged.
	 */
	public void vWriteApplicationVersion(String ApplicationVersion) {
		ObjectOutputStream out = null;
		try {
			String fileName = sApplicationVersion;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(ApplicationVersion);
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteApplicationVersion:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteApplicationVersion:: Exception error:"
					+ ex);
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns an empty string on any failure.
	 */
	public String sReadApplicationVersion() {
		ObjectInputStream in = null;
		String Version = new String();
		try {
			String fileName = sApplicationVersion;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			Version = (String) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadApplicationVersion:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadApplicationVersion:: Exception error:"
					+ ex);
		} finally {
			GSUtilities.closeRes(in);
		}
		return Version;
	}
	
	/**
	 * Uses a file separate from the one written by vWriteMD5FileChecksum.
	 */
	public void vWriteSettingsMD5FileChecksum(String MD5Checksum) {
		ObjectOutputStream out = null;
		try {
			String fileName = sSETTINGS_MD5_CHECK_SUM;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(MD5Checksum);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteMD5FileChecksum:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteMD5FileChecksum:: Exception error:"
					+ ex);
		}
		finally {

			GSUtilities.closeRes(out);
		}
	}
	
	/**
	 * Reads only the settings checksum file; an empty string is returned on any failure.
	 */
	public String sReadSettingsMD5FileChecksum() {
		ObjectInputStream in = null;
		String MD5String = new String();
		try {
			String fileName = sSETTINGS_MD5_CHECK_SUM;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			MD5String = (String) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadMD5FileChecksum:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadMD5FileChecksum:: Exception error:"
					+ ex);
		}
		finally {

			GSUtilities.closeRes(in);
		}
		return MD5String;
	}
	
	/**
	 * Replaces the MoreSpaceItems file with the serialized map.
	 */
	public void vWriteMoreSpaceItemHash(HashMap<Integer, Integer> MoreSpaceItems) {
		ObjectOutputStream out = null;
		try {
			String fileName = sMORE_SPACE_ITEMS;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(MoreSpaceItems);
		} catch (IOException ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::vWriteMoreSpaceItemHash:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::vWriteMoreSpaceItemHash:: Exception error:"
					+ ex);
		}
		finally {

			GSUtilities.closeRes(out);
		}
	}
		
	/**
	 * Returns the stored map with all sixteen keys, 0 and the powers of two from 1 to 16384,
	 * present, adding any missing key with value 0. A stored {4=10} comes back with 4=10 and the
	 * other fifteen keys at 0. When reading fails or yields null, a fresh map with all sixteen
	 * keys at 0 is returned, so the result is never null.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<Integer, Integer> sReadMoreSpaceItemHash() {
		ObjectInputStream in = null;
		HashMap<Integer, Integer> SpaceItems = null;
		try {
			String fileName = sMORE_SPACE_ITEMS;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			SpaceItems = (HashMap<Integer, Integer>) in.readObject();
			// every category key that is missing defaults to zero
			if (SpaceItems != null) {
				if (SpaceItems.get(1) == null) {
					SpaceItems.put(1, 0);
				}
				if (SpaceItems.get(2) == null) {
					SpaceItems.put(2, 0);
				}
				if (SpaceItems.get(0) == null) {
					SpaceItems.put(0, 0);
				}
				if (SpaceItems.get(4) == null) {
					SpaceItems.put(4, 0);
				}
				if (SpaceItems.get(16) == null) {
					SpaceItems.put(16, 0);
				}
				if (SpaceItems.get(8) == null) {
					SpaceItems.put(8, 0);
				}
				if (SpaceItems.get(32) == null) {
					SpaceItems.put(32, 0);
				}
				if (SpaceItems.get(64) == null) {
					SpaceItems.put(64, 0);
				}
				if (SpaceItems.get(128) == null) {
					SpaceItems.put(128, 0);
				}
				if (SpaceItems.get(256) == null) {
					SpaceItems.put(256, 0);
				}
				if (SpaceItems.get(512) == null) {
					SpaceItems.put(512, 0);
				}
				if (SpaceItems.get(1024) == null) {
					SpaceItems.put(1024, 0);
				}
				if (SpaceItems.get(2048) == null) {
					SpaceItems.put(2048, 0);
				}
				if (SpaceItems.get(4096) == null) {
					SpaceItems.put(4096, 0);
				}
				if (SpaceItems.get(8192) == null) {
					SpaceItems.put(8192, 0);
				}
				if (SpaceItems.get(16384) == null) {
					SpaceItems.put(16384, 0);
				}
			}
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadMoreSpaceItemHash:: Exception : "
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadMoreSpaceItemHash:: Exception : "
					+ ex);
		}
		finally {

			GSUtilities.closeRes(in);
		}
		// Also covers a failed cast, which leaves SpaceItems null.
		if (SpaceItems == null){
			SpaceItems = new HashMap<Integer, Integer>();
			SpaceItems.put(1, 0);
			SpaceItems.put(2, 0);
			SpaceItems.put(0, 0);
			SpaceItems.put(4, 0);
			SpaceItems.put(16, 0);
			SpaceItems.put(8, 0);
			SpaceItems.put(32, 0);
			SpaceItems.put(64, 0);
			SpaceItems.put(512, 0);
			SpaceItems.put(1024, 0);
			SpaceItems.put(128, 0);
			SpaceItems.put(256, 0);
			SpaceItems.put(2048, 0);
			SpaceItems.put(4096, 0);
			SpaceItems.put(8192, 0);
			SpaceItems.put(16384, 0);
		}
		return SpaceItems;
	}

	/**
	 * Values are typed Object, so each value must be serializable. Otherwise writeObject throws
	 * NotSerializableException, which is caught and logged after the file has already been
	 * reopened for writing.
	 */
	public void vWritePendingRequestsHash(HashMap<String, Object> PendingRequests) {
			ObjectOutputStream out = null;
			try {
				String fileName = "PendingRequests";
				FileOutputStream fos = mContext.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fos);
				out.writeObject(PendingRequests);
			} catch (Exception ex) {
				StackTraceElement ele[] = ex.getStackTrace();
				oG9Log.i("DataStorage::vWritePendingRequestsHash:: Exception error:"
						+ ele[0].toString());
				oG9Log.i("DataStorage::vWritePendingRequestsHash:: Exception error:"
						+ ex);
			}
			finally {

				GSUtilities.closeRes(out);
			}
		}
		
	/**
	 * Returns an empty map when the file is missing or unreadable.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> sReadPendingRequestsHash() {
		ObjectInputStream in = null;
		HashMap<String, Object> PendingRequests = new HashMap<String, Object>();
		try {
			String fileName = "PendingRequests";
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			PendingRequests = (HashMap<String, Object>) in.readObject();
		} catch (Exception ex) {
			StackTraceElement ele[] = ex.getStackTrace();
			oG9Log.i("DataStorage::sReadPendingRequestsHash:: Exception error:"
					+ ele[0].toString());
			oG9Log.i("DataStorage::sReadPendingRequestsHash:: Exception error:"
					+ ex);
		}
		finally {
			GSUtilities.closeRes(in);
		}
		
		return PendingRequests;
	}

	/**
	 * Logs BEGIN and END around the write; any exception in between is dropped without logging.
	 */
	public void vWriteUploadedFilesNames(
			ArrayList<G9File> UploadedFilesNames) {
		oG9Log.i("DataStorage::vWriteUploadedFilesNames:: BEGIN");
		ObjectOutputStream out = null;
		try {
			String fileName = sUPLOADEDFILESNAMES2;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(UploadedFilesNames);
		} catch (Exception ex) {
		} finally {

			GSUtilities.closeRes(out);
			oG9Log.i("DataStorage::vWriteUploadedFilesNames:: END");
		}
	}

	/**
	 * Stores an empty list rather than deleting the file.
	 */
	public void vCleanUploadedFilesNames() {
		vWriteUploadedFilesNames(new ArrayList<G9File>());
	}

	/**
	 * Holds the sMyApps lock so it can't overlap writeMyApps or readMyAppsFromExternal. Any
	 * failure returns a new empty map from the catch block, and finally still closes the stream
	 * before that return completes.
	 */
	public HashMap<String, ArrayList<String>> readMyApps() {
		synchronized (sMyApps) {
			HashMap<String, ArrayList<String>> ListofObjects = new HashMap<String, ArrayList<String>>();
			ObjectInputStream in = null;
			try {
				String fileName = sMyApps;
				FileInputStream fis = mContext.openFileInput(fileName);
				in = new ObjectInputStream(fis);
				ListofObjects = (HashMap<String, ArrayList<String>>) in
						.readObject();
			} catch (Exception ex) {
				return new HashMap<String, ArrayList<String>>();
			} finally {

				GSUtilities.closeRes(in);
			}
			return ListofObjects;
		}
	}
	
	/**
	 * Reads the myapps file from the external files directory instead of private storage, through
	 * the class filter of openObjectInput. If getExternalFilesDir returns null, the path becomes
	 * "null/myapps", opening fails, and an empty map is returned.
	 */
	public HashMap<String, ArrayList<String>> readMyAppsFromExternal() {
		synchronized (sMyApps) {
			HashMap<String, ArrayList<String>> ListofObjects = new HashMap<String, ArrayList<String>>();
			ObjectInputStream in = null;
			try {
				File externalFile = mContext.getExternalFilesDir(null);
				String fileName = externalFile + "/" + sMyApps;
				FileInputStream fis = new FileInputStream(fileName);
				in = openObjectInput(fis);
				ListofObjects = (HashMap<String, ArrayList<String>>) in
						.readObject();
			} catch (Exception ex) {
				return new HashMap<String, ArrayList<String>>();
			} finally {

				GSUtilities.closeRes(in);
			}
			return ListofObjects;
		}
	}

	/**
	 * Writes only the private copy, under the same lock as the two readers; failures are ignored.
	 */
	public void writeMyApps(HashMap<String, ArrayList<String>> ListofObjects) {
		synchronized (sMyApps) {
			ObjectOutputStream out = null;
			try {
				String fileName = sMyApps;
				FileOutputStream fos = mContext.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fos);
				out.writeObject(ListofObjects);
			} catch (Exception ex) {
			} finally {
				GSUtilities.closeRes(out);
			}
		}
	}

	/**
	 * Returns an empty map on any failure, such as a missing file or a stored object that is not a
	 * map.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> readPackagesSizes() {
		HashMap<String, String> ListofObjects = new HashMap<String, String>();
		ObjectInputStream in = null;
		try {
			String fileName = sPackagesSizes;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			ListofObjects = (HashMap<String, String>) in.readObject();
		} catch (Exception ex) {
			return new HashMap<String, String>();
		} finally {
			GSUtilities.closeRes(in);
		}
		return ListofObjects;
	}

	/**
	 * Replaces the packagessizes file; failures are ignored.
	 */
	public void writePackagesSizes(HashMap<String, String> ListofObjects) {
		ObjectOutputStream out = null;
		try {
			String fileName = sPackagesSizes;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(ListofObjects);
		} catch (Exception ex) {
		} finally {

			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns an empty map on any failure.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> readCheckedApps() {
		ObjectInputStream in = null;
		HashMap<String, String> ListofObjects = new HashMap<String, String>();
		try {
			String fileName = sCheckedApp;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			ListofObjects = (HashMap<String, String>) in.readObject();
		} catch (Exception ex) {
			return new HashMap<String, String>();
		} finally {
			GSUtilities.closeRes(in);
		}
		return ListofObjects;
	}

	/**
	 * Replaces the checkedapps file; failures are ignored.
	 */
	public void writeCheckedApps(HashMap<String, String> ListofObjects) {
		ObjectOutputStream out = null;
		try {
			String fileName = sCheckedApp;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(ListofObjects);
		} catch (Exception ex) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns an empty map on any failure, so a missing file reads as no tokens.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Boolean> ReadGiftPurchaseTokenList() {
		ObjectInputStream in = null;
		HashMap<String, Boolean> ListofObjects = new HashMap<String, Boolean>();
		try {
			String fileName = sGiftTokenList;
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			ListofObjects = (HashMap<String, Boolean>) in.readObject();
		} catch (Exception ex) {
			return new HashMap<String, Boolean>();
		} finally {
			GSUtilities.closeRes(in);
		}
		return ListofObjects;
	}

	/**
	 * Replaces the whole token map; failures are ignored.
	 */
	public void WriteGiftPurchaseTokenList(HashMap<String, Boolean> ListofObjects) {
		ObjectOutputStream out = null;
		try {
			String fileName = sGiftTokenList;
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(ListofObjects);
		} catch (Exception ex) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Uses the file "RestoreFileList", which is separate from the sRestoreList file used by
	 * vWriteRestoreList.
	 */
	public void vWriteRestoreFileList(ArrayList<FileInfo> arRestoreFileList) {
		ObjectOutputStream out = null;
		try {
			String fileName = "RestoreFileList";
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(arRestoreFileList);
		} catch (IOException ex) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns an empty list on any failure.
	 */
	public ArrayList<FileInfo> arReadRestoreFileList() {
		ObjectInputStream in = null;
		ArrayList<FileInfo> arRestoreFileList = new ArrayList<FileInfo>();
		try {
			String fileName = "RestoreFileList";
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			arRestoreFileList = (ArrayList<FileInfo>) in.readObject();
		} catch (Exception ex) {
		} finally {
			GSUtilities.closeRes(in);
		}
		return arRestoreFileList;
	}

	public void vCleanRestoreFileList() {
		vWriteRestoreFileList(new ArrayList<FileInfo>());
	}

	/**
	 * Writes Java-serialized data to the private file DeviceInfoList. readDeviceInfoList below
	 * takes JSON from a File the caller supplies, which is a different format and a different
	 * location.
	 */
	public void vWriteDeviceInfoList(ArrayList<DeviceInfo> arDeviceInfoList) {
		ObjectOutputStream out = null;
		try {
			String fileName = "DeviceInfoList";
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(arDeviceInfoList);
		} catch (IOException ex) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Joins every line of the file, dropping the line breaks, and parses the text as a JSON array
	 * of DeviceInfo. An IOException returns an empty list. An empty file makes Gson return null.
	 * Malformed JSON throws JsonSyntaxException to the caller.
	 */
	public ArrayList<DeviceInfo> readDeviceInfoList(File fileName) {
		ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
		StringBuilder text = new StringBuilder();
		BufferedReader br = null;

		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<DeviceInfo>>() {
		}.getType();

		try {
			br = new BufferedReader(new FileReader(fileName));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			deviceList = gson.fromJson(text.toString(), type);

		} catch (IOException e) {
			System.out.print(e.getMessage());
		} finally {
			GSUtilities.closeRes(br);
		}
		return deviceList;
	}

	/**
	 * Writes the list as a JSON array of strings, replacing the file; any failure is ignored.
	 * readListFromDesk reads this format back.
	 */
	public void copyListToDesk(List<String> list, File outputFilePath) {

		Gson gson = new Gson();

		BufferedWriter output = null;
		String json = gson.toJson(list);
		try {
			output = new BufferedWriter(new FileWriter(outputFilePath));
			output.write(json);
		} catch (Exception ex) {
		} finally {
			GSUtilities.closeRes(output);
		}
	}

	/**
	 * Parses the file as a JSON array with a wildcard element type, so Gson builds each element
	 * from its JSON type, and strings written by copyListToDesk come back as String. An
	 * IOException gives an empty list, and an empty file gives null.
	 */
	public List<?> readListFromDesk(File fileName) {

		List<?> restoreList = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		BufferedReader br = null;

		Gson gson = new Gson();
		Type type = new TypeToken<List<?>>() {
		}.getType();

		try {
			br = new BufferedReader(new FileReader(fileName));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			restoreList = gson.fromJson(text.toString(), type);

		} catch (IOException e) {
			System.out.print(e.getMessage());
		} finally {
			GSUtilities.closeRes(br);
		}
		return restoreList;
	}

	/**
	 * Replaces the CategoriesSizes file; an IOException is ignored.
	 */
	public void vWriteCategoriesSizesHash(HashMap<String, String> CategoriesSizes) {
		ObjectOutputStream out = null;
		try {
			String fileName = "CategoriesSizes";
			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(CategoriesSizes);
		} catch (IOException ex) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Locks DataStorage.class, the monitor that the static synchronized getInstance also uses, so
	 * a read and a getInstance call never overlap. Any failure returns the initial empty map.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> ReadCategoriesSizesHash() {
		synchronized (DataStorage.class) {
			HashMap<String, String> CategoriesSizes = new HashMap<String, String>();
			ObjectInputStream in = null;
			try {
				String fileName = "CategoriesSizes";
				FileInputStream fis = mContext.openFileInput(fileName);
				in = new ObjectInputStream(fis);
				CategoriesSizes = (HashMap<String, String>) in.readObject();
			} catch (Exception ex) {
			} finally {
				GSUtilities.closeRes(in);
			}
			return CategoriesSizes;
		}
	}
	
	/**
	 * Reads the raw bytes of the filetypes file and decodes each chunk with the platform default
	 * charset, the same one vWriteFileTypes encodes with. The buffer is min(available(), 8192)
	 * bytes long: a 20000-byte file is typically read as 8192, 8192 and 3616 bytes. An empty file
	 * gives a zero-length buffer, so the loop never runs and "" is returned, as it is when the
	 * file is missing.
	 */
	public String sReadFileTypes() {
		synchronized(sFileTypes) {
			String sReturnValue = "";
			FileInputStream fis = null;

			try {
				fis = mContext.openFileInput(sFileTypes);
				int nSize = 8192;
				int nLength = Math.min(fis.available(), nSize);
				byte[] oBuffer = new byte[nLength];
				StringBuilder sBuilder = new StringBuilder();
				while((nLength = fis.read(oBuffer)) > 0) {
					sBuilder.append(new String(oBuffer, 0, nLength));
				}
				sReturnValue = sBuilder.toString();
			} catch (Exception ex) {
			} finally {
				GSUtilities.closeRes(fis);
			}

			return sReturnValue;
		}
	}

	/**
	 * Replaces the file with the string's bytes under the sFileTypes lock, so sReadFileTypes never
	 * runs during this write; failures are ignored.
	 */
	public void vWriteFileTypes(String sTypesJson) {
		synchronized(sFileTypes) {
			OutputStream oOutputStream = null;

			try {
				oOutputStream = mContext.openFileOutput(sFileTypes,
						Context.MODE_PRIVATE);
				oOutputStream.write(sTypesJson.getBytes());
			} catch (Exception ex) {
			} finally {
				GSUtilities.closeRes(oOutputStream);
			}
		}
	}

	/**
	 * Stores an empty serialized list rather than deleting the file.
	 */
	public void vCleanDeviceInfoList() {
		vWriteDeviceInfoList(new ArrayList<DeviceInfo>());
	}

	/**
	 * Holds the sThumnailTemp lock; any failure returns a new empty list.
	 */
	public ArrayList<String> readImagesThumbList() {
		synchronized (sThumnailTemp) {
			ArrayList<String> ListofObjects = new ArrayList<String>();
			ObjectInputStream in = null;
			try {
				String fileName = sThumnailTemp;
				FileInputStream fis = mContext.openFileInput(fileName);
				in = new ObjectInputStream(fis);
				ListofObjects = (ArrayList<String>) in.readObject();
			} catch (Exception ex) {
				return new ArrayList<String>();
			} finally {

				GSUtilities.closeRes(in);
			}
			return ListofObjects;
		}
	}

	/**
	 * Replaces the thumbnail list under the same lock as the reader; failures are ignored.
	 */
	public void WriteImagesThumbList(ArrayList<String> imagesThumbList) {
		synchronized (sThumnailTemp) {
			ObjectOutputStream out = null;
			try {
				String fileName = sThumnailTemp;
				FileOutputStream fos = mContext.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fos);
				out.writeObject(imagesThumbList);
			} catch (Exception ex) {
			} finally {
				GSUtilities.closeRes(out);
			}
		}
	}

	/**
	 * Reads an uploaded-file map from the GCloudDB database path through the class filter, then
	 * renames that file to sUploadedFile in the files directory. If the rename succeeds, a later
	 * call finds no source file and returns null. Any failure returns null rather than an empty
	 * map, so callers can tell a missing or unreadable source from an empty one.
	 */
	public HashMap<String, G9File> lstTryLoadSerializedHashMapFromDBFile() {
		FileInputStream fis = null;
		ObjectInputStream in = null;
		HashMap<String, G9File> mapUploadedFile = new HashMap<String, G9File>();

		try {
			File oTempFile = new File(sGetDBPath());

			fis = new FileInputStream(oTempFile);

			in = openObjectInput(fis);

			mapUploadedFile = (HashMap<String, G9File>) in.readObject();

			// The rename runs only after a successful read, so a file that fails to parse stays at
			// the database path.
			oTempFile.renameTo(new File(mContext.getFilesDir() + "/"
					+ sUploadedFile));

		} catch (Exception ex) {
			mapUploadedFile = null;
		} finally {
			GSUtilities.closeRes(fis);
			GSUtilities.closeRes(in);
		}
		return mapUploadedFile;
	}

	/**
	 * With bCheckTemp false, loads sFileName from private storage. With it true, the map in
	 * tempuploadedfile is used when that file exists and holds at least one entry, and sFileName
	 * is loaded otherwise. Any failure, including unboxing a null bCheckTemp, returns null.
	 */
	public HashMap<String, G9File> lstTryLoadSerializedHashMapFromBinaryFile(
			String sFileName, Boolean bCheckTemp) {
		FileInputStream fis = null;
		ObjectInputStream in = null;
		HashMap<String, G9File> mapUploadedFile = new HashMap<String, G9File>();

		try {
			String sFileToLoad = "";

			if (!bCheckTemp) {
				sFileToLoad = sFileName;
				fis = mContext.openFileInput(sFileToLoad);

				in = new ObjectInputStream(fis);

				mapUploadedFile = (HashMap<String, G9File>) in.readObject();
			} else {
				sFileToLoad = sTempUploadedFile;
				File oTempFile = new File(mContext.getFilesDir() + "/"
						+ sFileToLoad);

				if (oTempFile.exists()) {
					fis = mContext.openFileInput(sFileToLoad);

					in = new ObjectInputStream(fis);

					mapUploadedFile = (HashMap<String, G9File>) in.readObject();
					// The temp stream is closed here because the fallback below reassigns in, and
					// finally closes only the last stream it holds.
					GSUtilities.closeRes(in);
					if (mapUploadedFile.size() > 0) {
						// loaded from the temp file
					} else {
						// temp file is empty, load the given file instead
						sFileToLoad = sFileName;
						fis = mContext.openFileInput(sFileToLoad);

						in = new ObjectInputStream(fis);

						mapUploadedFile = (HashMap<String, G9File>) in
								.readObject();
					}
				} else {
					sFileToLoad = sFileName;
					fis = mContext.openFileInput(sFileToLoad);

					in = new ObjectInputStream(fis);

					mapUploadedFile = (HashMap<String, G9File>) in.readObject();
				}
			}

		} catch (Exception ex) {
			mapUploadedFile = null;
		} finally {
			GSUtilities.closeRes(in);
		}
		return mapUploadedFile;
	}
	
	/**
	 * Shorthand for the path of the device-independent GCloudDB file.
	 */
	public String sGetDBPath() {
		return sGetDBPath(null);
	}
	
	/**
	 * Resolves a path in the app's database directory: null gives the file GCloudDB, and a device
	 * ID such as "abc" gives abc_GCloudDB. Only the path is computed; the file does not have to
	 * exist.
	 */
	public String sGetDBPath(String deviceId) {
		String sFullPath;
		
		if (deviceId == null) {
			sFullPath = mContext.getApplicationContext()
					.getDatabasePath("GCloudDB")
					.getAbsolutePath();
		} else {
			sFullPath = mContext.getApplicationContext()
					.getDatabasePath(deviceId + "_GCloudDB")
					.getAbsolutePath();
		}
		
		return sFullPath;
	}

}
