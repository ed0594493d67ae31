/*
 * Holds descriptive data about one device as a serializable bean of plain getters and setters.
 * Counts and sizes are stored as strings and passed through unchanged. A few accessors derive
 * values. Null tablet and status fields read as false and Active. The icon URL is built from a
 * server URL resource, a size segment and the model number. The display name falls back from the
 * nickname to the manufacturer and model.
 */
package com.obrono.gallery.Entity;

import android.content.Context;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.Serializable;

/**
 * Serializable, so every non-transient field, including the enum status, goes into the serialized
 * form.
 */
public class DeviceInfo implements Serializable {
	/**
	 * Fixed version id for Java serialization; incompatible field changes made without updating it
	 * can break reading earlier serialized objects.
	 */
	private static final long serialVersionUID = 1L;
	private String sDeviceID;
    private String sGoogleDeviceID;
    /**
     * Counts, sizes and used space are strings, so no arithmetic or formatting is done on them
     * here.
     */
    private String lUsedSpace;
    /**
     * Stored as given; no flag meanings are checked in this class.
     */
    private int nFlags;
    private String sDeviceSetting;
    private String sAndroidVersion;
    private String sIMEI;
    private String sSerialNumber;
    private String sModelNumber;
    private String sManufacturer;
    /**
     * Boxed so it can be null; getIsTablet turns null into false.
     */
    private Boolean bIsTablet;
    private String lVideosCount;
    private String lPhotosCount;
    private String lDocumentsCount;
    private String lMusicCount;
    private String lAppsCount;
    private String lVideosSize;
    private String lPhotosSize;
    private String lDocumentsSize;
    private String lMusicSize;
    private String lAppsSize;
    private String lCallLogSize;
    private String lContactsSize;
    private String lMessagesSize;
    private String lBookmarksSize;
    private String lSettingsSize;
    private String lTotalCount;
    /**
     * Held as a raw long with no conversion in this class, the same as lLastActivityDate.
     */
    private long lCreatedDate;
    /**
     * Unlike bIsTablet, this has no null default, so getThisDevice returns null when it was never
     * set.
     */
    private Boolean bThisDevice;
    private String sNickName;
    /**
     * Null until set; getDeviceStatus reports Active in that case.
     */
    private Enumeration.DeviceStatus deviceStatus;
    private long lLastActivityDate;
    /**
     * Stored and returned as given; nothing else in this class reads it.
     */
    private String oldDeviceId;
	
	
	public String getDeviceID()
	{
		return sDeviceID;
	}
	public void setDeviceID(String sDeviceID)
	{
		this.sDeviceID = sDeviceID;
	}
	
    public String getUsedSpace()
    {
        return lUsedSpace;
    }
    public void setUsedSpace(String lUsedSpace)
    {
        this.lUsedSpace = lUsedSpace;
    }
    
    public String getGoogleDeviceID()
    {
        return sGoogleDeviceID;
    }
    public void setGoogleDeviceID(String sGoogleDeviceID)
    {
        this.sGoogleDeviceID = sGoogleDeviceID;
    }

    public int getFlags()
    {
        return nFlags;
    }
    public void setFlags(int nFlags)
    {
        this.nFlags = nFlags;
    }
    
    public String getDeviceSetting()
    {
        return sDeviceSetting;
    }
    public void setDeviceSetting(String sDeviceSetting)
    {
        this.sDeviceSetting = sDeviceSetting;
    }
    
    public String getAndroidVersion()
    {
        return sAndroidVersion;
    }
    public void setAndroidVersion(String sAndroidVersion)
    {
        this.sAndroidVersion = sAndroidVersion;
    }
    
    public String getIMEI()
    {
        return sIMEI;
    }
    public void setIMEI(String sIMEI)
    {
        this.sIMEI = sIMEI;
    }
    
    public String getSerialNumber()
    {
        return sSerialNumber;
    }
    public void setSerialNumber(String sSerialNumber)
    {
        this.sSerialNumber = sSerialNumber;
    }
    
    public String getModelNumber()
    {
        return sModelNumber;
    }
    public void setModelNumber(String sModelNumber)
    {
        this.sModelNumber = sModelNumber;
    }
    
    public String getManufacturer()
    {
        return sManufacturer;
    }
    public void setManufacturer(String sManufacturer)
    {
        this.sManufacturer = sManufacturer;
    }
    
    /**
     * Writes false into the field on the first null read, so later reads and serialization see
     * false rather than null.
     */
    public Boolean getIsTablet()
    {
    	if(bIsTablet == null)
    		bIsTablet = false;
        return bIsTablet;
    }
    public void setIsTablet(Boolean bIsTablet)
    {
        this.bIsTablet = bIsTablet;
    }
    
    public String getVideosCount()
    {
        return lVideosCount;
    }
    public void setVideosCount(String lVideosCount)
    {
        this.lVideosCount = lVideosCount;
    }
    
    public String getPhotosCount()
    {
        return lPhotosCount;
    }
    public void setPhotosCount(String lPhotosCount)
    {
        this.lPhotosCount = lPhotosCount;
    }
    
    public String getDocumentsCount()
    {
        return lDocumentsCount;
    }
    public void setDocumentsCount(String lDocumentsCount)
    {
        this.lDocumentsCount = lDocumentsCount;
    }
    
    public String getMusicCount()
    {
        return lMusicCount;
    }
    public void setMusicCount(String lMusicCount)
    {
        this.lMusicCount = lMusicCount;
    }
    
    public String getAppsCount()
    {
        return lAppsCount;
    }
    public void setAppsCount(String lAppsCount)
    {
        this.lAppsCount = lAppsCount;
    }
    
    public String getVideosSize()
    {
        return lVideosSize;
    }
    public void setVideosSize(String lVideosSize)
    {
        this.lVideosSize = lVideosSize;
    }
    
    public String getPhotosSize()
    {
        return lPhotosSize;
    }
    public void setPhotosSize(String lPhotosSize)
    {
        this.lPhotosSize = lPhotosSize;
    }
    
    public String getDocumentsSize()
    {
        return lDocumentsSize;
    }
    public void setDocumentsSize(String lDocumentsSize)
    {
        this.lDocumentsSize = lDocumentsSize;
    }
    
    public String getMusicSize()
    {
        return lMusicSize;
    }
    public void setMusicSize(String lMusicSize)
    {
        this.lMusicSize = lMusicSize;
    }
    
    public String getAppsSize()
    {
        return lAppsSize;
    }
    public void setAppsSize(String lAppsSize)
    {
        this.lAppsSize = lAppsSize;
    }
    
    public String getCallLogSize()
    {
        return lCallLogSize;
    }
    public void setCallLogSize(String lCallLogSize)
    {
        this.lCallLogSize = lCallLogSize;
    }
    
    public String getContactsSize()
    {
        return lContactsSize;
    }
    public void setContactsSize(String lContactsSize)
    {
        this.lContactsSize = lContactsSize;
    }
    
    public String getMessagesSize()
    {
        return lMessagesSize;
    }
    public void setMessagesSize(String lMessagesSize)
    {
        this.lMessagesSize = lMessagesSize;
    }
    
    public String getBookmarksSize()
    {
        return lBookmarksSize;
    }
    public void setBookmarksSize(String lBookmarksSize)
    {
        this.lBookmarksSize = lBookmarksSize;
    }
    
    public String getSettingsSize()
    {
        return lSettingsSize;
    }
    public void setSettingsSize(String lSettingsSize)
    {
        this.lSettingsSize = lSettingsSize;
    }   

    public String getTotalCount()
    {
        return lTotalCount;
    }
    public void setTotalCount(String lTotalCount)
    {
        this.lTotalCount = lTotalCount;
    }
    
    public long getCreatedDate()
    {
        return lCreatedDate;
    }
    public void setCreatedDate(long lCreatedDate)
    {
        this.lCreatedDate = lCreatedDate;
    }
    
    public Boolean getThisDevice()
    {
        return bThisDevice;
    }
    public void setThisDevice(Boolean bThisDevice)
    {
    	this.bThisDevice = bThisDevice;
    }
    
    public String getNickname()
    {
    	return sNickName;
    }
    /**
     * The setter's casing differs from getNickname's, but both use sNickName, which getDeviceName
     * prefers when it is non-empty.
     */
    public void setNickName(String nickname)
    {
    	this.sNickName = nickname;
    }

	/**
	 * Unlike getIsTablet, the Active default is only returned, not stored, so the field stays
	 * null.
	 */
	public Enumeration.DeviceStatus getDeviceStatus() {
		if(deviceStatus == null)
			return  Enumeration.DeviceStatus.Active;
		else
		return deviceStatus;
	}

	public void setDeviceStatus(Enumeration.DeviceStatus deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
	
	public long getLastActivityDate()
	{
		return this.lLastActivityDate;
	}
	public void setLastActivityDate(long lLastActivityDate)
	{
		this.lLastActivityDate = lLastActivityDate;
	}

    public String getOldDeviceId(){
        return oldDeviceId;
    }

    public void setOldDeviceId(String id){
        this.oldDeviceId = id;
    }

    /**
     * Fixed size segment: with model "x1" the part after the server URL is
     * "Images/Devices/45X60/X1.jpg".
     */
    public String getDeviceThumbSmall(Context context)
	{
		return getDeviceIcon(context, "45X60");
	}
	
	/**
	 * Same URL as the small thumbnail, with the larger size segment.
	 */
	public String getDeviceThumbLarge(Context context)
	{
		return getDeviceIcon(context, "139X184");
	}
	
	/**
	 * Concatenates the ServerURL string resource, the size segment and the upper-cased model
	 * number with a .jpg suffix. No separator is added after the resource, so the resource
	 * supplies it. The model number must be set before this is called, and it is upper-cased with
	 * the default locale.
	 */
	public String getDeviceIcon(Context context, String sSize)
	{
		return context.getString(R.string.ServerURL) + "Images/Devices/" + sSize + "/" + getModelNumber().toUpperCase() + ".jpg"; 
	}

    /**
     * A non-empty nickname wins; otherwise manufacturer "Maker" and model "X1" give "Maker X1",
     * and a null part prints as "null".
     */
    public String getDeviceName() {

	    return GSUtilities.isNullOrEmpty(getNickname()) ? getManufacturer() + " " + getModelNumber() : getNickname();
    }

}
