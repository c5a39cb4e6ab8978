/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.velderio.ssp.ad.logs;

import android.util.Log;

public class SdkLogger {
    private static final String TAG = "SSPSdk";

    public void d(String msg) {
        Log.d(TAG, msg);
    }
}
