/*
 * Stand-in for the Google Analytics tracker (com.google.android.gms.analytics, not served).
 * Every hit it is sent is written to the log with the tracker id, the current screen name and
 * the hit's fields; with exception reporting on, an uncaught exception is logged as a hit too.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private Thread.UncaughtExceptionHandler previousHandler;
    private Thread.UncaughtExceptionHandler reportingHandler;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The screen name goes with every hit sent after this call. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Reports uncaught exceptions as hits, then hands them to the handler that was there. */
    public synchronized void enableExceptionReporting(boolean enable) {
        if (enable && reportingHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            reportingHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Map<String, String> hit = new LinkedHashMap<>();
                    hit.put("hitType", "exception");
                    hit.put("description", thread.getName() + ": " + throwable);
                    hit.put("fatal", "true");
                    send(hit);
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, throwable);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(reportingHandler);
        } else if (!enable && reportingHandler != null) {
            if (Thread.getDefaultUncaughtExceptionHandler() == reportingHandler) {
                Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            }
            reportingHandler = null;
            previousHandler = null;
        }
    }

    public void send(Map<String, String> params) {
        // This only writes the hit to the log, whereas the library's tracker merges its own
        // fields, such as the screen name, into the hit and queues it for dispatch.
        Log.i(GoogleAnalytics.TAG, "hit to " + trackingId + " screen=" + screenName + " " + params);
    }
}
