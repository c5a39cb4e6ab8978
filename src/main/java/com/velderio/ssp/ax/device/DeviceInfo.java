package com.velderio.ssp.ax.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velderio.ssp.core.SSPSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Reads the device through the context given to SSPSdk.init.
 */
public class DeviceInfo {

    public static String getDeviceId() {
        // Needs SSPSdk.init first; before it getContext gives null and this call throws.
        return Settings.Secure.getString(SSPSdk.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null where the device id can't be read: no permission or no telephony.
     */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) SSPSdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without READ_PHONE_STATE; the catch turns that
            // into null.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Derived from the build and ANDROID_ID, so it stays the same on one device.
     */
    public static String getFallbackImei() {
        // The same brand, model, fingerprint and ANDROID_ID always give the same name-based UUID.
        // A null ANDROID_ID joins as the text "null".
        String seed = Build.BRAND + Build.MODEL + Build.FINGERPRINT + getDeviceId();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
