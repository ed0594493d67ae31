/*
 * Writes log lines through a log4j Logger to a size-capped file in a "/G Cloud/Gallery/Logs"
 * folder under the available SD card path. Each instance tags its lines with the simple name of
 * the class it was built for. The i methods write only while the static IS_ENABLE flag is true,
 * while the f methods always write; the Throwable variants append the exception text and its stack
 * frames.
 */
package com.obrono.gallery.Utility;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class G9Log {
    public static boolean IS_ENABLE = false;
    private static final String LOG_FILE_NAME = "CloudGallery.log";
    private static final String LOG_FOLDER = "/Logs";
    private static final String GALLERY_FOLDER = "/Gallery";
    private static final String SEPARATOR = " :: ";
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes, passed to the configurator as the maximum log file size.
     */
    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024;

    private String mClassName;
    private Logger mLog;
    private File mFilePath;

    public G9Log(Class<?> classObj) {
        this.mClassName = classObj.getSimpleName();
        // mFilePath is an instance field that is still null here, so every new G9Log reruns the
        // log4j configuration.
        if (mFilePath == null || !mFilePath.exists()) {
            initializeLogConfigurator();
        }
        // The logger is always named after G9Log, not the caller; the caller's name goes into the
        // message text instead.
        mLog = Logger.getLogger(G9Log.class);
    }

    private void initializeLogConfigurator() {
        try {
            final LogConfigurator logConfigurator = new LogConfigurator();
            // Missing folders are created first; any exception during setup is printed and
            // swallowed, so construction still succeeds.
            mFilePath = new File(GSUtilities.getSdCardPathAvaible() + "/G Cloud" + GALLERY_FOLDER + LOG_FOLDER);
            if (!mFilePath.exists()) {
                mFilePath.mkdirs();
            }
            mFilePath = new File(mFilePath, LOG_FILE_NAME);
            logConfigurator.setFileName(mFilePath.getPath());
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setMaxFileSize(MAX_FILE_SIZE);
            logConfigurator.setLevel("org.apache", Level.ALL);
            logConfigurator.configure();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void i(String msg) {
        if (IS_ENABLE) {
            f(msg);
        }
    }

    public void i(String msg, Throwable e) {
        if (IS_ENABLE) {
            f(msg, e);
        }
    }

    public void f(String msg) {
        writeLog(msg);
    }

    public void f(String msg, Throwable e) {
        writeLog(msg + SEPARATOR + getStackTraceString(e));

    }

    /**
     * Lines take the form "ClassName :: message"; an exception from log4j is dropped so logging
     * never reaches the caller.
     */
    private void writeLog(String msg) {
        try {
            mLog.info(mClassName + SEPARATOR + msg);
        } catch (Exception ignore) {
        }
    }

    /**
     * Frames are concatenated with no separator between them, after a header carrying the
     * exception's toString.
     */
    private String getStackTraceString(Throwable e) {
        String _Result = "Exception Details @@ErrorMsg= " + e + " : ErrorStack=" + "\n";
        try {
            StackTraceElement[] ele = e.getStackTrace();
            for (StackTraceElement element : ele) {
                _Result += element.toString();

            }
        } catch (Exception ignore) {
        }
        return _Result;

    }

}
