package com.obrono.gallery.Utility;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an uncaught exception for Analytics: the root cause with its message, the top frames
 * of its stack trace and the thread it happened on.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    private static final int TOP_FRAMES = 5;

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getName());
        if (cause.getMessage() != null) {
            description.append(": ").append(cause.getMessage());
        }
        StackTraceElement[] frames = cause.getStackTrace();
        for (int i = 0; i < frames.length && i < TOP_FRAMES; i++) {
            description.append(" at ").append(frames[i].getClassName()).append('.').append(frames[i].getMethodName())
                    .append('(').append(frames[i].getFileName()).append(':').append(frames[i].getLineNumber()).append(')');
        }
        description.append(" {").append(threadName).append('}');
        return description.toString();
    }
}
