/*
 * Mutable holder for an account's email, guid, password, device ID and timestamp, all kept as
 * strings with plain getters and setters and no checks.
 */
package com.nostra13.universalimageloader.core;

public class UserInfo {
    private String email;
    private String guid;
    private String Password;
    private String DeviceID;
    /**
     * Timestamp is stored as given text; no format is parsed or enforced.
     */
    private String TimeStamp;

    /**
     * Leaves every field null until set.
     */
    public UserInfo() {

    }

    /**
     * Email is not taken here and stays null until setEmail is called.
     */
    public UserInfo(String guid, String Password, String DeviceID, String TimeStamp) {
        this.guid = guid;
        this.Password = Password;
        this.DeviceID = DeviceID;
        this.TimeStamp = TimeStamp;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String DeviceID) {
        this.DeviceID = DeviceID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
