/*
 * Turns XML responses from the server into app state: account, bonus-space and device details go
 * into shared preferences and DataStorage, device-setting attributes become backup preferences,
 * deleted-file results become a list of codes, and file listings fill a list or map the caller
 * passes in. Each public method builds an anonymous SAX DefaultHandler and passes it to parseXml,
 * which runs a namespace-aware parser over the string and logs any failure instead of rethrowing
 * it. The handlers share the fields bStoringCharacters and sbCurrentString: a start tag of
 * interest clears the buffer and turns capture on, characters() appends, and the end tag reads the
 * text and turns capture off. Values are stored as each element closes, so a failure part way
 * through keeps whatever was written before it. Results that callers read afterwards are left in
 * alDeleteResponse and arDeviceInfo, or returned as a listing's next marker.
 */
package com.obrono.gallery.Managers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse state lives in instance fields, so each parse on an instance overwrites what the previous
 * one left in sNextMarker, alDeleteResponse, MoreSpaceItems and FlagsCapacity, and in arDeviceInfo
 * whenever the new response has a Devices element.
 */
public class ParserManager {

    /**
     * Prefix of the label each public method passes to parseXml, so a logged failure names the
     * method whose parse failed.
     */
    private  final String TAG = "ParserManager";

    /**
     * Receives most scalar account values. Each end tag writes its value under a fixed key, and
     * the key often differs from the element name.
     */
    private G9SharedPreferences oSharedPreferences;
    private Context mContext;
    /**
     * Text buffer of the element being captured. Each capturing start tag replaces it with a new
     * empty buffer, so an end handler reads only that element's text. It is null until the first
     * capturing start tag on this instance.
     */
    private StringBuffer sbCurrentString;
    /**
     * True only between a capturing start tag and the next start or end tag. characters() appends
     * only while it is set, so whitespace and the text of elements no handler names are dropped.
     */
    private boolean bStoringCharacters;
    /**
     * Filled by vParceDeletedFilesResponse with one code per File element, in document order. Each
     * call replaces it with a new list before parsing.
     */
    public ArrayList<Integer> alDeleteResponse;
    /**
     * Created anew when a Devices element opens in one of the account handlers, then filled with
     * one DeviceInfo per Device. If a response has no Devices element, the previous list is kept.
     */
    public ArrayList<DeviceInfo> arDeviceInfo;
    /**
     * Set by the listing handlers and returned by vParseXMLListOfItem and vParseXMLListOfItemToMap.
     */
    private String sNextMarker = null;
    private G9Utility oUtility;
    /**
     * Passed to GSUtilities.getAppNameFromPkgName by the listing handlers to turn package names
     * found under listing path 3 into app names.
     */
    private PackageManager oPackageManager;

    /**
     * Receives every exception parseXml catches, tagged with the calling method's label.
     */
    private G9Log oG9Log;

    /**
     * Binds the helpers once. The preferences, data storage and utility singletons are all
     * obtained through the application context, so the stored context does not tie this object to
     * the lifetime of the caller's Activity or Service.
     */
    public ParserManager(Context context) {

        mContext = context.getApplicationContext();
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oDataStorage = DataStorage.getInstance(mContext);
        oUtility = G9Utility.getInstance(mContext);
        oPackageManager = mContext.getPackageManager();
        // One logger per instance, with this class as its source.
        oG9Log = new G9Log(getClass());
    }

    /**
     * Bonus-item keys mapped to 1 or 0. Loaded from DataStorage when a TotalBonusSpace element
     * opens, updated by the bonus elements inside it, and written back when TotalBonusSpace
     * closes.
     */
    private HashMap<Integer, Integer> MoreSpaceItems;
    /**
     * Running total of fixed amounts, one added for each bonus element whose first attribute is
     * true. It is reset to 0 at TotalBonusSpace start and saved as the FlagsCapacity preference at
     * its end. Example: ClickMe true and RateUs true give 107374182 + 322122547 = 429496729.
     */
    private Long FlagsCapacity = 0L;
    /**
     * Stores the bonus map and the device list between parses.
     */
    private DataStorage oDataStorage;
    /**
     * Used both to encode the XML string to bytes and to decode those bytes again in parseXml, so
     * the round trip keeps every character of the string.
     */
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Element names compared against SAX localName with case-sensitive String.equals, so a
     * response must use exactly these spellings.
     */
    private final String USER_ID = "UserID";
    private final String COUNTRY = "Country";
    private final String GUID = "Guid";
    private final String NAME = "Name";
    private final String EMAIL = "Email";
    private final String PHONE_NUMBER = "MobileNo";
    private final String COUNTRY_CODE = "CountryCode";
    private final String LICENCE_KEY = "LicenceKey";
    private final String REFERRAL_CODE = "ReferralCode";
    private final String TOTAL_CAPACITY = "TotalCapacity";
    private final String CAPACITY = "Capacity";
    private final String USED_SPACE = "UsedSpace";
    private final String SUB_FREQ = "SubFreq";
    private final String IS_TRIAL = "IsTrial";
    private final String IS_ROOT = "IsRooted";
    private final String IS_SUBSCRIBE = "IsSubscribe";
    private final String EXTERNAL_KEY = "ExternalID";
    private final String PRODUCT_ID = "ProductID";
    private final String PLANNAME = "PlanName";
    private final String PURCHASE_TOKEN = "PurchaseToken";
    private final String REG_END_DATE = "RegEndDate";
    private final String IS_ACCOUNT_EXPIRED = "IsAccountExpired";
    private final String AUTO_MIGRATION = "AutoMigration";
    private final String SOCIALID = "SocialId";
    private final String SOCIALMETHOD = "SocialMethod";
    /**
     * The handlers expect Devices to enclose the Device elements and each Device to enclose the
     * per-device elements below, because a Device start creates the object those children write
     * into.
     */
    private final String DEVICES = "Devices";
    private final String DEVICE = "Device";
    /**
     * Same text as STATUS; both match an element named Status.
     */
    private final String DEVICE_STATUS = "Status";
    private final String DEVICE_ANDROID_VERSION = "AndroidVersion";
    private final String DEVICE_ID = "DeviceID";
    private final String DEVICE_GOOGLE_ID = "GoogleDeviceID";
    private final String DEVICE_USED_SPACE = "DeviceUsedSpace";
    private final String DEVICE_FLAGS = "Flags";
    private final String DEVICE_SETTING = "Settings";
    private final String DEVICE_IMEI = "IMEI";
    private final String DEVICE_SN = "SN";
    private final String DEVICE_MODEL_NO = "ModelNo";
    private final String DEVICE_MANUFACTURER = "Manufacturer";
    private final String DEVICE_OLD_DEVICE_ID = "OldDeviceID";

    /**
     * Count and size elements read only by the authenticate and migrate handlers. Their text is
     * passed to DeviceInfo unparsed.
     */
    private final String DEVICE_VIDEO_COUNT = "DeviceVideosCount";
    private final String DEVIC_PHOTO_COUNT = "DevicePhotosCount";
    private final String DEVICE_FILE_COUNT = "DeviceFilesCount";
    private final String DEVICE_MUSIC_COUNT = "DeviceMusicCount";
    private final String DEVICE_APPS_COUNT = "DeviceAppsCount";

    private final String DEVICE_VIDEO_SIZE = "DeviceVideosSize";
    private final String DEVICE_PHOTO_SIZE = "DevicePhotosSize";
    private final String DEVICE_FILE_SIZE = "DeviceFilesSize";
    private final String DEVICE_MUSIC_SIZE = "DeviceMusicSize";
    private final String DEVICE_APPS_SIZE = "DeviceAppsSize";

    private final String DEVICE_CALLLOG_SIZE = "DeviceCallLogSize";
    private final String DEVICE_CONTACT_SIZE = "DeviceContactsSize";
    private final String DEVICE_MESSAGE_SIZE = "DeviceMessagesSize";
    private final String DEVICE_BOOKMARK_SIZE = "DeviceBookmarksSize";
    private final String DEVICE_SETTING_SIZE = "DeviceSettingsSize";
    private final String DEVICE_TOTAL_COUNT = "DeviceTotalCount";

    /**
     * CreateDate and LastActionDT carry numbers that the handlers parse with Long.parseLong.
     */
    private final String DEVICE_CREATE_DATE = "CreateDate";
    private final String DEVICE_LAST_ACTIVITY_DATE = "LastActionDT";
    private final String DEVICE_DISPLAYNAME = "DisplayName";
    /**
     * Container element. Its start loads MoreSpaceItems and zeroes FlagsCapacity, and its end
     * persists both.
     */
    private final String TOTALBONUSSPACE = "TotalBonusSpace";
    /**
     * Bonus elements whose first attribute is read as a true or false string. Each element writes
     * one fixed key in MoreSpaceItems.
     */
    private final String CLICKME = "ClickMe";
    private final String RATEUS = "RateUs";
    private final String FACEBOOKLIKE = "FacebookLike";
    private final String FACEBOOKSHARE = "FacebookShare";
    private final String TWITTERFOLLOW = "TwitterFollow";
    private final String TWITTERTWEET = "TwitterTweet";
    private final String GOOGLEPLUSFOLLOW = "GooglePlusFollow";
    private final String GOOGLEPLUS1 = "GooglePlus1";
    private final String EXTRA1GB = "Extra1GB";
    private final String EXTRA4GB = "Extra4GB";
    private final String INVITEFRIENDS = "InviteFriends";
    private final String WATCHEDVIDEOS = "WatchedVideos";
    /**
     * Matches the AdsBonusSpace element. Its text is stored as a long under TapjoyBonusCapacity.
     */
    private final String TAPJOYBONUSSPACE = "AdsBonusSpace";
    private final String BONUSGIFT = "BonusGBGift";
    private final String ISALLOWMONTHLYPLAN = "IsAllowMonthlyPlan";
    /**
     * UserFlags element, matched by the authenticate and migrate handlers.
     */
    private final String STORE_FLAGS = "UserFlags";
    private final String GIFTS = "Gifts";
    private final String GIFTTOKEN = "GiftToken";
    private final String FRIENDS = "Friends";
    private final String FRIEND = "Friend";
    private final String STATUS = "Status";
    /**
     * Element of the deleted-files response, one per file result.
     */
    private final String File = "File";
    /**
     * Listing entry. Every detail of it comes from attributes, never from text.
     */
    private final String ITEM = "Item";
    /**
     * The text of this element becomes the value the listing methods return.
     */
    private final String NEXTMARKER = "NextMarker";
    /**
     * Attribute names read off each Item. Name here matches an attribute, while NAME above matches
     * an element with the same text.
     */
    private final String ITEMNAME = "Name";
    private final String MODIFICATIONDATE = "ModificationDate";
    private final String SIZE = "Size";
    private final String ISFOLDER = "IsFolder";
    private final String THUMBURL = "ThumbURL";
    private final String PATH = "Path";
    /**
     * Prefix and URL are text elements that supply the two parts of each thumbnail link built for
     * later Items in the same listing.
     */
    private final String PREFIX = "Prefix";
    private final String URL = "URL";
    /**
     * Compared against the lower-cased item name, so any capitalisation of this folder name is
     * displayed as DCIM.
     */
    private final String DCIM = "dcim";

    /**
     * @Description Parses the add-user response and stores the account, bonus
     * space and device information for future processing
     */

    public void vParseAddUser(String sXMLResult) {
        // Handler for the add-user response. Scalar fields turn capture on at their start tag, and
        // their end tag converts the text and writes it under a fixed preference key: Guid goes to
        // guid, TotalCapacity to Capacity and Capacity to PlanCapacity. Bonus elements are read
        // from attributes at their start tag. Device entries are assembled into arDeviceInfo, and
        // the list goes to DataStorage when Devices closes.
        DefaultHandler defaultHandler = new DefaultHandler() {
            // Entry for the Device element currently open. It is replaced at each Device start and
            // appended to arDeviceInfo at its end.
            DeviceInfo oDeviceInfo;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                // Cleared first so that any element not named below, including containers such as
                // Devices, captures nothing.
                bStoringCharacters = false;

                if (localName.equals(USER_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(GUID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(COUNTRY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(TOTAL_CAPACITY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(SOCIALID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(SOCIALMETHOD)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(TOTALBONUSSPACE)) {
                    // Loads the stored map, so bonus keys absent from this response keep their
                    // earlier values while keys present are overwritten.
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();

                    // Restarts at zero each time, so the saved total reflects only the bonus
                    // elements inside this TotalBonusSpace.
                    FlagsCapacity = 0L;

                }
                else if (localName.equals(CLICKME)) {
                    // The first attribute decides both the map value and the added amount.
                    // Boolean.valueOf treats anything other than true in any case as false,
                    // including a missing attribute, which reads as null. Example: a value of True
                    // stores 1 under key 1 and adds 107374182.
                    MoreSpaceItems.put(1, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(RATEUS)) {
                    // RateUs adds a larger fixed amount than the other bonus elements: 322122547
                    // instead of 107374182.
                    MoreSpaceItems.put(2, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=322122547L;
                }
                else if (localName.equals(FACEBOOKLIKE)) {
                    // Keys are fixed per element, not assigned in document order; FacebookLike
                    // always writes key 16 whatever position it has.
                    MoreSpaceItems.put(16, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(FACEBOOKSHARE)) {
                    MoreSpaceItems.put(4, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity += 107374182L;
                }
                else if (localName.equals(TWITTERFOLLOW)) {
                    // Same pattern: a true first attribute stores 1 under key 32 and adds
                    // 107374182; false or missing stores 0 and adds nothing.
                    MoreSpaceItems.put(32, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity += 107374182L;
                }
                else if (localName.equals(TWITTERTWEET)) {
                    MoreSpaceItems.put(8, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(GOOGLEPLUSFOLLOW)) {
                    // GooglePlusFollow writes key 4096. The map is keyed by these fixed integers
                    // and is not indexed by position.
                    MoreSpaceItems.put(4096, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(GOOGLEPLUS1)) {
                    MoreSpaceItems.put(512, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(EXTRA4GB)) {
                    // Extra4GB only records its map flag. Unlike the other bonus elements, it adds
                    // nothing to FlagsCapacity.
                    MoreSpaceItems.put(256, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);

                }
                else if (localName.equals(EXTRA1GB)) {
                    // The count comes from the first attribute. Integer.valueOf throws on a
                    // missing or non-numeric value, and that exception ends the whole parse
                    // through parseXml's catch.
                    int Count = Integer.valueOf(attributes.getValue(0));

                    // Stored on every Extra1GB element, whatever the count is.
                    oSharedPreferences.setIntPreferences("ExtraCount",Count);
                    // Only an exact count of 3 marks key 128. Counts of 0 to 2, or above 3, leave
                    // the map untouched. Example: with 3, the stored map is read, 128 is set to 1,
                    // and the map is written back at once.
                    if(Count==3){

                        // A local map loaded fresh from DataStorage, separate from the
                        // MoreSpaceItems field. This write therefore does not depend on a
                        // TotalBonusSpace element having opened.
                        HashMap<Integer, Integer> MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                        MoreSpaceItems.put(128, 1);
                        oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    }

                }

                else if (localName.equals(INVITEFRIENDS)) {
                	// Attributes are read by position, not by name: index 0 goes to
                	// MaxInviteCapacity and index 2 to InviteFriendsCapacity. The response must
                	// keep that attribute order, and index 1 is never read.
                	oSharedPreferences.SetLongPreferences("MaxInviteCapacity", Long.valueOf(attributes.getValue(0)));
                	oSharedPreferences.SetLongPreferences("InviteFriendsCapacity",Long.valueOf(attributes.getValue(2)));
                    // The element text is captured as well and stored at its end tag as the
                    // InviteCapacity string.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(WATCHEDVIDEOS)) {
                	// Same positional reading as InviteFriends: index 0 goes to
                	// MaxWatchedVedioCapacity and index 2 to AdVedioCapacity.
                	oSharedPreferences.SetLongPreferences("MaxWatchedVedioCapacity", Long.valueOf(attributes.getValue(0)));
                	oSharedPreferences.SetLongPreferences("AdVedioCapacity",Long.valueOf(attributes.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(TAPJOYBONUSSPACE)) {

                    // Text only. It is stored as a long under TapjoyBonusCapacity at the end tag.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(CAPACITY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

                else if (localName.equals(SUB_FREQ)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(IS_TRIAL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

                else if (localName.equals(PRODUCT_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PURCHASE_TOKEN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

                else if (localName.equals(LICENCE_KEY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICES)) {
                	// A new list for each Devices element, so devices from an earlier response are
                	// never mixed into the list written at its end.
                	arDeviceInfo = new ArrayList<DeviceInfo>();
                }
                else if (localName.equals(DEVICE)) {
                	// Per-device object. The child elements below write into it, so they are
                	// expected only inside a Device.
                	oDeviceInfo = new DeviceInfo();
                }
                else if (localName.equals(DEVICE_STATUS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_FLAGS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

                else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_IMEI)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_SN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MODEL_NO)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MANUFACTURER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_CREATE_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_DISPLAYNAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Every end tag passes through this chain, but only the names below read the
                // buffer; any other end tag just clears the capture flag at the bottom. The buffer
                // read here is the one started by the matching start tag, as long as the element
                // has no capturing children.
                if (localName.equals(USER_ID)) {
                	// Integer.valueOf throws for empty or non-numeric text, which ends the parse.
                	// Preferences written earlier in the document stay written.
                	oSharedPreferences.setIntPreferences("UserID", Integer.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(GUID)) {
                    // Stored under the lower-case key guid, while the element is named Guid.
                    oSharedPreferences.setStringPreferences("guid", sbCurrentString.toString());
                }
                else if (localName.equals(COUNTRY)) {
                    oSharedPreferences.setStringPreferences("Country", sbCurrentString.toString());
                }
                else if (localName.equals(TOTAL_CAPACITY)) {
                    // TotalCapacity and Capacity go to different keys: this one to Capacity, and
                    // Capacity to PlanCapacity further down.
                    oSharedPreferences.setStringPreferences("Capacity", sbCurrentString.toString());
                }
                else if (localName.equals(SOCIALID)) {
                    oSharedPreferences.setStringPreferences("LoginId", sbCurrentString.toString());
                }
                else if (localName.equals(SOCIALMETHOD)) {
                    oSharedPreferences.setStringPreferences("LoginMethod", sbCurrentString.toString());
                }else if (localName.equals(CAPACITY)) {
                    oSharedPreferences.setStringPreferences("PlanCapacity", sbCurrentString.toString());
                }else if (localName.equals(SUB_FREQ)) {
                    // Integer.parseInt, so text 1 becomes 1, and empty or non-numeric text aborts
                    // the parse.
                    int SubFreq = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setIntPreferences("Subfreq", SubFreq);
                }
                else if (localName.equals(IS_TRIAL)) {
                    // Boolean.parseBoolean yields true only for true in any case; anything else,
                    // including empty text, is stored as false under isTrail.
                    oSharedPreferences.setBooleanPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                }else if (localName.equals(PRODUCT_ID)) {
                    oSharedPreferences.setStringPreferences("SubscriptionProductID", sbCurrentString.toString());
                }else if (localName.equals(PURCHASE_TOKEN)) {
                    oSharedPreferences.setStringPreferences("PurchaseToken", sbCurrentString.toString());
                }
                else if (localName.equals(INVITEFRIENDS)) {
                    // The text is stored as a string. The attributes of the same element were
                    // already saved as longs at its start tag.
                    oSharedPreferences.setStringPreferences("InviteCapacity", sbCurrentString.toString());
                }
                else if (localName.equals(WATCHEDVIDEOS)) {
                	// Long.valueOf on the text, so the element must carry a whole number or the
                	// parse stops here.
                	oSharedPreferences.SetLongPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(TAPJOYBONUSSPACE)) {
                	oSharedPreferences.SetLongPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(TOTALBONUSSPACE)) {
                    // Writes back the map loaded at TotalBonusSpace start with this response's
                    // bonus updates applied. The map field is set only at that start tag, so
                    // TotalBonusSpace must have opened in this document.
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    // Saved once at the end, so the stored value is the full sum over the bonus
                    // elements seen.
                    oSharedPreferences.SetLongPreferences("FlagsCapacity", FlagsCapacity);
                }
                else if (localName.equals(DEVICES)) {
                    // The whole list is persisted at once, after the last Device has been
                    // appended.
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                }
                else if (localName.equals(DEVICE)) {
					// Appended only when the Device closes, after its child elements have filled
					// it.
					arDeviceInfo.add(oDeviceInfo);
                }
                else if (localName.equals(DEVICE_STATUS)) {
                	// The text is converted through Enumeration.DeviceStatus.getDeviceStatusEnum.
                	// What unrecognised text turns into depends on that method.
                	oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                }else if (localName.equals(DEVICE_ID)) {
                	// Each DeviceID end overwrites the deviceID preference. When several devices
                	// are listed, the ID left stored is the last one in the document.
                	oSharedPreferences.setStringPreferences("deviceID", sbCurrentString.toString());
                	oDeviceInfo.setDeviceID(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_FLAGS)) {
                	// parseInt throws on empty text. Example: flags 6 gives 6 & 4 = 4, so the
                	// device is a tablet; flags 3 gives 3 & 4 = 0, so it is not.
                	int flags = Integer.parseInt(sbCurrentString.toString());

                	// The raw value is stored as well, so the other bits stay available through
                	// the DeviceInfo.
                	oDeviceInfo.setFlags(flags);

                	// Bit 4 marks a tablet
                	if ((flags & 4) == 4) {
                		oDeviceInfo.setIsTablet(true);
                    } else {
                    	oDeviceInfo.setIsTablet(false);
                    }
                }
                else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                	oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_IMEI)) {
                	oDeviceInfo.setIMEI(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_SN)) {
                	
                }
                else if (localName.equals(DEVICE_MODEL_NO)) {
                	oDeviceInfo.setModelNumber(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_MANUFACTURER)) {
                	oDeviceInfo.setManufacturer(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_CREATE_DATE)) {
                	// Long.parseLong with no empty check, unlike LastActionDT below: an empty
                	// CreateDate throws and ends the parse.
                	oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                }
                else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                	// Empty or missing text is skipped, which leaves the DeviceInfo's default
                	// last-activity date in place.
                	if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
                		oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                }
                else if (localName.equals(DEVICE_DISPLAYNAME)) {
                	// DisplayName becomes the device's nick name.
                	oDeviceInfo.setNickName(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                	oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }
                // Turned off after every end tag, so text between a closing tag and the next start
                // tag is not appended to the last buffer.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {

                // A SAX parser may split one element's text across several calls, so the text is
                // appended instead of assigned.
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }

            }

        };

        // Runs the handler. Any exception is logged under this label and is not passed on to the
        // caller.
        parseXml(sXMLResult, defaultHandler, TAG + " : " + "vParseAddUser");
    }

    /**
     * @Description Parses the authentication response and stores the account,
     * subscription and device information for future processing
     */

    public void vParseAuthenticateXML(String sXMLResult) {
        // Handler for the authentication response. It covers the add-user fields plus profile data
        // (Name, Email, LicenceKey, ReferralCode, RegEndDate), used space, plan and subscription
        // flags, and full per-device counts and sizes. Profile text is stored under keys that
        // differ from the element names, for example Email under userName and LicenceKey under
        // licenseKey. Per-device sizes and the total count are also copied into preferences for
        // any entry whose getThisDevice() is true when the element closes.
        DefaultHandler defaultHandler = new DefaultHandler() {
            HashMap<String, String> CategoriesSizes;
            // Entry for the open Device. It is replaced at each Device start and added to
            // arDeviceInfo at its end.
            DeviceInfo oDeviceInfo;
            StringBuilder sbAccountStatistic;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                // Same reset as in the add-user handler, so only the elements named below capture
                // text.
                bStoringCharacters = false;
                if (localName.equals(USER_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(GUID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(COUNTRY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(NAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(EMAIL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PHONE_NUMBER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(COUNTRY_CODE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(LICENCE_KEY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(REFERRAL_CODE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(TOTAL_CAPACITY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(SOCIALID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(SOCIALMETHOD)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(CAPACITY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(REG_END_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(TOTALBONUSSPACE)) {
                    // Same bonus handling as in vParseAddUser, except that this handler has no
                    // RateUs, Extra1GB or Extra4GB branch; those elements leave the map and the
                    // total unchanged here.
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();

                    // Zeroed on each TotalBonusSpace, so a second TotalBonusSpace in one response
                    // starts its own total.
                    FlagsCapacity = 0L;

                }
                else if (localName.equals(CLICKME)) {
                    // Example: ClickMe with first attribute true and FacebookLike with false give
                    // the map entries 1→1 and 16→0 and a total of 107374182.
                    MoreSpaceItems.put(1, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(FACEBOOKLIKE)) {
                    MoreSpaceItems.put(16, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(FACEBOOKSHARE)) {
                    MoreSpaceItems.put(4, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(TWITTERFOLLOW)) {
                    MoreSpaceItems.put(32, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(TWITTERTWEET)) {
                    MoreSpaceItems.put(8, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(GOOGLEPLUSFOLLOW)) {
                    MoreSpaceItems.put(4096, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(GOOGLEPLUS1)) {
                    MoreSpaceItems.put(512, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(STORE_FLAGS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");                    
                }
                else if (localName.equals(INVITEFRIENDS)) {
                	// Positional attributes again: index 0 goes to MaxInviteCapacity and index 2
                	// to InviteFriendsCapacity. A non-numeric value makes Long.valueOf throw and
                	// ends the parse.
                	oSharedPreferences.SetLongPreferences("MaxInviteCapacity", Long.valueOf(attributes.getValue(0)));
                	oSharedPreferences.SetLongPreferences("InviteFriendsCapacity",Long.valueOf(attributes.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(WATCHEDVIDEOS)) {
                	// Index 0 goes to MaxWatchedVedioCapacity and index 2 to AdVedioCapacity, both
                	// parsed as longs.
                	oSharedPreferences.SetLongPreferences("MaxWatchedVedioCapacity", Long.valueOf(attributes.getValue(0)));
                	oSharedPreferences.SetLongPreferences("AdVedioCapacity",Long.valueOf(attributes.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(TAPJOYBONUSSPACE)) {

                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(BONUSGIFT)) {
                    Boolean BonusClaimed = Boolean.valueOf(attributes.getValue(4));

                    if (BonusClaimed) {

                    }
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(USED_SPACE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PRODUCT_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PURCHASE_TOKEN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(SUB_FREQ)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(IS_TRIAL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(IS_ACCOUNT_EXPIRED)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(ISALLOWMONTHLYPLAN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PLANNAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(IS_ROOT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(IS_SUBSCRIBE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    sbAccountStatistic = new StringBuilder();
                }
                else if (localName.equals(EXTERNAL_KEY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    sbAccountStatistic = new StringBuilder();
                }
                else if (localName.equals(DEVICES)) {
                	// New list per Devices element. It is written to DataStorage when Devices
                	// closes.
                	arDeviceInfo = new ArrayList<DeviceInfo>();
                }
                else if (localName.equals(DEVICE)) {
                	// Each Device gets a fresh DeviceInfo, so values from one device never carry
                	// into the next.
                	oDeviceInfo = new DeviceInfo();
                }
                else if (localName.equals(DEVICE_STATUS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_GOOGLE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_USED_SPACE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_FLAGS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_SETTING)) {
					// Rebuilds the Settings element as a string from its attributes, using
					// qualified names and values, in the same element and attribute form that
					// vParseDeviceSettings reads. Example: BP="1" and BV="1" give <Settings BP="1"
					// BV="1"  />, with the doubled space coming from each attribute's trailing
					// space plus the leading space of the closing part.
					String sDeviceSettings = "<Settings ";
					for (int i = 0; i < attributes.getLength(); i++) {
						sDeviceSettings += attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\" ";
					}
					sDeviceSettings += " />";
					// Writes into oDeviceInfo, so Settings is expected inside an open Device.
					oDeviceInfo.setDeviceSetting(sDeviceSettings);
				}
                else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_IMEI)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_SN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MODEL_NO)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MANUFACTURER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_VIDEO_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVIC_PHOTO_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_FILE_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MUSIC_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_APPS_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_VIDEO_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_PHOTO_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_FILE_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MUSIC_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_APPS_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_CALLLOG_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_CONTACT_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MESSAGE_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_BOOKMARK_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_SETTING_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_TOTAL_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_CREATE_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_DISPLAYNAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Reads the captured text for each field the start handler enabled. Like the
                // add-user handler, it stores each value the moment its element closes.
                if (localName.equals(USER_ID)) {
                	oSharedPreferences.setIntPreferences("UserID", Integer.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(GUID)) {
                    oSharedPreferences.setStringPreferences("guid", sbCurrentString.toString());
                }
                else if (localName.equals(COUNTRY)) {
                    oSharedPreferences.setStringPreferences("Country", sbCurrentString.toString());
                }
                else if (localName.equals(NAME)) {
                    // Name goes to the key name and Email to the key userName.
                    oSharedPreferences.setStringPreferences("name", sbCurrentString.toString());
                }
                else if (localName.equals(EMAIL)) {
                    oSharedPreferences.setStringPreferences("userName", sbCurrentString.toString());
                }
                else if (localName.equals(LICENCE_KEY)) {
                    // LicenceKey element, stored under the key licenseKey.
                    oSharedPreferences.setStringPreferences("licenseKey", sbCurrentString.toString());
                }
                else if (localName.equals(REFERRAL_CODE)) {
                    oSharedPreferences.setStringPreferences("ReferralCode", sbCurrentString.toString());
                }
                else if (localName.equals(TOTAL_CAPACITY)) {
                    oSharedPreferences.setStringPreferences("Capacity", sbCurrentString.toString());
                }
                else if (localName.equals(SOCIALID)) {
                    oSharedPreferences.setStringPreferences("LoginId", sbCurrentString.toString());
                }
                else if (localName.equals(SOCIALMETHOD)) {
                    oSharedPreferences.setStringPreferences("LoginMethod", sbCurrentString.toString());
                }
                else if (localName.equals(CAPACITY)) {
                    oSharedPreferences.setStringPreferences("PlanCapacity", sbCurrentString.toString());
                }
                else if (localName.equals(REG_END_DATE)) {
                    // RegEndDate is stored as raw text without parsing, so whatever format the
                    // server sends is kept as it is.
                    oSharedPreferences.setStringPreferences("RegEndDate", sbCurrentString.toString());
                }
                else if (localName.equals(INVITEFRIENDS)) {
                    oSharedPreferences.setStringPreferences("InviteCapacity", sbCurrentString.toString());
                }
                else if (localName.equals(WATCHEDVIDEOS)) {
                	oSharedPreferences.SetLongPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(TAPJOYBONUSSPACE)) {
                	// Long.valueOf, so AdsBonusSpace text must be a whole number or the parse ends
                	// here.
                	oSharedPreferences.SetLongPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(TOTALBONUSSPACE)) {
                    // Persists the map loaded when TotalBonusSpace opened, now carrying this
                    // response's bonus flags.
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    oSharedPreferences.SetLongPreferences("FlagsCapacity", FlagsCapacity);
                }
                else if (localName.equals(USED_SPACE)) {
                    // Account-wide used space, stored as text under UserUsedSpace. Per-device used
                    // space goes to the DeviceInfo instead.
                    oSharedPreferences.setStringPreferences("UserUsedSpace", sbCurrentString.toString());
                }
                else if (localName.equals(PRODUCT_ID)) {
                    oSharedPreferences.setStringPreferences("SubscriptionProductID", sbCurrentString.toString());
                }
                else if (localName.equals(PURCHASE_TOKEN)) {
                    oSharedPreferences.setStringPreferences("PurchaseToken", sbCurrentString.toString());
                }
                else if (localName.equals(SUB_FREQ)) {
                    // Subscription frequency parsed as an int; empty or non-numeric text throws
                    // and ends the parse.
                    int SubFreq = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setIntPreferences("Subfreq", SubFreq);
                }
                else if (localName.equals(IS_TRIAL)) {
                    oSharedPreferences.setBooleanPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                }
                else if (localName.equals(IS_ACCOUNT_EXPIRED)) {
                	// Only a false value acts: it clears a stored isExpired flag, and the
                	// GetBooleanPreferences check skips the write when the flag is already false.
                	// A true value is ignored, so this handler never sets isExpired. Example: text
                	// false with stored true sets it to false; text true changes nothing.
                	if (!Boolean.valueOf(sbCurrentString.toString())) {
                		if (oSharedPreferences.GetBooleanPreferences("isExpired", false))
                        	oSharedPreferences.setBooleanPreferences("isExpired", false);
                	}
                }
                else if (localName.equals(ISALLOWMONTHLYPLAN)) {
                    // Boolean.valueOf, so only true in any case gives true.
                    oSharedPreferences.setBooleanPreferences("IsAllowedMonthly", Boolean.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(PLANNAME)) {
                    // PlanName is stored under the key PlanType.
                    oSharedPreferences.setStringPreferences("PlanType", sbCurrentString.toString());
                }
                else if (localName.equals(IS_ROOT)) {
                    // IsRooted is stored under the key isAppsBackupAcivated.
                    oSharedPreferences.setBooleanPreferences("isAppsBackupAcivated", Boolean.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(IS_SUBSCRIBE)) {
                    // IsSubscribe as a boolean; any text other than true reads as false.
                    oSharedPreferences.setBooleanPreferences("IsSubscribe", Boolean.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(EXTERNAL_KEY)) {
                    oSharedPreferences.setStringPreferences("ExternalID", sbCurrentString.toString());
                }
                else if (localName.equals(DEVICES)) {
                    // Persists the full device list after its last Device has been added.
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                }
                else if (localName.equals(DEVICE)) {
					arDeviceInfo.add(oDeviceInfo);
                }
                else if (localName.equals(DEVICE_STATUS)) {
                	oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                }
                else if (localName.equals(DEVICE_ID)) {
                	// Unlike vParseAddUser, this handler does not write the deviceID preference;
                	// only the DeviceInfo receives the ID.
                	oDeviceInfo.setDeviceID(sbCurrentString.toString());
                    
                }
                else if (localName.equals(DEVICE_GOOGLE_ID)) {
                	oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_USED_SPACE)) {
                	// Per-device used space, kept as text.
                	oDeviceInfo.setUsedSpace(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_FLAGS)) {
                	// Example: flags 12 gives 12 & 4 = 4, so the device is a tablet; flags 8 gives
                	// 8 & 4 = 0, so it is not. Empty text makes parseInt throw.
                	int flags = Integer.parseInt(sbCurrentString.toString());

                	oDeviceInfo.setFlags(flags);

                	// Bit 4 marks a tablet
                	if ((flags & 4) == 4) {
                		oDeviceInfo.setIsTablet(true);
                    } else {
                    	oDeviceInfo.setIsTablet(false);
                    }
                }
                else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                	oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_IMEI)) {
                	oDeviceInfo.setIMEI(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_SN)) {
                	
                }
                else if (localName.equals(DEVICE_MODEL_NO)) {
                	oDeviceInfo.setModelNumber(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_MANUFACTURER)) {
                	oDeviceInfo.setManufacturer(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_VIDEO_COUNT)) {
                	// Counts and sizes are stored as text without parsing, so empty or non-numeric
                	// values here do not stop the parse.
                	oDeviceInfo.setVideosCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVIC_PHOTO_COUNT)) {
                	oDeviceInfo.setPhotosCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_FILE_COUNT)) {
                	oDeviceInfo.setDocumentsCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_MUSIC_COUNT)) {
                	oDeviceInfo.setMusicCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_APPS_COUNT)) {
                	oDeviceInfo.setAppsCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_VIDEO_SIZE)) {
                	oDeviceInfo.setVideosSize(sbCurrentString.toString());
                	// The size is copied into the DeviceVideoSize preference only when
                	// getThisDevice() on this entry is true at the moment the element closes.
                	// Nothing in this handler sets that value.
                	if (oDeviceInfo.getThisDevice())
                		oSharedPreferences.setStringPreferences("DeviceVideoSize", sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_PHOTO_SIZE)) {
                	// Same copy for photos, into DevicePhotoSize.
                	oDeviceInfo.setPhotosSize(sbCurrentString.toString());
                	if (oDeviceInfo.getThisDevice())
                		oSharedPreferences.setStringPreferences("DevicePhotoSize", sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_FILE_SIZE)) {
                	// DeviceFilesSize is stored on the DeviceInfo as documents size and copied
                	// under DeviceDocumentSize.
                	oDeviceInfo.setDocumentsSize(sbCurrentString.toString());
                	if (oDeviceInfo.getThisDevice())
                		oSharedPreferences.setStringPreferences("DeviceDocumentSize", sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_MUSIC_SIZE)) {
                	oDeviceInfo.setMusicSize(sbCurrentString.toString());
                	if (oDeviceInfo.getThisDevice())
                		oSharedPreferences.setStringPreferences("DeviceMusicSize", sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_APPS_SIZE)) {
                	// Apps size follows the same rule and is copied under DeviceAppsSize.
                	oDeviceInfo.setAppsSize(sbCurrentString.toString());
                	if (oDeviceInfo.getThisDevice())
                		oSharedPreferences.setStringPreferences("DeviceAppsSize", sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_CALLLOG_SIZE)) {
                	// Call log, contact, message, bookmark and settings sizes stay on the
                	// DeviceInfo only, with no preference copy.
                	oDeviceInfo.setCallLogSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_CONTACT_SIZE)) {
                	oDeviceInfo.setContactsSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_MESSAGE_SIZE)) {
                	oDeviceInfo.setMessagesSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_BOOKMARK_SIZE)) {
                	oDeviceInfo.setBookmarksSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_SETTING_SIZE)) {
                	oDeviceInfo.setSettingsSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_TOTAL_COUNT)) {
                	oDeviceInfo.setTotalCount(sbCurrentString.toString());
                	// For the entry marked by getThisDevice(), the total count is also stored as
                	// the UploadedFile string.
                	if (oDeviceInfo.getThisDevice()) {
                		String numOfUploadedFile=sbCurrentString.toString();
                		oSharedPreferences.setStringPreferences("UploadedFile", numOfUploadedFile);
                	}
                }
                else if (localName.equals(DEVICE_CREATE_DATE)) {
                	// No empty check before parsing, so an empty CreateDate ends the parse.
                	oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                }
                else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                	// Empty text leaves the last-activity date unset on this entry.
                	if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
                		oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                }
                else if (localName.equals(DEVICE_DISPLAYNAME)) {
                	oDeviceInfo.setNickName(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                	oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }
                // Capture ends with each element, so trailing whitespace is never appended.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {

                if (bStoringCharacters) {
                    // Text may arrive in several pieces, and each piece is appended.
                    sbCurrentString.append(ch, start, length);
                }

            }

        };

        // Failures are logged under this method's label. Values already stored before the failure
        // remain.
        parseXml(sXMLResult, defaultHandler, TAG + " : " + "vParseAuthenticateXML");

    }

    public void vParseMigrateXML(String sXMLResult) {
        // Handler for the migration response. It follows the authenticate handler, but it also
        // handles RateUs and has no RegEndDate, IsAccountExpired, IsAllowMonthlyPlan, IsSubscribe
        // or ExternalID handling, and it copies no per-device sizes into preferences. The current
        // device is picked by the AutoMigration element rather than by getThisDevice(): its
        // boolean text sets bThisDevice, which then decides whether DeviceID and DeviceTotalCount
        // are copied into preferences.
        DefaultHandler defaultHandler = new DefaultHandler() {
        	StringBuilder sbAccountStatistic;
        	DeviceInfo oDeviceInfo;
        	// Starts false and changes only at AutoMigration end tags. It is not reset when a new
        	// Device opens, so a value carries over to the following devices until another
        	// AutoMigration element appears.
        	Boolean bThisDevice = false;
        	
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                // Cleared first, so only the elements named below capture text.
                bStoringCharacters = false;
                if (localName.equals(USER_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(GUID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(COUNTRY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(NAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(EMAIL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PHONE_NUMBER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(COUNTRY_CODE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(LICENCE_KEY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(REFERRAL_CODE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(TOTAL_CAPACITY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(SOCIALID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(SOCIALMETHOD)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(CAPACITY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(TOTALBONUSSPACE)) {
                    // Loads the stored bonus map. This copy handles RateUs, as vParseAddUser does.
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();

                    // Total restarts at zero for each TotalBonusSpace.
                    FlagsCapacity = 0L;

                }
                else if (localName.equals(CLICKME)) {
                    MoreSpaceItems.put(1, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(RATEUS)) {
                    // RateUs true stores 1 under key 2 and adds 322122547; false or missing stores
                    // 0 and adds nothing.
                    MoreSpaceItems.put(2, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=322122547L;
                }
                else if (localName.equals(FACEBOOKLIKE)) {
                    MoreSpaceItems.put(16, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(FACEBOOKSHARE)) {
                    MoreSpaceItems.put(4, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(TWITTERFOLLOW)) {
                    MoreSpaceItems.put(32, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(TWITTERTWEET)) {
                    MoreSpaceItems.put(8, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(GOOGLEPLUSFOLLOW)) {
                    MoreSpaceItems.put(4096, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                }
                else if (localName.equals(GOOGLEPLUS1)) {
                    MoreSpaceItems.put(512, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                        FlagsCapacity +=107374182L;
                } 
                else if (localName.equals(STORE_FLAGS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");                    
                }
                else if (localName.equals(INVITEFRIENDS)) {
                	// Index 0 goes to MaxInviteCapacity and index 2 to InviteFriendsCapacity, so
                	// the response must keep that attribute order.
                	oSharedPreferences.SetLongPreferences("MaxInviteCapacity", Long.valueOf(attributes.getValue(0)));
                	oSharedPreferences.SetLongPreferences("InviteFriendsCapacity",Long.valueOf(attributes.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(WATCHEDVIDEOS)) {
                	// Watched-video attributes, read by position as in the other handlers.
                	oSharedPreferences.SetLongPreferences("MaxWatchedVedioCapacity", Long.valueOf(attributes.getValue(0)));
                	oSharedPreferences.SetLongPreferences("AdVedioCapacity",Long.valueOf(attributes.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(TAPJOYBONUSSPACE)) {

                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(BONUSGIFT)) {
                    Boolean BonusClaimed = Boolean.valueOf(attributes.getValue(4));

                    if (BonusClaimed) {

                    }
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(USED_SPACE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PRODUCT_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PURCHASE_TOKEN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(SUB_FREQ)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(IS_TRIAL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PLANNAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(IS_ROOT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICES)) {
                	// New device list for this response.
                	arDeviceInfo = new ArrayList<DeviceInfo>();
                }
                else if (localName.equals(DEVICE)) {
                	// Fresh entry per Device. The bThisDevice flag is not cleared here.
                	oDeviceInfo = new DeviceInfo();
                }
                else if (localName.equals(DEVICE_STATUS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(AUTO_MIGRATION)) {
                    // AutoMigration text is captured like any field; its end tag sets bThisDevice.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_GOOGLE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_USED_SPACE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_FLAGS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_SETTING)) {
					// Serialises the Settings attributes back into a Settings element string.
					// Example: BP="1" alone gives <Settings BP="1"  />.
					String sDeviceSettings = "<Settings ";
					for (int i = 0; i < attributes.getLength(); i++) {
						sDeviceSettings += attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\" ";
					}
					sDeviceSettings += " />";
					// Writes into the open Device's entry, so Settings must sit inside a Device.
					oDeviceInfo.setDeviceSetting(sDeviceSettings);
				}
                else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_IMEI)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_SN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MODEL_NO)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MANUFACTURER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_VIDEO_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVIC_PHOTO_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_FILE_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MUSIC_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_APPS_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_VIDEO_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_PHOTO_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_FILE_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MUSIC_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_APPS_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_CALLLOG_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_CONTACT_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_MESSAGE_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_BOOKMARK_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_SETTING_SIZE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_TOTAL_COUNT)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_CREATE_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_DISPLAYNAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Same end-tag dispatch as the other account handlers, plus AutoMigration, which
                // selects the device whose values go into preferences.
                if (localName.equals(USER_ID)) {
                	// Empty or non-numeric UserID text throws and stops the parse.
                	oSharedPreferences.setIntPreferences("UserID", Integer.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(GUID)) {
                    oSharedPreferences.setStringPreferences("guid", sbCurrentString.toString());
                }
                else if (localName.equals(COUNTRY)) {
                    oSharedPreferences.setStringPreferences("Country", sbCurrentString.toString());
                }
                else if (localName.equals(NAME)) {
                    oSharedPreferences.setStringPreferences("name", sbCurrentString.toString());
                }
                else if (localName.equals(EMAIL)) {
                    oSharedPreferences.setStringPreferences("userName", sbCurrentString.toString());
                }
                else if (localName.equals(LICENCE_KEY)) {
                    oSharedPreferences.setStringPreferences("licenseKey", sbCurrentString.toString());
                }
                else if (localName.equals(REFERRAL_CODE)) {
                    oSharedPreferences.setStringPreferences("ReferralCode", sbCurrentString.toString());
                }
                else if (localName.equals(TOTAL_CAPACITY)) {
                    oSharedPreferences.setStringPreferences("Capacity", sbCurrentString.toString());
                }
                else if (localName.equals(SOCIALID)) {
                    oSharedPreferences.setStringPreferences("LoginId", sbCurrentString.toString());
                }
                else if (localName.equals(SOCIALMETHOD)) {
                    oSharedPreferences.setStringPreferences("LoginMethod", sbCurrentString.toString());
                }
                else if (localName.equals(INVITEFRIENDS)) {
                    oSharedPreferences.setStringPreferences("InviteCapacity", sbCurrentString.toString());
                }
                else if (localName.equals(WATCHEDVIDEOS)) {
                	oSharedPreferences.SetLongPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(TAPJOYBONUSSPACE)) {
                	oSharedPreferences.SetLongPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(TOTALBONUSSPACE)) {
                    // Saves the updated bonus map loaded at TotalBonusSpace start.
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    // Stores the sum built from this TotalBonusSpace's bonus elements.
                    oSharedPreferences.SetLongPreferences("FlagsCapacity", FlagsCapacity);
                }
                else if (localName.equals(CAPACITY)) {
                    oSharedPreferences.setStringPreferences("PlanCapacity", sbCurrentString.toString());
                }
                else if (localName.equals(USED_SPACE)) {
                    oSharedPreferences.setStringPreferences("UserUsedSpace", sbCurrentString.toString());
                }
                else if (localName.equals(PRODUCT_ID)) {
                    oSharedPreferences.setStringPreferences("SubscriptionProductID", sbCurrentString.toString());
                }
                else if (localName.equals(PURCHASE_TOKEN)) {
                    oSharedPreferences.setStringPreferences("PurchaseToken", sbCurrentString.toString());
                }
                else if (localName.equals(SUB_FREQ)) {
                    int SubFreq = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setIntPreferences("Subfreq", SubFreq);
                }
                else if (localName.equals(IS_TRIAL)) {
                    oSharedPreferences.setBooleanPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                }
                else if (localName.equals(PLANNAME)) {
                    oSharedPreferences.setStringPreferences("PlanType", sbCurrentString.toString());
                }
                else if (localName.equals(IS_ROOT)) {
                    oSharedPreferences.setBooleanPreferences("isAppsBackupAcivated", Boolean.valueOf(sbCurrentString.toString()));
                }
                else if (localName.equals(DEVICES)) {
                    // The complete list is written once Devices closes.
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                }
                else if (localName.equals(DEVICE)) {
					// Device entries are added in document order.
					arDeviceInfo.add(oDeviceInfo);
                }
                else if (localName.equals(DEVICE_STATUS)) {
                	oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                }
                else if (localName.equals(AUTO_MIGRATION)) {
                	// parseBoolean, so only true in any case selects the device. AutoMigration
                	// must close before DeviceID and DeviceTotalCount inside the same Device for
                	// them to see it.
                	bThisDevice = Boolean.parseBoolean(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_ID)) {
                    // Only the selected device's ID is saved as deviceID, unlike vParseAddUser,
                    // which saves every one in turn.
                    if(bThisDevice)
                        oSharedPreferences.setStringPreferences("deviceID", sbCurrentString.toString());
                	oDeviceInfo.setDeviceID(sbCurrentString.toString());
                    
                }
                else if (localName.equals(DEVICE_GOOGLE_ID)) {
                	oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_USED_SPACE)) {
                	oDeviceInfo.setUsedSpace(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_FLAGS)) {
                	// Example: flags 5 gives 5 & 4 = 4, so the device is a tablet; flags 2 gives
                	// 0.
                	int flags = Integer.parseInt(sbCurrentString.toString());

                	oDeviceInfo.setFlags(flags);

                	// Bit 4 marks a tablet
                	if ((flags & 4) == 4) {
                		oDeviceInfo.setIsTablet(true);
                    } else {
                    	oDeviceInfo.setIsTablet(false);
                    }
                }
                else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                	oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_IMEI)) {
                	oDeviceInfo.setIMEI(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_SN)) {
                	
                }
                else if (localName.equals(DEVICE_MODEL_NO)) {
                	oDeviceInfo.setModelNumber(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_MANUFACTURER)) {
                	oDeviceInfo.setManufacturer(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_VIDEO_COUNT)) {
                	oDeviceInfo.setVideosCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVIC_PHOTO_COUNT)) {
                	oDeviceInfo.setPhotosCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_FILE_COUNT)) {
                	oDeviceInfo.setDocumentsCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_MUSIC_COUNT)) {
                	oDeviceInfo.setMusicCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_APPS_COUNT)) {
                	oDeviceInfo.setAppsCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_VIDEO_SIZE)) {
                	// Sizes stay on the DeviceInfo only; this handler does not copy them into
                	// preferences.
                	oDeviceInfo.setVideosSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_PHOTO_SIZE)) {
                	oDeviceInfo.setPhotosSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_FILE_SIZE)) {
                	oDeviceInfo.setDocumentsSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_MUSIC_SIZE)) {
                	oDeviceInfo.setMusicSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_APPS_SIZE)) {
                	oDeviceInfo.setAppsSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_CALLLOG_SIZE)) {
                	oDeviceInfo.setCallLogSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_CONTACT_SIZE)) {
                	oDeviceInfo.setContactsSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_MESSAGE_SIZE)) {
                	oDeviceInfo.setMessagesSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_BOOKMARK_SIZE)) {
                	oDeviceInfo.setBookmarksSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_SETTING_SIZE)) {
                	oDeviceInfo.setSettingsSize(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_TOTAL_COUNT)) {
                	// UploadedFile is written only while bThisDevice is true.
                	if(bThisDevice)
                	oSharedPreferences.setStringPreferences("UploadedFile", sbCurrentString.toString());
                	// The total count is always stored on the entry, selected or not.
                	oDeviceInfo.setTotalCount(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_CREATE_DATE)) {
                	// Parsed without an empty check, so an empty CreateDate aborts the parse.
                	oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                }
                else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                	// An empty LastActionDT leaves the entry's default date in place.
                	if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
                		oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                }
                else if (localName.equals(DEVICE_DISPLAYNAME)) {
                	oDeviceInfo.setNickName(sbCurrentString.toString());
                }
                else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                	oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }
               // Capture stops with every end tag.
               bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {

                if (bStoringCharacters) {
                    // Appended, because SAX may deliver one element's text in several chunks.
                    sbCurrentString.append(ch, start, length);
                }

            }

        };
        // Logged, not rethrown. Preferences stored before a failure stay in place.
        parseXml(sXMLResult, defaultHandler, TAG + " : " + "vParseMigrateXML");
    }

    /**
     * @Description Parses the device "Settings" element and stores the backup
     * selections in the shared preferences
     */

    public void vParseDeviceSettings(String sXMLResult) {
        // Handler that reacts only to a Settings start tag and reads its attributes by presence
        // alone: any value, even an empty one, counts as set, and absence counts as unset.
        DefaultHandler defaultHandler = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

                // Elements other than Settings are ignored, and no text is captured, so the shared
                // capture fields are left untouched.
                if (localName.equals("Settings")) {
                    // Photo choice: BP present selects backup_Photo alone, and BP absent selects
                    // backup_AllPhoto. BPDCIM and BPALL, checked afterwards, can only switch their
                    // own flags on, never off. Example: BP and BPDCIM present give Photo true,
                    // CameraPhoto true, AllPhoto false; no photo attributes give Photo false,
                    // CameraPhoto false, AllPhoto true.
                    if (attributes.getValue("BP") != null) {
                        oSharedPreferences.setBooleanPreferences("backup_Photo", true);
                        oSharedPreferences.setBooleanPreferences("backup_CameraPhoto", false);
                        oSharedPreferences.setBooleanPreferences("backup_AllPhoto", false);
                    }
                    else {
                    	oSharedPreferences.setBooleanPreferences("backup_Photo", false);
                    	oSharedPreferences.setBooleanPreferences("backup_CameraPhoto", false);
                    	oSharedPreferences.setBooleanPreferences("backup_AllPhoto", true);
                    }
                    // Applied after the BP branch, so BPDCIM wins over the false written above.
                    if (attributes.getValue("BPDCIM") != null)
						oSharedPreferences.setBooleanPreferences("backup_CameraPhoto", true);
                    if (attributes.getValue("BPALL") != null)
						oSharedPreferences.setBooleanPreferences("backup_AllPhoto", true);

                    // Video choice follows the same pattern, except that the default when BV is
                    // absent is backup_CameraMovie, not the all-videos flag. Example: no video
                    // attributes give Movie false, AllMovie false, CameraMovie true; BV with BVALL
                    // gives Movie true, AllMovie true, CameraMovie false.
                    if (attributes.getValue("BV") != null) {
                    	oSharedPreferences.setBooleanPreferences("backup_Movie", true);
                    	oSharedPreferences.setBooleanPreferences("backup_AllMovie",false);
                    	oSharedPreferences.setBooleanPreferences("backup_CameraMovie", false);
                    }
                    else {
                    	oSharedPreferences.setBooleanPreferences("backup_Movie", false);
                    	oSharedPreferences.setBooleanPreferences("backup_AllMovie", false);
                    	oSharedPreferences.setBooleanPreferences("backup_CameraMovie", true);
					}
                    // Checked after the BV branch, so these attributes can only switch their flags
                    // on.
                    if (attributes.getValue("BVDCIM") != null)
						oSharedPreferences.setBooleanPreferences("backup_CameraMovie", true);
					if (attributes.getValue("BVALL") != null)
						oSharedPreferences.setBooleanPreferences("backup_AllMovie", true);
					// Each remaining category is a plain presence test, so every Settings element
					// rewrites all of these keys and turns off any whose attribute is missing.
					oSharedPreferences.setBooleanPreferences("backup_Music", (attributes.getValue("BM") != null) ? true : false);
                    oSharedPreferences.setBooleanPreferences("backup_Documents", (attributes.getValue("BD") != null) ? true : false);
                    oSharedPreferences.setBooleanPreferences("backup_AddressBook", (attributes.getValue("BA") != null) ? true : false);
                    oSharedPreferences.setBooleanPreferences("backup_SMS", (attributes.getValue("BS") != null) ? true : false);
                    oSharedPreferences.setBooleanPreferences("backup_CallLog", (attributes.getValue("BC") != null) ? true : false);
                    oSharedPreferences.setBooleanPreferences("backup_Bookmark", (attributes.getValue("BB") != null) ? true : false);
                    oSharedPreferences.setBooleanPreferences("backup_Settings", (attributes.getValue("BQ") != null) ? true : false);
                    oSharedPreferences.setBooleanPreferences("backup_Calendars", (attributes.getValue("BCL") != null) ? true : false);
                    // Set whenever a Settings element is seen, whatever its attributes.
                    oSharedPreferences.setBooleanPreferences("DataSelection", true);
                }
            }

            // No end or text handling is needed, because every value comes from attributes.
            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {

            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {

            }

        };

        parseXml(sXMLResult, defaultHandler, TAG + " : " + "vParseDeviceSettings");

    }

    /**
     * @Description Parses the gifts response and collects the gift tokens
     */
    public void vParseGiftXML(String sXMLResult) {
        // Handler that creates a fresh token map when a Gifts element opens and captures the text
        // of each GiftToken element.
        DefaultHandler defaultHandler = new DefaultHandler() {

            HashMap<String, Boolean> GiftsTokenList;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                // Only GiftToken turns capture on; every other start tag clears it.
                bStoringCharacters = false;

                if (localName.equals(GIFTS)) {
                    GiftsTokenList = new HashMap<String, Boolean>();
                }
                else if (localName.equals(GIFTTOKEN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                GiftsTokenList.put(sbCurrentString.toString(), Boolean.valueOf(localName));
                bStoringCharacters = false;

            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {

                // Only GiftToken text is gathered.
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }

            }

        };

        // Errors are logged under this method's label.
        parseXml(sXMLResult, defaultHandler, TAG + " : " + "vParseGiftXML");
    }

    /**
     * Collects one integer per File element of the deleted-files response into alDeleteResponse,
     * in document order. A new list is created before parsing, so callers see only this response's
     * codes. If parsing fails part way, the list holds the codes gathered before the failure.
     */
    public void vParceDeletedFilesResponse(String xmlResponse) {

        alDeleteResponse = new ArrayList<Integer>();

        DefaultHandler defaultHandler = new DefaultHandler() {

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

                bStoringCharacters = false;
                // Only File elements capture text; everything else is skipped.
                if (localName.equals(File)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }

            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {

                if (localName.equals(File)) {
                    // Example: text 0 adds 0 and text 42 adds 42, so each File element yields
                    // exactly one list entry.
                    String response = sbCurrentString.toString();

                    try {
                        alDeleteResponse.add(Integer.valueOf(response));
                    }
                    catch (Exception e) {
                        // Any text that is not a plain decimal integer is recorded as 1000,
                        // including empty text and text with surrounding whitespace. Catching the
                        // exception here keeps one bad entry from ending the parse.
                        alDeleteResponse.add(1000);
                    }

                }
                // Capture stops after each element.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {

                if (bStoringCharacters) {
                    // Appended, since the text of one File may arrive in pieces.
                    sbCurrentString.append(ch, start, length);
                }

            }

        };

        // A failure here leaves alDeleteResponse with the codes collected so far.
        parseXml(xmlResponse, defaultHandler, TAG + " : " + "vParceDeletedFilesResponse");
    }

    /**
     * @Description Parses a list of items for the given path into alFileInfo
     * and returns the next marker, or null when there is none
     */

    public String vParseXMLListOfItem(String sXMLResult, final String sDeviceID, final ArrayList<FileInfo> alFileInfo, final String sFilePath, final Enumeration.ListingFileType enumListingFileType, final String sToken) {
        // Cleared first, so a response without a NextMarker element, or one that fails to parse,
        // returns null and not the previous call's marker.
        sNextMarker = null;

        // Handler that turns each Item element into a FileInfo built entirely from attributes,
        // appends it to alFileInfo when the Item closes, and reads the NextMarker, URL and Prefix
        // texts. URL and Prefix are kept in handler fields and used for the thumbnail links of the
        // Items that follow them, so they must come earlier in the response to apply.
        DefaultHandler defaultHandler = new DefaultHandler() {

            // Entry for the open Item. It is null outside an Item, so an Item end without a usable
            // start adds nothing.
            FileInfo oFileInfo = null;
            // Listing path that stands for the top level. Items listed there take their path from
            // the Path attribute.
            private final String ROOTPATH = "*";
            // Format for a category folder under path 1 or 2, giving parent/name: 1 with 10 gives
            // 1/10. The root format keeps only the name, giving 10.
            String sSDCardPathWithFormat = "%1$s/%2$s";
            String sRootPathWithFormat = "%1$s";
            String sFileName = "";
            String sBaseURL;
            String sThumbPrefix;
            String sThumbURL = "";

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

                bStoringCharacters = false;
                // Items without any attributes are skipped entirely, because every detail comes
                // from attributes.
                if (localName.equals(ITEM) && attributes.getLength() != 0) {
                	sFileName = attributes.getValue(ITEMNAME);
                    
                    if (sFileName != null) {
                        oFileInfo = new FileInfo();
                        oFileInfo.setDeviceId("");
                        // Compared in Locale.US, so locale-specific case rules such as the Turkish
                        // dotless i cannot stop dcim from matching. Dcim or dcim becomes DCIM.
                        if (sFileName.toLowerCase(Locale.US).equals(DCIM)) {
                            sFileName = sFileName.toUpperCase(Locale.US);
                        }
                        oFileInfo.setFileName(sFileName);

                        // At the root, or for a BulkListing, the server's Path attribute is used
                        // as it is. Otherwise the path is the listed folder plus the name:
                        // sFilePath 1/Camera with name a.jpg gives 1/Camera/a.jpg.
                        if (sFilePath.equals(ROOTPATH) || enumListingFileType == Enumeration.ListingFileType.BulkListing) {
                            oFileInfo.setFilePath(attributes.getValue(PATH));
                        }
                        else {
                        	oFileInfo.setFilePath(new StringBuilder(sFilePath).append("/").append(oFileInfo.getFileName()).toString());
                        }

                        // Base64 of the path chosen above. vFillFavoritObjectOfName recomputes it
                        // whenever it replaces the path.
                        oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                        // Under top-level folders 1 and 2 in a ListByLevel listing, category names
                        // get the parent/name path and a marker size.
                        if ((sFilePath.equals("1") || sFilePath.equals("2")) && enumListingFileType == Enumeration.ListingFileType.ListByLevel) {
                            vFillFavoritObjectOfName(sFileName, false);
                        }

                        // At the root of a ListByLevel listing, the same categories get the
                        // bare-name path instead.
                        if (sFilePath.equals(ROOTPATH) && enumListingFileType == Enumeration.ListingFileType.ListByLevel) {
                            vFillFavoritObjectOfName(sFileName, true);
                        }

                    }

                    // IsFolder is true only for the exact value 1; any other value, such as 0 or
                    // true, gives false.
                    if (attributes.getValue(ISFOLDER) != null) {
						oFileInfo.setIsFolder(attributes.getValue(ISFOLDER).equals("1")? true:false);
                    }

                    // Empty or missing dates leave the default. Any other text must be a whole
                    // number, or Long.parseLong throws and the parse ends.
                    if (attributes.getValue(MODIFICATIONDATE) != null && !attributes.getValue(MODIFICATIONDATE).equals("")) {
						long lLastDateModified = Long.parseLong(attributes.getValue(MODIFICATIONDATE));
                        oFileInfo.setLastDateModified(lLastDateModified);
                    }

                    // Runs after vFillFavoritObjectOfName, so an Item that also carries a Size
                    // attribute has its negative marker size replaced by this value.
                    if (attributes.getValue(SIZE) != null && !attributes.getValue(SIZE).toString().equals("")) {
						long lFileSize = Long.parseLong(attributes.getValue(SIZE));
                        oFileInfo.setFileSize(lFileSize);
                    }

                    if (attributes.getValue(THUMBURL) != null) {
                        // Example: base URL B, prefix p, ThumbURL a.jpg and token T give
                        // B?path=p/a.jpg&id=1111111&token=T&type=s. The id part is the fixed
                        // literal in the format call.
                        sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL, sThumbPrefix, attributes.getValue(THUMBURL),"1111111", sToken);
						oFileInfo.setThumbURL(sThumbURL);
                    }
                    // Listing folder 3 itself: the package name is the item's path without its
                    // first two characters. Example: path 3/a.b.c gives a.b.c, and the app name is
                    // then looked up through the PackageManager.
                    if(sFilePath.equalsIgnoreCase("3"))
                    {
                        String pkgNAme = oFileInfo.getFilePath().substring(2);
                        oFileInfo.setPackageName(pkgNAme);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(oPackageManager, pkgNAme));

                    }
                    else if(sFilePath.startsWith("3"))
                    {
                        // Inside a folder below 3, every item shares the package taken from the
                        // listing path itself. Example: sFilePath 3/a.b.c gives a.b.c for each
                        // item listed.
                        String pkgNAme = sFilePath.substring(2);
                        oFileInfo.setPackageName(pkgNAme);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(oPackageManager, pkgNAme));

                     }
                   
                     	
                }
                else if (localName.equals(NEXTMARKER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(URL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PREFIX)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Entries named 100, 3 or 4 are dropped from the result; all others are appended
                // in document order.
                if (localName.equals(ITEM) && oFileInfo != null) {
                    bStoringCharacters = false;
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFileName().equals("3") && !oFileInfo.getFileName().equals("4")) {
                        alFileInfo.add(oFileInfo);
                    }
                    // Cleared so the next Item starts from nothing.
                    oFileInfo = null;
                }
                else if (localName.equals(NEXTMARKER)) {
					// Empty text becomes null, so an empty marker and a missing one both return
					// null.
					sNextMarker = !sbCurrentString.toString().equals("") ? sbCurrentString.toString() : null;
                }
                else if (localName.equals(URL)) {
					// Kept for the thumbnail links of later Items, without trimming.
					sBaseURL = sbCurrentString.toString();
                }
                else if (localName.equals(PREFIX)) {
					// Thumbnail path prefix, placed before the ThumbURL value in each link.
					sThumbPrefix = sbCurrentString.toString();
                }
                // Capture stops with every end tag.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {

                if (bStoringCharacters) {
                    // Text can arrive in several chunks, which are appended together.
                    sbCurrentString.append(ch, start, length);
                }
            }

            // Category folders get a negative marker size and a path built from their name
            private void vFillFavoritObjectOfName(String sFileName, boolean bIsRoot) {

                // Name-to-size table: 10→-10, 20→-20, 30→-30, 80→-80, 35→-100, 37→-90, 40→-70,
                // 50→-40, 60→-60, 70→-50, 1→-1 and 2→-2. The size is therefore not always the
                // negated name. Any other name leaves the entry unchanged.
                if (sFileName.equals("10")) {

                    oFileInfo.setFileSize(-10);

                    if (bIsRoot) {

                        // Example: a root call with name 10 sets path 10, while a call under
                        // sFilePath 2 sets 2/10.
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    // Recomputed because the path has just changed; keeping the old value would
                    // leave the Base64 form describing the previous path.
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("20")) {

                    oFileInfo.setFileSize(-20);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("30")) {

                    oFileInfo.setFileSize(-30);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("80")) {

                    oFileInfo.setFileSize(-80);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }


                else if (sFileName.equals("35")) {

                    // 35 maps to -100, not -35.
                    oFileInfo.setFileSize(-100);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("37")) {

                    // 37 maps to -90.
                    oFileInfo.setFileSize(-90);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("40")) {

                    oFileInfo.setFileSize(-70);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("50")) {

                    oFileInfo.setFileSize(-40);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("60")) {

                    oFileInfo.setFileSize(-60);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("70")) {

                    oFileInfo.setFileSize(-50);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("1")) {

                    // Names 1 and 2 keep their bare name as path whether or not bIsRoot is set.
                    oFileInfo.setFileSize(-1);

                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("2")) {

                    oFileInfo.setFileSize(-2);

                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }

            }

        };

        // A failure is logged, and alFileInfo keeps the entries added before it.
        parseXml(sXMLResult, defaultHandler, TAG + " : " + "vParseXMLListOfItem");
        
        // The marker captured during this parse, or null.
        return sNextMarker;

    }

    /**
     * Same item parsing as vParseXMLListOfItem, but each entry is put into oMapFiles keyed by its
     * Base64 path, so an Item whose path is already in the map replaces the earlier entry. Returns
     * the NextMarker text, or null when that text is empty or missing or the parse fails.
     */
    public String vParseXMLListOfItemToMap(String sXMLResult, final String sDeviceID, final HashMap<String, FileInfo> oMapFiles, final String sFilePath, final Enumeration.ListingFileType enumListingFileType, final String sToken) {
        // Reset so that a failed or marker-less parse returns null.
        sNextMarker = null;

        DefaultHandler defaultHandler = new DefaultHandler() {

            // Entry of the open Item, or null between Items.
            FileInfo oFileInfo = null;
            private final String ROOTPATH = "*";
            String sSDCardPathWithFormat = "%1$s/%2$s";
            String sRootPathWithFormat = "%1$s";
            String sBaseURL;
            String sThumbPrefix;

			@Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

                bStoringCharacters = false;
                // Items without attributes are ignored.
                if (localName.equals(ITEM) && attributes.getLength() != 0) {
                	String sFileName = attributes.getValue(ITEMNAME);
                    
                    if (sFileName != null) {
                        oFileInfo = new FileInfo();
                        oFileInfo.setDeviceId("");
                        // Locale.US comparison: DCIM in any case is shown upper-case.
                        if (sFileName.toLowerCase(Locale.US).equals(DCIM)) {
                            sFileName = sFileName.toUpperCase(Locale.US);
	                    }
                        oFileInfo.setFileName(sFileName);

                        // The Path attribute is used at the root or in a BulkListing; otherwise
                        // the path is the folder plus the name, for example 2/Music with b.mp3
                        // giving 2/Music/b.mp3.
                        if (sFilePath.equals(ROOTPATH) || enumListingFileType == Enumeration.ListingFileType.BulkListing) {
                            oFileInfo.setFilePath(attributes.getValue(PATH));
                        }
                        else {
                        	oFileInfo.setFilePath(new StringBuilder(sFilePath).append("/").append(oFileInfo.getFileName()).toString());
                        }

                        // This Base64 value is the map key, so it must be computed after the path
                        // is final. vFillFavoritObjectOfName recomputes it when it changes the
                        // path.
                        oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                        if ((sFilePath.equals("1") || sFilePath.equals("2")) && enumListingFileType == Enumeration.ListingFileType.ListByLevel) {
                            vFillFavoritObjectOfName(sFileName, false);
                        }

                        if (sFilePath.equals(ROOTPATH) && enumListingFileType == Enumeration.ListingFileType.ListByLevel) {
                            vFillFavoritObjectOfName(sFileName, true);
                        }

                    }

                    if (attributes.getValue(ISFOLDER) != null) {
						// Only the exact value 1 marks a folder.
						oFileInfo.setIsFolder(attributes.getValue(ISFOLDER).equals("1")? true:false);
                    }

                    if (attributes.getValue(MODIFICATIONDATE) != null && !attributes.getValue(MODIFICATIONDATE).equals("")) {
						long lLastDateModified = Long.parseLong(attributes.getValue(MODIFICATIONDATE));
                        oFileInfo.setLastDateModified(lLastDateModified);
                    }

                    // Applied after the category marker, so a Size attribute overrides the
                    // negative size.
                    if (attributes.getValue(SIZE) != null && !attributes.getValue(SIZE).toString().equals("")) {
						long lFileSize = Long.parseLong(attributes.getValue(SIZE));
                        oFileInfo.setFileSize(lFileSize);
                    }

                    if (attributes.getValue(THUMBURL) != null) {
                        // Example: base B, prefix p, ThumbURL c.png and token T give
                        // B?path=p/c.png&id=1111111&token=T&type=s.
                        String sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL, sThumbPrefix, attributes.getValue(THUMBURL),"1111111", sToken);
						oFileInfo.setThumbURL(sThumbURL);
                    }
                    
                    	// Items listed directly under 3 take their package from their own path
                    	// minus its first two characters, for example 3/x.y gives x.y.
                    	if(sFilePath.equalsIgnoreCase("3"))
                        {
                            String pkgNAme = oFileInfo.getFilePath().substring(2);
                            oFileInfo.setPackageName(pkgNAme);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(oPackageManager, pkgNAme));

                    }
                    else if(sFilePath.startsWith("3"))
                    {
                            // Below 3, the package comes from the listing path, for example
                            // sFilePath 3/x.y gives x.y for every item.
                            String pkgNAme = sFilePath.substring(2);
                            oFileInfo.setPackageName(pkgNAme);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(oPackageManager, pkgNAme));

                     }

                }
                else if (localName.equals(NEXTMARKER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(URL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals(PREFIX)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals(ITEM) && oFileInfo != null) {
                    bStoringCharacters = false;
                    // Entries named 100, 3 or 4 are left out of the map.
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFileName().equals("3") && !oFileInfo.getFileName().equals("4")) {
                        // HashMap.put replaces any entry with the same Base64 path, so the last
                        // Item with a given path wins.
                        oMapFiles.put(oFileInfo.getFilePathBase64(), oFileInfo);
                    }
                    oFileInfo = null;
                }
                else if (localName.equals(NEXTMARKER)) {
					// Empty or missing text yields null.
					sNextMarker = !sbCurrentString.toString().equals("") ? sbCurrentString.toString() : null;
                }
                else if (localName.equals(URL)) {
					// Base URL for the thumbnail links built after this point.
					sBaseURL = sbCurrentString.toString();
                }
                else if (localName.equals(PREFIX)) {
					sThumbPrefix = sbCurrentString.toString();
                }
                // Capture ends at each closing tag.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {

                if (bStoringCharacters) {
                    // Appends each chunk of text the parser delivers.
                    sbCurrentString.append(ch, start, length);
                }

            }

            // Category folders get a negative marker size and a path built from their name
            private void vFillFavoritObjectOfName(String sFileName, boolean bIsRoot) {

                // Same name-to-size table as in vParseXMLListOfItem, for example 40→-70 and
                // 70→-50, with unlisted names left unchanged.
                if (sFileName.equals("10")) {

                    oFileInfo.setFileSize(-10);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    // Recomputed so the map key matches the new path.
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("20")) {

                    oFileInfo.setFileSize(-20);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("30")) {

                    oFileInfo.setFileSize(-30);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
				else if (sFileName.equals("80")) {

					oFileInfo.setFileSize(-80);

					if (bIsRoot) {

						oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

					}
					else {
						oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
					}

					oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

				}
                else if (sFileName.equals("35")) {

                    // 35 maps to -100.
                    oFileInfo.setFileSize(-100);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("37")) {

                    oFileInfo.setFileSize(-90);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("40")) {

                    oFileInfo.setFileSize(-70);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("50")) {

                    oFileInfo.setFileSize(-40);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("60")) {

                    oFileInfo.setFileSize(-60);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("70")) {

                    oFileInfo.setFileSize(-50);

                    if (bIsRoot) {

                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));

                    }
                    else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }

                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                
                else if (sFileName.equals("1")) {

                    // Names 1 and 2 keep their own name as path in both root and non-root calls.
                    oFileInfo.setFileSize(-1);

                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }
                else if (sFileName.equals("2")) {

                    oFileInfo.setFileSize(-2);

                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                }

            }

        };

        // Failures are logged under this method's label, and oMapFiles keeps the entries put
        // before them.
        parseXml(sXMLResult, defaultHandler, TAG + " : " + "vParseXMLListOfItemToMap");
        
		// Marker from this parse, or null.
		return sNextMarker;
    }

    /**
     * @param xml
     * @Description Parses the XML with the given handler; failures are logged
     * under tag_method
     */
    private void parseXml(String xml, DefaultHandler defaultHandler, String tag_method) {
        // Builds a new factory and parser on every call, so no parser state is shared between
        // parses.
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // The handlers compare localName, which only a namespace-aware parser reports
            saxParserFactory.setNamespaceAware(true);
            // Keep external entities from being resolved
            try {
                // A parser that does not support one of these features throws here. The exception
                // is logged and parsing goes ahead without the setting.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e) {
                oG9Log.i(tag_method, e);
            }
			SAXParser saxParser = saxParserFactory.newSAXParser();

            // The string is encoded to UTF-8 bytes and decoded back through a reader with the same
            // charset. A null xml throws here and is caught below like any parse error.
            InputStream is = new ByteArrayInputStream(xml.getBytes(CHARSET_NAME));
            Reader oreader = new InputStreamReader(is, CHARSET_NAME);
            InputSource isReader = new InputSource(oreader);
            // Matches the reader's charset. Because a character stream is supplied, the parser
            // reads characters from it and does not decode bytes itself.
            isReader.setEncoding(CHARSET_NAME);

			// Handler callbacks run synchronously on this thread, so the public methods can read
			// results as soon as parseXml returns.
			saxParser.parse(isReader, defaultHandler);
        }
        catch (Exception e) {
        	// Any failure ends the parse here, whether malformed XML or an exception thrown inside
        	// a handler such as a NumberFormatException. The caller gets no signal beyond the log
        	// entry, and state written before the failure stays.
        	oG9Log.i(tag_method,e);
        }
    }

}
