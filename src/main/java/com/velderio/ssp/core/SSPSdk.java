/*
 * Holds the SDK's process-wide state: the application context and media id set by init, plus fixed
 * version strings.
 */
package com.velderio.ssp.core;

import android.content.Context;

public class SSPSdk {
    private static final String SDK_VERSION = "1.0.0";
    private static final String PLUGIN_VERSION = "1.0.0";

    private static Context context;
    private static String mediaId;

    /**
     * Keeps the application context and the media id that the server calls send.
     */
    public static void init(Context ctx, String id) {
        // A null ctx throws here; before init runs, both getters return null.
        context = ctx.getApplicationContext();
        mediaId = id;
    }

    public static Context getContext() {
        return context;
    }

    public static String getMediaId() {
        return mediaId;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getPluginVersion() {
        return PLUGIN_VERSION;
    }
}
