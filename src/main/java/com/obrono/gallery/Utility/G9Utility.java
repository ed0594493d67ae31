/*
 * Collects app-wide helpers behind a lazily created singleton that keeps the first Context it is
 * given: device and screen queries, launching other apps and web pages, media-type checks by file
 * extension, image loader setup, file and stream utilities, purchase flags, and building SOAP
 * requests. Much of the state is static and shared: the cached own device id, the device currently
 * being viewed, whether that is the own device, and the database name derived from it. Until
 * setCurrentDeviceId runs, isMainDevice reports true, and cache folders, the image disk cache and
 * the database name all follow that flag. Extension lists load lazily on the first media check,
 * and credentials for image downloads and SOAP calls come from shared preferences, hashed with a
 * fresh timestamp on each call.
 */
package com.obrono.gallery.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVG;
import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Libraries.Material.widget.CheckBox;
import com.obrono.gallery.Provider.G9SharedPreferencesProvider;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.Enumeration.FileTypesCategory;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.MyFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.UserInfo;
import com.nostra13.universalimageloader.core.UserInfoImageDownloader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class G9Utility {

    public static final String GCLOUD_PACKAGE_NAME = "com.obrono.gcloudbackup";
    /**
     * Same package id with a store referrer query already URL-encoded after it; openAppOnMarket
     * appends it verbatim to the store link.
     */
    public static final String GCLOUD_PACKAGE_NAME_INCLUDE_SOURCE = "com.obrono.gcloudbackup&referrer=utm_source%3DCloudGallery";
    private final String TAG = "G9Utility";

    /**
     * Singleton instance; it holds the Context passed to the first getInstance call for the life
     * of the process.
     */
    private static G9Utility sG9Utility;
    private G9SharedPreferences mSharedPreferences;
    private G9SharedPreferencesProvider mSharedPreferencesProvider;
    private static ImageLoaderConfiguration sImageLoaderConfig;
    private static ImageLoader sImageLoader = null;
    private static final Object LOCK1 = new Object();
    private ProgressDialog pdLoadingView;
    private Context mContext;
    private DataStorage mDataStorage;
    /**
     * Lazily filled by vLoadExtensionsMediaFiles on the first isPhoto, isVideo or isMusic call and
     * then kept for the singleton's lifetime, so later changes to the stored file types are not
     * seen here.
     */
    private ArrayList<String> mImageExtensions;
    private ArrayList<String> mVideoExtensions;
    private ArrayList<String> mMusicExtensions;
    private Logger oG9Log;
    /**
     * Starts true so that, before any device switch, cache paths and the database name resolve to
     * the own device; setIsMainDevice overwrites it.
     */
    private static boolean sIsMainDevice = true;

    /**
     * Own device id, read once from the "deviceID" preference and cached until setDeviceID or
     * forceSetCurrentDeviceId rereads it.
     */
    private static String sDeviceId;


    /**
     * Id of the device whose data is being viewed; null until first requested, then defaults to
     * the own device id.
     */
    private static String sCurrentDeviceId;
    private static String sCurrentDatabaseName;

    /**
     * Keys of the map returned by vCreateCasheDirectory.
     */
    public enum CacheDir {
        ROOT,
        CONTATCT,
        SMS,
        CALLLOG,
        DCIM_INTERNAL,
        DCIM_EXTERNAL,
        INTERNALSDCARD,
        EXTERNALSDCARD
    }

    // ==================================================================================
    //                              Internal Member Functions
    // ==================================================================================

    private G9Utility(Context context) {
        // Every helper below works through this Context; if it is an Activity, that Activity is
        // kept alive by the static singleton.
        mContext = context;
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mSharedPreferencesProvider = G9SharedPreferencesProvider.getInstance(mContext);
        mDataStorage = DataStorage.getInstance(mContext);
        oG9Log=Logger.getLogger(TAG);
    }

    /**
     * Check-then-create without synchronization; only the first Context supplied is used, later
     * arguments are ignored once the instance exists.
     */
    public static G9Utility getInstance(Context oContext) {
        if (sG9Utility == null) {
            sG9Utility = new G9Utility(oContext);
        }
        return sG9Utility;
    }

    /**
     * This function is use to check current device is tablet or mobile
     *
     * @return true for Tablet and false for Mobile
     */
    public boolean bIsTablet() {
        // The value comes from a resource boolean, so it follows the resource qualifiers of the
        // current configuration rather than any runtime measurement.
        return mContext.getResources().getBoolean(R.bool.IsTablet);
    }

    public boolean isTablet7Inch() {
        return mContext.getResources().getBoolean(R.bool.IsTablet7Inch);
    }

    public boolean isTabletInGeneral() {
        return bIsTablet() || isTablet7Inch();
    }
    //region Check if the object(which can be a string,a List or a HashMap) is null or Empty
    public boolean isNullOrEmpty(Object object) {
        // Strings count as empty when only whitespace, e.g. "  " gives true; only List and HashMap
        // are checked for emptiness, so any other map or collection type, even empty, returns
        // false.
        if (object == null)
            return true;
        if (object instanceof String)
            return ((String) object).trim().length() == 0;
        if (object instanceof List)
            return ((List) object).isEmpty();

        if (object instanceof HashMap)
            return ((HashMap) object).isEmpty();
        return false;
    }
    //endregion

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive prefix test: a model already carrying the manufacturer name is shown
        // alone so the maker is not repeated, otherwise "Maker Model" is built with only the maker
        // capitalised by the helper.
        if (model.startsWith(manufacturer)) {
            return GSUtilities.upperCaeFirstLitter(model);
        } else {
            return GSUtilities.upperCaeFirstLitter(manufacturer) + " " + model;
        }
    }

    public String getDeviceThumb() {
        // Builds the thumbnail address from the server base URL resource, a fixed size folder and
        // the upper-cased model name, so the server must hold a file named exactly after the
        // model.
        return mContext.getString(R.string.ServerURL) + "Images/Devices/139X184/" + Build.MODEL.toUpperCase() + ".jpg";
    }

    public boolean isLoggedInUser() {
        String guid = mSharedPreferencesProvider.getStringPreferences("guid", "");
        // A user counts as logged in whenever a non-empty "guid" preference exists; nothing here
        // checks it against the server.
        return !GSUtilities.isNullOrEmpty(guid);
    }

    public boolean isGCouldInstalled() {
        boolean installed;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // the catch below turns into false.
            packageManager.getPackageInfo(GCLOUD_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public boolean isGCloudUpdatedWithContactProvider() {
        boolean isGCloudUpdated = false;

        int buildNumberRequired = 600;
        // getVersionNumber returns 0 for a missing package, so an uninstalled app is reported as
        // not updated; e.g. version code 599 gives false, 600 gives true.
        int buildNumberGcloud = getVersionNumber(GCLOUD_PACKAGE_NAME);

        if (buildNumberGcloud >= buildNumberRequired){
            isGCloudUpdated =  true;
        }
        return isGCloudUpdated;
    }

    public void openGCloudOnMarket() {
        openAppOnMarket(GCLOUD_PACKAGE_NAME_INCLUDE_SOURCE);
    }

    public void openGCloud() {
        openApp(GCLOUD_PACKAGE_NAME);
    }

    public void openApp(String appPackageName) {
        // Does nothing when no launch intent exists for the package, so callers get no feedback
        // that the app was not opened.
        Intent intent = getIntentApp(appPackageName);
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    public int getVersionNumber(String packageName) {
        int versionCode = 0;

        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // On a missing package the version stays 0, which callers treat as "older than
            // anything".
            e.printStackTrace();
        }

        return versionCode;
    }

    public Intent getIntentApp(String appPackageName) {
        PackageManager manager = mContext.getPackageManager();
        Intent intent = null;
        try {
            // A null launch intent is turned into a NameNotFoundException so both the
            // missing-package and no-launcher cases end in the same empty catch and the method
            // returns null.
            intent = manager.getLaunchIntentForPackage(appPackageName);
            if (intent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return intent;
    }

    public void openAppOnMarket(String appPackageName) {
        // Opens the store's web details page for the given id through ACTION_VIEW, letting the
        // system pick the store app or a browser.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }

    public HashMap<CacheDir, String> vCreateCasheDirectory() {

        // Index 0 is taken as the internal storage root and index 1 as the external card, so the
        // helper must return at least two entries or get(1) throws.
        ArrayList<String> MountsPaths = GSUtilities.getStoragePaths();
        String sPathInternalSdCard = MountsPaths.get(0);
        String sPathExternalSdCard = MountsPaths.get(1);
        String sPathDcimInternal = sPathInternalSdCard + File.separator + Environment.DIRECTORY_DCIM;
        String sPathDcimExternal;

        // When the external path compares equal to the empty literal, DCIM_EXTERNAL reuses the
        // internal DCIM folder instead of building a path under an empty root.
        if (sPathExternalSdCard != "") {
            sPathDcimExternal = sPathExternalSdCard + File.separator + Environment.DIRECTORY_DCIM;
        } else {
            sPathDcimExternal = sPathInternalSdCard + File.separator + Environment.DIRECTORY_DCIM;
        }
        // Contacts, SMS and call-log cache folders depend on whether the own device is the one
        // being viewed, so calling this after a device switch yields a different set of folders.
        boolean isPrimaryDevice = isMainDevice();
        HashMap<CacheDir, String> hashMap = new HashMap<>();
        hashMap.put(CacheDir.ROOT, GSUtilities.getCacheDirectory());
        hashMap.put(CacheDir.CONTATCT, GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.CONTACTS, isPrimaryDevice).getPath());
        hashMap.put(CacheDir.SMS, GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.SMS, isPrimaryDevice).getPath());
        hashMap.put(CacheDir.CALLLOG, GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.CALLS, isPrimaryDevice).getPath());
        hashMap.put(CacheDir.DCIM_EXTERNAL, sPathDcimExternal);
        hashMap.put(CacheDir.DCIM_INTERNAL, sPathDcimInternal);
        hashMap.put(CacheDir.INTERNALSDCARD, sPathInternalSdCard);
        hashMap.put(CacheDir.EXTERNALSDCARD, sPathExternalSdCard);
        return hashMap;
    }

    /**
     * Wraps the constant arrays in new ArrayLists so callers get resizable copies and cannot
     * change the shared constants; categories without a case get an empty list.
     */
    private ArrayList<String> GetDefaultExtensionsByType(FileTypesCategory oFileTypesCategory) {
        ArrayList<String> oArrayList;
        switch (oFileTypesCategory) {
            case Photo:
                oArrayList = new ArrayList<String>(Arrays.asList(G9Constant.PhotoTypes));
                break;
            case Video:
                oArrayList = new ArrayList<String>(Arrays.asList(G9Constant.VideoTypes));
                break;
            case Music:
                oArrayList = new ArrayList<String>(Arrays.asList(G9Constant.MusicTypes));
                break;
            case Documnet:
                oArrayList = new ArrayList<String>(Arrays.asList(G9Constant.DocTypes));
                break;
            default:
                oArrayList = new ArrayList<String>();
                break;
        }
        return oArrayList;
    }

    /**
     * Keys are the enum constant names, the same keys GetUserExtensions reads from the stored
     * JSON.
     */
    private HashMap<String, ArrayList<String>> GetDefaultExtensions() {
        HashMap<String, ArrayList<String>> mapExtensions = new HashMap<String, ArrayList<String>>();
        for (FileTypesCategory oFileTypesCategory : FileTypesCategory.values()) {
            mapExtensions.put(oFileTypesCategory.name(), GetDefaultExtensionsByType(oFileTypesCategory));
        }
        return mapExtensions;
    }

    /**
     * With bIsDefault false the stored JSON is used only when it is present, parses, and yields
     * one list per category; any parse failure falls back to the built-in defaults, while a
     * failure outside that parse returns an empty map.
     */
    public HashMap<String, ArrayList<String>> GetUserExtensions(boolean bIsDefault) {
        HashMap<String, ArrayList<String>> mapExtensions;
        try {
            if (bIsDefault) {
                mapExtensions = GetDefaultExtensions();
            } else {
                String sJsonObj = mDataStorage.sReadFileTypes();
                if (isNullOrEmpty(sJsonObj)) {
                    mapExtensions = GetDefaultExtensions();
                } else {
                    try {
                        JSONObject jsObj = new JSONObject(sJsonObj);
                        mapExtensions = new HashMap<String, ArrayList<String>>();
                        for (FileTypesCategory oFileTypesCategory : FileTypesCategory.values()) {
                            // Each category value is a string holding a bracketed list; a missing
                            // key makes getString throw and sends the whole result to the
                            // defaults.
                            String sJson = jsObj.getString(oFileTypesCategory.name());
                            // Strips the surrounding brackets and splits on comma-space, e.g.
                            // "[jpg, png]" becomes "jpg, png" and then ["jpg", "png"], while "[]"
                            // becomes an empty string and so an empty list.
                            sJson = sJson.substring(1, sJson.length() - 1);
                            ArrayList<String> jExtensions = GSUtilities.isNullOrEmpty(sJson) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(sJson.split(", ")));
                            mapExtensions.put(oFileTypesCategory.name(), jExtensions);
                        }
                        if (mapExtensions.isEmpty() || mapExtensions.size() != Enumeration.FileTypesCategory.values().length) {
                            throw new Exception("Empty Types Array OR Not Correct");
                        }
                    } catch (Exception e) {
                        mapExtensions = GetDefaultExtensions();
                    }
                }
            }
        } catch (Exception e) {
            mapExtensions = new HashMap<>();
        }

        return mapExtensions;
    }

    /**
     * Loads all three media lists together, so one lazy check in any of isPhoto, isVideo or
     * isMusic fills the others too; documents are not cached here.
     */
    private void vLoadExtensionsMediaFiles() {
        HashMap<String, ArrayList<String>> oMapExtensions = GetUserExtensions(false);
        mImageExtensions = oMapExtensions.get(Enumeration.FileTypesCategory.Photo.name());
        mVideoExtensions = oMapExtensions.get(Enumeration.FileTypesCategory.Video.name());
        mMusicExtensions = oMapExtensions.get(FileTypesCategory.Music.name());
    }

    public boolean isPhoto(String sFileName) {
        if (mImageExtensions == null) {
            vLoadExtensionsMediaFiles();
        }
        String sFileExtention = GSUtilities.sGetFileExtension(sFileName);
        // The extension is lowercased in the default locale before lookup, so stored extensions
        // must be lowercase to ever match.
        return mImageExtensions.contains(sFileExtention.toLowerCase(Locale.getDefault()));
    }

    public boolean isVideo(String sFileName) {
        if (mVideoExtensions == null) {
            vLoadExtensionsMediaFiles();
        }
        String sFileExtention = GSUtilities.sGetFileExtension(sFileName);
        return mVideoExtensions.contains(sFileExtention.toLowerCase(Locale.getDefault()));
    }

    public boolean isMusic(String sFileName) {
        if (mMusicExtensions == null) {
            vLoadExtensionsMediaFiles();
        }
        String sFileExtention = GSUtilities.sGetFileExtension(sFileName);
        return mMusicExtensions.contains(sFileExtention.toLowerCase(Locale.getDefault()));
    }

    public boolean isSmallScreen() {
        // screenLayout packs several fields, so the mask isolates the size bits before comparing
        // with the size constant.
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public boolean isNormalScreen() {
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
	           Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public ImageLoader getImageLoader() {
        // Reuses the static loader once built; callers needing new credentials must call
        // setNewInstanceImageLoader directly.
        return sImageLoader != null ? sImageLoader : setNewInstanceImageLoader();
    }

    public ImageLoader setNewInstanceImageLoader() {
        // Credentials are captured at build time with a fresh timestamp, so the loader must be
        // rebuilt after login or device changes for downloads to authenticate as the new user.
        UserInfo oUserInfo = getUserInfo();
        setImageLoaderConfig(oUserInfo);

        if (sImageLoader == null) {
            sImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        }
        // The library's shared loader keeps its first configuration, so an initialised loader is
        // destroyed before init to make the new configuration take effect.
        if (sImageLoader.isInited()) sImageLoader.destroy();
        sImageLoader.init(sImageLoaderConfig);
        return sImageLoader;
    }

    private void setImageLoaderConfig(UserInfo oUserInfo) {
        // The disk cache folder is chosen by the main-device flag, so each viewed device gets its
        // own image cache.
        File fileCache = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.IMAGES, isMainDevice());
        ImageDecoder customUriDecoder = new CustomUriDecoder(mContext, new BaseImageDecoder(false));
        // Four download threads at maximum priority, an unbounded disk cache naming files with a
        // "jpg" suffix, a memory cache of 6 percent of the app's memory, and disk copies stored as
        // 200 by 200 JPEGs at quality 60; the custom decoder wraps the library's base decoder.
        sImageLoaderConfig = new ImageLoaderConfiguration.Builder(mContext)
                .threadPoolSize(4)
                .threadPriority(Thread.MAX_PRIORITY)
                .discCache(new UnlimitedDiscCache(fileCache, new MyFileNameGenerator("jpg")))
                .memoryCacheSizePercentage(6)
                .writeDebugLogs()
                .imageDecoder(customUriDecoder)
                .imageDownloader(new UserInfoImageDownloader(mContext, oUserInfo))
                .discCacheExtraOptions(200, 200, Bitmap.CompressFormat.JPEG, 60, null)
                .build();
    }

    public DisplayImageOptions getDefaultOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory for thumbnails that need no
        // transparency.
        return new DisplayImageOptions.Builder()
            .cacheOnDisc(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }

    public DisplayImageOptions getGreyDisplayImageOptions() {
        return getDisplayImageOptions(R.color.grey);
    }

    public DisplayImageOptions getDisplayImageOptions(int resColor) {
        // The same colour drawable is shown while loading and on failure, so a broken image looks
        // like a placeholder rather than leaving stale content.
        ColorDrawable colorGrey = new ColorDrawable(mContext.getResources().getColor(resColor));
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(colorGrey)
                .showImageOnFail(colorGrey)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public DisplayImageOptions getDestortedOptions() {
        // IN_SAMPLE_POWER_OF_2 only downsamples by powers of two, which is cheaper than exact
        // scaling but may leave images larger than the view.
        return new DisplayImageOptions.Builder()
                                          .showStubImage(R.drawable.default_img_thumbnail)
                                          .cacheOnDisc(true)
                                          .cacheInMemory(true)
                                          .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                          .bitmapConfig(Bitmap.Config.RGB_565)
                                          .build();
    }

    /**
     * Cleans ImageLoader Memory Cache
     **/
    public void clearMemoryCache() {
        try {
            // Goes to the library singleton directly rather than sImageLoader, and swallows any
            // error such as calling before initialisation.
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
        }
    }

    // Gracefully shut down all image loading, caching and displaying tasks.
    public void stopImageLoader() {
        try {
            ImageLoader.getInstance().stop();
        } catch (Exception e) {
        }
    }

    public int convertValue(int value) {
        // Converts dp to pixels and truncates, e.g. 16 dp at density 2.0 gives 32, and 10 dp at
        // density 1.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public int pixelsToSp(float px) {
        float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
        // Divides by the scaled density and truncates, e.g. 48 px at scaled density 3.0 gives 16
        // sp, and 50 px gives 16 as well.
        return (int) (px / scaledDensity);
    }

    public boolean isLandscape(Activity activity){
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public String getErrorMessage(Class<?> oClass, Exception e){
        // Builds one string from the exception text followed by every stack frame, with frames
        // joined without separators.
        String result = "@@ErrorMsg= " + e + " : ErrorStack=\n";
        try{
            StackTraceElement[] ele = e.getStackTrace();
            for (StackTraceElement element : ele) {
                result += element.toString();
            }
        }catch (Exception oException){

        }

        return result;
    }

    public void recycleImageView(ImageView iv) {
        if(iv != null && iv.getDrawable()!= null) {
            // The drawable is assumed to be a BitmapDrawable; any other drawable type makes this
            // cast throw. A recycled bitmap cannot be drawn again, so the view needs a new
            // drawable before it redraws.
            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
            Bitmap bitmap = bd.getBitmap();
            if (bitmap != null && !bitmap.isRecycled() )
                bitmap.recycle();
        }
    }

    public int getScreenSize(boolean width){
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Pixel size of the current display metrics, so the values swap when orientation changes.
        return width? metrics.widthPixels:metrics.heightPixels;
    }

    public Executor getExecuter(){
        // Each call builds a new pool with its own thread counter, so thread names restart at "#1"
        // and pools are not shared between callers.
        ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            }
        };

        final BlockingQueue<Runnable> sPoolWorkQueue =
                new LinkedBlockingQueue<Runnable>(10);
        // Runs up to 5 threads first; extra threads, up to 128, are only started once the 10-slot
        // queue is full, and idle extra threads end after one second. With 128 busy threads and a
        // full queue, further submissions are rejected.
        return new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    }

    /**
     * One digit, then "/50", then optionally a slash and anything: "3/50" and "3/50/x" match,
     * while "3/500" and "12/50" do not, because matches needs the whole string.
     */
    private final String photoPathRegex = "^\\d/50(/{1}.*)*";

    public boolean isPhotoPath(String sUri) {
        return sUri.matches(photoPathRegex);
    }

    /**
     * Unlike the pattern above, it needs at least one character after the trailing slash, so
     * "3/50" and "3/50/" fail while "3/50/x" matches.
     */
    private final String photoPathNotRootRegex = "^\\d/50/.+";

    public boolean isPhotoPathNotRoot(String sUri) {
        return sUri.matches(photoPathNotRootRegex);
    }

    public long getCurrentTime() {
        // Yields the start of the current UTC day in milliseconds rather than the current instant.
        return getTimestamp(System.currentTimeMillis());
    }

    public long getTimestamp(long timestamp) {
        long timeStamp = 0;

        try {
            // Formatting to a day-only pattern and parsing it back drops the time of day; e.g.
            // 90,000,000 ms, one day and one hour, comes back as 86,400,000. Any failure returns
            // 0.
            DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(timestamp);
            String currentDateandTime = formatter.format(date);
            timeStamp = formatter.parse(currentDateandTime).getTime();

        } catch (Exception oException) {
                oG9Log.info("getTimestamp :: Exception :: " + getErrorMessage(getClass(), oException));
        }

        return timeStamp;
    }

    public void setImageBitmap(ImageView iv, int resId, int width, int height){
        try {

            Resources res = mContext.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            SVG svg = SVG.getFromResource(mContext, resId);

            // Width and height arrive in dp; a value of zero or less falls back to the SVG's own
            // document size, itself treated as dp and converted.
            int convertedWidth = convertValue(width);
            int convertedHeight = convertValue(height);
            if (convertedWidth <= 0){
                convertedWidth = convertValue((int) Math.ceil(svg.getDocumentWidth()));
            }
            if (convertedHeight <= 0){
                convertedHeight = convertValue((int) Math.ceil(svg.getDocumentHeight()));
            }
            float density = metrics.density;

            Bitmap bitmap = Bitmap.createBitmap(convertedWidth, convertedHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The document is resized to the bitmap so the whole image scales into it, e.g. a 24
            // dp request at density 2.0 renders into a 48 by 48 pixel bitmap.
            svg.setDocumentWidth(convertedWidth);
            svg.setDocumentHeight(convertedHeight);
            svg.setRenderDPI(density);
            svg.renderToCanvas(canvas);
            iv.setImageBitmap(bitmap);


        }catch (Exception e){
            // Failures such as an unreadable resource are only logged, leaving the view's previous
            // image in place.
            Log.i("", ""+e.toString());

        }
    }

    /**
     * Calculate Grid View Number of Columns Dynamically and set Cell Sizes
     * */
    public int handleGridViewLayout(GridView gridView, int cellWidthId , int horizontalSpacingId) {
        // Both dimension resources are read in pixels and truncated before the column count is
        // computed.
        int cellWidth = (int) mContext.getResources().getDimension(cellWidthId);
        int horizontalSpacing = (int) mContext.getResources().getDimension(horizontalSpacingId);
        // The singleton's Context is cast to BaseActivity, so this only works when the first
        // Context handed to getInstance was such an activity.
        int screenWidth = GSUtilities.getScreenDimensions((BaseActivity)mContext).x;
        // The cell width must not exceed the screen width, since zero columns would make the next
        // division fail.
        int numColumns = screenWidth / cellWidth;
        // Spreads the leftover width over the columns, e.g. a 1080 px screen with 300 px cells and
        // 10 px spacing gives 3 columns of (1080 - 2*10) / 3 = 353 px.
        cellWidth = (screenWidth - (numColumns - 1) * horizontalSpacing) / numColumns;
        gridView.setNumColumns(numColumns);
        gridView.setColumnWidth(cellWidth);
        gridView.setHorizontalSpacing(horizontalSpacing);
        // Vertical spacing is set from the horizontal spacing resource, keeping rows and columns
        // evenly spaced.
        gridView.setVerticalSpacing(horizontalSpacing);

        return cellWidth;
    }

    /**
     * Show Cell Border
     * @param bIsSelectionMode is Selection enabled
     * @param bIsSelected is cell selected
     * */
    public void handleCellBorder(View view, boolean bIsSelectionMode, boolean bIsSelected) {

        if (view != null) {
            if (!bIsSelectionMode) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                // The given view must contain a CheckBox with id ch_border, otherwise the lookup
                // yields null and setChecked fails.
                CheckBox ivCheck = (CheckBox) view.findViewById(R.id.ch_border);
                ivCheck.setChecked(bIsSelected);

            }
        }
    }

    /**
     * Open URL in Browser
     * @param sUrl Url
     */
    public void vShowPage(String sUrl) {
        try {
            if (!sUrl.startsWith("http"))
                sUrl = "http://" + sUrl;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(sUrl));
            // NEW_TASK is needed because the stored Context may not be an Activity.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // Only a missing browser is caught here; other launch errors propagate, unlike
            // ShowWebView, which catches every exception.
            Toast.makeText(mContext, String.format(mContext.getString(R.string
                    .toast_app_not_found), mContext.getString(R.string.app_browser)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get Intent for Redirecting to Specified URL
     * @param Url Web URL Address
     * @return return Intent for redirection to specified Url
     */
    public Intent getIntentForUrl(String Url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
            .parse(Url));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return browserIntent;
    }

    /**
     * Opens Default Web Browser with specified URL
     * @param Url Web URL Address
     * */
    public void ShowWebView(String Url) {
        try {
            mContext.startActivity(getIntentForUrl(Url));
        } catch (Exception e) {
            Toast.makeText(mContext, String.format(mContext.getString(R.string
                                                               .toast_app_not_found),
                                                   mContext.getString(R.string.app_browser)), Toast.LENGTH_LONG).show();
        }
    }

    public Boolean IsUnlimitedUser() {
        String sPlanCapacity = mSharedPreferencesProvider.getStringPreferences("PlanCapacity", "");
        String sLicenseKey = mSharedPreferencesProvider.getStringPreferences("licenseKey", "");
        // Returns false only when the plan capacity is something other than "0" and no license key
        // is stored; a capacity of "0" or any stored license key makes the user unlimited, and a
        // missing capacity preference counts as not "0".
        if (!sPlanCapacity.equals("0") && GSUtilities.isNullOrEmpty(sLicenseKey))
            return false;
        else
            return true;
    }

    private void vShowProgressDialog(String sMessage, boolean bIsRemovable) {
        // Each call replaces the stored dialog reference, so a dialog still showing from an
        // earlier call can no longer be dismissed through vRemoveProgressDialog.
        pdLoadingView = new ProgressDialog(mContext);
        pdLoadingView.setMessage(sMessage);
        pdLoadingView.setCancelable(bIsRemovable);
        pdLoadingView.show();
    }

    private void vRemoveProgressDialog() {
        if (pdLoadingView != null) {
            pdLoadingView.dismiss();
        }
    }

    public int[] getSVGImageSize(int resId){
        int[] ar;
        try {
            SVG svg = SVG.getFromResource(mContext, resId);
            // Returns the SVG's document size converted from dp to pixels, or {0, 0} when the
            // resource cannot be read or parsed.
            int width = convertValue((int) Math.ceil(svg.getDocumentWidth()));
            int height = convertValue((int)Math.ceil(svg.getDocumentHeight()));
            ar =  new int[]{width, height};
        }catch (Exception e){
            ar = new int[]{0,0};
        }
        return ar;
    }


    /**
     * Check whether device is in large Screen DPI
     * @return False if Screen Density is low, medium or high, True otherwise
     */
    public boolean isLargeScreen(){

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        // Only the three listed densities return false, so every other value, including tvdpi and
        // all xhdpi and higher buckets, counts as large.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                return false;
            default:
                return true;
        }
    }

    private void killAllActivities(){
        Context context = mContext;
        // Finishes only the single stored Context when it is an Activity; other activities in the
        // task are untouched.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }


    public String getFileTag(FileInfo oFileInfo){
        // File Tag generates From File_Name and Last_Date_Modified
        return oFileInfo == null ? "" : oFileInfo.getFileName() + "@" + oFileInfo.getLastDateModified();
    }

    public Boolean IsUSLanguage() {

        // Tests only the language code, so any English locale passes regardless of region.
        if (Locale.getDefault().getLanguage().equals("en"))
            return true;
        else
            return false;
    }

    /**
     * Get all permissions of current Account
     * @return Long mask Value Store Flags
     */
    public long getStoreFlags() {
        // Bit mask of purchased store features, 0 when nothing was ever saved.
        long lStoreFlags = mSharedPreferencesProvider.getLongPreferences("STORE_FLAGS", 0);
        return lStoreFlags;
    }

    /**
     * Check Activation of Apps Backup
     * @return True If Apps Backup is Activated
     */
    public boolean bIsActivated() {
        boolean bIsActivated;
        // Activated when the apps-backup bit is set in the store flags, otherwise falls back to
        // the separately stored boolean preference.
        bIsActivated = ((getStoreFlags() & G9Constant.STORE_APPS_BAKUP) == G9Constant.STORE_APPS_BAKUP);
        if (!bIsActivated) {
            bIsActivated = mSharedPreferencesProvider.getBooleanPreferences("isAppsBackupAcivated", false);
        }

        return bIsActivated;
    }

    /**
     * Return True if User Need to Remove Add or Not
     * @return True if User Need to Remove Add or Not
     */
    public boolean bIsRemovingAds() {
        // Passes true, so on small screens this variant reports ads as removed.
        return bIsRemovingAds(true);
    }

    /**
     * Return True if User Need to Remove Add or Not
     * @return True if User Need to Remove Add or Not
     */
    public boolean bIsRemovingAds(boolean ignoreSmallScreen) {
        // Returns true only for unlimited users, for accounts with the remove-ads store bit, or on
        // small screens when ignoreSmallScreen is true; every other path ends in false.
        if (IsUnlimitedUser()) {
            return true;

        } else if ((getStoreFlags() & G9Constant.STORE_REMOVE_ADS) == G9Constant.STORE_REMOVE_ADS || (ignoreSmallScreen && isSmallScreen())) {
            return true;

        } else if (mSharedPreferencesProvider.getBooleanPreferences("isTrail", true)) { // User Trail is not Expire
            return !bIsActivated() ? false : false;
        }

        return false;
    }

    public String getConvertedTime(long secondtTime)
    {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        df.setTimeZone(tz);
        // Input is in seconds, formatted as a UTC time of day: 3725 gives "01:02:05", and values
        // of a day or more wrap, so 90000 gives "01:00:00".
        return df.format(new Date(secondtTime * 1000));//  sec to ms timestamp
    }

    public boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        InputStream oInStream = null;
        FileOutputStream oOutputStream = null;
        try {
            oInStream = new FileInputStream(srcFile);
            // Opening the destination truncates any existing file, so a failed copy can leave a
            // partial or empty destination while returning false.
            oOutputStream = new FileOutputStream(destFile);

            final byte[] buffer = new byte[1024 << 4]; // 16KB buffer
            int bytesRead;
            // Reads in 16384-byte chunks until the stream reports no more data.
            while ((bytesRead = oInStream.read(buffer)) > 0) {
                oOutputStream.write(buffer, 0, bytesRead);
            }
            result = true;
        } catch (Exception oException) {
            oG9Log.info("G9Utility : copyFile : Exception = " + getErrorMessage(getClass(),oException));
        } finally {
            // The output is closed before the input, each through a helper, and both run even
            // after a failure.
            GSUtilities.closeRes(oOutputStream);
            GSUtilities.closeRes(oInStream);
        }
        return result;
    }

    /**
     * Check is we Can Write on External Storage of Device
     * @param external_storage External Storage Root Storage of Device
     * @return True if We Can Write on External Storage
     */
    public boolean canWriteToExternalStorage(String external_storage){
        boolean canWrite;
        if (GSUtilities.isNullOrEmpty(external_storage)){
            canWrite = false;
        }
        else {
            try {
                // Probes writability by creating and deleting a ".temp" file in the given
                // directory; a ".temp" that already exists also counts as writable and is deleted
                // by the probe.
                File file = new File(external_storage, ".temp");
                file.createNewFile();
                canWrite = file.exists();
                file.delete();
            } catch (Exception oException) {
                oG9Log.info("G9Utility : canWriteToExternalStorage : Exception= " + getErrorMessage(getClass(), oException));
                canWrite = false;
            }
        }
        return canWrite;
    }

    /**
     * Set Gravity for TextViews
     * @param gravity int
     * @param tvs TextViews
     */
    public void setGravity(int gravity, TextView... tvs){
        // Null entries in the varargs are skipped, so callers can pass views that may be absent in
        // a layout.
        for (TextView tv :
                tvs) {
            if (tv != null) {
                tv.setGravity(gravity);
            }
        }
    }

    /**
     * Compute the amount of Free Space of Internal Storage
     * @return Free Space in units of 1038336 bytes
     */
    public long getFreeSpaceAvailable() {
        // Returned unchanged when StatFs fails, e.g. if the storage path list is empty or the path
        // is unreadable.
        long sizeCache = 50; // default
        try {
            StatFs stat = new StatFs(GSUtilities.GetStoragePaths().get(0));
            // Free bytes are free blocks times block size, done in long arithmetic to avoid
            // overflow, then divided by the fixed divisor and truncated.
            sizeCache = ((long) stat.getFreeBlocks() * (long) stat.getBlockSize()) / 1038336L;
        } catch (Exception oException){
            oG9Log.info("getFreeSpaceAvailable :: Exception :: " + getErrorMessage(getClass(), oException));
        }
        return sizeCache;
    }

    public String sGenerateUserSetting() {
        StringBuilder sbUserSettings = new StringBuilder();
        // Each enabled preference appends one attribute followed by a space, so the attribute
        // order is fixed by the order of these checks.
        sbUserSettings.append("<Settings ");

        if (mSharedPreferences.GetBooleanPreferences("backup_AddressBook", false)) {
            sbUserSettings.append("BA=\"1\" ");
        }
        if (mSharedPreferences.GetBooleanPreferences("backup_SMS", false)) {
            sbUserSettings.append("BS=\"1\" ");
        }
        if (mSharedPreferences.GetBooleanPreferences("backup_CallLog", false)) {
            sbUserSettings.append("BC=\"1\" ");
        }
        if (mSharedPreferences.GetBooleanPreferences("backup_Photo", false)) {
            sbUserSettings.append("BP=\"1\" ");
            // Photo backup adds either the camera-only attribute or the all-photos attribute,
            // never both; the movie block below follows the same rule.
            if (mSharedPreferences.GetBooleanPreferences("backup_CameraPhoto", false)) {
                sbUserSettings.append("BPDCIM=\"1\" ");
            } else {
                sbUserSettings.append("BPALL=\"1\" ");
            }
        }
        if (mSharedPreferences.GetBooleanPreferences("backup_Movie", false)) {
            sbUserSettings.append("BV=\"1\" ");
            if (mSharedPreferences.GetBooleanPreferences("backup_CameraMovie", false)) {
                sbUserSettings.append("BVDCIM=\"1\" ");
            } else {
                sbUserSettings.append("BVALL=\"1\" ");
            }
        }

        if (mSharedPreferences.GetBooleanPreferences("backup_Music", false)) {
            sbUserSettings.append("BM=\"1\" ");
        }
        if (mSharedPreferences.GetBooleanPreferences("backup_Calendars", false)) {
            sbUserSettings.append("BCL=\"1\" ");
        }
        if (mSharedPreferences.GetBooleanPreferences("backup_Bookmark", false)) {
            sbUserSettings.append("BB=\"1\" ");
        }
        if (mSharedPreferences.GetBooleanPreferences("backup_Settings", false)) {
            sbUserSettings.append("BQ=\"1\" ");
        }
        if (mSharedPreferences.GetBooleanPreferences("backup_Documents", false)) {
            sbUserSettings.append("BD=\"1\" ");
        }


        // Drops the last trailing space, or with nothing enabled the space after the tag name, so
        // only SMS gives <Settings BS="1"></Settings> and nothing gives <Settings></Settings>.
        sbUserSettings.deleteCharAt(sbUserSettings.length() - 1);
        sbUserSettings.append("></Settings>");
        return sbUserSettings.toString();
    }

    public String getTrimmedPhone(String emailOrPhone) {
        String phone_number = null;

        if (!GSUtilities.isNullOrEmpty(emailOrPhone)) {
            if (emailOrPhone.startsWith("+")) {
                emailOrPhone = emailOrPhone.substring(1); // to remove leading sign "+"
            }

            // Only all-digit input is treated as a phone number; emails or numbers with spaces or
            // dashes return null.
            if (isNumber(emailOrPhone)) {

                // Strips either "00" or a single "0", not both: "+00123" and "0123" give "123",
                // while "000123" gives "0123".
                if (emailOrPhone.startsWith("00")) {
                    emailOrPhone = emailOrPhone.substring(2); // to remove leading two zeros "00"
                }
                else if (emailOrPhone.startsWith("0")) {
                    emailOrPhone = emailOrPhone.substring(1); // to remove leading zero "0"
                }

                phone_number = emailOrPhone;
            }
        }
        return phone_number;
    }

    public boolean isNumber(String text) {
        return TextUtils.isDigitsOnly(text);
    }

    public UserInfo getUserInfo(String deviceID) {
        // The password is hashed together with a freshly read timestamp, so each UserInfo carries
        // its own timestamp and matching hash.
        String timestamp = GSUtilities.sGetCurrentTimeStamp();
        String guid = mSharedPreferencesProvider.getStringPreferences("guid", "");
        String sPassword = mSharedPreferencesProvider.getStringPreferences("password", "");
        sPassword = GSUtilities.sGetUserPassword(guid, sPassword, timestamp);
        return new UserInfo(guid, sPassword, deviceID, timestamp);
    }


    public UserInfo getUserInfo() {
        // Uses the own device id, not the currently viewed device id.
        return getUserInfo(getDeviceID());
    }

    // deviceID , current device id

    public String getDeviceID() {
        // Reads the preference only on first use; a later change in the preference is not seen
        // until setDeviceID or forceSetCurrentDeviceId runs.
        if (sDeviceId == null){
            setDeviceID();
        }
        return sDeviceId;
    }

    public void setDeviceID() {
        sDeviceId = mSharedPreferencesProvider.getStringPreferences("deviceID", "");
    }
    // current device Id , the Id of the device we are currently using.
    public String getCurrentDeviceId() {
        // Defaults to the own device, which also sets the main-device flag and database name
        // through setCurrentDeviceId.
        if(sCurrentDeviceId == null) {
            setCurrentDeviceId(getDeviceID());
        }
        return sCurrentDeviceId;
    }

    public void setCurrentDeviceId(String deviceId) {
        // The id is stored before setIsMainDevice runs, so its call back into getCurrentDeviceId
        // finds a value instead of re-entering this setter; the database name is set last because
        // it depends on the flag.
        sCurrentDeviceId = deviceId;
        setIsMainDevice();
        setCurrentDeviceDBName();
    }

    public void forceSetCurrentDeviceId(){
        // Rereads the own id from preferences and switches the viewed device back to it, which
        // makes isMainDevice true again.
        sDeviceId = mSharedPreferencesProvider.getStringPreferences("deviceID", "");
        setCurrentDeviceId(sDeviceId);
    }

    public boolean isMainDevice(){
        return sIsMainDevice;
    }

    public void setIsMainDevice(){
        // Main device means the viewed id equals the own id; string equality, so an empty own id
        // matches only an empty viewed id.
        sIsMainDevice = getCurrentDeviceId().equals(getDeviceID());
    }

    // Current Device Database Name:
    // main device uses "GCloudDB", other devices use getCurrentDeviceId() + "_GCloudDB"
    public String getDeviceDBName() {
        // Computed lazily when no name is cached; after a device switch setCurrentDeviceId has
        // already refreshed it.
        if (GSUtilities.isNullOrEmpty(sCurrentDatabaseName)){
            setCurrentDeviceDBName();
        }
        return sCurrentDatabaseName;
    }

    public void setCurrentDeviceDBName(){
        if (isMainDevice()){
            sCurrentDatabaseName = "GCloudDB";
        } else {
            // Non-main devices get the viewed device id plus an underscore prefixed to the shared
            // name, so each viewed device has its own database.
            sCurrentDatabaseName = getCurrentDeviceId() + "_" + "GCloudDB";
        }
    }



    // Read line by line and save in outputString
    public String getResponse(InputStream inStream) {
        BufferedReader reader = null;
        StringBuilder string_builder = new StringBuilder();
        try {
            String line;

            reader = new BufferedReader(new InputStreamReader(inStream));
            // readLine drops line terminators, so lines are joined with nothing between them:
            // "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                string_builder.append(line);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still returned.
            oG9Log.info("G9Utility : getResponse : IOException = " + getErrorMessage(getClass(),e));
        } finally {
            // Closing the reader also closes the wrapped input stream, so callers must not reuse
            // it.
            GSUtilities.closeRes(reader);
        }

        return string_builder.toString();
    }

    /**
     * Check User force backup operation
     * @return True if User start back operation manually
     */
    public boolean isForceBackup(){
        return mSharedPreferences.GetBooleanPreferences("user_start_backup", false);
    }

    // creates Target namespace url
    public String getTargetNS(String service_method){
        String targetNS;
        // Prefixes the method name with the fixed namespace and a slash, the same namespace
        // getSoapObject uses for requests.
        targetNS = "Genie9/" + service_method;

        return targetNS;
    }

    public SoapObject getSoapObjectPlain(String method) throws CustomExceptions {
        // Builds a request with no credentials and no deviceID, for calls made before login.
        return  getSoapObject(method,false, null, false);
    }

    /*
    *   This method creates a default instance of SoapObject with default values (guid, password etc)
    *   User can call addProperty(<string>, <string>) on it to add more values to it
    * */
    public SoapObject getSoapObjectDefault(String method) throws CustomExceptions {
        // Uses the own device id, not the currently viewed device.
        String sDeviceID = getDeviceID();
        return getSoapObject(method, sDeviceID);
    }

    public SoapObject getSoapObject(String method, String deviceID) throws CustomExceptions {
        // deviceID is added as given, even when null.
        return getSoapObject(method, true, deviceID, false);
    }

    public SoapObject getSoapObjectWithoutDeviceID(String method) throws CustomExceptions {
        // Adds guid, hashed password and timestamp but no deviceID property.
        return getSoapObject(method, true, null, true);
    }

    // add following parameters if defaultConfig is true
    //guid, password, timeStamp and deviceID
    private SoapObject getSoapObject(String method, boolean defaultConfig, String sDeviceID, boolean skipDeviceID) throws CustomExceptions {

        String targetNS = "Genie9";
        SoapObject request = new SoapObject(targetNS, method);

        if (defaultConfig) {
            String sGUID = getGuid();
            String sPassword = mSharedPreferencesProvider.getStringPreferences("password", "");
            String sCurrentTimeSpan = GSUtilities.sGetCurrentTimeStamp();
            String sHashedDataWithKey = null;
            try {
                // The stored password is hashed with the current timestamp, so guid, hash and
                // timeStamp must travel together; if hashing throws, the password property is sent
                // as null.
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sGUID, sPassword, sCurrentTimeSpan);
            } catch (Exception ex) {
            }

            if(!skipDeviceID){
                // deviceID comes first, then guid, password and timeStamp, so the properties
                // always appear in this order.
                request.addProperty("deviceID", sDeviceID);
            }

            request.addProperty("guid", sGUID);
            request.addProperty("password", sHashedDataWithKey);
            request.addProperty("timeStamp", sCurrentTimeSpan);
        }

        return request;
    }

    // returns soap envelope with dotNet true and soap version 110
    public SoapSerializationEnvelope getSoapEnvelope(SoapObject request) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // Sets ksoap2's dotNet flag, which formats the request for servers expecting .NET-style
        // SOAP 1.1 messages.
        envelope.dotNet = true;
        return envelope;
    }

    public String getGuid(){
        return mSharedPreferencesProvider.getStringPreferences("guid", "");
    }

}
