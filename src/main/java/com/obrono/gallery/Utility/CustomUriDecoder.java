/*
 * Universal Image Loader decoder that turns an image key into a bitmap. It strips any trailing
 * size suffix, parses the key as a URI, and routes keys whose path ends in a known video extension
 * to BitmapDecoder for a frame taken a quarter of the way into the video. All other keys go to the
 * wrapped BaseImageDecoder. An empty key yields null without decoding.
 */
package com.obrono.gallery.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public class CustomUriDecoder implements ImageDecoder
{

	
	private final BaseImageDecoder m_imageUriDecoder;
	private Context mContext;
	public static final int THUMBNAILS_DIMENATION = 150;

	public CustomUriDecoder(Context context, BaseImageDecoder imageUriDecoder)
	{
		// The wrapped decoder is required because every non-video key is forwarded to it.
		if (imageUriDecoder == null)
		{
			throw new NullPointerException("Image decoder can't be null");
		}
		mContext= context;
		m_imageUriDecoder = imageUriDecoder;
	}

	@Override
	public Bitmap decode(ImageDecodingInfo imageDecodingInfo)
			throws IOException
	{
		Bitmap mBitmap = null;
		// An empty or null key returns null, and neither decoder is called.
		if (TextUtils.isEmpty(imageDecodingInfo.getImageKey()))
		{
			return mBitmap;
		} 
		String contentURL = imageDecodingInfo.getImageKey();
		contentURL = cleanUriString(contentURL);
		DiscCacheUtil.findInCache(contentURL, ImageLoader.getInstance().getDiscCache());
		
		Uri uri = Uri.parse(contentURL);
		
		// Video detection relies only on the path extension, so content URIs without one go to the
		// image decoder.
		if(isVideoUri(uri))
		{
			String sFilePath = getVideoFilePath(uri);
			 mBitmap = makeVideoThumbnail(imageDecodingInfo.getTargetSize().getWidth(),
						imageDecodingInfo.getTargetSize().getHeight(),sFilePath);
		}
		else
		{
			mBitmap =  m_imageUriDecoder.decode(imageDecodingInfo);
		}
		
		return mBitmap;
	}
	
	//make thumbnail for video
	private Bitmap makeVideoThumbnail(int width, int height,String filPath)
	{
		Bitmap mBitmap = null;
		if(filPath == null)
		{
			return mBitmap;
		}
		
		// A new BitmapDecoder is made per thumbnail because getBitmapVideo releases the retriever
		// that setVideoPath opened.
		BitmapDecoder mBitmapDecoder = new BitmapDecoder(mContext);
		mBitmapDecoder.setVideoPath(filPath);
		// The frame is taken at 25% of the duration and bounded by THUMBNAILS_DIMENATION in both
		// directions. A missing duration or frame gives null.
		mBitmap =  mBitmapDecoder.getBitmapVideo(0.25, THUMBNAILS_DIMENATION,	THUMBNAILS_DIMENATION);
		
		return mBitmap;

	}
	
	//check video file
	private boolean isVideoUri(Uri mUri)
	{
		
		String sExtension = GSUtilities.sGetFileExtension(mUri.getPath());
		// The comparison ignores case, so MP4 and mp4 both match the seven listed extensions.
		if (sExtension.equalsIgnoreCase("mp4")
				|| sExtension.equalsIgnoreCase("wmv")
				|| sExtension.equalsIgnoreCase("flv")
				|| sExtension.equalsIgnoreCase("3gp")
				|| sExtension.equalsIgnoreCase("avi")
				|| sExtension.equalsIgnoreCase("webm")
				|| sExtension.equalsIgnoreCase("mkv")) 
		{
			return true;
		}
		
		return false;
	}


	// get the path of video file
	private String getVideoFilePath(Uri mUri)
	{
		return mUri.getPath();
	}
	
	//Scale Bitmap to width and height
	private Bitmap scaleBitmap(Bitmap origBitmap, int width, int height)
	{
		// The smaller factor is used so the result fits inside the box. For example, 300x200 into
		// 150x150 gives min(0.5, 0.75) = 0.5, which yields 150x100.
		float scale = Math.min((float) width / origBitmap.getWidth(),
				(float) height / origBitmap.getHeight());
		return Bitmap.createScaledBitmap(origBitmap,
				(int) (origBitmap.getWidth() * scale),
				(int) (origBitmap.getHeight() * scale), false);
	}
	
	private String cleanUriString(String contentUriWithAppendedSize)
	{
		// removing the appended "_<width>x<height>" suffix, so we get back the clean content URI.
		return contentUriWithAppendedSize.replaceFirst("_\\d+x\\d+$", "");
	}

}
