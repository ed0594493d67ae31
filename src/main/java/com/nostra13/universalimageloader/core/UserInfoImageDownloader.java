package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Network downloader that sends the user's credentials with every request, as DownloadImage does:
 * Action 1, Guid, Password, TimeStamp, DeviceID (the file's device, from the URL's DeviceID
 * parameter) and AuthDeviceID (this device). Local files are named "file://<path>?path=...&type=s|l",
 * the query keying their disc cache entry, so it is dropped before the file is opened.
 */
public class UserInfoImageDownloader extends BaseImageDownloader {

    private final UserInfo mUserInfo;

    public UserInfoImageDownloader(Context context, UserInfo userInfo) {
        super(context);
        mUserInfo = userInfo;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        String fileDeviceId = Uri.parse(url).getQueryParameter("DeviceID");
        connection.setRequestProperty("Action", "1");
        connection.setRequestProperty("Guid", mUserInfo.getGuid());
        connection.setRequestProperty("Password", mUserInfo.getPassword());
        connection.setRequestProperty("TimeStamp", mUserInfo.getTimeStamp());
        connection.setRequestProperty("DeviceID", fileDeviceId != null ? fileDeviceId : mUserInfo.getDeviceID());
        connection.setRequestProperty("AuthDeviceID", mUserInfo.getDeviceID());
        return connection;
    }

    @Override
    protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
        int queryStart = imageUri.indexOf("?path=");
        return super.getStreamFromFile(queryStart == -1 ? imageUri : imageUri.substring(0, queryStart), extra);
    }
}
