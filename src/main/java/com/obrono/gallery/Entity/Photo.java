/*
 * Holds one gallery file's metadata as a plain bean whose setters store values unchecked and whose
 * getters return them as stored. Implementing ClusterItem lets a Google Maps clusterer place the
 * item through getPosition, and Serializable lets the object be written out with a fixed
 * serialVersionUID.
 */
package com.obrono.gallery.Entity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public class Photo implements ClusterItem, Serializable {

	/**
	 * Fixed so serialized Photo objects keep one version id; changing it makes previously
	 * serialized forms fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -3337176897223579519L;
	
	private int fileFlag;
	private int fileType;
	private String fileSize;
	private String location;
	private String deviceId;
	private String tableType;
    private String base64;
	private String filePath;
    private String thumbUrl;
    /**
     * An int rather than a boolean, starting at 0 like fileFlag and fileType until its setter
     * runs.
     */
    private int isHighlight;
    private String modificationDate;

    /**
     * Stays null until setPosition is called, and getPosition hands back that same reference to
     * the clusterer.
     */
    private LatLng position;

    /**
     * Defaults to 0 when setImage_Id is never called.
     */
    private int image_Id;
	
    public void setBase64(String base64){ this.base64 = base64; }
    
    public void setModificationDate(String modificationDate){this.modificationDate = modificationDate;}
    
    public void setFilePath(String filePath){ this.filePath = filePath; }

    public void setFileSize(String fileSize){this.fileSize = fileSize;}
		
    public void setTableType(String tableType){this.tableType = tableType;}
	
    public void setIsHighlight(int isHighlight){this.isHighlight = isHighlight;}

    public void setFileFlag(int fileFlag){this.fileFlag = fileFlag;}

    public void setDeviceId(String deviceId){this.deviceId = deviceId;}
    
    public void setFileType(int fileType){this.fileType = fileType;}

    public void setPosition(LatLng pPosition) {
         position = pPosition;
    }

    /**
     * Exposes the static version constant and reads no instance state.
     */
    public static long getSerialVersionUID() { return serialVersionUID;}

    public String getBase64(){ return base64; }

    public String getModificationDate(){ return this.modificationDate; }
    
    public String getFilePath(){ return this.filePath; }

    public String getFileSize(){ return this.fileSize; }
	
    public String getTableType(){ return this.tableType; }
	
    public int getIsHighlight(){ return this.isHighlight; }

    public int getFileFlag(){ return this.fileFlag; }

    public String getDeviceId(){ return this.deviceId; }
    
    public int getFileType(){ return this.fileType; }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getImage_Id() {
        return image_Id;
    }

    public void setImage_Id(int image_Id) {
        this.image_Id = image_Id;
    }
}
