/*
 * Holds user and device fields and calls a SOAP web service to get an authorization token. The
 * constructor keeps the application context and fetches the helper instances.
 * GenerateOpenAuthorizationToken builds a request through the utility helper and sends it. On
 * status 0 it stores the returned token in the shared preferences provider and returns it. The
 * public fields are plain data for callers, and nErrorCode is the only one this method sets.
 */
package com.obrono.gallery.Managers;

import android.content.Context;

import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class UserManager
{

    private final String TAG = "UserManager";
    private final String AUTHENTICATE_USER_METHOD = "vAuthenticateUser";
    private final String MIGRATE_USER_METHOD = "vMigrateUser";
    public Enumeration.AuthenticateMessage eAuthenticateMessage;
    public String sEmailAddress;
    public String sPassword;
    public String sLicenseKey;
    public String sFullName;
    public String sCountryCode;
    public String sDeviceID;
    public String sDeviceLanguage;
    public String sTimeZone;
    public String sAndroidVersion;
    public String sGUID;
    public String sBatteryLevel;
    public String sConnectionType;
    public String sReferralCode;
    public String sReferralCodeSource;
    public int nErrorCode;
    public String ErrorMSG = "";
    public String LoginUserID;
    public String LoginUserMethod;
    public String sIMEI;
    public String sManufacturer;
    public String sPhoneNumber;
    public String sSerialNumber;
    public String sModelNumber;
    private G9SharedPreferences oSharedPreferences;
    private Context mContext;
    private ParserManager oParserManager;
    private DataStorage oDataStorage;
    private G9Utility oUtility;

    public UserManager(Context context)
    {
        // Keeping the application context rather than the passed one means the manager holds no
        // reference to a short-lived activity.
        mContext = context.getApplicationContext();
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oParserManager = new ParserManager(mContext);
        oDataStorage = DataStorage.getInstance(mContext);
        oUtility = G9Utility.getInstance(mContext);

    }

    /**
     * Returns the token, or an empty string when the response is null, the status is not 0, or any
     * exception is thrown. Only a null response also sets nErrorCode to 102, so callers can't
     * otherwise tell the failures apart.
     */
    public String GenerateOpenAuthorizationToken()
    {

        final String method = "GenerateOpenAuthorizationToken";
        String targetNamespace = oUtility.getTargetNS(method);
        SoapObject oSoapObjectResult;
        String AuthToken = "";
        try
        {
            SoapObject request = oUtility.getSoapObjectDefault(method);
            request.addProperty("buildNumber", "5.2.20");
            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            // The envelope is sent through the transport that GSUtilities.getServiceUrl returns,
            // and the response is then read back from that same envelope.
            GSUtilities.getServiceUrl(mContext, 1800000).call(targetNamespace, envelope);
            oSoapObjectResult = (SoapObject) envelope.getResponse();

            if (oSoapObjectResult == null)
            {
                nErrorCode = 102;
            }
            else
            {
                // Property 0 carries the status as text. A non-numeric value throws, which lands
                // in the outer catch and leaves the token empty.
                int nStatus = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                try
                {
                    oSoapObjectResult.getPropertyAsString(1);
                }
                catch (Exception ex)
                {

                }
                switch (nStatus)
                {
                    // Only status 0 yields a token. It is read from property 2 and persisted under
                    // "AuthorizationToken" in the companion app's preferences, where
                    // ShowAuthorizedWebView reads it. Other statuses return "" and store nothing.
                    case 0:
                        AuthToken = oSoapObjectResult.getPropertyAsString(2);
                        com.obrono.gallery.Provider.G9SharedPreferencesProvider.getInstance(mContext).setStringPreferences("AuthorizationToken", AuthToken);

                        break;
                }

            }


        }
        catch (Exception ex)
        {


        }
        return AuthToken;

    }


}
