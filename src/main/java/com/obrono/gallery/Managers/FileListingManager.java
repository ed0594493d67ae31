/*
 * Lists a device's files or image folders from a SOAP web service, returning them either as a list
 * or as a map. Each public entry point picks the service method, then a shared worker builds the
 * request from this instance's public fields, calls the service and hands the XML payload to
 * ParserManager. The result status is not returned. It is left in enumListingFileError, and
 * sNextMarker and sFilePath may also be rewritten, so callers set the fields, call a list method,
 * then read those fields back. vCancelRequest is meant to be called from another thread while a
 * listing call is blocked on the network.
 */
package com.obrono.gallery.Managers;

import android.content.Context;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FileListingManager {

    /**
     * Prefix for every log message; each worker appends its own method name to it.
     */
    private final String TAG = FileListingManager.class.getSimpleName();

    private Context mContext = null;
    private G9Utility oUtility;
    private ParserManager oParserManager;
    private G9Log oG9Log;
    /**
     * Held only for the duration of a service call so vCancelRequest can disconnect it. It is
     * volatile so a write from one thread is seen by the other.
     */
    private volatile HttpTransportSE httpTransport = null;

    /**
     * Reset to false after each successful parse and set to true once the follow-up listing
     * triggered by the "*" case has finished.
     */
    private boolean bGetExtraData;

    // PROPERTIES
    public String sDeviceID, sFilePath, sNextMarker;
    /**
     * Chooses the isLevelList request flag: ListByLevel sends "true", any other value sends
     * "false". It defaults to ListByLevel, but the image entry points overwrite it with
     * BulkListing.
     */
    public Enumeration.ListingFileType enumListingFileType;
    /**
     * Outcome of the last listing call, which callers must read because the methods return only
     * the collection. An empty collection alone cannot tell failure from an empty folder.
     */
    public Enumeration.ListingFileError enumListingFileError;

    // SOAP PARAMETERS
    public boolean bGetLatestVersion = false;
    public boolean ignoreCaseSensitive = false;
    /**
     * Only matters in the "*" case, where it makes the follow-up listing target "1/50" instead of
     * "1".
     */
    public boolean bRequestPhotos = false;
    /**
     * Recomputed before every parse from the constructor's timestamp and the device ID, so it is
     * the same value for the life of this instance.
     */
    private String sToken;
    private String sCurrentTimeStamp;
    /**
     * Sent as the "limit" parameter. pageNumber is always 1, so a single call requests at most
     * this many entries.
     */
    private final int REQUESTLIMITATION = 10000;
    /**
     * Cleared at the start of every listing and set by vCancelRequest. It lets the IOException
     * handler tell a user cancel apart from a network drop.
     */
    private volatile boolean bUserDiconnected = false;

    // OUTPUT VARIABLES
    private ArrayList<FileInfo> alFileInfo = null;
    /**
     * Filled by the map variant only. It is replaced with a new map on each call, so previously
     * returned maps are not touched.
     */
    private HashMap<String, FileInfo> oMapFiles = null;

    /**
     * When deviceID is null, the utility's own device ID is used. The timestamp is captured once
     * here and never refreshed.
     */
    public FileListingManager(Context context, String deviceID) {
        this.mContext = context;
        this.oUtility = G9Utility.getInstance(this.mContext);
        this.oParserManager = new ParserManager(this.mContext);
        this.oG9Log = new G9Log(this.getClass());
        this.sDeviceID = (deviceID == null) ? this.oUtility.getDeviceID() : deviceID;
        this.sCurrentTimeStamp = GSUtilities.sGetCurrentTimeStamp();

        sFilePath = null;
        enumListingFileType = Enumeration.ListingFileType.ListByLevel;
    }

    public FileListingManager(Context context) {
        this(context, null);
    }

    /**
     * Plain file listing through the GetFilesList service method, using whatever
     * enumListingFileType is currently set.
     */
    private ArrayList<FileInfo> arListFiles() {
        String service_method = "GetFilesList";
        return arListFiles(service_method);
    }

    /**
     * Switching to BulkListing here persists on the instance, so a later arListFiles(false) also
     * sends isLevelList "false" unless the caller resets the field.
     */
    private ArrayList<FileInfo> arListImages() {
        this.enumListingFileType = Enumeration.ListingFileType.BulkListing;
        String server_method = "GetImagesFolderList";
        return arListFiles(server_method);
    }

    /**
     * Shared worker for both list entry points. It checks WiFi, then sFilePath, then sends the
     * request, then maps the numeric result code or the thrown exception onto
     * enumListingFileError. It always returns the alFileInfo field, which may be empty but is
     * never null.
     */
    private ArrayList<FileInfo> arListFiles(String service_method) {
        // A new list per call. This also means a nested call from the "*" case replaces the list
        // the outer call started with.
        alFileInfo = new ArrayList<FileInfo>();
        bUserDiconnected = false;
        // Default status. Any path that never assigns another value, such as an unlisted result
        // code or a null XML payload, reports NotConnected.
        enumListingFileError = Enumeration.ListingFileError.NotConnected;

        // This check runs before parameter validation, so with no WiFi a null sFilePath returns an
        // empty list instead of throwing.
        if (GSUtilities.IsWiFiConnection(mContext) == Enumeration.Connection.NotConnected) {
            enumListingFileError = Enumeration.ListingFileError.NotConnected;
            return alFileInfo;
        }

        final String method = service_method;
        final String TAG_METHOD = TAG + " : arrListFiles";
        final String targetNamespace = this.oUtility.getTargetNS(method);
        this.oG9Log.i(TAG_METHOD + " : Start....");
        // Check the required parameters
        if (bCheckParametersValidity() == false) {
            // The only required parameter is sFilePath, checked by bCheckParametersValidity.
            // Unlike the network failures below, this is thrown to the caller rather than stored
            // as a status.
            throw new IllegalArgumentException(TAG_METHOD + " : make sure all required instances are set.");
        }

        try {

            // The base object comes from G9Utility. The logging below reads deviceID, guid and
            // timeStamp back out of it, so those are set there rather than in this method.
            SoapObject oSoapObjectParams = this.oUtility.getSoapObject(method, sDeviceID);
            oSoapObjectParams.addProperty("buildNumber", "5.2.20");
            oSoapObjectParams.addProperty("filePath", this.sFilePath);
            oSoapObjectParams.addProperty("limit", REQUESTLIMITATION);
            oSoapObjectParams.addProperty("pageNumber", 1);
            oSoapObjectParams.addProperty("lang", "");
            oSoapObjectParams.addProperty("nextMarker", this.sNextMarker);
            // Booleans here are sent as the strings "true" and "false", while ignoreCaseSensitive
            // is added as a raw boolean.
            oSoapObjectParams.addProperty("isLevelList", this.enumListingFileType == Enumeration.ListingFileType.ListByLevel ? "true" : "false");
            oSoapObjectParams.addProperty("getLatestVersion", bGetLatestVersion ? "true" : "false");
            oSoapObjectParams.addProperty("ignoreCaseSensitive", ignoreCaseSensitive);


            this.oG9Log.i(TAG_METHOD + " : params: " + "buildNumber :" + "5.2.20");
            this.oG9Log.i(TAG_METHOD + " : params: " + "filePath :" + sFilePath);
            this.oG9Log.i(TAG_METHOD + " : params: " + "limit :" + REQUESTLIMITATION);
            this.oG9Log.i(TAG_METHOD + " : params: " + "pageNumber :" + "1");
            this.oG9Log.i(TAG_METHOD + " : params: " + "lang :" + "");
            this.oG9Log.i(TAG_METHOD + " : params: " + "nextMarker :" + this.sNextMarker);
            this.oG9Log.i(TAG_METHOD + " : params: " + "isLevelList :" + (this.enumListingFileType == Enumeration.ListingFileType.ListByLevel ? "true" : "false"));
            this.oG9Log.i(TAG_METHOD + " : params: " + "getLatestVersion :" + "5.2.20");
            this.oG9Log.i(TAG_METHOD + " : params: " + "getLatestVersion :" + (bGetLatestVersion ? "true" : "false"));
            this.oG9Log.i(TAG_METHOD + " : params: " + "ignoreCaseSensitive :" + ignoreCaseSensitive);
            this.oG9Log.i(TAG_METHOD + " : params: " + "deviceID :" + oSoapObjectParams.getPropertyAsString("deviceID"));
            this.oG9Log.i(TAG_METHOD + " : params: " + "guid :" + oSoapObjectParams.getPropertyAsString("guid"));
            // The password is masked in the log; its actual value comes from getSoapObject.
            this.oG9Log.i(TAG_METHOD + " : params: " + "password :" + "****");
            this.oG9Log.i(TAG_METHOD + " : params: " + "timeStamp :" + oSoapObjectParams.getPropertyAsString("timeStamp"));
            this.oG9Log.i(TAG_METHOD + " : filePath = " + sFilePath + " limit = " + REQUESTLIMITATION + " isLevelList = " + String.valueOf(this.enumListingFileType == Enumeration.ListingFileType.ListByLevel));

            SoapSerializationEnvelope oSoapEnvelope = this.oUtility.getSoapEnvelope(oSoapObjectParams);

            // Stored in the field before the blocking call, so that vCancelRequest can reach the
            // live connection.
            httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);

            httpTransport.call(targetNamespace, oSoapEnvelope);
            // A response that is not a SoapObject throws ClassCastException, which the generic
            // catch turns into NotConnected.
            SoapObject oSoapObjectResult = (SoapObject) oSoapEnvelope.getResponse();

            // A null response is reported as SOAPError and the empty list is returned. The finally
            // block still clears the transport.
            if (oSoapObjectResult == null) {
                enumListingFileError = Enumeration.ListingFileError.SOAPError;
                return alFileInfo;
            }

            // Property 0 holds the result code and property 1 holds the XML payload. A non-numeric
            // code throws NumberFormatException, which is also reported as NotConnected.
            final int iErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            this.oG9Log.i(TAG_METHOD + " : " + "ErrorCode = " + iErrorCode);
            switch (iErrorCode) {
                case 0:
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(1);
                    if (sXmlResult != null) {
                        sToken = GSUtilities.sStringToHMACMD5(sCurrentTimeStamp, sDeviceID);

                        // The parser appends entries to alFileInfo in place and returns the
                        // marker. That marker overwrites sNextMarker, so the next call on this
                        // instance sends it as "nextMarker".
                        sNextMarker = oParserManager.vParseXMLListOfItem(sXmlResult, this.sDeviceID, this.alFileInfo, this.sFilePath, this.enumListingFileType, sToken);

                        bGetExtraData = false;

                        // The checks run in this order and the first match wins. For example,
                        // "100" and any path containing "31", "11" or "21" (such as "1/311") count
                        // as Success even with zero entries, because they are tested before the
                        // empty check.
                        if (sFilePath.equals("100")) {
                            enumListingFileError = Enumeration.ListingFileError.Success;
                            oG9Log.i(TAG_METHOD + " : " + "FilePath = " + sFilePath + ", Success,  numOfFiles = " + alFileInfo.size());
                        } else if (sFilePath.contains("31") || sFilePath.contains("11") || sFilePath.contains("21")) {
                            enumListingFileError = Enumeration.ListingFileError.Success;
                            oG9Log.i(TAG_METHOD + " : " + "FilePath = " + sFilePath + ", Success,  numOfFiles = " + alFileInfo.size());
                        } else if (alFileInfo.size() == 0) {
                            enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
                            oG9Log.i(TAG_METHOD + " : " + "FilePath = " + sFilePath + ", numOfFiles = " + alFileInfo.size());
                        } else if (sFilePath.equals("*") && alFileInfo.size() == 1 && alFileInfo.get(0).getFilePath().equals("1")) {
                            sFilePath = "1";
                            if (bRequestPhotos) {
                                sFilePath = "1/50";
                            }

                            arListFiles(method);

                            bGetExtraData = true;

                        } else if (alFileInfo.size() != 0) {
                            enumListingFileError = Enumeration.ListingFileError.Success;
                            oG9Log.i(TAG_METHOD + " : " + "FilePath = " + sFilePath + ", numOfFiles = " + alFileInfo.size());
                        }
                    }
                    break;
                // These result codes share the NotAuthorized status. Codes not listed in this
                // switch leave the default NotConnected.
                case 1014:
                case 1007:
                case 1015:
                    enumListingFileError = Enumeration.ListingFileError.NotAuthorized;
                    break;
                case 1029:
                    enumListingFileError = Enumeration.ListingFileError.PendingMigration;
                    break;
                case 1023:
                    enumListingFileError = Enumeration.ListingFileError.NotLatestDevice;
                    break;
                case 1036:
                    enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
                    break;
            }

        } catch (SoapFault exSoap) {
            // A fault returned by the service is reported separately from transport failures.
            enumListingFileError = Enumeration.ListingFileError.SOAPError;
        } catch (ConnectException exJRE) {
            enumListingFileError = Enumeration.ListingFileError.NotConnected;
        } catch (IOException ioex) {
            // vCancelRequest sets the flag before disconnecting. That makes the resulting
            // IOException read as UserCancelled instead of NotConnected.
            if (!bUserDiconnected) {
                enumListingFileError = Enumeration.ListingFileError.NotConnected;
            } else {
                enumListingFileError = Enumeration.ListingFileError.UserCancelled;
            }
        } catch (XmlPullParserException e) {
            enumListingFileError = Enumeration.ListingFileError.XMLParsingError;
        } catch (Exception ex) {
            // Every other exception, including runtime ones, is reported as NotConnected rather
            // than propagated to the caller.
            enumListingFileError = Enumeration.ListingFileError.NotConnected;
        } finally {
            // Runs on every exit, including the early null-response return, so that vCancelRequest
            // finds nothing to disconnect once the call is over.
            httpTransport = null;
        }

        return alFileInfo;
    }

    /**
     * Map counterpart of arListFiles(), using GetFilesList.
     */
    private HashMap<String, FileInfo> arMapListFiles() {
        String server_method = "GetFilesList";
        return arMapListFiles(server_method);
    }

    /**
     * Like arListImages, this leaves enumListingFileType set to BulkListing for later calls.
     */
    private HashMap<String, FileInfo> arMapListImages() {
        this.enumListingFileType = Enumeration.ListingFileType.BulkListing;
        String service_method = "GetImagesFolderList";
        return arMapListFiles(service_method);
    }

    /**
     * Same flow, status mapping and "*" follow-up as the list worker. The difference is that
     * entries are collected into oMapFiles, keyed however the parser chooses, and fewer request
     * parameters are logged.
     */
    private HashMap<String, FileInfo> arMapListFiles(String service_method) {
        oMapFiles = new HashMap<String, FileInfo>();
        bUserDiconnected = false;
        enumListingFileError = Enumeration.ListingFileError.NotConnected;

        if (GSUtilities.IsWiFiConnection(mContext) == Enumeration.Connection.NotConnected) {
            enumListingFileError = Enumeration.ListingFileError.NotConnected;
            return oMapFiles;
        }

        final String method = service_method;
        final String TAG_METHOD = TAG + " : arMapListFiles";
        final String targetNamespace = this.oUtility.getTargetNS(method);

        // Check the required parameters
        if (bCheckParametersValidity() == false) {
            throw new IllegalArgumentException(TAG_METHOD + " : make sure all required instances are set.");
        }
        this.oG9Log.i(TAG_METHOD + " : Start....");
        try {
            SoapObject oSoapObjectParams = this.oUtility.getSoapObject(method, sDeviceID);
            oSoapObjectParams.addProperty("buildNumber", "5.2.20");
            oSoapObjectParams.addProperty("filePath", sFilePath);
            oSoapObjectParams.addProperty("limit", REQUESTLIMITATION);
            oSoapObjectParams.addProperty("pageNumber", 1);
            oSoapObjectParams.addProperty("lang", "");
            oSoapObjectParams.addProperty("nextMarker", this.sNextMarker);
            oSoapObjectParams.addProperty("isLevelList", (this.enumListingFileType == Enumeration.ListingFileType.ListByLevel) ? "true" : "false");
            oSoapObjectParams.addProperty("getLatestVersion", (bGetLatestVersion ? "true" : "false"));
            oSoapObjectParams.addProperty("ignoreCaseSensitive", ignoreCaseSensitive);

            this.oG9Log.i(TAG_METHOD + " : filePath = " + sFilePath + " limit = " + REQUESTLIMITATION + " isLevelList = " + String.valueOf(this.enumListingFileType == Enumeration.ListingFileType.ListByLevel));

            SoapSerializationEnvelope oSoapEnvelope = this.oUtility.getSoapEnvelope(oSoapObjectParams);

            httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);

            httpTransport.call(targetNamespace, oSoapEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                enumListingFileError = Enumeration.ListingFileError.SOAPError;
                return oMapFiles;
            }

            final int iErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            this.oG9Log.i(TAG_METHOD + " : " + "ErrorCode = " + iErrorCode);
            switch (iErrorCode) {
                case 0:
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(1);
                    if (sXmlResult != null) {
                        sToken = GSUtilities.sStringToHMACMD5(sCurrentTimeStamp, sDeviceID);

                        // The map parser fills oMapFiles in place. Duplicate keys would collapse,
                        // so the size checks below count map entries, not raw items.
                        sNextMarker = oParserManager.vParseXMLListOfItemToMap(sXmlResult, this.sDeviceID, this.oMapFiles, this.sFilePath, this.enumListingFileType, sToken);

                        bGetExtraData = false;

                        if (sFilePath.equals("100")) {
                            enumListingFileError = Enumeration.ListingFileError.Success;
                            oG9Log.i(TAG_METHOD + " : " + "FilePath = " + sFilePath + ", Success,  numOfFiles = " + oMapFiles.size());
                        } else if (sFilePath.contains("31") || sFilePath.contains("11") || sFilePath.contains("21")) {
                            enumListingFileError = Enumeration.ListingFileError.Success;
                            oG9Log.i(TAG_METHOD + " : " + "FilePath = " + sFilePath + ", Success,  numOfFiles = " + oMapFiles.size());
                        } else if (oMapFiles.size() == 0) {
                            enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
                            oG9Log.i(TAG_METHOD + " : " + "FilePath = " + sFilePath + ", numOfFiles = " + oMapFiles.size());
                        } else if (sFilePath.equals("*") && oMapFiles.size() == 1 && oMapFiles.values().iterator().next().getFilePath().equals("1")) {
                            sFilePath = "1";
                            if (bRequestPhotos) {
                                sFilePath = "1/50";
                            }

                            // Like the list version, the nested call replaces oMapFiles and the
                            // status, and the outer return then hands back the nested map.
                            arMapListFiles(method);

                            bGetExtraData = true;

                        } else if (oMapFiles.size() != 0) {
                            enumListingFileError = Enumeration.ListingFileError.Success;
                            oG9Log.i(TAG_METHOD + " : " + "FilePath = " + sFilePath + ", numOfFiles = " + oMapFiles.size());
                        }

                    }
                    break;
                case 1014:
                case 1007:
                case 1015:
                    enumListingFileError = Enumeration.ListingFileError.NotAuthorized;
                    break;
                case 1029:
                    enumListingFileError = Enumeration.ListingFileError.PendingMigration;
                    break;
                case 1023:
                    enumListingFileError = Enumeration.ListingFileError.NotLatestDevice;
                    break;
                case 1036:
                    enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
                    break;
            }

        } catch (SoapFault exSoap) {
            enumListingFileError = Enumeration.ListingFileError.SOAPError;
        } catch (ConnectException exJRE) {
            enumListingFileError = Enumeration.ListingFileError.NotConnected;
        } catch (IOException ioex) {
            if (!bUserDiconnected) {
                enumListingFileError = Enumeration.ListingFileError.NotConnected;
            } else {
                enumListingFileError = Enumeration.ListingFileError.UserCancelled;
            }
        } catch (XmlPullParserException e) {
            enumListingFileError = Enumeration.ListingFileError.XMLParsingError;
        } catch (Exception ex) {
            enumListingFileError = Enumeration.ListingFileError.NotConnected;
        } finally {
            httpTransport = null;
        }

        // Returns the field, which may hold a map replaced by a nested call.
        return oMapFiles;
    }

    /**
     * List Files or Folders of a specify level on the server.<br/>
     * It is the responsibility of the developer to point this method to appropriate method
     * <ul>
     * <li>isPhotoPathNotRoot == false: <code>GetFilesList</code></li>
     * <li>isPhotoPathNotRoot == true:  <code>GetImagesFolderList</code></li>
     * <ul/>
     *
     * @param isPhotoPathNotRoot whether to list the image folders.
     * @return the list of files or folders.
     */
    public ArrayList<FileInfo> arListFiles(boolean isPhotoPathNotRoot) {
        // A false argument routes to GetFilesList. A true argument routes to GetImagesFolderList
        // and also switches the listing type to BulkListing.
        return isPhotoPathNotRoot == false ? arListFiles() : arListImages();
    }

    /**
     * List Files or Folders of a specify level on the server.<br/>
     * It is the responsibility of the developer to point this method to appropriate method
     * <ul>
     * <li>isPhotoPathNotRoot == false: <code>GetFilesList</code></li>
     * <li>isPhotoPathNotRoot == true:  <code>GetImagesFolderList</code></li>
     * <ul/>
     *
     * @param isPhotoPathNotRoot whether to list the image folders.
     * @return the looked up list of files or folders.
     */
    public HashMap<String, FileInfo> arMapListFiles(boolean isPhotoPathNotRoot) {
        // Same dispatch as the list version, but the result is the map filled by arMapListFiles.
        return isPhotoPathNotRoot == false ? arMapListFiles() : arMapListImages();
    }

    /**
     * Only sFilePath is validated. A null sDeviceID or sNextMarker passes straight into the
     * request.
     */
    private Boolean bCheckParametersValidity() {
        return sFilePath == null ? false : true;
    }

    /**
     * Cancel Requesting the file list on server.
     */
    public void vCancelRequest() {
        // Does nothing if no request is in flight, because the transport field is cleared in each
        // worker's finally block.
        if (httpTransport != null) {
            try {
                // Set before disconnecting so the worker thread's IOException is reported as
                // UserCancelled. Any failure from disconnect is swallowed.
                this.bUserDiconnected = true;
                httpTransport.getConnection().disconnect();
            } catch (Exception e) {
            }
        }
    }

}
