/*
 * Reads display details for one media file at a time: EXIF tags for photos, duration through
 * MediaMetadataRetriever for videos or MediaPlayer for music, and name and size from the file
 * itself. A single shared instance from getInstance holds the current file and its ExifInterface,
 * so setFile must come before any getter, and each setFile replaces everything the previous file
 * left behind. The EXIF getters all read through getExifTag, which turns a missing tag or missing
 * EXIF into an empty string; the numeric getters then map that empty string to 0 or -1. GPS tags
 * go through getLocation and setValueLocation into the latitude and longitude fields, with
 * convertToDegree turning degree-minute-second rationals into decimal degrees.
 */
package com.obrono.gallery.Entity;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;

import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class G9MediaDetails {

	/**
	 * Returned by getDuration: DURATION_NOT_SET when no duration is known, DURATION_NOT_SUPPORTED
	 * when MediaPlayer could not open or prepare a music file.
	 */
	public static final int DURATION_NOT_SET = 0;
	public static final int DURATION_NOT_SUPPORTED = -99;
	/**
	 * Returned by getOrientation for an absent or unmapped tag; IsPhotoCorrupt tests for it.
	 */
	private static final int NO_ORIENTAION = -1;
	/**
	 * Created on the first getInstance call with that call's Context; the Context passed on later
	 * calls is not used.
	 */
	private static G9MediaDetails mMediaDetails;

	private File mFile;
	private ExifInterface mExif;
	private MediaMetadataRetriever mRetriever;
	private G9Utility mUtility;
	/**
	 * Decimal degrees, negative for south and west; setFile resets both to 0 and only
	 * setValueLocation changes them.
	 */
	private float latitude;
	private float longitude;
	private G9Log oG9Log = new G9Log(this.getClass());


	/**
	 * Lazily creates the shared instance; every caller then shares the same current file and EXIF
	 * state.
	 */
	public static G9MediaDetails getInstance(Context context) {
		if (mMediaDetails == null) {
			mMediaDetails = new G9MediaDetails(context);
		}
		return mMediaDetails;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	G9MediaDetails(Context context) {

		mUtility = G9Utility.getInstance(context);

		mRetriever = new MediaMetadataRetriever();
	}

	public void setFile(String path) {
		setFile(new File(path));
	}

	/**
	 * Clears all per-file state first, so details from the previous file cannot show up for this
	 * one.
	 */
	public void setFile(File mFile) {
		this.mFile = mFile;
		mExif = null;
		latitude = 0;
		longitude = 0;

		// EXIF is read only for photos. For other files, or when it cannot be read, mExif stays
		// null and every tag reads as absent.
		if (mUtility.isPhoto(getTitle())) {
			try {
				mExif = new ExifInterface(getPath());
			} catch (Exception e) {
				oG9Log.i("Error in get ExifInterface: "+ getPath());
			}
		}
	}

	/**
	 * Gives "" both when EXIF is unavailable and when the tag is missing, so callers test only for
	 * the empty string.
	 */
	private String getExifTag(String tag) {
		String attribute = mExif == null ? null : mExif.getAttribute(tag);
		return attribute == null ? "" : attribute;
	}

	/**
	 * A file that no longer exists gives "", which the isPhoto, isVideo and isMusic checks then
	 * receive.
	 */
	public String getTitle() {
		return mFile.exists() ? mFile.getName() : "";
	}

	/**
	 * Returns milliseconds since the epoch, preferring the EXIF capture time for photos; any parse
	 * failure takes the file's modification time, and a result of 0 falls back to
	 * lModificationDate.
	 */
	public long getDate(long lModificationDate) {
		long timesTamp = 0;

		if (mFile.exists()) {
			if (mUtility.isPhoto(getTitle())) {
				try {
					// EXIF DateTime uses colons in the date part, hence the pattern below; a
					// missing tag gives "", which fails to parse and lands in the catch.
					String date = getExifTag(ExifInterface.TAG_DATETIME);
					DateFormat formatter = new SimpleDateFormat(
							"yyyy:MM:dd HH:mm:ss", Locale.getDefault());
					Date dt = formatter.parse(date);
					timesTamp = (new Timestamp(dt.getTime())).getTime();

				} catch (Exception e) {
					timesTamp = mFile.lastModified();
					oG9Log.i( "ExifInterface : Error in parsing date. ");
				}

			} else if (mUtility.isVideo(getTitle())) {
				try {
					String date = "";
					DateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd hh:mm:ss", Locale.getDefault());
					Date dt = formatter.parse(date);
					timesTamp = dt.getTime();

				} catch (Exception e) {
					timesTamp = mFile.lastModified();
					oG9Log.i( " FFmpegWrapper : Error in parsing date. ");
				}
			}
			// Files that are neither photo nor video keep 0 here and so get the caller's date, as
			// does a lastModified of 0.
			return timesTamp > 0 ? timesTamp : lModificationDate;
		} else {
			return lModificationDate;
		}
	}


	/**
	 * Returns milliseconds: videos read the container's duration string, music is opened and
	 * prepared in a MediaPlayer, and anything else or a missing file gives 0.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public long getDuration() {

		if (!mFile.exists()) {
			return 0;

		} else if (mUtility.isVideo(getTitle())) {

			// Stays "0" if setDataSource throws, so a failed video read reports 0.
			String duration = "0";

			try {
				mRetriever.setDataSource(getPath());
				duration = mRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			} catch (Exception e) {
				oG9Log.i( "getDuration :: Video " + e.getMessage());
			}
			// A video whose metadata has no duration entry gives null.
			return duration == null ? DURATION_NOT_SET : Long.valueOf(duration);

		} else if (mUtility.isMusic(getTitle())) {
			long duration = DURATION_NOT_SET;
			MediaPlayer oPlayer = new MediaPlayer();

			try {
				oPlayer.setDataSource(getPath());
				oPlayer.prepare();
				duration = oPlayer.getDuration();

			} catch (Exception e) {
				oG9Log.i( " getDuration :: Music " + e.getMessage());
				// Distinguishes an unreadable music file from one with no known length.
				duration = DURATION_NOT_SUPPORTED;
			}

			// Runs after both success and failure so the player is freed either way.
			oPlayer.reset();
			oPlayer.release();

			// MediaPlayer reports -1 when no duration is available; that maps to DURATION_NOT_SET.
			return (duration == -1) ? DURATION_NOT_SET : duration;

		} else {
			return DURATION_NOT_SET;
		}
	}

	/**
	 * Missing tag gives 0.
	 */
	public int getWidthImage() {
		String width = getExifTag(ExifInterface.TAG_IMAGE_WIDTH);
		return width.equals("") ? 0 : Integer.valueOf(width);
	}

	public int getHeightImage() {
		String height = getExifTag(ExifInterface.TAG_IMAGE_LENGTH);
		return height.equals("") ? 0 : Integer.valueOf(height);
	}

	/**
	 * Width times height over one million, one decimal: 4000 x 3000 gives "12.0 megapixels";
	 * missing tags give "0.0 megapixels".
	 */
	public String getMegapixels() {

		int megap = getWidthImage() * getHeightImage();
		DecimalFormat dec = new DecimalFormat("0.0");
		double m = (double) megap / 1000000.0;
		return dec.format(m).concat(" megapixels");
	}

	/**
	 * Maps the EXIF orientation code to clockwise degrees; flipped or transposed codes, and a
	 * missing tag, give NO_ORIENTAION.
	 */
	public int getOrientation() {
		String orientation = getExifTag(ExifInterface.TAG_ORIENTATION);
		int orn = orientation.equals("") ? NO_ORIENTAION : Integer.valueOf(orientation);
		switch (orn) {
			case ExifInterface.ORIENTATION_NORMAL:
				return 0;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return NO_ORIENTAION;
		}
	}

	/**
	 * Picks the largest unit that reaches 1 with 1024 steps: 500 bytes gives "500.00 B", 1536
	 * gives "1.50 KB", 3145728 gives "3.00 MB"; a missing file gives "0.00 B".
	 */
	public String getSize() {
		double fileSize = (mFile.exists()) ? (double) mFile.length() : 0;

		double m = fileSize / 1024.0;
		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;
		if (m >= 1) {
			double d = m / 1024.0;
			if (d >= 1) {
				hrSize = dec.format(d).concat(" MB");
			} else {
				hrSize = dec.format(m).concat(" KB");
			}
		} else {
			hrSize = dec.format(fileSize).concat(" B");
		}
		return hrSize;
	}

	public String getMaker() {
		return getExifTag(ExifInterface.TAG_MAKE);
	}

	public String getModel() {
		return getExifTag(ExifInterface.TAG_MODEL);
	}

	public String getFlash() {
		String flash;
		// Only the exact value "0" counts as no flash; any other value, including an absent tag,
		// reads as "Flash".
		if (getExifTag(ExifInterface.TAG_FLASH).equals("0")) {
			flash = "No flash";
		} else {
			flash = "Flash";
		}
		return flash;
	}

	public String getPath() {
		return mFile.getAbsolutePath();
	}

	/**
	 * Calls getLocation first so the field reflects the current file's GPS tags; without them it
	 * stays 0.
	 */
	public float getLatitude() {
		getLocation();
		return latitude;
	}

	public float getLongitude() {
		getLocation();
		return longitude;
	}

	/**
	 * Returns "latitude,longitude" in decimal degrees, or null when the latitude tag is absent; if
	 * only some of the other tags are present the fields stay 0 and the result is "0.0,0.0".
	 */
	public String getLocation() {

		String latitude = null;
		String location = null;

		String lat = getExifTag(ExifInterface.TAG_GPS_LATITUDE);
		String latRef = getExifTag(ExifInterface.TAG_GPS_LATITUDE_REF);
		String lng = getExifTag(ExifInterface.TAG_GPS_LONGITUDE);
		String lngRef = getExifTag(ExifInterface.TAG_GPS_LONGITUDE_REF);

		if (!lat.equals("")) {
			setValueLocation(lat, latRef, lng, lngRef);
			latitude = String.valueOf(this.latitude) + ",";
			location = latitude.concat(String.valueOf(this.longitude));
		}

		return location;
	}

	private void setValueLocation(String _Latitude, String _Latitude_ref,
								  String _Longitude, String _Longitude_ref) {

		// The fields change only when all four tags are present. Otherwise they keep the 0 that
		// setFile gave them.
		if ((!_Latitude.equals("")) && (!_Latitude_ref.equals(""))
				&& (!_Longitude.equals("")) && (!_Longitude_ref.equals(""))) {

			// Any reference other than "N" counts as south and negates the value; likewise
			// anything but "E" counts as west.
			if (_Latitude_ref.equals("N")) {
				latitude = convertToDegree(_Latitude);
			} else {
				latitude = 0 - convertToDegree(_Latitude);
			}

			if (_Longitude_ref.equals("E")) {
				longitude = convertToDegree(_Longitude);
			} else {
				longitude = 0 - convertToDegree(_Longitude);
			}
		}
	}

	/**
	 * Parses EXIF "deg/den,min/den,sec/den" rationals: "40/1,26/1,4620/100" gives 40 + 26/60 +
	 * 46.2/3600, about 40.44617. Fewer than three comma parts or a part without a slash throws
	 * ArrayIndexOutOfBoundsException to the caller.
	 */
	private Float convertToDegree(String stringDMS) {
		Float result;
		String[] DMS = stringDMS.split(",", 3);

		String[] stringD = DMS[0].split("/", 2);
		Double D0 = Double.valueOf(stringD[0]);
		Double D1 = Double.valueOf(stringD[1]);
		Double FloatD = D0 / D1;

		String[] stringM = DMS[1].split("/", 2);
		Double M0 = Double.valueOf(stringM[0]);
		Double M1 = Double.valueOf(stringM[1]);
		Double FloatM = M0 / M1;

		String[] stringS = DMS[2].split("/", 2);
		Double S0 = Double.valueOf(stringS[0]);
		Double S1 = Double.valueOf(stringS[1]);
		Double FloatS = S0 / S1;

		result = (float) (FloatD + (FloatM / 60) + (FloatS / 3600));

		return result;

	}

	/**
	 * Non-photos are never reported corrupt; a photo is corrupt when width, height and orientation
	 * all read as absent, which includes the case where ExifInterface could not be opened.
	 */
	public boolean IsPhotoCorrupt() {

		boolean isCorrupted = false;

		if (!mUtility.isPhoto(getTitle()))
			return isCorrupted;
		else {

			if ((getWidthImage() == 0) && (getHeightImage() == 0) && getOrientation() == NO_ORIENTAION)
				isCorrupted = true;
			return isCorrupted;
		}
	}
}
