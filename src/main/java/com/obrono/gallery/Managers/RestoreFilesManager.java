/*
 * Requests time-limited download links for backed-up files from a SOAP service, then either stores
 * the linked file records or downloads backed-up database files to local paths. Callers fill the
 * public alFileInfo list, and optionally bSingleFileRequested, before calling
 * vRestoreFilesToSDCard or one of the vRestoreDBToSDCard overloads. Both restore entry points hold
 * a partial wake lock while they run and reject an empty list. Service outcomes are reported
 * mostly through the shared enumGenerateExpiryLinks field, so callers read it after a call. The
 * link methods also change FileInfo entries in place, setting links and flags and trimming paths.
 */
package com.obrono.gallery.Managers;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Provider.DataBaseHandler;
import com.obrono.gallery.Utility.CustomExceptions;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RestoreFilesManager {
	private final String TAG = "RestoreFilesManager";
	/**
	 * Holds the application context rather than the one passed in, so the instance does not keep a
	 * shorter-lived context alive.
	 */
	private Context mContext;
	private G9Utility mUtility;
	private DataStorage mDataStorage;
	private G9SharedPreferences mSharedPreferences;

	private G9Log oG9Log;

	private PowerManager oPowerManager;
	/**
	 * Partial wake lock tagged with TAG; it keeps the CPU running during network calls and
	 * downloads while the screen is off.
	 */
	private PowerManager.WakeLock oWakeLock;

	/**
	 * Sent as authDeviceID and used to pick the secondary database path and the key of its saved
	 * date; when the constructor gets null it is this device's own ID.
	 */
	private String sDeviceID;
	/**
	 * Exists only while vRestoreFilesToSDCard writes the restore store; it is keyed by base64
	 * path, so a repeated path keeps the later entry.
	 */
	private HashMap<String, FileInfo> hmStoredList;

	/**
	 * Written into a file's expiry link by getExpiryDownloadLinks for a non-zero result code other
	 * than 1036, which gets FILE_DELETED instead.
	 */
	public static final String FILE_NOT_SET = "file_not_set";
	public static final String FILE_DELETED = "deleted";

	/**
	 * When true, vRestoreFilesToSDCard still fetches links but does not write them to the restore
	 * store.
	 */
	public Boolean bSingleFileRequested = false;

	/**
	 * Starts as Failed and is overwritten by each link request, so it reflects only the most
	 * recent call.
	 */
	public Enumeration.GenerateExpiryLinks enumGenerateExpiryLinks;

	/**
	 * Input list of files to restore; vRestoreFilesToSDCard replaces it with the list that
	 * alGetExpiryDownloadLinks returns, which is empty after any failure.
	 */
	public ArrayList<FileInfo> alFileInfo;

	public RestoreFilesManager(Context context) {
		this(context, null);
	}

	public RestoreFilesManager(Context context, String deviceID) {
		this.mContext = context.getApplicationContext();
		this.mUtility = G9Utility.getInstance(mContext);
		this.mDataStorage = DataStorage.getInstance(mContext);
		this.mSharedPreferences = G9SharedPreferences.getInstance(mContext);
		this.oG9Log = new G9Log(this.getClass());
		this.oPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		this.oWakeLock = this.oPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		this.sDeviceID = (deviceID == null) ? mUtility.getDeviceID() : deviceID;
		this.alFileInfo = new ArrayList<FileInfo>();
		this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Failed;
	}

	/**
	 * Every exception, including the one thrown for an empty list, is swallowed here, so callers
	 * learn the outcome only from enumGenerateExpiryLinks and alFileInfo.
	 */
	public void vRestoreFilesToSDCard() throws CustomExceptions {
		try {
			this.handleWakeLock(true);
			// Having no connection does not stop the run; a link request that follows sets the
			// status field again.
			if (GSUtilities.bAnyConnectioAvialble(mContext) == false) {
				this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
			}
			if (this.bCheckParametersValidity() == false) {
				throw new CustomExceptions("make sure all required instances are set", "RestoreFilesManager::vRestoreFilesToSDCard");
			}
			
			if (alFileInfo != null && alFileInfo.size() != 0) {
				// On failure this yields an empty list, so the store write below is skipped.
				alFileInfo = alGetExpiryDownloadLinks(alFileInfo);
			}

			if (alFileInfo != null && alFileInfo.size() != 0 && bSingleFileRequested == false) {
				
				hmStoredList = new HashMap<String, FileInfo>();
				for (FileInfo oFileInfo : alFileInfo) {
					hmStoredList.put(oFileInfo.getFilePathBase64(), oFileInfo);
				}
				mDataStorage.vWriteRestoreStore(hmStoredList);
				// The map is dropped after writing, so it never outlives the call.
				hmStoredList = null;
			}
			
		} catch (Exception e) {
			// failures are ignored
		} finally {
			// Runs in finally so the lock is let go even when a step throws.
			this.handleWakeLock(false);
		}
	}

	/**
	 * Sends four parallel arrays, one entry per file in list order, and applies link i of the
	 * reply to file i. On result code 0 it returns the same list, changed in place; on any other
	 * code, a null reply or an exception it returns a new empty list.
	 */
	public ArrayList<FileInfo> alGetExpiryDownloadLinks(ArrayList<FileInfo> arFilesToGenerate) throws CustomExceptions{
		final String method = "GenerateExpiryDownloadLinks";
		final String TAG_METHOD = "RestoreFilesManager : alGetExpiryDownloadLinks(List)";
		final String targetNamespace = mUtility.getTargetNS(method);
		this.oG9Log.i(TAG_METHOD + " : Start....");
		this.oG9Log.i(TAG_METHOD + " : Files Size = " + arFilesToGenerate.size());
		try{
			SoapObject request = mUtility.getSoapObjectWithoutDeviceID(method);

			request.addProperty("authDeviceID", sDeviceID);

			request.addProperty("buildNumber", "5.2.20");

			SoapObject soapPathes = new SoapObject("Genie9", "keys");
			SoapObject soapFileSizes = new SoapObject("Genie9", "fileSizes");
			SoapObject soapFileModificationDate = new SoapObject("Genie9", "modificationDate");
			SoapObject soapIgnoreCaseSensitive = new SoapObject("Genie9", "ignoreCaseSensitive");

			for (FileInfo oFileInfo : arFilesToGenerate) {
				// Each key joins the file's device ID and its base64 path with a pipe.
				soapPathes.addProperty("string", oFileInfo.getDeviceId() + "|" + oFileInfo.getFilePathBase64());
				
				// Entries with a package name other than "-1" send ignoreCaseSensitive true and a
				// fixed modification value in place of the file's own date.
				if(oFileInfo.getPackageName() != null && !oFileInfo.getPackageName().equals("-1")){
					soapIgnoreCaseSensitive.addProperty("boolean", true);
					soapFileSizes.addProperty("string", oFileInfo.getFileSize());
					soapFileModificationDate.addProperty("string", "2000000");
				}else{
					soapIgnoreCaseSensitive.addProperty("boolean", false);
					soapFileSizes.addProperty("string", oFileInfo.getFileSize());
					soapFileModificationDate.addProperty("string", oFileInfo.getLastDateModified());
				}
			}

			request.addSoapObject(soapPathes);
			request.addSoapObject(soapFileSizes);
			request.addSoapObject(soapFileModificationDate);
			request.addSoapObject(soapIgnoreCaseSensitive);

			SoapSerializationEnvelope envelope = mUtility.getSoapEnvelope(request);
			HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext, 3600000);
			httpTransport.call(targetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
			if (oSoapObjectResult == null) {
				this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
				return new ArrayList<FileInfo>();
			}

			// The first reply property is the result code; a value that is not numeric throws
			// NumberFormatException, which ends as GeneralError.
			int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			this.oG9Log.i(TAG_METHOD + " : ErrorCode = " + errorCode);
			// Only code 0 gives links. Any other code sets NotExist and returns an empty list.
			switch (errorCode) {
				case 0: {
					this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Success;

					// The second reply property holds the links, expected in the same order as the
					// keys sent.
					SoapObject oInnerSoapObject = (SoapObject) oSoapObjectResult.getProperty(1);

					this.oG9Log.i(TAG_METHOD + " : Number of Requested files : " + arFilesToGenerate.size());
					this.oG9Log.i(TAG_METHOD + " : Number of recieved Links: " + oInnerSoapObject.getPropertyCount());

					for (int nIndex = 0; nIndex < oInnerSoapObject.getPropertyCount(); nIndex++) {
						String sExpiryLink = oInnerSoapObject.getPropertyAsString(nIndex);
						
						// Links are matched by position: more links than files throws
						// IndexOutOfBoundsException, which becomes GeneralError with an empty
						// list; fewer links leave the later files without a link.
						arFilesToGenerate.get(nIndex).setExpiryLink(sExpiryLink);
						
						// Paths starting with "1/" or "3/" are marked as phone memory; all others
						// are not.
						if (arFilesToGenerate.get(nIndex).getFilePath().startsWith("1/")
								|| arFilesToGenerate.get(nIndex).getFilePath().startsWith("3/")) {
							arFilesToGenerate.get(nIndex).setIsPhoneMemory(true);
						} else {
							arFilesToGenerate.get(nIndex).setIsPhoneMemory(false);
						}
						
						String sFilePath; 
						// A "3/" path loses only that prefix, so "3/DCIM/a.jpg" becomes
						// "DCIM/a.jpg"; every other path loses its first five characters, and one
						// shorter than five throws, which fails the whole batch.
						if (arFilesToGenerate.get(nIndex).getFilePath().startsWith("3/")) {
							sFilePath = arFilesToGenerate.get(nIndex).getFilePath().substring(2);
						} else {
							sFilePath = arFilesToGenerate.get(nIndex).getFilePath().substring(5);
						}
						arFilesToGenerate.get(nIndex).setFilePath(sFilePath);
						
						this.oG9Log.i(TAG_METHOD + " : " + nIndex + " : " + sExpiryLink + " | " + arFilesToGenerate.get(nIndex).getFileName());
					}
					break;
				}
				default: {
					this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotExist;
					return new ArrayList<FileInfo>();
				}
			}
			return arFilesToGenerate;
		}catch (SoapFault e) {
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
		} catch (IOException e) {
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
		} catch (XmlPullParserException e) {
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.XMLParsingError;
		} catch (Exception e) {
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.GeneralError;
		}
		return new ArrayList<FileInfo>();
	}

	/**
	 * Single-file variant of the batch request. It returns the object it was given, changed in
	 * place, on every path, and reports status through enumGenerateExpiryLinks and the expiry link
	 * sentinels. Unlike the batch method it neither trims the path nor sets the phone memory flag.
	 */
	public FileInfo getExpiryDownloadLinks(FileInfo oFilesToGenerate){
		final String method = "GenerateExpiryDownloadLinks";
		final String TAG_METHOD = "RestoreFilesManager : getExpiryDownloadLinks";
		final String targetNamespace = mUtility.getTargetNS(method);

		this.oG9Log.i(TAG_METHOD + " : Start....");
		try{
			SoapObject request = mUtility.getSoapObjectWithoutDeviceID(method);

			request.addProperty("authDeviceID", sDeviceID);

			request.addProperty("buildNumber", "5.2.20");

			SoapObject soapPathes = new SoapObject("Genie9", "keys");

			SoapObject soapFileSizes = new SoapObject("Genie9", "fileSizes");
			SoapObject soapFileModificationDate = new SoapObject("Genie9", "modificationDate");
			SoapObject soapIgnoreCaseSensitive = new SoapObject("Genie9", "ignoreCaseSensitive");

			
			soapPathes.addProperty("string", oFilesToGenerate.getDeviceId() + "|" + oFilesToGenerate.getFilePathBase64());

			if(oFilesToGenerate.getPackageName() != null && !oFilesToGenerate.getPackageName().equals("-1")){
				soapIgnoreCaseSensitive.addProperty("boolean", true);
				soapFileSizes.addProperty("string", oFilesToGenerate.getFileSize());
				soapFileModificationDate.addProperty("string", "2000000");
			}else{
				soapIgnoreCaseSensitive.addProperty("boolean", false);
				soapFileSizes.addProperty("string", oFilesToGenerate.getFileSize());
				soapFileModificationDate.addProperty("string", oFilesToGenerate.getLastDateModified());
			}

			request.addSoapObject(soapPathes);
			request.addSoapObject(soapFileSizes);
			request.addSoapObject(soapFileModificationDate);
			request.addSoapObject(soapIgnoreCaseSensitive);

			SoapSerializationEnvelope envelope = mUtility.getSoapEnvelope(request);
			// Passes a different value to getServiceUrl than the batch request does.
			HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);
			httpTransport.call(targetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
			if (oSoapObjectResult == null) {
				this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
			} else {

				int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				this.oG9Log.i(TAG_METHOD + " : ErrorCode = " + errorCode);
				Log.e("ErrorCodeErrorCode", "ErrorCode = " + errorCode);
				switch (errorCode) {
					case 0: {
						this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Success;

						SoapObject oInnerSoapObject = (SoapObject) oSoapObjectResult.getProperty(1);
						this.oG9Log.i(TAG_METHOD + " : Number of recieved Links: " + oInnerSoapObject.getPropertyCount());

						// Each link overwrites the one before it, so with several links the last
						// one is kept.
						for (int nIndex = 0; nIndex < oInnerSoapObject.getPropertyCount(); nIndex++) {
							String sExpiryLink = "";
							try {
								sExpiryLink = oInnerSoapObject.getPropertyAsString(nIndex);
							} catch (Exception e) {
								// If reading the property as a string fails, its toString form is
								// used instead.
								sExpiryLink = oInnerSoapObject.getProperty(nIndex).toString();
							}
							
							oFilesToGenerate.setExpiryLink(sExpiryLink);
							this.oG9Log.i(TAG_METHOD + " : " + nIndex + " : " + sExpiryLink + " | " + oFilesToGenerate.getFileName());
						}
						break;
					}
					case 1036: { // File doesn't exist
						// FILE_DELETED here versus FILE_NOT_SET in the default case lets callers
						// tell this code apart from other errors; both mark the file
						// PendingDeleted.
						oFilesToGenerate.setExpiryLink(FILE_DELETED);
						oFilesToGenerate.setFileFlags(Enumeration.FileFlags.PendingDeleted.ordinal());
						this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotExist;
						break;
					}
					default: {
						oFilesToGenerate.setExpiryLink(FILE_NOT_SET);
						oFilesToGenerate.setFileFlags(Enumeration.FileFlags.PendingDeleted.ordinal());
						this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotExist;
					}
				}

			}
		} catch (SoapFault e) {
			// On any exception the file's link and flags stay as they were; only the status field
			// changes.
			this.oG9Log.i(TAG_METHOD + " : SoapFault :" + mUtility.getErrorMessage(this.getClass(), e));
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
		} catch (XmlPullParserException e) {
			this.oG9Log.i(TAG_METHOD + " : XmlPullParserException :" + mUtility.getErrorMessage(this.getClass(), e));
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.XMLParsingError;
		} catch (IOException e) {
			this.oG9Log.i(TAG_METHOD + " : IOException :" + mUtility.getErrorMessage(this.getClass(), e));
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
		} catch (Exception e) {
			this.oG9Log.i(TAG_METHOD + " : Exception :" + mUtility.getErrorMessage(this.getClass(), e));
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.GeneralError;
		}
		return oFilesToGenerate;
	}


	public void vRestoreDBToSDCard() throws Exception{
		vRestoreDBToSDCard(null);
	}
	
	/**
	 * Defaults to restoring as the main device with a cancel flag that is never set.
	 */
	public void vRestoreDBToSDCard(String dist_dir) throws Exception{
		vRestoreDBToSDCard(dist_dir,true,new AtomicBoolean(false));
	}
	
	public void vRestoreDBToSDCard(boolean isMainDevice,AtomicBoolean isCanceled)throws Exception{
		vRestoreDBToSDCard(null, isMainDevice, isCanceled);
		
	}
	
	
/**
 * For each database entry, fetches a link, maps the file name to a local target and downloads it.
 * A failed link request or an empty link throws and aborts the rest; names with no mapping are
 * skipped; cancellation returns early with no error and keeps earlier downloads.
 */
public void vRestoreDBToSDCard(String dist_dir,boolean isMainDevice,AtomicBoolean isCanceled) throws Exception{
		
		
		try {
			this.handleWakeLock(true);
			if (GSUtilities.bAnyConnectioAvialble(mContext) == false) {
				this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
			}
			if (this.bCheckParametersValidity() == false) {
				throw new CustomExceptions("make sure all required instances are set", "RestoreFilesManager : vRestoreDBToSDCard");
			}
			

			
			if(this.alFileInfo != null){
				
				// Runs first so that an old upload.db is not downloaded over the same target as
				// upload_version5.db.
				vFilterDataBases();
				
			
				for(FileInfo file:alFileInfo){
					long dbSize = -1;
					// A null result means the link request failed, which aborts the whole restore
					// like an empty link below.
					file = getDBExpiryDownloadLinks(file);
					if(file == null){
						throw new Exception("The Expiry Link request failed: " + enumGenerateExpiryLinks);
					}else{
						
						String sExpiryLink = file.getExpiryLink();
						sExpiryLink = sExpiryLink.replace("http://","https://");
						
						String toPath = file.getFileName();
						
						// Both upload database names map to the same "uploadedfile" target; any
						// name not listed becomes null and is skipped below.
						if(toPath.equals("upload_version5.db") || toPath.equals("upload.db")){
							toPath = "uploadedfile";
						}else if(toPath.equals("checkedapps.db")){
							toPath = "checkedapps";
						}else if(toPath.equals("myapps.db")){
							toPath = "myapps";
						}else if(toPath.equals("filetypes.db")){
							toPath = "filetypes";
						}else if(toPath.equals("contatcsinfo")){
							toPath = "contatcsinfo";
						}else {
							toPath = null;
							
						}
						
						if(!GSUtilities.isNullOrEmpty(sExpiryLink) && toPath != null){
							
							// With a target directory given, every file goes under it and the main
							// or secondary device logic and the date check are bypassed.
							if(!GSUtilities.isNullOrEmpty(dist_dir)){
								toPath = dist_dir+"/"+toPath;
							}else{
								if(toPath.equals("uploadedfile")){
									
									// The main device uses the default database path; otherwise
									// the path is derived from sDeviceID.
									if(isMainDevice){
										toPath =  mDataStorage.sGetDBPath();
									}else{
										toPath =  mDataStorage.sGetDBPath(sDeviceID);
										
										// Stays 0 when no local copy exists. Otherwise the saved
										// download date wins over the file's own modified time,
										// used only when the saved date is 0.
										long currDBDate = 0;
										File currDB = new File(toPath);
										if(currDB.exists()){
											long lastDownloadedDBDate = GSUtilities.GetDBLastModDate(mContext, sDeviceID+"_GCloudDB");
											
											if(lastDownloadedDBDate == 0){
												currDBDate = currDB.lastModified();
											}else{
												currDBDate = lastDownloadedDBDate;
											}
										}
										
										// An exact match with the server's modification date means
										// the local copy is current, so the download is skipped.
										if(file.getLastDateModified() == currDBDate){
											//downloaded DB is up to date
											continue;
										}else{
											
											// The secondary-database-modified flag is raised. The
											// new date is saved only once the download completes.
											DataBaseHandler.isSecondaryDBModified = true;
											// dbSize is set only on this branch, so the date is
											// saved below only for secondary database downloads.
											dbSize = file.getFileSize();
										}
									}
									
								}else{
									toPath =  mContext.getFilesDir()+"/"+toPath;
								}
							}
							// Checked before each download, so cancelling during the list stops
							// before the next file.
							if(!isCanceled.get()){
								mDataStorage.vDownloadUploadedStore(sExpiryLink,toPath,isMainDevice,isCanceled,dbSize);
								// The server's date is saved only when the download was not
								// cancelled, so a cancelled download is fetched again next time.
								if(dbSize != -1 && !isCanceled.get()){
									GSUtilities.SaveDBLastModDate(mContext,sDeviceID+"_GCloudDB",file.getLastDateModified());
								}
							}else{
								//canceled
								return;
							}
							
						}else if(GSUtilities.isNullOrEmpty(sExpiryLink)){
							// Only an empty link throws; a non-empty link for an unmapped name is
							// skipped without error.
							throw new Exception("The Expiry Link for "+file.getFileName()+" is Empty");
						}
						
					}
					
				}
				
			}
			
		} catch (Exception e) {
			// Rethrown so callers see the failure, while finally still lets go of the wake lock.
			throw e;
		} finally {
			this.handleWakeLock(false);
		}
	}

	/**
	 * Drops upload.db when upload_version5.db is also listed. Example: [upload.db,
	 * upload_version5.db] sets the flag, removes index 0 and leaves [upload_version5.db]. It reads
	 * from a copy of the list, so removing does not disturb the loop over the array.
	 */
	private void vFilterDataBases() {
		boolean bVersion5Exists = false;
		for(FileInfo file:alFileInfo){
			if(file.getFileName().equals("upload_version5.db")){
				bVersion5Exists = true;
			}
		}
		
		Object[] oArray = alFileInfo.toArray();
		for (int i = 0; i < oArray.length; i++) {
			FileInfo ofile = (FileInfo)oArray[i];
			if(ofile.getFileName().equals("upload.db") && bVersion5Exists){
				alFileInfo.remove(i);
			}
		}
		
		
	}

	/**
	 * Requests one link from the database method, sending a fixed modification value. Returns null
	 * for a null reply or any exception. Any code other than 0 returns the file unchanged without
	 * touching enumGenerateExpiryLinks.
	 */
	private FileInfo getDBExpiryDownloadLinks(FileInfo file) {
		final String method = "GenerateExpiryDownloadLinksDB";
		final String TAG_METHOD = "RestoreFilesManager : getDBExpiryDownloadLinks";
		final String targetNamespace = mUtility.getTargetNS(method);
		this.oG9Log.i(TAG_METHOD + " : Start....");
		try {
			SoapObject request = mUtility.getSoapObject(method, sDeviceID);
			request.addProperty("buildNumber", "5.2.20");
			request.addProperty("key", file.getFilePathBase64());
			request.addProperty("fileSizes", file.getFileSize());
			long fixedModDate = 1000000;
			request.addProperty("modificationDate", fixedModDate);
			SoapSerializationEnvelope envelope = mUtility.getSoapEnvelope(request);
			HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);
			httpTransport.call(targetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
			if (oSoapObjectResult == null) {
				this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
				return null;
			}

			int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			this.oG9Log.i(TAG_METHOD + " : ErrorCode = " + errorCode);
			switch (errorCode) {
				case 0: {
					enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Success;
					
					SoapObject oInnerSoapObject = (SoapObject) oSoapObjectResult.getProperty(1);
					if(oInnerSoapObject.getPropertyCount() > 0){
						String sExpiryLink = "";
						try {
							// A failed read leaves the link empty, which the caller then rejects
							// as an empty link.
							sExpiryLink = oInnerSoapObject.getPropertyAsString(0);
						} catch (Exception e) {
						}
						file.setExpiryLink(sExpiryLink);
						// Drops the first four characters of the path whenever a link is present.
						String sFilePath = file.getFilePath().substring(4);
						file.setFilePath(sFilePath);
					}
					
					break;
				}
			}
			return file;
		} catch (SoapFault e) {
			e.printStackTrace();
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
		} catch (IOException e) {
			e.printStackTrace();
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.XMLParsingError;
		} catch (Exception e) {
			e.printStackTrace();
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.GeneralError;
		}
		return null;
	}

	/**
	 * Valid means the file list exists and has at least one entry.
	 */
	private Boolean bCheckParametersValidity() {
		if (this.alFileInfo == null || this.alFileInfo.size() == 0)
			return false;
		return true;
	}

	/**
	 * Acquires only when not held and lets go only when held, so the lock is held once at most and
	 * repeated calls do nothing.
	 */
	private void handleWakeLock(boolean bAcquire) {
		if (this.oWakeLock != null) {
			synchronized (this.oWakeLock) {
				if (this.oWakeLock != null) {
					if (bAcquire && !this.oWakeLock.isHeld()) {
						this.oWakeLock.acquire();
					} else if (!bAcquire && this.oWakeLock.isHeld()) {
						this.oWakeLock.release();
					}
				}
			}
		}
	}
}
