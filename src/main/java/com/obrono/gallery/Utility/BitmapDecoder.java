/*
 * Decodes images from a content URI and frames from a video file into bitmaps sized to a target
 * box, applies any stored rotation, and can write a bitmap out as JPEG. Callers must set the
 * source first: setImageUri reads the image bounds that decodeBitmap(int, int) needs to choose a
 * sample size, and setVideoPath opens the retriever and reads the duration that getBitmapVideo
 * needs. Both decode paths finish in decodeBitmap(Bitmap, int, int), which applies the shared
 * mOrientationImage. getBitmapVideo releases the retriever, so each setVideoPath call supports one
 * frame.
 */
package com.obrono.gallery.Utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapDecoder
{
	private G9Log mLog;
	private Context mContext;
	private static final int DURATION_NOT_SET = -1;
	public static final int ORIENTATION_ROTATE_270 = 270;
	public static final int ORIENTATION_ROTATE_90 = 90;
	private int mOrientationImage;
	private int mWidthImage;
	private int mHeightImage;

	// for videos
	private MediaMetadataRetriever mMediaRetriever;
	/**
	 * Video length in milliseconds as reported by the retriever, or DURATION_NOT_SET when it is
	 * missing or cannot be parsed.
	 */
	private long mVideoDuration;
	
	private Uri mImageUri;

	@TargetApi(10)
	public BitmapDecoder(Context context)
	{
		super();
		mContext = context;
		mLog = new G9Log(this.getClass());
	}

	// set video path and duration
	@TargetApi(10)
	public void setVideoPath(String videoPath)
	{
		mMediaRetriever = new MediaMetadataRetriever();
		mMediaRetriever.setDataSource(videoPath);
		// The sentinel is reset before parsing, so a blank or non-numeric duration string leaves
		// the value as not set, and getBitmapVideo then returns null.
		mVideoDuration = DURATION_NOT_SET; // not set
		String durationString = mMediaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			if (!GSUtilities.isNullOrEmpty(durationString))
				mVideoDuration = Long.parseLong(durationString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Video frames are never rotated here, because decodeBitmap only rotates when the
		// orientation is non-zero.
		mOrientationImage = 0;
	}

	// set image uri and read the image dimensions
	public void setImageUri(Uri imageUri)
	{
		mImageUri = imageUri;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image header is read, so no pixel memory is allocated and just outWidth and
		// outHeight are filled in.
		options.inJustDecodeBounds = true;
		InputStream stream = null;
		try {
			stream = mContext.getContentResolver().openInputStream(mImageUri);
			BitmapFactory.decodeStream(stream, null, options);
		} catch (Exception e) {
			mLog.i("BitmapDecoder :: setImageUri :: " + e.getMessage());
		} finally {
			GSUtilities.closeRes(stream);
		}
		// These values are stored even if opening or decoding failed, and getBitmapOptions sizes
		// the sample from them.
		mWidthImage = options.outWidth;
		mHeightImage = options.outHeight;
	}

	// decode bitmap
	public Bitmap decodeBitmap(Bitmap bitmapScaledSize, int width,
			int height)
	{
		try {

			// When the bitmap is strictly smaller than the box in both dimensions, it is returned
			// at its own size, rotated only if an orientation is set.
			if ((bitmapScaledSize.getWidth() < width)
					&& (bitmapScaledSize.getHeight() < height)) {
				if (mOrientationImage != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(mOrientationImage);
					bitmapScaledSize = Bitmap.createBitmap(bitmapScaledSize,0,0,bitmapScaledSize.getWidth(),
							bitmapScaledSize.getHeight(),matrix, true);
				}
				return bitmapScaledSize;
			}
			// The smaller of the two ratios is used, so one side matches the box and the other
			// side meets or exceeds it. For example, 400x300 into 150x150 gives min(2.67, 2) = 2,
			// which yields 200x150. A 100x300 bitmap gives a ratio of 0.67 and is enlarged to
			// 150x450.
			double ratio = Math.min(bitmapScaledSize.getWidth() / (width * 1.0),
										bitmapScaledSize.getHeight() / (height * 1.0));
			int REQUIRED_SIZE_WIDTH = (int) (bitmapScaledSize.getWidth() / ratio);
			int REQUIRED_SIZE_HEIGHT = (int) (bitmapScaledSize.getHeight() / ratio);
			if (mOrientationImage != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(mOrientationImage);
				Bitmap bitScaled = Bitmap.createScaledBitmap(
						bitmapScaledSize, REQUIRED_SIZE_WIDTH,
						REQUIRED_SIZE_HEIGHT, true);
				Bitmap bitRotated = Bitmap.createBitmap(bitScaled, 0, 0,REQUIRED_SIZE_WIDTH,
						REQUIRED_SIZE_HEIGHT, matrix, true);
				// After the rotated copy exists, both the input and the intermediate bitmap are
				// recycled, so a caller must not reuse the bitmap it passed in.
				bitScaled.recycle();
				bitmapScaledSize.recycle();
				bitmapScaledSize = bitRotated;
				
			} else {
				bitmapScaledSize = Bitmap.createScaledBitmap(bitmapScaledSize,REQUIRED_SIZE_WIDTH,	REQUIRED_SIZE_HEIGHT, true);
			}
		} catch (Exception ee) {
			mLog.i("BitmapDecoder :: decodeBitmap :: " + ee.getMessage());
		} catch (OutOfMemoryError e) {
			mLog.i("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
		}
		return bitmapScaledSize;
	}

	
	private BitmapFactory.Options getBitmapOptions(int requestedWidth,int requestedHeight)
	{
		int scale = 1;
		// The sample size keeps doubling while halving still leaves both sides at or above the
		// request. For example, 4000x3000 with a 500x500 request gives scales 2 and 4, then stops
		// because 3000/4/2 = 375 < 500, so the image is decoded at 1000x750.
		while ((mWidthImage / scale / 2 >= requestedWidth)
				&& (mHeightImage / scale / 2 >= requestedHeight)) {
			scale *= 2;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = scale;
		return options;
	}

	// decode image
	public Bitmap decodeBitmap(int requestedWidth, int requestedHeight)
	{
		Bitmap bitmapScaledSize = null;
		try {
			
			BitmapFactory.Options options = getBitmapOptions(requestedWidth, requestedHeight);
			// A null result from decodeStream makes the nested call fail inside its own catch, so
			// null comes back.
			bitmapScaledSize = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(mImageUri), null, options);
			bitmapScaledSize = decodeBitmap(bitmapScaledSize, requestedWidth,requestedHeight);
		} catch (Exception ee) {
			mLog.i("BitmapDecoder :: decodeBitmap :: " + ee.getMessage());
		} catch (OutOfMemoryError e) {
			mLog.i("BitmapDecoder :: OutOfMemoryError :: decodeBitmap :: " + e.getMessage());
		}
		return bitmapScaledSize;
	}

	// get bitmap from video
	@TargetApi(10)
	public Bitmap getBitmapVideo(double percentDuration, int boundaryWidth,	int boundaryHeight)
	{
		Bitmap bmp = null;
		try {
			if (mVideoDuration == DURATION_NOT_SET) {
				return bmp;
			}
			// The duration is in milliseconds, while getFrameAtTime takes microseconds. For
			// example, 20000 ms × 0.25 = 5000 ms, which becomes 5,000,000 µs. The fraction is
			// truncated to whole milliseconds before the multiplication.
			long duration = (long) (mVideoDuration * percentDuration) * 1000;
			bmp =  mMediaRetriever.getFrameAtTime(duration);
			if (bmp == null)
				return bmp;
			bmp = decodeBitmap(bmp, boundaryWidth, boundaryHeight);
		} catch (Exception e) {
			mLog.i("BitmapDecoder :: getBitmapVideo :: " + e.getMessage());
		} finally {
			// The retriever is released on every exit, including the early returns.
			try { mMediaRetriever.release(); } catch (Exception e) { } // declares IOException from API 29
		}
		return bmp;
	}

	
	public void saveBitmap(String sFilePath, Bitmap bitmap, int quality)
	{
		if (bitmap != null) {
			File fileImg = new File(sFilePath);
			// Any existing file at the path is removed first, so the JPEG replaces it rather than
			// being mixed with old content.
			if (fileImg.exists())
				fileImg.delete();
			try {
				FileOutputStream out = new FileOutputStream(fileImg);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.flush();
				out.close();

			} catch (Exception e) {
				mLog.i("BitmapDecoder :: saveBitmapToCacheFolder :: "
						+ e.getMessage());
			} finally {
				// The bitmap is recycled whether or not the write succeeded, so callers must not
				// use it after this call.
				bitmap.recycle();
			}
		}
	}
}
