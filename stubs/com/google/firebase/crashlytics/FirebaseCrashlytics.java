/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics, not served): a recorded
 * exception is written to the log with its stack trace instead of being uploaded.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // This only logs, whereas the real SDK keeps a non-fatal report for later upload.
        Log.w(TAG, "non-fatal exception recorded", throwable);
    }
}
