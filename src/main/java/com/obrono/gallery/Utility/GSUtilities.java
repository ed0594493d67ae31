/*
 * Static helpers shared across the app. The largest piece finds the device's storage by parsing
 * /proc/mounts and /etc/vold.fstab into an [internal, external] path pair. That pair is cached in
 * static fields, and the cache, media and download folder builders reuse it, so all of them
 * reflect the first storage scan of the process. The remaining groups are hashing, HMAC, AES and
 * Base64 encoders; size, date and Windows FILETIME conversions; phone-number and file-name string
 * helpers; and server endpoint builders based on a string resource. Several helpers read or write
 * values through G9SharedPreferences and FileInfo.
 */
package com.obrono.gallery.Utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Telephony.Sms;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.Wrapper;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Every member is static; the cached fields below are filled lazily on first use and nothing in
 * this class resets them.
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GSUtilities {

	/**
	 * Created once by initG9Utility from the application context, so the static reference does not
	 * hold on to the caller's context.
	 */
	private static G9Utility oUtility;
	public static ArrayList<FileInfo> TempList;
	public static Uri sUri;

	/**
	 * Only the first call creates the instance; later calls with any context reuse it.
	 */
	private static void initG9Utility(Context mContext){
		if (oUtility == null){
			oUtility = G9Utility.getInstance(mContext.getApplicationContext());
		}
	}

	/**
	 * Filled by getCacheDirectory on first call as "<storage>/G Cloud/.cache" and returned
	 * unchanged afterwards.
	 */
	private static String sCacheDirectory;
	/**
	 * Two-element list from GetStoragePaths: index 0 internal, index 1 external, either possibly
	 * "".
	 */
	private static ArrayList<String> sStoragePaths;
	private static String[] weekDays;
	/**
	 * Stays null until getSdCardPathAvaible picks a storage root, then keeps that choice.
	 */
	private static String sSdCardPath = null;

	/**
	 * Caches the first scan, so storage mounted later is not seen by callers of this method;
	 * GetStoragePaths itself rescans every time.
	 */
	public static ArrayList<String> getStoragePaths() {
		if (sStoragePaths == null) {
			sStoragePaths = GetStoragePaths();
		}
		return sStoragePaths;
	}

	/**
	 * Index 1 of the storage pair is the removable path; a missing, empty or whitespace-only entry
	 * yields "".
	 */
	public static String getSdcardPath() {
		String sdCardPath = "";
		ArrayList<String> storagePaths = getStoragePaths();
		if (storagePaths.size() > 1) {
			sdCardPath = storagePaths.get(1);
		}
		if (isNullOrEmpty(sdCardPath)) {
			sdCardPath = "";
		}
		return sdCardPath;
	}

	/**
	 * Scans the mount tables and returns [internal, external]. The primary platform path is
	 * preferred as internal; whatever mounts remain after removing it (and anything on the same
	 * device) become external candidates. Both maps are edited while deciding, which is why the
	 * copies below are iterated instead.
	 */
	public static ArrayList<String> GetStoragePaths() {
		ArrayList<String> MountsPaths = new ArrayList<String>();
		String sInternalPath = "";
		ArrayList<String> ExternalPath;
		HashMap<String, ArrayList<String>> AllMounts = getProcMountMounts();
		HashMap<String, Boolean> VoldMounts = getFStabMounts();

		// Used both as the preferred internal root and as the path to strip from the candidate
		// maps.
		String sAPIPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		// Copies used for iterating while the originals are modified
		HashMap<String, ArrayList<String>> AllMountsArray = new HashMap<String, ArrayList<String>>();
		HashMap<String, Boolean> VoldMountsArray = new HashMap<String, Boolean>();

		for(String key: AllMounts.keySet()){
			AllMountsArray.put(key, AllMounts.get(key));
		}

		for(String key: VoldMounts.keySet()){
			VoldMountsArray.put(key, VoldMounts.get(key));
		}

		// The platform path counts only if IsMountExists accepts it (existing, writable, non-empty
		// directory); then every vold entry flagged nonremovable or equal to it is removed,
		// leaving only removable entries.
		if (IsMountExists(sAPIPath)) {
			sInternalPath = sAPIPath;

			for (String key : VoldMountsArray.keySet()) {
				if (VoldMounts.get(key) || key.equals(sAPIPath)) {
					VoldMounts.remove(key);
				}
			}

			// A device hosting the primary path is dropped entirely, except /dev/fuse, which can
			// also carry other storage, so only the primary path is removed from its mount list.
			for (String dev : AllMountsArray.keySet()) {
				ArrayList<String> DevMounts = AllMounts.get(dev);
				if (DevMounts.contains(sAPIPath)) {

					if (dev.equals("/dev/fuse")) {
						DevMounts.remove(sAPIPath);
					} else {
						AllMounts.remove(dev);
					}
				}
			}
		} else {
			// Platform path unusable: the first nonremovable vold entry (in HashMap iteration
			// order) becomes internal, and every device that also mounts it is dropped.
			if (VoldMounts.containsValue(true)) {
				for (String key : VoldMounts.keySet()) {
					if (VoldMounts.get(key)) {
						sInternalPath = key;
						break;
					}
				}
				// Iterates over a snapshot of the keys because the loop removes entries from
				// AllMounts.
				for (String dev : new ArrayList<String>(AllMounts.keySet())) {
					ArrayList<String> DevMounts = AllMounts.get(dev);
					if (DevMounts.contains(sInternalPath)) {
						AllMounts.remove(dev);
					}
				}
			} else {
				// No vold hints: the loop does not break, so the last device in iteration order
				// with two or more mounts supplies the internal path.
				for (String dev : AllMounts.keySet()) {
					ArrayList<String> DevMounts = AllMounts.get(dev);
					if (DevMounts.size() > 1) {
						sInternalPath = DevMounts.get(0);
					}
				}
			}
		}

		// Fallback when nothing matched: the first mount of whichever device the key array lists
		// first.
		if (sInternalPath.equals("") && AllMounts.size() > 0) {
			Set<String> Keys = AllMounts.keySet();
			ArrayList<String> DevMounts = AllMounts.get(Keys.toArray()[0]);
			sInternalPath = DevMounts.get(0);
		}
		/**********For External Path Block************/
		//add external list here
		ExternalPath = new ArrayList<String>();
		// External candidates are all mounts still left in AllMounts, followed by vold entries not
		// already listed.
		for (String dev : AllMounts.keySet()) {

			ArrayList<String> mounts = AllMounts.get(dev);
			for (String mount : mounts)
				ExternalPath.add(mount);
		}
		for (String mount : VoldMounts.keySet()) {
			if (!ExternalPath.contains(mount))
				ExternalPath.add(mount);
		}

		ArrayList<String> alCopies = new ArrayList<String>(ExternalPath);

		// Removes emulated views of the internal storage, for example "/storage/emulated/0"; the
		// match ignores case.
		for (String exPathString : alCopies) {
			if (exPathString.toLowerCase().contains("emulated")) {
				ExternalPath.remove(exPathString);
			}
		}

		String sExternalPath = "";
		// Only the first surviving candidate is used; the others are discarded.
		if (ExternalPath.size() > 0) {
			sExternalPath = ExternalPath.get(0);
		}

		//if Internal Path = Extenal Path, Make External Empty 
		try {
			// If both roots list exactly the same entries they are treated as the same storage and
			// the external path is cleared; any exception also clears it.
			String[] InternalFolders = new File(sInternalPath).list();
			String[] ExternalFolders = new File(sExternalPath).list();
			if (Arrays.equals(InternalFolders, ExternalFolders)) {
				sExternalPath = "";
			}
		} catch (Exception ex) {
			sExternalPath = "";
		}

		// Callers read the result by position, so this order must stay internal first, external
		// second.
		MountsPaths.add(sInternalPath);
		MountsPaths.add(sExternalPath);

		return MountsPaths;
	}

	/**
	 * Returns the path to the primary shared/external storage directory
	 *
	 * @return path of the storage directory, or the EXTERNAL_STORAGE environment value if it is not mounted
	 */
	private static String getInternalStoragePath() {
		// Because isMountedStorage also requires at least one entry, an empty primary directory
		// falls back to the environment value, which may be null.
		File internalPathFile = Environment.getExternalStorageDirectory();
		return isMountedStorage(internalPathFile) ? internalPathFile.getPath()
				: System.getenv("EXTERNAL_STORAGE");
	}

	/**
	 * SECONDARY_STORAGE may hold several paths joined by ':'; the first one that is mounted,
	 * non-empty and different from the internal path wins. Returns null, never "", when nothing
	 * qualifies.
	 */
	public static String getExternalStoragePath() {
		String sdcardPath = System.getenv("SECONDARY_STORAGE");
		String internaStorage = getInternalStoragePath();
		if (TextUtils.isEmpty(sdcardPath)) {
			sdcardPath = null;
		} else if (sdcardPath.contains(":")) {
			String[] sdcardPaths = sdcardPath.split(":");
			sdcardPath = null;
			for (String path : sdcardPaths) {
				if (isMountedStorage(path) && !path.equals(internaStorage)) {
					sdcardPath = path;
					break;
				}
			}
		} else {
			if (!isMountedStorage(sdcardPath) || sdcardPath.equals(internaStorage)) {
				sdcardPath = null;
			}
		}
		return sdcardPath;
	}

	/**
	 * A null or empty string returns false without touching the file system.
	 */
	public static boolean isMountedStorage(String path) {
		return TextUtils.isEmpty(path) ? false
				: isMountedStorage(new File(path));
	}

	/**
	 * An existing but empty directory counts as not mounted, as does a path whose listing fails.
	 */
	public static boolean isMountedStorage(File path) {
		return (path != null && path.exists() && path.isDirectory() && path.list() != null
				&& path.list().length > 0);
	}

	/**
	 * Builds a map from device to its usable mount points from /proc/mounts, where each line's
	 * first space-separated field is the device and the second the mount point. Three rules add
	 * entries: fuse lines, vfat/exfat vold lines, and later lines that mention a vold mount point
	 * which itself was not usable.
	 */
	private static HashMap<String, ArrayList<String>> getProcMountMounts() {
		Scanner reader = null;
		HashMap<String, ArrayList<String>> AllMounts = new HashMap<String, ArrayList<String>>();
		HashMap<String, String> ReferencePaths = new HashMap<String, String>();

		try {
			reader = new Scanner(new File("/proc/mounts"));
			while (reader.hasNext()) {
				String line = reader.nextLine();
				// Matches "fuse" anywhere in the line, case-insensitively, not only in the file
				// system type field.
				if (line.toLowerCase().contains("fuse")) {
					String mount = line.split(" ")[1];
					String dev = line.split(" ")[0];

					if (IsMountExists(mount)) {
						ArrayList<String> mounts = new ArrayList<String>();
						if (AllMounts.containsKey(dev)) {
							mounts = AllMounts.get(dev);
							mounts.add(mount);
							AllMounts.put(dev, mounts);
						} else {
							mounts.add(mount);
							AllMounts.put(dev, mounts);
						}
					}
				}

				// ReferencePaths maps an unusable vold mount point to its device; a later line
				// containing that path is taken as another mount of the same storage and is filed
				// under the original device. Only lines read after the reference was recorded can
				// match.
				for (String Refference : ReferencePaths.keySet()) {
					if (line.toLowerCase().contains(Refference.toLowerCase())) {
						String mount = line.split(" ")[1];
						if (IsMountExists(mount)) {
							ArrayList<String> mounts = new ArrayList<String>();
							if (AllMounts.containsKey(ReferencePaths.get(Refference))) {
								mounts = AllMounts.get(ReferencePaths.get(Refference));
								mounts.add(mount);
								AllMounts.put(ReferencePaths.get(Refference), mounts);
							} else {
								mounts.add(mount);
								AllMounts.put(ReferencePaths.get(Refference), mounts);
							}
						}
					}
				}

				// Accepts FAT and exFAT volumes mounted by vold while excluding asec container
				// mounts; an unusable one is remembered in ReferencePaths instead.
				if ((line.toLowerCase().contains("vfat") || line.toLowerCase().contains("exfat")) && (line.toLowerCase().contains("vold") && !line.toLowerCase().contains("asec"))) {
					String mount = line.split(" ")[1];
					String dev = line.split(" ")[0];
					if (IsMountExists(mount)) {
						ArrayList<String> mounts = new ArrayList<String>();
						if (AllMounts.containsKey(dev)) {
							mounts = AllMounts.get(dev);
							mounts.add(mount);
							AllMounts.put(dev, mounts);
						} else {
							mounts.add(mount);
							AllMounts.put(dev, mounts);
						}
					} else {
						ReferencePaths.put(mount, dev);
					}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			// closeRes tolerates the null reader left when the Scanner constructor fails.
			GSUtilities.closeRes(reader);
		}

		return AllMounts;
	}

	/**
	 * Reads dev_mount lines from /etc/vold.fstab, taking the third space-separated field as the
	 * mount point. The value is true when the line contains "nonremovable". Commented lines, USB
	 * entries and mount points that fail IsMountExists are skipped. A missing file yields an empty
	 * map.
	 */
	private static HashMap<String, Boolean> getFStabMounts() {

		Scanner reader = null;
		HashMap<String, Boolean> VoldMounts = new HashMap<String, Boolean>();

		try {
			reader = new Scanner(new File("/etc/vold.fstab"));
			while (reader.hasNext()) {
				String line = reader.nextLine();
				if (line.toLowerCase().contains("dev_mount") && (!line.toLowerCase().startsWith("#")) && !line.toLowerCase().contains("usb")) {
					if (IsMountExists(line.split(" ")[2])) {
						if (line.toLowerCase().contains("nonremovable")) {
							VoldMounts.put(line.split(" ")[2], true);
						} else {
							VoldMounts.put(line.split(" ")[2], false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			GSUtilities.closeRes(reader);
		}

		return VoldMounts;
	}

	/**
	 * Returns true only for an existing, writable directory with at least one entry; a
	 * NullPointerException during the checks yields false.
	 */
	private static Boolean IsMountExists(String mount) {
		Boolean Exists = true;
		File root = new File(mount);
		try {
			if (root == null || !root.exists() || !root.isDirectory() || !root.canWrite()
					|| (root.list() == null) || (root.list().length == 0)) {
				if (root != null && root.list() != null) {
					String testTemp = String.valueOf(root.list().length);
				}
				Exists = false;
			}
		} catch (NullPointerException e) {
			Exists = false;
		}
		return Exists;
	}

	/**
	 * Returns the screen density bucket in dots per inch from the context's resources.
	 */
	public static int nGetDensity(Context mContext) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = mContext.getResources().getDisplayMetrics();
		return metrics.densityDpi;
	}

	/**
	 * Builds a multi-line message view with 16 scaled-pixel text and 20-pixel padding on every
	 * side.
	 */
	public static TextView oGetMessageView(Context mContext, String sMessage) {
		TextView txtMessage = new TextView(mContext);
		txtMessage.setSingleLine(false);
		txtMessage.setTextSize(16);
		txtMessage.setPadding(20, 20, 20, 20);
		txtMessage.setText(sMessage);
		return txtMessage;
	}

	/**
	 * Both names are produced in the default locale, so in an Arabic locale they are equal and the
	 * U+200F right-to-left mark is prepended to keep the text's direction; otherwise the text is
	 * returned unchanged.
	 */
	public static String getRightStringFormat(String text) {
		String defLang = Locale.getDefault().getDisplayLanguage(); // Default
		// Language
		String arabicLang = new Locale("ar").getDisplayName(); // Arab Language

		if (defLang.equalsIgnoreCase(arabicLang)) {
			text = '\u200F' + text;
		}

		return text;
	}

	/**
	 * Same comparison as getRightStringFormat, also accepting Hebrew under its legacy code "iw";
	 * the Hebrew comparison is case-sensitive.
	 */
	public static boolean isArabicOrHebrewLanguage() {
		String defLang = Locale.getDefault().getDisplayLanguage(); // Default
		// Language
		String arabicLang = new Locale("ar").getDisplayName(); // Arab Language
		String hebrewLang = new Locale("iw").getDisplayName(); // He Language

		return arabicLang.equalsIgnoreCase(defLang)
				|| hebrewLang.equals(defLang);
	}

	@SuppressWarnings("unused")
	public static Enumeration.Connection IsWiFiConnection(Context mContext) {
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getActiveNetworkInfo();
		if (mWifi != null && mWifi.isConnected()) {
			if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
				return Enumeration.Connection.WiFi;
			}
			else if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
				return Enumeration.Connection.Mobile;
			}
			return Enumeration.Connection.Mobile;
		} else
			return Enumeration.Connection.NotConnected;


	}

	@SuppressWarnings("unused")
	public static boolean bAnyConnectioAvialble(Context context){
		Enumeration.Connection eConnection = IsWiFiConnection(context);
		return eConnection != Enumeration.Connection.NotConnected;		
	}
	@SuppressWarnings("unused")
	public static boolean bIsServiceRunning(Context mContext, String sServiceName){

		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (sServiceName.equals(service.service
					.getClassName())) {
				return true;
			}
		}
		return false;

	}

	/**
	 * A null input makes the matcher throw NullPointerException, which is turned into false.
	 */
	public static boolean bIsValidEmail(CharSequence csEmail) {
		boolean bResult = false;
		try {
			bResult = android.util.Patterns.EMAIL_ADDRESS.matcher(
					csEmail).matches();

		} catch (NullPointerException e) {
			return bResult;
		}
		return bResult;
	}

	/**
	 * Removes only the last extension, for example "a.b.jpg" becomes "a.b" and "photo.jpg" becomes
	 * "photo". A name without a dot is returned whole.
	 */
	public static String sSplitFileName(String sFileName) {

		String nResult;
		int nSplitLengthResult = sFileName.split("\\.").length; // Get
		// array
		// length

		if (nSplitLengthResult > 2) {

			StringBuilder sbConcatnatedString = new StringBuilder();

			for (int i = 0; i < nSplitLengthResult; i++) {
				if (i != nSplitLengthResult - 1) {
					sbConcatnatedString.append(sFileName.split("\\.")[i]);
					sbConcatnatedString.append(".");
				}
			}
			// Drops the dot appended after the last kept segment.
			sbConcatnatedString.setLength(sbConcatnatedString.length() - 1);
			nResult = sbConcatnatedString.toString();
		} else {
			nResult = sFileName.split("\\.")[0];
		}
		return nResult;
	}

	/**
	 * Returns the text after the last dot, for example "x.tar.gz" gives "gz". A name without a dot
	 * is returned whole, and a null name or one made only of dots gives "".
	 */
	public static String sGetFileExtension(String sFileName) {

		String nResult = "";
		try {

			int nSplitLengthResult = sFileName.split("\\.").length; // Get
			// array
			// length

			nResult = sFileName.split("\\.")[nSplitLengthResult - 1];
		} catch (Exception e) {

		}
		return nResult;
	}

	/**
	 * Encrypts the input with AES-128/CBC (zero IV) and returns it Base64 encoded
	 *
	 * @param encData plain text
	 * @param encKey key, padded or cut to 16 bytes
	 * @return the encrypted string, null on failure
	 */
	public static String sGenerateAES128(String encData, String encKey) {
		// Any encoding or cipher exception returns null. PKCS5 padding rounds the ciphertext up to
		// the next multiple of 16 bytes, so a 16-byte plaintext becomes 32 bytes, which is 44
		// Base64 characters.
		String sEncodedString = null;

		try {
			// Create key and cipher
			final byte[] bytes = encKey.getBytes("UTF-8");
			byte[] keyBytes = new byte[16];
			// Key bytes shorter than 16 fill only the front of keyBytes and the remaining bytes
			// stay zero; longer keys are cut after 16 bytes.
			System.arraycopy(bytes, 0, keyBytes, 0, Math.min(bytes.length, 16));

			byte[] clean = encData.getBytes("UTF-8");

			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] iv = new byte[16];

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

			byte[] encrypted = cipher.doFinal(clean);

			sEncodedString = sEncodeBase64(encrypted);

		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (NoSuchPaddingException e) {
			return null;
		} catch (InvalidKeyException e) {
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			return null;
		} catch (IllegalBlockSizeException e) {
			return null;
		} catch (BadPaddingException e) {
			return null;
		}
		return sEncodedString;
	}

	/**
	 * Key and data use the platform default charset. The 20-byte MAC is returned as 28 Base64
	 * characters. Any failure, including a null argument or an empty key that SecretKeySpec
	 * rejects, returns null after printing the stack trace.
	 */
	public static String sStringToHmacSHA1(String sData, String sKey) {
		String sEncodedString = null;
		try {
			// get a hmac_sha1 key from the raw key bytes
			SecretKeySpec key = new SecretKeySpec(sKey.getBytes(), "HmacSHA1");

			// get a hmac_sha1 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);

			// compute the hmac on input data bytes
			byte[] bytes = mac.doFinal(sData.getBytes());
			sEncodedString = new String(Base64.encodeBase64(bytes));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sEncodedString;
	}

	/**
	 * Convert the input string to a Base64 encoded SHA256 digest
	 *
	 * @param sData string to encode
	 * @return sha256 encoded string, empty on failure
	 */
	@SuppressWarnings("unused")
	public static String sStringToSHA256(String sData) {
		// The 32-byte digest of the UTF-8 bytes becomes 44 Base64 characters; on any exception,
		// including a null input, "" is returned.
		String sEncodedString = "";
		try {
			MessageDigest mm = MessageDigest.getInstance("SHA-256");
			mm.update(sData.getBytes("UTF-8"));
			byte raw[] = mm.digest();

			sEncodedString = new String(Base64.encodeBase64(raw));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sEncodedString;
	}

	/**
	 * The 16-byte digest becomes 24 Base64 characters. The input must not be null, because only
	 * the two checked exceptions are caught here.
	 */
	public static String sStringToMD5(String sStringToDecrypt) {
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(sStringToDecrypt.getBytes("UTF8"));
			byte s[] = m.digest();

			return new String(Base64.encodeBase64(s));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	// HmacMD5 of the data as a lowercase hex string
	public static String sStringToHMACMD5(String sData, String skeyString) {
		String sEncodedString = null;
		try {

			SecretKeySpec key = new SecretKeySpec((skeyString).getBytes("UTF-8"), "HmacMD5");
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(key);

			// Each byte is written as two lowercase hex digits, with a leading zero added for
			// values below 0x10 (0x0A gives "0a"), so the result is 32 characters. An empty key
			// makes SecretKeySpec throw IllegalArgumentException, which is not among the caught
			// types.
			byte[] bytes = mac.doFinal(sData.getBytes("UTF-8"));

			StringBuffer hash = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(0xFF & bytes[i]);
				if (hex.length() == 1) {
					hash.append('0');
				}
				hash.append(hex);
			}
			sEncodedString = hash.toString();


		} catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException ignored) {
		}
		return sEncodedString;
	}

	/**
	 * Method to encode the input string to base64
	 *
	 * @param sStringToEncode
	 * @return the Base64 encoded string
	 */
	public static String sEncodeBase64(String sStringToEncode) {
		// Uses the platform default charset for the string-to-bytes step.
		return new String(Base64.encodeBase64(sStringToEncode.getBytes()));
	}

	/**
	 * Method to decode the input Base64 encoded string to original String
	 *
	 * @param sStringToDecode
	 * @return the decoded string
	 */
	public static String sDecodeBase64(String sStringToDecode) {
		// The decoded bytes are turned back into a string with the platform default charset.
		return new String(Base64.decodeBase64(sStringToDecode.getBytes()));

	}

	/**
	 * Byte-array overload used by sGenerateAES128 for the raw ciphertext.
	 */
	public static String sEncodeBase64(byte[] sByteToEncode) {

		return new String(Base64.encodeBase64(sByteToEncode));
	}

	/**
	 * Same encoding as sEncodeBase64(String); sGenerateThumbUrl uses it for the path part of
	 * thumbnail URLs.
	 */
	public static String sEncBase64(String path) {
		return new String(Base64.encodeBase64(path.getBytes()));
	}

	/**
	 * Uses the spaced form, for example "1.46 MB".
	 */
	public static String sFormatSize(double lSize) {
		return sFormatSize(lSize, false);
	}

	/**
	 * Method to format the size of a file to MB, GB etc
	 *
	 * @param lSize size of the file
	 * @param ISStatusActivity true if displayed on status activity else false
	 * @return the formated string
	 */
	public static String sFormatSize(double lSize, Boolean ISStatusActivity) {

		// Formatting in the US locale makes the decimal separator a dot, which the status-activity
		// branch below relies on.
		NumberFormat fmt = NumberFormat.getNumberInstance(java.util.Locale.US);

		String[] arrSizeNames = {"BYTE", "KB", "MB", "GB", "TB", "PB"};

		int nIndex = 0;

		// Divides by 1024 per unit step, for example 1536000 bytes gives 1500 KB and then
		// 1.46484375 MB.
		while (lSize >= 1024 && nIndex < arrSizeNames.length) {
			lSize /= 1024;
			nIndex++;
		}

		// Below 100 two decimals are kept (1.46), from 100 to 999 one, and from 1000 none without
		// grouping. A size of 0 matches no branch and keeps the format's default of three digits,
		// giving "0 BYTE".
		if (lSize > 0 && lSize < 100) {
			fmt.setMaximumFractionDigits(2);
		} else if (lSize >= 100 && lSize < 1000) {
			fmt.setMaximumFractionDigits(1);
		} else if (lSize >= 1000) {
			fmt.setMaximumFractionDigits(0);
			fmt.setGroupingUsed(false);
		}

		String sSize;
		// On the status screen a value with a decimal part is glued to its unit ("1.46MB"), while
		// a whole number keeps the space ("2 MB").
		if (ISStatusActivity) {
			sSize = fmt.format(lSize).contains(".") ? fmt.format(lSize).concat(arrSizeNames[nIndex]) : fmt.format(lSize).concat(" " + arrSizeNames[nIndex]);
		} else {
			sSize = fmt.format(lSize).concat(" " + arrSizeNames[nIndex]);
		}

		return sSize;
	}

	/**
	 * Method to check whether the input string is null or empty
	 *
	 * @param str
	 * @return true if the string is null or only whitespace
	 */
	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Get the current Time state as a timestamp
	 *
	 * @return Timestamp string
	 */
	public static String sGetCurrentTimeStamp() {
		// Produces a Windows FILETIME-style count of 100-nanosecond ticks. 11644473600000 ms moves
		// the epoch from 1970 back to 1601, and multiplying by 10000 turns milliseconds into
		// ticks. With a zero timezone offset, Unix time 0 becomes 116444736000000000.
		Date date = new Date();
		long TIME_DIFFERENCE_IN_MILLISECONDS = 11644473600000L;
		int nTimeOffset = date.getTimezoneOffset();
		long numberOf100NanosecondIntervals = (date.getTime() + ((nTimeOffset * 60) + TIME_DIFFERENCE_IN_MILLISECONDS)) * 10000;
		return Long.toString(numberOf100NanosecondIntervals);
	}

	/**
	 * getTimezoneOffset gives minutes behind UTC, so negating it gives minutes ahead, for example
	 * 120 for UTC+2.
	 */
	public static int nGetTimeZone() {
		Date date = new Date();
		return date.getTimezoneOffset() * -1;
	}

	public static String sGetCountryCode(Context context) {
		// Returns the country code of the configuration locale, for example "US"; it may be empty
		// when the locale has no country.
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Get the first day of the current month as a timestamp
	 *
	 * @return Timestamp string
	 */
	public static String sGetPhotoTimeStamp() {
		// Same tick conversion as sGetCurrentTimeStamp, applied to local midnight on the first day
		// of the current month, and without the timezone term.
		Date today = new Date();

		// create Date object referring to the first day of this month
		Date date = new Date(today.getYear(), today.getMonth(), 1);
		final long TIME_DIFFERENCE_IN_MILLISECONDS = 11644473600000L;
		// Make sure to add, not subtract, the difference.
		long numberOf100NanosecondIntervals = (date.getTime() + TIME_DIFFERENCE_IN_MILLISECONDS) * 10000;
		return Long.toString(numberOf100NanosecondIntervals);
	}

	/**
	 * Method to Get the integer code for the specified file
	 *
	 * @param mContext the activity context
	 * @param sFileName name of the file
	 * @return always 0
	 */
	public static int nGetDrawableImageId(Context mContext, String sFileName) {
		// Its only effect is creating the shared G9Utility instance if it does not exist yet.
		initG9Utility(mContext);
		int nImageCode = 0;
		String sFileExtension = sGetFileExtension(sFileName);
		return nImageCode;
	}

	/**
	 * Formats in the device's default timezone with a 12-hour clock and AM/PM marker; the
	 * nTimeZone argument is not read.
	 */
	public static String sFleTimeToDate(long lModificationDate, int nTimeZone) {
		return DateFormat.format("EEE, dd MMM yyyy hh:mm a", new Date(
                lModificationDate)).toString();
	}

	/**
	 * True only when the last dot-separated part is "avi" or "wmv", ignoring case; a name made
	 * only of dots splits into nothing and gives false.
	 */
	public static boolean bGetStreambleType(String sFileName) {
		boolean streamable = false;
		String sTargetExtension;
		String[] arrSplitedFileName = sFileName.split("\\.");
		if (arrSplitedFileName.length != 0) {
			sTargetExtension = arrSplitedFileName[arrSplitedFileName.length - 1]
					.toLowerCase();

			if (sTargetExtension.equals("avi") || sTargetExtension.equals("wmv")) {
				streamable = true;
			}
		}
		return streamable;
	}

	/**
	 * The output always starts with "ALL". Element 0 of the input is skipped, and the other
	 * elements must be month numbers. Numbers outside 1–12 add nothing, and non-numeric text
	 * throws NumberFormatException. For example ["x","3","12"] gives ["ALL","March","December"].
	 */
	public static ArrayList<String> alGetMonths(ArrayList<String> arPhotoMonths) {
		ArrayList<String> alNamedMonth = new ArrayList<String>();
		int nMonthCoutn = arPhotoMonths.size();
		alNamedMonth.add("ALL");
		for (int i = 1; i < nMonthCoutn; i++) {
			switch (Integer.parseInt(arPhotoMonths.get(i))) {
				case 1:
					alNamedMonth.add("January");
					break;
				case 2:
					alNamedMonth.add("February");
					break;
				case 3:
					alNamedMonth.add("March");
					break;
				case 4:
					alNamedMonth.add("April");
					break;
				case 5:
					alNamedMonth.add("May");
					break;
				case 6:
					alNamedMonth.add("June");
					break;
				case 7:
					alNamedMonth.add("July");
					break;
				case 8:
					alNamedMonth.add("August");
					break;
				case 9:
					alNamedMonth.add("September");
					break;
				case 10:
					alNamedMonth.add("October");
					break;
				case 11:
					alNamedMonth.add("November");
					break;
				case 12:
					alNamedMonth.add("December");
					break;
				default:
					break;
			}
		}
		return alNamedMonth;
	}

	/**
	 * Reverses the names produced by alGetMonths back to 1–12; "ALL" and anything unmatched give
	 * 0.
	 */
	public static int nGetMonthIndex(String item) {
		int nMonth = 0;
		if (item == "ALL")
			nMonth = 0;
		else if (item == "December")
			nMonth = 12;
		else if (item == "November")
			nMonth = 11;
		else if (item == "October")
			nMonth = 10;
		else if (item == "September")
			nMonth = 9;
		else if (item == "August")
			nMonth = 8;
		else if (item == "July")
			nMonth = 7;
		else if (item == "June")
			nMonth = 6;
		else if (item == "May")
			nMonth = 5;
		else if (item == "April")
			nMonth = 4;
		else if (item == "March")
			nMonth = 3;
		else if (item == "February")
			nMonth = 2;
		else if (item == "January")
			nMonth = 1;
		return nMonth;
	}

	/**
	 * Returns the random UUID as 32 hex characters without dashes.
	 */
	public static String sCreateUUID() {
		UUID uuid = UUID.randomUUID();
		// create random UUID
		return uuid.toString().replaceAll("-", "");
	}

	/**
	 * The Base64 SHA-256 of the password serves as the HMAC-SHA1 key over "user\ntimestamp". The
	 * result is null if the HMAC fails, including when the hash step returned "".
	 */
	public static String sGetUserPassword(String sUserName, String sPassword, String sCurrentTimeStamp) {

		String sEncryptedPassword = GSUtilities.sStringToSHA256(sPassword);
		String sStringToHash = String.format("%1$s\n%2$s", sUserName, sCurrentTimeStamp);
		sEncryptedPassword = sStringToHmacSHA1(sStringToHash, sEncryptedPassword);
		return sEncryptedPassword;
	}


	/**
	 * Checks whether the storage has the specified space
	 *
	 * @param lSize          space to be checked
	 * @param bIsPhoneMemory true to check the internal storage, false for the SD card
	 * @return true if more than the given space is free and false if not
	 */
	public static Boolean bHasAvailableSize(double lSize, boolean bIsPhoneMemory) {

		// Search for the main SDCard Folder Location
		ArrayList<String> MountsPaths = GetStoragePaths();
		// Rescans the mounts instead of using the cached pair. The external path falls back to
		// internal when it is empty, and the check passes only when free space strictly exceeds
		// lSize.
		String sPath = "";

		if (bIsPhoneMemory) {
			sPath = MountsPaths.get(0);
		} else {
			sPath = MountsPaths.get(1);
			if (isNullOrEmpty(sPath)) {
				sPath = MountsPaths.get(0);
			}
		}

		StatFs oState = new StatFs(sPath);
		double bytesAvailable = (double) oState.getFreeBlocks() * oState.getBlockSize();

		if (bytesAvailable > lSize) {
			return true;
		}
		return false;
	}

	/**
	 * Checks wether a given device object has IMEI code or not
	 *
	 * @param mContext the activity context
	 * @return true if IMEI code is available and false if not
	 */
	public static Boolean bDeviceHasIMEICode(Context mContext) {
		// Any exception, for example a missing phone-state permission or no telephony service,
		// counts as no identifier.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI = telephonyManager.getDeviceId();
			return !(IMEI == null);

		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Feeds the file to MD5 in 1 KB chunks until read returns -1 and returns the raw 16-byte
	 * digest.
	 */
	private static byte[] createChecksum(String filename) throws Exception {
		InputStream fis = new FileInputStream(filename);
		byte[] buffer = new byte[1024];

		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;
		do {
			numRead = fis.read(buffer);
			if (numRead > 0) {
				complete.update(buffer, 0, numRead);
			}
		} while (numRead != -1);
		closeRes(fis);
		return complete.digest();
	}

	public static String getFileMD5Checksum(String filename) throws Exception {
		byte[] b = createChecksum(filename);
		String result = "";

		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so 0x0A
			// gives "10a" and then "0a"; the result is 32 lowercase characters.
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public static void vCreateDummyFile() {

		// Creates or reuses a hidden ".TBOX" file in the public DCIM folder and sets its length to
		// 1024 bytes; bDummyFileExist checks the same path.
		File fDumbFile = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				+ "/.TBOX");
		try {
			@SuppressWarnings("unused")
			RandomAccessFile randDummyFile = new RandomAccessFile(
					fDumbFile, "rw");
			randDummyFile.setLength(1024);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (fDumbFile.exists()) {
			Log.d("asd", "asd");
		}
	}

	/**
	 * Method to check whether dummy file exists
	 *
	 * @return true if the dummy file exists and false if not
	 */
	public static Boolean bDummyFileExist() {
		File fDummyFile = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				+ "/.TBOX");
		if (fDummyFile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * For category 0 or 16384 the added capacity is clamped to MaxInviteCapacity minus
	 * (InviteCapacity plus the bonus capacity), with a floor of 0. With max 1000, invite 600 and
	 * bonus 300, an addedValue of 250 becomes 100; with an allowance of -50 it becomes 0.
	 * InviteCapacity is stored as text and must parse as a long.
	 */
	public static Long lGetaddedCapacity(Context mContext, Long addedValue, int categoryIndex) {
		G9SharedPreferences oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
		if (categoryIndex == 0 || categoryIndex == 16384) {
			Long InviteCapacity = Long.parseLong(oG9SharedPreferences.GetStringPreferences("InviteCapacity", "0"));
			Long tapjoyCapacity = oG9SharedPreferences.GetLongPreferences("TapjoyBonusCapacity", 0L);
			Long MaxSpace = oG9SharedPreferences.GetLongPreferences("MaxInviteCapacity", 0L);
			Long AllowedSpace = MaxSpace - (InviteCapacity + tapjoyCapacity);
			if (addedValue > AllowedSpace) {
				if (AllowedSpace < 0) AllowedSpace = (long) 0;
				addedValue = AllowedSpace;
			}
		}
		return addedValue;
	}

	/**
	 * A missing or zero-length file gives "". BigInteger drops leading zero digits, so unlike
	 * getFileMD5Checksum the uppercase hex can be shorter than 32 characters.
	 */
	public static String sFileToMD5(File filename) {
		String result = "";
		try {
			if (filename.length() != 0) {

				MessageDigest md;
				md = MessageDigest.getInstance("MD5");
				InputStream in;

				in = new FileInputStream(filename);
				byte[] buf = new byte[8192];
				int byteCount;
				while ((byteCount = in.read(buf)) > 0) {
					md.update(buf, 0, byteCount);
				}
				closeRes(in);
				byte[] hash = md.digest();
				BigInteger bi = new BigInteger(1, hash);
				result = bi.toString(16).toUpperCase(Locale.US);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the app's label, or "(unknown)" when the package is not installed.
	 */
	public static String getAppNameFromPkgName(PackageManager pm,
											   String pkgName) {
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(pkgName, 0);
		} catch (final NameNotFoundException e) {
		}
		return (String) (ai != null ? pm
				.getApplicationLabel(ai) : "(unknown)");
	}

	/**
	 * Returns false when the package has no icon; otherwise the icon is PNG-encoded in memory and
	 * its bytes and length are handed to DataStorage, whose result is returned.
	 */
	public static boolean vUploadAppIconToCloud(String packageName, Context mContext, DataStorage oDataStorage) {

		Drawable icon = null;
		try {
			icon = mContext.getPackageManager()
					.getApplicationIcon(packageName);
		} catch (NameNotFoundException e) {
		}
		if (icon == null) {
			return false;

		} else {
			Bitmap BM;
			if (icon instanceof BitmapDrawable) {
				BitmapDrawable BMdrawable = (BitmapDrawable) icon;
				BM = BMdrawable.getBitmap();
			} else {
				// adaptive and vector icons are drawn into a bitmap of their own size
				BM = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				icon.setBounds(0, 0, BM.getWidth(), BM.getHeight());
				icon.draw(new Canvas(BM));
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			BM.compress(Bitmap.CompressFormat.PNG, 100, stream);
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
					stream.toByteArray());
			return oDataStorage.vUploadAppIcons(byteInputStream, packageName,
					stream.size());

		}
	}

	public static String sGetTimeFromFiletime(long filetime) {
		// WINDOWS FILETIME = number of 100-nanosecond intervals since January
		// 1, 1601 (UTC)
		// POSIX TIME = number of seconds since January 1, 1970 (UTC)
		// MilliSeconds = (FILETIME / 10000) - 11644473600000
		long unixTime = ((filetime - 116444736000000000L) / 10000);
		// For example 116444736000000000 ticks gives 0 ms, the Unix epoch, which is formatted in
		// the default timezone.
		Date dTime = new Date(unixTime);
		SimpleDateFormat formatter = new SimpleDateFormat("MMM. dd, yyyy");
		return formatter.format(dTime);

	}

	public static long sGetTimeStampFromFiletime(long filetime) {
		// Integer division drops sub-millisecond ticks, for example 116444736000019999 gives 1.
		return ((filetime - 116444736000000000L) / 10000);

	}

	public static boolean bIsSlidingMenuOpened(Activity mContext) {

		return false;
	}

	@SuppressLint("NewApi")
	public static void ReturnDefaultSMSApp(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String DefaulSMSApp = Sms.getDefaultSmsPackage(context);
				if (DefaulSMSApp != null && DefaulSMSApp.equals("com.obrono.gcloudbackup")) {
					String SavedSmsApp = G9SharedPreferences.getInstance(context).GetStringPreferences("Default_SMSApp", "");
					if (GSUtilities.isNullOrEmpty(SavedSmsApp)) {
						SavedSmsApp = "com.android.mms";
					}
					Intent intent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, SavedSmsApp);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {

		}
	}
	//ADD for ADS

	public static void vPublishingInterstitialAds(InterstitialAd interstitial, G9Log oG9Log, BaseActivity mContext) {

		try {
			Boolean bIsRemovingAds = true;
			oG9Log.i("GSUtilities : vPublishingInterstitialAds : bIsRemovingAds = " + bIsRemovingAds);

			if (!bIsRemovingAds) {
				oG9Log.i("GSUtilities : vPublishingInterstitialAds : Start ");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}
		} catch (Exception e) {
			oG9Log.i("GSUtilities : vPublishingInterstitialAds : Exception = " + e.toString());
		}

	}

	/**
	 * The color, bold and 20-dip size spans cover only the bullet text, not the trailing space.
	 */
	public static SpannableString getBulletSp(Context context) {

		SpannableString spBullet;
		String bullet = context.getString(R.string.Bullet);
		int blueColor = context.getResources().getColor(R.color.text_Bullet);

		spBullet = new SpannableString(bullet + " ");
		spBullet.setSpan(new ForegroundColorSpan(blueColor), 0, bullet.length(), 0);
		spBullet.setSpan(new StyleSpan(Typeface.BOLD), 0, bullet.length(), 0);
		spBullet.setSpan(new AbsoluteSizeSpan(20, true), 0, bullet.length(), 0);

		return spBullet;
	}
	//ADD for ADS Finish

	public static enum CacheFolders {
		IMAGES("images"),
		VIDEOS("videos"),
		SMS("SMS"),
		CONTACTS("Contacts"),
		CALLS("Call Logs"),
		DATA_EXPORTED("Data Exported"),
		FILES("Files");

		private String name;

		private CacheFolders(String s) {
			name = s;
		}

		public String getName() {
			return this.name;
		}
	};

	/**
	 * Base64-decodes a string resource with the platform default charset.
	 */
	public static String sGetSS(Context context) {
		String ss = context.getApplicationContext().getString(R.string.android);
		return GSUtilities.sDecodeBase64(ss);
	}

	/**
	 * Stores the pair under fixed preference keys; ResetBroadcastMessage clears both keys to "".
	 */
	public static void SetBroadcastMessage(Context context, String title, String Message) {
		G9SharedPreferences oG9SharedPreferences = G9SharedPreferences.getInstance(context);
		oG9SharedPreferences.setStringPreferences("Broadcast_Title", title);
		oG9SharedPreferences.setStringPreferences("Broadcast_Message", Message);
	}

	public static void ResetBroadcastMessage(Context context) {
		G9SharedPreferences oG9SharedPreferences = G9SharedPreferences.getInstance(context);
		oG9SharedPreferences.setStringPreferences("Broadcast_Title", "");
		oG9SharedPreferences.setStringPreferences("Broadcast_Message", "");
	}

	/**
	 * Default SOAP timeout of 30000 ms. Endpoint paths are appended directly to the ServerURL
	 * resource, which therefore has to end with a slash.
	 */
	public static HttpTransportSE getServiceUrl(Context mContext) {
		return getServiceUrl(mContext, 30000);
	}
	public static HttpTransportSE getServiceUrl(Context mContext,int timeOut) {
		return new HttpTransportSE(getServerUrl(mContext) + "Services/NewServicesGCloud.asmx", timeOut);
	}

	public static HttpTransportSE getServiceUrlPrev(Context mContext) {
		return getServiceUrlPrev(mContext, 30000);
	}

	public static HttpTransportSE getServiceUrlPrev(Context mContext,int timeOut) {
		return new HttpTransportSE(getServerUrl(mContext) + "Services/NewServices.asmx", timeOut);
	}

	public static String getServicePageUrl(Context mContext) {
		return getServerUrl(mContext) + "Services/NewServicePage.ashx";
	}

	public static String getRestServiceUrl(Context mContext) {
		return getServerUrl(mContext) + "Services/ServiceHandler.ashx";
	}

	/**
	 * Template with three %s placeholders that the caller fills with String.format.
	 */
	public static String getSpreadWorldUrl(Context mContext) {
		return getServerUrl(mContext) + "spreadtheword?r=%s&l=%s&o=%s";
	}

	public static String getServerUrl(Context mContext) {
		return mContext.getString(R.string.ServerURL);
	}

	/**
	 * A null cursor counts as empty.
	 */
	public static boolean isCursorEmpty(Cursor cursor) {
		return cursor == null || cursor.getCount() == 0;
	}

	/**
	 * Accepts null. Cursor, Scanner and SQLiteDatabase are closed through their own close methods,
	 * and every exception is swallowed, so callers cannot tell whether closing failed.
	 */
	public static void closeRes(Closeable closeable) {
		try {
			if (closeable != null) {
				if (closeable instanceof Cursor) {
					((Cursor) closeable).close();
				} else if (closeable instanceof Scanner) {
					((Scanner) closeable).close();
				} else if (closeable instanceof SQLiteDatabase) {
					((SQLiteDatabase) closeable).close();
				} else {
					closeable.close();
				}
			}
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * The extension is lowercased before it is looked up in G9Constant.arlNonMediaType.
	 */
	public static boolean isExportedFile(String sFilePath) {
		File mFile = new File(sFilePath);
		String sFileExtention = GSUtilities.sGetFileExtension(mFile.getName().toLowerCase(Locale.US));
		return G9Constant.arlNonMediaType.contains(sFileExtention);
	}

	/**
	 * Negative sizes encode export types, for example -30 gives "jsonmessages"; any other value,
	 * including every non-negative one, gives "".
	 */
	public static String sGetExportedName(long size) {
		String name = "";
		if (size < 0) {
			if (size == -10) {
				name = "contacts";
			} else if (size == -30) {
				name = "jsonmessages";
			} else if (size == -20) {
				name = "jsoncalllog";
			} else if (size == -80) {
				name = "calendars";
			} else if (size == -100) {
				name = "bookmarks";
			} else if (size == -90) {
				name = "settings";
			}
		}
		return name;
	}

	/**
	 * Posting with a 200 ms delay runs the request after work already queued on the view. show
	 * displays the keyboard for the view; otherwise it is hidden using the view's window token.
	 */
	public static void vShowHideSoftKeyboard(final Context mContext, final boolean show, final View view) {

		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				@SuppressWarnings("static-access")
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(mContext.INPUT_METHOD_SERVICE);
				if (show)
					imm.showSoftInput(view, 0);
				else
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			}
		}, 200);

	}

	public static String getParameters(Context context, String Value) {
		return Wrapper.getInstance(context).xx(Value);
	}

	public static String setParameters(Context context, String Value) {
		return Wrapper.getInstance(context).yy(Value);
	}

	/**
	 * Decodes the given Base64 path and wraps it as "0/zz/b/t<path>*M<date>*S<size>", for example
	 * "/a.jpg", "5" and 10 give "0/zz/b/t/a.jpg*M5*S10". It then re-encodes that and builds the
	 * query with fixed id and token values. sType becomes part of the format string, so a '%' in
	 * it would be read as a format specifier.
	 */
	public static String sGenerateThumbUrl(Context mContext, String sBase64, String sModificationDate, long size, String sType) {
		String sCurrentTimeStamp = "111111111";
		String sBaseURL = GSUtilities.getServicePageUrl(mContext);
		String sThumbPrefix = "";

		//Build the thumb Url
		String sPathB64 = GSUtilities.sEncBase64("0/zz/b/t" + GSUtilities.sDecodeBase64(sBase64) + "*M" + sModificationDate + "*S" + size);
		String sToken = "ttt";
		return String.format("%1$s?path=%2$s%3$s&id=%4$s&token=%5$s&type=" + sType,
				sBaseURL, sThumbPrefix, sPathB64, sCurrentTimeStamp, sToken);
	}

	/**
	 * Removes every space and then one leading zero, for example "0 123 456" gives "123456"; the
	 * argument must not be null.
	 */
	public static String sGetTrimmedPhoneNum(CharSequence phone_number) {
		String phone = "";
		if (!isNullOrEmpty(phone_number.toString())) {
			phone = phone_number.toString().replace(" ", "");
			if (phone.startsWith("0")) {
				phone = phone.substring(1);
			}
		}
		return phone;
	}

	/**
	 * Returns the first Google account name that passes bIsValidEmail; no match or any exception,
	 * such as a missing accounts permission, gives "".
	 */
	public static String sGetUserPersonalEmail(Context mContext) {
		try {
			Account[] accounts = AccountManager.get(
					mContext.getApplicationContext()).getAccounts();
			for (Account account : accounts) {
				if (account.type.equalsIgnoreCase("com.google")) {
					if (bIsValidEmail(account.name)) {
						return account.name;
					}
				}
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Joins as "code|number", for example "20" and "123" give "20|123"; an empty number gives ""
	 * whatever the code.
	 */
	public static String sGetFullPhoneNum(String sPhoneNumber, String sCountryCode) {
		String phone = "";
		if (!isNullOrEmpty(sPhoneNumber)) {
			phone = sCountryCode + "|" + sPhoneNumber;
		}
		return phone;
	}

	public static String sGetPhoneFromFullPhone(String sFullPhoneNumber) {
		String phone = "";
		if (!isNullOrEmpty(sFullPhoneNumber)) {
			// Pattern.quote is needed because "|" alone is regex alternation and would split
			// between every character. The last part is the number, so "20|123" gives "123", and
			// input without the separator is returned as is.
			String[] list = sFullPhoneNumber.split(Pattern.quote(PHONE_SEPARATE_CHAR));
			if (list.length >= 2) {
				phone = list[list.length - 1];
			} else {
				phone = sFullPhoneNumber;
			}
		}
		return phone;
	}

	/**
	 * Separator shared by the full-phone builders and parsers above and below.
	 */
	private static final String PHONE_SEPARATE_CHAR = "|";

	/**
	 * Returns the first part when the separator is present, otherwise "".
	 */
	public static String sGetCountryCodeFromFullPhone(String sFullPhoneNumber) {
		String countryCode = "";
		if (!isNullOrEmpty(sFullPhoneNumber)) {
			String[] list = sFullPhoneNumber.split(Pattern.quote(PHONE_SEPARATE_CHAR));
			if (list.length >= 2) {
				countryCode = list[0];
			}
		}
		return countryCode;
	}

	/**
	 * Check whether the file extension is one of the exported data types
	 *
	 * @param fileName
	 * @return true if it is an exported data file
	 */
	public static boolean isImportedFile(String fileName) {
		// Compares the extension case-sensitively, unlike isExportedFile, which lowercases it
		// first.
		String sFileExtention = GSUtilities.sGetFileExtension(fileName);
		return sFileExtention.equals("contacts") ||
				sFileExtention.equals("messages") ||
				sFileExtention.equals("jsonmessages") ||
				sFileExtention.equals("calendars") ||
				sFileExtention.equals("settings") ||
				sFileExtention.equals("calllog") ||
				sFileExtention.equals("jsoncalllog") ||
				sFileExtention.equals("bookmarks");
	}

	/**
	 * getExternalCacheDir returns null when shared storage is unavailable, in which case toString
	 * throws.
	 */
	public static String getExternalCacheDir(Context mContext) {
		return mContext.getExternalCacheDir().toString();
	}

	public static String getCacheDir(Context mContext) {
		return mContext.getCacheDir().toString();
	}

	public static boolean is24HourFormat(Context mContext) {
		return DateFormat.is24HourFormat(mContext);
	}

	/**
	 * Reads the error stream to its end and closes it. When there is no error stream,
	 * getErrorStream returns null and the resulting exception is ignored.
	 */
	public static void readAndCloseStream(HttpURLConnection conn) {
		final int BUFFER_LEN = 32 * 1024;
		byte[] bytes = new byte[BUFFER_LEN];

		InputStream is = null;

		try {
			is = conn.getErrorStream();
			while (is.read(bytes, 0, BUFFER_LEN) != -1) {
			}
		} catch (Exception e) {

		} finally {
			GSUtilities.closeRes(is);
		}
	}

	/**
	 * Builds "<storage root>/G Cloud/.cache" once and reuses it; the directory is not created
	 * here.
	 */
	public static String getCacheDirectory() {
		if (!isNullOrEmpty(sCacheDirectory)) {
			return sCacheDirectory;
		} else {
			sCacheDirectory = "";
			String pathGCloud = getSdCardPathAvaible();
			String folderPath = "/G Cloud" + File.separator + ".cache";
			File cacheDirectory = new File(pathGCloud + folderPath);
			sCacheDirectory = cacheDirectory.getPath();
			return sCacheDirectory;
		}
	}

	/**
	 * A non-primary device gets an "other_" prefix, so SMS on such a device resolves to
	 * ".../.cache/other_Data Exported/SMS". The directory is created when missing, and the result
	 * of mkdirs is not checked.
	 */
	public static File getCacheDirectory(CacheFolders folder, boolean isPrimaryDevice) {
		String cacheDirectoryPath = getCacheDirectory();
		cacheDirectoryPath += File.separator;
		String other = "";
		if (!isPrimaryDevice) {
			other += "other_";
		}

		String filePath = "";
		switch (folder) {
			case CALLS:
			case CONTACTS:
			case SMS:
				filePath = cacheDirectoryPath + other + CacheFolders.DATA_EXPORTED.getName()
						+ File.separator + folder.getName();
				break;

			default:
				filePath = cacheDirectoryPath + other + folder.getName();
				break;
		}

		File dirPath = new File(filePath);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}

		return dirPath;
	}

	/**
	 * On KitKat and later the internal root is chosen even if an external path exists; before that
	 * the external path is used when it is non-empty. The choice is cached.
	 */
	public static String getSdCardPathAvaible() {
		if (sSdCardPath == null) {
			getStoragePaths();
			sSdCardPath = (!TextUtils.isEmpty(sStoragePaths.get(1)) && !IsKitKat()) ? sStoragePaths.get(1) : sStoragePaths.get(0);
		}
		return sSdCardPath;
	}

	/**
	 * Returns "<storage root>/G Cloud/Media/<enum name>", creating it when missing.
	 */
	public static File getGCloudFolder(Enumeration.FolderQueryType type) {

		String pathGCloud = getSdCardPathAvaible();
		String folderPath = "/G Cloud" + "/Media" + "/" + type.name();

		File folderType = new File(pathGCloud + folderPath);
		if (!folderType.exists()) {
			folderType.mkdirs();
		}

		return folderType;
	}

	/**
	 * The Download folder under the chosen storage root; it is not created here.
	 */
	public static File getDownloadFolder() {
		return new File(getSdCardPathAvaible() + File.separator + "Download");
	}

	public static boolean IsKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean doesFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * dbinfo holds a serialized HashMap from database name to timestamp. The method reads it when
	 * it exists, updates one entry and writes the whole map back. An exception while reading skips
	 * the write.
	 */
	public static void SaveDBLastModDate(Context mContext, String dbName, long date) {
		try {
			HashMap<String, Long> dbInfoMap = new HashMap<>();
			File dbInfoFile = new File(mContext.getApplicationInfo().dataDir + "/databases/dbinfo");
			if (dbInfoFile.exists()) {
				FileInputStream fileInputStream = new FileInputStream(mContext.getApplicationInfo().dataDir + "/databases/dbinfo");
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				dbInfoMap = (HashMap<String, Long>) objectInputStream.readObject();
				objectInputStream.close();
			}
			dbInfoMap.put(dbName, date);
			FileOutputStream fileOutputStream = new FileOutputStream(mContext.getApplicationInfo().dataDir + "/databases/dbinfo");
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(dbInfoMap);
			objectOutputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the file is missing or unreadable, but null when the file exists and has no
	 * entry for dbName.
	 */
	public static Long GetDBLastModDate(Context mContext, String dbName) {
		try {
			FileInputStream fileInputStream = new FileInputStream(mContext.getApplicationInfo().dataDir + "/databases/dbinfo");
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			HashMap<String, Long> dbInfoMap = (HashMap<String, Long>) objectInputStream.readObject();
			objectInputStream.close();
			return dbInfoMap.get(dbName);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return (long) 0;
	}

	/**
	 * Returns the text after the last '/', the whole string when there is none, and "" for null or
	 * empty input.
	 */
	public static String getFileName(String path) {
		return TextUtils.isEmpty(path) ? "" : path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * Uses the 12-hour field (0–11) without AM/PM, no zero padding and a "::" separator, so 14:05
	 * is shown as "2::5".
	 */
	public static String formatDate(long timestamp) {
		Date d = new Date(timestamp);
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);

		int hour = c.get(Calendar.HOUR);
		int minute = c.get(Calendar.MINUTE);

		return year + "/" + month + "/" + date + " " + hour + "::" + minute;
	}

	public static <T> boolean isListEmpty(List<T> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Appends DeviceID (empty when null) and IsUploaded, which is true only when the flags equal
	 * the Uploaded ordinal exactly. For example "u?a=1" becomes
	 * "u?a=1&DeviceID=abc&IsUploaded=true".
	 */
	public static String getThumbFullUrl(String url, FileInfo fileInfo) {
		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();
		boolean isUploaded = false;
		if (fileInfo.getFileFlags() == Enumeration.FileFlags.Uploaded.ordinal()) {
			isUploaded = true;
		}
		String deviceId = fileInfo.getDeviceId();
		if (deviceId == null) {
			deviceId = "";
		}
		builder.appendQueryParameter("DeviceID", deviceId);
		builder.appendQueryParameter("IsUploaded", String.valueOf(isUploaded));
		return builder.toString();
	}

	/**
	 * Returns the default display's size in pixels as reported by Display.getSize.
	 */
	public static Point getScreenDimensions(BaseActivity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * True only when adapter position 0 is shown and its top edge is exactly at 0; a null or empty
	 * view gives false.
	 */
	public static boolean isAbsMoveToTop(AbsListView view) {
		boolean enable = false;
		if (view != null && view.getChildCount() > 0) {
			boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
			boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
			enable = firstItemVisible && topOfFirstItemVisible;
		}

		return enable;
	}

	/**
	 * True when the free bytes minus fileSize stay positive; if querying the storage throws, the
	 * initial true is returned.
	 */
	public static boolean isFileReadyToDownload(long fileSize) {
		boolean isReady = true;
		try {
			String sdCardPath = GSUtilities.getSdCardPathAvaible();
			File sdCardFile = new File(sdCardPath);
			isReady = (GSUtilities.getAvailableFileBytes(sdCardFile)
					- fileSize) > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isReady;
	}

	/**
	 * get the real available size of disk
	 *
	 * @param file the path of disk
	 * @return float the available size of disk
	 */
	public static float getAvailableFileBytes(File file) {
		// Uses available blocks, the space usable by apps, whereas bHasAvailableSize counts free
		// blocks; the product is computed in long before being returned as float.
		final StatFs stat = new StatFs(file.getPath());
		final long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		return bytesAvailable;
	}

	/**
	 * is language RTL
	 *
	 * @return true if language is RTL
	 */
	public static boolean isRTL() {
		// Decides from the directionality of the first character of the locale's display name, for
		// example an Arabic name starts with an Arabic letter.
		final Locale defLocale = Locale.getDefault();
		@SuppressLint("UseValueOf")
		final int directionality = Character.getDirectionality(defLocale
				.getDisplayName().charAt(0));
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
				|| directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

	/**
	 * Get different width of the sliding menu according platform
	 *
	 * @param res
	 * @return the drawer width in pixels
	 */
	@SuppressLint("NewApi")
	public static int getDrawerWidth(Resources res) {
		// On screens narrower than 600dp that are not in landscape, the drawer is the screen width
		// minus 56dp; otherwise it is 320dp. For example 1080 px at density 3 gives 1080 - 168 =
		// 912. Before HONEYCOMB_MR2 the width in dp is computed from pixels instead.
		final int sw600dp = 600;
		final int w320dp = 320;
		final int navDrawerWidth56dp = 56;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (res.getConfiguration().smallestScreenWidthDp < sw600dp
					&& res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				return (int) (res.getDisplayMetrics().widthPixels - (res
						.getDisplayMetrics().density * navDrawerWidth56dp));
			} else {
				return (int) (res.getDisplayMetrics().density * w320dp);
			}
		} else {
			if ((res.getDisplayMetrics().widthPixels / res.getDisplayMetrics().density) < sw600dp
					&& res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				return (int) (res.getDisplayMetrics().widthPixels - (res
						.getDisplayMetrics().density * navDrawerWidth56dp));
			} else {
				return (int) (res.getDisplayMetrics().density * w320dp);
			}
		}
	}

	/**
	 * Scales by the physical horizontal dpi over 160 rather than by the density bucket, so xdpi
	 * 320 turns 10dp into 20px.
	 */
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Means within 24 hours in either direction, not the same calendar day, so 23 hours ago also
	 * counts.
	 */
	public static boolean isToday(long millis) {
		long oneDay = 24 * 60 * 60 * 1000;
		long diff = System.currentTimeMillis() - millis;
		return (Math.abs(diff) < oneDay);
	}

	//upper case the first letter of String
	public static String upperCaeFirstLitter(String str) {
		// Only the first character is changed; null or whitespace-only input gives "".
		String s;
		if (GSUtilities.isNullOrEmpty(str)) {
			s = "";
		} else {
			StringBuilder sb = new StringBuilder(str);
			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Reads from the application context's preferences and returns null when the key is unset.
	 */
	public static Uri getSharedPreferenceUri(String preferenceId) {
		String uriString =G9SharedPreferences.getInstance(MyApplication.getAppContext()).GetStringPreferences(preferenceId, null);
		return uriString != null ? Uri.parse(uriString) : null;
	}

	/**
	 * Collects up to two stored tree URIs, photo first and input second, leaving out any that are
	 * unset.
	 */
	public static Uri[] getTreeUris() {
		List<Uri> uris = new ArrayList<Uri>();
		Uri uri = null;
		uri = getSharedPreferenceUri("tree_path_photo");
		if (uri != null) {
			uris.add(uri);
		}
		uri = getSharedPreferenceUri("tree_path_input");
		if (uri != null) {
			uris.add(uri);
		}
		return uris.toArray(new Uri[0]);
	}

	/**
	 * Calls the hidden StatusBarManager by reflection: "collapse" up to JELLY_BEAN and
	 * "collapsePanels" after it. Any failure is only printed.
	 */
	public static void closeStatusBar(Context context){
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		Object sbservice = context.getSystemService("statusbar");
		try{
			Class<?> statusbarManager = 	Class.forName("android.app.StatusBarManager");
			if(currentApiVersion<=Build.VERSION_CODES.JELLY_BEAN){
				Method collapse = statusbarManager.getMethod("collapse");
				collapse.invoke(sbservice);
			}
			else{
				Method collapse2 = statusbarManager.getMethod("collapsePanels");
				collapse2.invoke(sbservice);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Shows the opposite of the file's current highlight state without changing fileInfo itself; v
	 * must be an ImageView or the cast throws.
	 */
	public static void toggleHighlight ( View v, FileInfo fileInfo){
		ImageView img = (ImageView)v;
		if(fileInfo.isHighlited()){
			img.setImageResource(android.R.drawable.btn_star_big_off);
		} else {
			img.setImageResource(android.R.drawable.btn_star_big_on);
		}
	}
}
