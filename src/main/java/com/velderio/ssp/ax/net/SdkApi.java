/*
 * Static entry points that post SDK and device details to two server paths and read the result
 * synchronously. Both pass a null callback, so executeAsync blocks the caller, and then they log
 * and check the status code.
 */
package com.velderio.ssp.ax.net;

import android.text.TextUtils;

import com.velderio.ssp.ad.logs.SdkLogger;
import com.velderio.ssp.ax.device.DeviceInfo;
import com.velderio.ssp.core.SSPSdk;

import org.json.JSONObject;

public class SdkApi {
    private static SdkLogger logger;

    /**
     * Returns the parsed response only for status 200. Otherwise it returns null, and a 200 whose
     * body is not JSON also gives null.
     */
    public static JSONObject checkUpdate() {
        HttpRequest request = new HttpRequest().setPath("/sdkinfo/plugin")
                .addParam("mediaId", SSPSdk.getMediaId())
                .addParam("sdkVersion", SSPSdk.getSdkVersion())
                .addParam("pluginVersion", SSPSdk.getPluginVersion())
                .addParam("deviceId", DeviceInfo.getDeviceId())
                .addParam("deviceInfo", DeviceInfo.getDeviceInfo())
                .executeAsync(null);
        getLogger().d("checkUpdate deviceId=" + DeviceInfo.getDeviceId());
        getLogger().d("checkUpdate respCode=" + request.getResponseCode() + ",respData=" + request.getResponseBody());
        if (request.getResponseCode() == 200) {
            return request.getResponseJson();
        } else {
            return null;
        }
    }

    public static boolean reportException(String ex) {
        String imei = DeviceInfo.getImei();
        // A null or empty IMEI is replaced by DeviceInfo.getFallbackImei before sending.
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfo.getFallbackImei();
        }
        HttpRequest request = new HttpRequest().setPath("/sdk/exception")
                .addParam("mediaId", SSPSdk.getMediaId())
                .addParam("imei", imei)
                .addParam("devId", DeviceInfo.getDeviceId())
                .addParam("code", -999)
                .addParam("baseInfo", DeviceInfo.getDeviceInfo())
                .addParam("exception", ex)
                .addParam("timestamp", System.currentTimeMillis())
                .executeAsync(null);
        getLogger().d("reportError respCode=" + request.getResponseCode()
                + ",respData=" + request.getResponseBody());
        // Returns true only for status 200; a network exception leaves the code at 0 and gives
        // false.
        return request.getResponseCode() == 200;
    }

    public static SdkLogger getLogger() {
        // The logger is created on first use and reused afterwards.
        if (logger == null) {
            logger = new SdkLogger();
        }
        return logger;
    }

}
