/*
 * Holds one backup record: its type code, item count, timestamp, file path, a sample, an optional
 * JSON list, a database id and upload and deletion flags. Counts and timestamps are kept as
 * strings; the numeric constructor converts them.
 */
package com.obrono.gallery.Entity;

public class BackupItem {
    /**
     * Type codes compared against fileType; the strings "1" to "4" separate media, SMS, contact
     * and call log records.
     */
    public static final String MEDIA_TYPE = "1", SMS_TYPE = "2", CONTACT_TYPE = "3", CALL_LOG_TYPE = "4";
    /**
     * The upload and deletion codes pair "0" and "1" in opposite ways: FILE_UPLOADED is "0" while
     * FILE_NOT_DELETED is "1". Compare against these constants rather than literals.
     */
    public static final String FILE_NOT_UPLOADED = "1", FILE_UPLOADED = "0";
    public static final String FILE_DELETED = "0", FILE_NOT_DELETED = "1";
    private String fileType, count, timestamp, filePath, sample, listJson;
    private boolean isUpload, isDeleted;
    /**
     * Stays 0 until setId is called, so a newly built item has no stored id.
     */
    private int id;

    /**
     * Leaves every string null and both flags false; fields are filled through the setters.
     */
    public BackupItem() {

    }

    public BackupItem(String fileType, String count, String timestamp, String filePath, boolean checkUpload, String sample) {
        this.fileType = fileType;
        this.count = count;
        this.timestamp = timestamp;
        this.filePath = filePath;
        this.isUpload = checkUpload;
        this.sample = sample;
        // A new item always starts as not deleted, whatever the upload flag.
        this.isDeleted = false;
    }

    public BackupItem(String fileType, int count, long timestamp, String filePath, boolean checkUpload, String sample) {
        // Converts the numbers with String.valueOf, for example count 42 and timestamp 1500 become
        // "42" and "1500".
        this(fileType, String.valueOf(count), String.valueOf(timestamp), filePath, checkUpload, sample);
    }

    public int getId() {
        return id;
    }

    public String getFileType() {
        return fileType;
    }

    public String getCount() {
        return count;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public String getSample() {
        return sample;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    /**
     * Only the setter fills this; neither constructor sets it, so it is null until set.
     */
    public String getListJson() {
        return listJson;
    }

    public void setListJson(String listJson) {
        this.listJson = listJson;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
}
