/*
 * Sends a batch of file and app deletions to a SOAP web service and writes each item's outcome
 * back onto the caller's objects. A caller fills the public lists alFileInfo and alFileInfoApp,
 * then calls vDeleteFiles. That method checks the connection and the list before
 * vInvokeDeleteService builds five parallel arrays with one element per entry, posts them and
 * reads the status code. On success the parsed per-entry codes are mapped back by position, after
 * validateResponse drops the responses to the extra app-package entries the request added. The
 * outcome is reported through enumDeleteFiles and nStatus, and bShouldDeleteFromLocalPath
 * separately asks the server for its clock to compare calendar days.
 */
package com.obrono.gallery.Managers;

import android.content.Context;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Utility.CustomExceptions;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteFilesManager {

    private G9Log oG9Log;
    private Context mContext = null;
    private G9Utility oUtility;
    private ParserManager oParserManager;
    private G9SharedPreferences oSharedPreferences;
    private DataStorage oDataStorage;
    private final String TAG = "DeleteFilesManager";
    /**
     * Must hold at least one item before vDeleteFiles, otherwise that method throws; each item
     * gets its delete response set after a successful call.
     */
    public ArrayList<FileInfo> alFileInfo;
    /**
     * These items are sent after all alFileInfo entries; when this list is non-empty, the usage
     * preferences are not refreshed.
     */
    public ArrayList<G9File> alFileInfoApp;
    /**
     * Outcome of the last delete attempt; vDeleteFiles presets it to Failed, so server codes other
     * than 0 and 1000 leave it Failed.
     */
    public Enumeration.DeleteFilesError enumDeleteFiles;
    /**
     * Sent as authDeviceID; it is taken from the constructor argument or, when that is null or
     * empty, from the utility's device ID.
     */
    public String sDeviceID;
    /**
     * Only checked for null or empty: when it is, the uploaded-apps and total-uploaded preferences
     * are written after a successful delete.
     */
    public String sCurruntDeviceID;
    /**
     * Last error code returned by the server; both the delete call and the server-time call
     * overwrite it.
     */
    public int nStatus;
    /**
     * Positions, in the request's flattened entry list, of the extra app-package entries whose
     * responses must be dropped before mapping.
     */
    private ArrayList<Integer> alSkippedDeleteResponse;
    /**
     * Only logged; the per-entry ignoreCaseSensitive flags sent to the server come from isAppFile
     * instead.
     */
    public boolean ignoreCaseSensitive = false;


    /**
     * Uses the utility's device ID, because a null deviceId falls through to the fallback in
     * InitDeleteFilesManager.
     */
    public DeleteFilesManager(Context context) throws CustomExceptions {
        InitDeleteFilesManager(context, null);
    }


    public DeleteFilesManager(Context context, String deviceId) throws CustomExceptions {
        InitDeleteFilesManager(context, deviceId);
    }

    /**
     * Throws on a null context before any field is set; an empty deviceId is treated like null.
     */
    private void InitDeleteFilesManager(Context context, String deviceId) throws CustomExceptions {
        if (context == null)
            throw new CustomExceptions("Activity Context must be passed to the constructor.", "DeleteFilesManager::DeleteFilesManager");

        mContext = context;
        oUtility = G9Utility.getInstance(null);
        oParserManager = new ParserManager(mContext);
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oG9Log = new G9Log(getClass());
        alFileInfo = new ArrayList<FileInfo>();
        alFileInfoApp = new ArrayList<G9File>();
        alSkippedDeleteResponse = new ArrayList<Integer>();

        if (GSUtilities.isNullOrEmpty(deviceId)) {
            this.sDeviceID = oUtility.getDeviceID();
        } else {
            this.sDeviceID = deviceId;
        }
    }

    /**
     * Throws when there is no connection, with enumDeleteFiles set to NotConnected, and when
     * alFileInfo is empty; network and parse failures inside the service call are caught there and
     * show up only in enumDeleteFiles.
     */
    public void vDeleteFiles() throws CustomExceptions {
        enumDeleteFiles = Enumeration.DeleteFilesError.Failed;

        if (GSUtilities.IsWiFiConnection(mContext) == Enumeration.Connection.NotConnected) {
            enumDeleteFiles = Enumeration.DeleteFilesError.NotConnected;
            throw new CustomExceptions("No internet connection found.", "DeleteFilesManager::vDeleteFiles");
        }

        // Items in alFileInfoApp alone are not enough, because the check looks only at alFileInfo.
        if (bCheckParametersValidity())
            vInvokeDeleteService();
        else
            throw new CustomExceptions("make sure all required instances are set", "DeleteFilesManager::vDeleteFiles");
    }

    /**
     * Returns true when device time and server time fall on the same year and day of year in the
     * default time zone. Example: a device at 23:50 with the server 20 minutes ahead gives
     * different days, so the result is false. If the server call fails, the time is 0, which is
     * the epoch, so the result is false unless the device clock is on that day.
     */
    public boolean bShouldDeleteFromLocalPath() {
        Calendar cal_Current = Calendar.getInstance();
        Calendar cal_ServerCurrent = Calendar.getInstance();

        cal_Current.setTimeInMillis(System.currentTimeMillis());
        cal_ServerCurrent.setTimeInMillis(lGetServerCurrentDateTime());

        return cal_Current.get(Calendar.YEAR) == cal_ServerCurrent.get(Calendar.YEAR) &&
                cal_Current.get(Calendar.DAY_OF_YEAR) == cal_ServerCurrent.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the server time from response property 2, read as milliseconds by the caller, when
     * property 0 is 0; a null response, a non-zero code or any exception yields 0. It also
     * overwrites nStatus and, on a null response, sets enumDeleteFiles to Failed.
     */
    private long lGetServerCurrentDateTime() {
        final String METHOD_NAME = "GetCurrentServerTime";
        final String TAG_METHOD = TAG + " : lGetServerCurrentDateTime";
        String sTargetNS = oUtility.getTargetNS(METHOD_NAME);
        SoapObject request, oSoapObjectResult;
        SoapSerializationEnvelope envelope;
        int nErroCode;
        long lngServerCurrentDateTime = 0;
        String sServerTime;

        oG9Log.i(TAG_METHOD + " : Start....");

        try {
            request = oUtility.getSoapObjectPlain(METHOD_NAME);
            envelope = oUtility.getSoapEnvelope(request);

            HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);
            httpTransport.call(sTargetNS, envelope);

            oSoapObjectResult = (SoapObject) envelope.getResponse();

            if (oSoapObjectResult == null)
                enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
            else {
                nErroCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                oG9Log.i(TAG_METHOD + " : ErrorCode = " + nErroCode);

                nStatus = nErroCode;

                if (nStatus == 0) {
                    sServerTime = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.i(TAG_METHOD + " : Success ... Server Time : " + sServerTime);
                    lngServerCurrentDateTime = Long.parseLong(sServerTime);
                }
            }

        } catch (Exception e) {
            oG9Log.i(TAG_METHOD + " : Ex.Message : " + e.getMessage());
        }

        return lngServerCurrentDateTime;
    }

    private Boolean bCheckParametersValidity() {
        if (alFileInfo == null || alFileInfo.size() == 0)
            return false;

        return true;
    }

    /**
     * Builds five parallel SOAP arrays so that position i in each one describes the same entry,
     * sends them in one call and maps the reply back to the items. Each non-app FileInfo adds one
     * entry, each app FileInfo adds two and each G9File adds one. Example: normal, app, normal
     * give entries 0, 1, 2 (package) and 3, and alSkippedDeleteResponse records 2.
     */
    private void vInvokeDeleteService() throws CustomExceptions {
        final String METHOD_NAME = "DeleteFile";
        final String TAG_METHOD = TAG + " : vInvokeDeleteService";
        String sTargetNS = oUtility.getTargetNS(METHOD_NAME);
        SoapObject request, oSoapObjectResult;
        SoapSerializationEnvelope envelope;
        int nErroCode;


        oG9Log.i(TAG_METHOD + " : Start....");

        try {
            //Get the GUID and Password
            request = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
            request.addProperty("buildNumber", "5.2.20");
            request.addProperty("authDeviceID", this.sDeviceID);
            SoapObject soPathes = new SoapObject("Genie9", "filePath");
            SoapObject soDates = new SoapObject("Genie9", "modificationDate");
            SoapObject soFileCost = new SoapObject("Genie9", "fileCost");
            SoapObject soIsFolder = new SoapObject("Genie9", "isFolder");
            SoapObject soIgnoreCaseSensitive = new SoapObject("Genie9", "ignoreCaseSensitive");

            // Counts the entries already added so that the position of an app's extra entry can be
            // recorded; it is not advanced for alFileInfoApp items, since those come after every
            // recorded position.
            int index = 0;
            for (FileInfo oFileInfo : alFileInfo) {
                // Each path entry joins the owner's device ID and the Base64 path with a pipe
                // separator.
                soPathes.addProperty("string", oFileInfo.getDeviceId() + "|" +
                        oFileInfo.getFilePathBase64());
                soDates.addProperty("string", String.valueOf(oFileInfo.getLastDateModified()));
                soFileCost.addProperty("string", String.valueOf(oFileInfo.getFileSize()));
                soIsFolder.addProperty("string", oFileInfo.getIsFolder() ? "true" : "false");


                if (!oFileInfo.isAppFile()) {
                    oG9Log.i(TAG_METHOD + " : PendingDeleteNormal= " + oFileInfo.getFileName());
                    soIgnoreCaseSensitive.addProperty("boolean", false);
                    index += 1;
                } else {
                    oG9Log.i(TAG_METHOD + " : PendingDeleteApp= " + oFileInfo.getPackageName());


                    soIgnoreCaseSensitive.addProperty("boolean", true);
                    index += 1;
                    // An extra entry for the app package; its response is skipped later
                    soPathes.addProperty("string", GSUtilities.sEncBase64("4" + "/" +
                            oFileInfo.getPackageName()));
                    soDates.addProperty("string", "2000000");
                    soFileCost.addProperty("string", String.valueOf(oFileInfo.getFileSize()));
                    soIsFolder.addProperty("string", "false");
                    soIgnoreCaseSensitive.addProperty("boolean", true);
                    // At this point index equals the position of the package entry just added,
                    // because the app's own entry was counted just above.
                    alSkippedDeleteResponse.add(index);
                    index +=1 ;
                }
            }
                // These entries carry the Base64 name alone, without a device ID prefix, and are
                // always flagged case-insensitive.
                for (G9File g9file: alFileInfoApp) {
                    soPathes.addProperty("string", g9file.getFileNameBase64());
                    soDates.addProperty("string", "2000000");
                    soFileCost.addProperty("string", String.valueOf(g9file.getFileLength()));
                    soIsFolder.addProperty("string", g9file.getIsFolder() + "");
                    soIgnoreCaseSensitive.addProperty("boolean", true);
                }


            request.addSoapObject(soPathes);
            request.addSoapObject(soDates);
            request.addSoapObject(soFileCost);
            request.addSoapObject(soIsFolder);
            request.addSoapObject(soIgnoreCaseSensitive);

            //region oG9Log
            oG9Log.i(TAG_METHOD + " : params: buildNumber :" + "5.2.20");
            oG9Log.i(TAG_METHOD + " : params: ignoreCaseSensitive :" + ignoreCaseSensitive);
            oG9Log.i(TAG_METHOD + " : params: authDeviceID :" + this.sDeviceID);
            oG9Log.i(TAG_METHOD + " : params: guid :" + request.getPropertyAsString("guid"));
            oG9Log.i(TAG_METHOD + " : params: password :" + "****");
            oG9Log.i(TAG_METHOD + " : params: timeStamp :" + request.getPropertyAsString("timeStamp"));
            for (int i = 0; i < soIgnoreCaseSensitive.getPropertyCount(); i++)
                oG9Log.i(TAG_METHOD + " : params: ignoreCaseSensitive :[" + i + "]" + soIgnoreCaseSensitive.getProperty(i));
            for (int i = 0; i < soPathes.getPropertyCount(); i++)
                oG9Log.i(TAG_METHOD + " : params: filePath : [" + i + "]" + soPathes.getProperty(i));
            for (int i = 0; i < soDates.getPropertyCount(); i++)
                oG9Log.i(TAG_METHOD + " : params: modificationDate :[" + i + "]" + soDates.getProperty(i));
            for (int i = 0; i < soFileCost.getPropertyCount(); i++)
                oG9Log.i(TAG_METHOD + " : params: fileCost :[" + i + "]" + soFileCost.getProperty(i));
            for (int i = 0; i < soIsFolder.getPropertyCount(); i++)
                oG9Log.i(TAG_METHOD + " : params: isFolder :[" + i + "]" + soIsFolder.getProperty(i));
            //endregion

            envelope = oUtility.getSoapEnvelope(request);

            HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);
            httpTransport.call(sTargetNS, envelope);

            oSoapObjectResult = (SoapObject) envelope.getResponse();

            // A null response sets Failed here; a non-null reply with a code other than 0 or 1000
            // changes nothing, leaving whatever enumDeleteFiles already held.
            if (oSoapObjectResult == null)
                enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
            else {
                nErroCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                oG9Log.i(TAG_METHOD + " : ErrorCode = " + nErroCode);

                nStatus = nErroCode;

                // Both 0 and 1000 count as Success: a 0 reply carries per-entry codes in property
                // 2, while a 1000 reply has none, so every item is stamped with 1000 instead.
                switch (nStatus) {
                    case 0:
                    case 1000:
                        this.enumDeleteFiles = Enumeration.DeleteFilesError.Success;
                        if (nStatus == 0) {
                            String sResponse;

                            oG9Log.i(TAG_METHOD + " : Result= 0" + " Success");

                            // A parsing failure here is swallowed. The status stays Success and
                            // the entries without a parsed response keep their unset response.
                            try {
                                sResponse = oSoapObjectResult.getProperty(2).toString();

                                oG9Log.i(TAG_METHOD + " : ResultResponse= " + sResponse);

                                // The mapping below reads alDeleteResponse by position, so
                                // validateResponse has to run first to remove the codes for
                                // package entries.
                                oParserManager.vParceDeletedFilesResponse(sResponse);
                                validateResponse();

                                // After validateResponse, entry i of the parsed list belongs to
                                // alFileInfo item i, and the alFileInfoApp items follow.
                                int nResponse = 0;
                                for (FileInfo oFileInfo : alFileInfo)
                                    oFileInfo.setDeleteResponse(oParserManager.alDeleteResponse.get(nResponse++));

                                for (G9File g9file : alFileInfoApp)
                                    g9file.setDeleteResponse(oParserManager.alDeleteResponse.get(nResponse++));

                            } catch (Exception ex) {
                            }
                        } else {
                            oG9Log.i(TAG_METHOD + " : Result= 1000" + " Success");

                            for (FileInfo oFileInfo : alFileInfo)
                                oFileInfo.setDeleteResponse(1000);

                            for (G9File g9file : alFileInfoApp)
                                g9file.setDeleteResponse(1000);

                        }

                        // Usage totals are refreshed only for a code-0 reply to a batch without
                        // alFileInfoApp items; properties 3, 5 and 6 are stored under
                        // UserUsedSpace, DeviceUsedSpace and UploadedFile.
                        if ((alFileInfoApp == null || alFileInfoApp.size() <= 0) && nStatus == 0) {
                            int nTotalUploaded;
                            String sCurrentTotalSize = oSoapObjectResult.getProperty(3).toString();
                            String sCurrentDeviceUsedSpace = oSoapObjectResult.getProperty(5).toString();
                            String sCurrentTotalCount = oSoapObjectResult.getProperty(6).toString();

                            oSharedPreferences.setStringPreferences("UserUsedSpace", sCurrentTotalSize);
                            oSharedPreferences.setStringPreferences("DeviceUsedSpace", sCurrentDeviceUsedSpace);
                            oSharedPreferences.setStringPreferences("UploadedFile", sCurrentTotalCount);

                            // Uploaded apps are not counted yet
                            nTotalUploaded = Integer.valueOf(sCurrentTotalCount) + 0;
                            // If the count is not a number, Integer.valueOf throws after the first
                            // three preferences are written, and the outer catch turns the Success
                            // status into Failed.
                            if (GSUtilities.isNullOrEmpty(sCurruntDeviceID)) {
                                oSharedPreferences.setStringPreferences("UploadedApps", String.valueOf(0));
                                oSharedPreferences.setStringPreferences("TotalUploaded", String.valueOf(nTotalUploaded));

                            }
                        }

                        break;
                    default:
                        break;
                }
            }

        } catch (SoapFault e) {
            // SoapFault is caught before IOException, which it extends in ksoap2, so a server
            // fault reports Failed rather than NotConnected.
            enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
            oG9Log.i(TAG_METHOD + " : Exception = " + oUtility.getErrorMessage(getClass(), e));
        } catch (IOException e) {
            // Other I/O errors, such as a failed connection, report NotConnected.
            enumDeleteFiles = Enumeration.DeleteFilesError.NotConnected;
            oG9Log.i(TAG_METHOD + " : Exception = " + oUtility.getErrorMessage(getClass(), e));
        } catch (XmlPullParserException e) {
            enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
            oG9Log.i(TAG_METHOD + " : Exception = " + oUtility.getErrorMessage(getClass(), e));
        } catch (Exception e) {
            enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
            oG9Log.i(TAG_METHOD + " : Exception = " + oUtility.getErrorMessage(getClass(), e));
        }
    }

    /**
     * Drops the codes at recorded package-entry positions from alDeleteResponse, so the rest line
     * up with alFileInfo followed by alFileInfoApp. Example: responses [a, b, c, d] with skipped
     * [2] become [a, b, d]. With nothing recorded, the list is left untouched.
     */
    private void validateResponse() {
        if (!alSkippedDeleteResponse.isEmpty()) {
            ArrayList<Integer> temp = new ArrayList<Integer>();
            for (int i = 0; i < oParserManager.alDeleteResponse.size(); i++) {
                // i is boxed to Integer here, so contains compares values rather than using i as
                // an index.
                if (!alSkippedDeleteResponse.contains(i)) {
                    temp.add(oParserManager.alDeleteResponse.get(i));
                }
            }
            // Replaces the parser's list with the filtered copy instead of removing in place,
            // which would shift the positions of later entries.
            oParserManager.alDeleteResponse = new ArrayList<Integer>(temp);
            // Cleared after the filtering pass, so the next request records its own entries.
            alSkippedDeleteResponse.clear();
        }
    }
}
