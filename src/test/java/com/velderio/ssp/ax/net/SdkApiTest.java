/*
 * Checks the two SdkApi calls against a MockWebServer. It covers the JSON each call posts, built
 * from the media id given to SSPSdk.init and from DeviceInfo. It also covers what each call
 * returns when the server answers well, answers with an error code, or can't be reached.
 */
package com.velderio.ssp.ax.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velderio.ssp.ax.device.DeviceInfo;
import com.velderio.ssp.core.SSPSdk;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("ssp.baseUrl", "http://127.0.0.1:" + server.getPort());
        app = RuntimeEnvironment.getApplication();
        // A known ANDROID_ID lets the posted deviceId be compared exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        SSPSdk.init(app, "media-1");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("ssp.baseUrl");
        server.shutdown();
    }

    /**
     * Takes the next request the server received, blocking until there is one, checks its path and
     * parses its body as JSON.
     */
    private JSONObject takeBody(String path) throws Exception {
        RecordedRequest recorded = server.takeRequest();
        assertEquals(path, recorded.getPath());
        return new JSONObject(recorded.getBody().readUtf8());
    }

    @Test
    public void checkUpdatePostsSdkInfoAndReturnsServerJson() throws Exception {
        // The call returns the server's JSON, which here has update set to false.
        server.enqueue(new MockResponse().setBody("{\"update\":false}"));
        JSONObject answer = SdkApi.checkUpdate();
        assertFalse(answer.getBoolean("update"));

        JSONObject sent = takeBody("/sdkinfo/plugin");
        assertEquals("media-1", sent.getString("mediaId"));
        assertEquals(SSPSdk.getSdkVersion(), sent.getString("sdkVersion"));
        assertEquals(SSPSdk.getPluginVersion(), sent.getString("pluginVersion"));
        assertEquals("android-id-1", sent.getString("deviceId"));
        assertTrue(sent.getJSONObject("deviceInfo").has("model"));

        // A 503 makes checkUpdate return null instead of the body.
        server.enqueue(new MockResponse().setResponseCode(503).setBody("{}"));
        assertNull(SdkApi.checkUpdate());
    }

    @Test
    public void reportExceptionSendsImeiWhenReadable() throws Exception {
        // Granting READ_PHONE_STATE and giving the shadow TelephonyManager an id makes getImei
        // readable, so that id is the one sent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        server.enqueue(new MockResponse().setBody("{}"));
        assertTrue(SdkApi.reportException("boom"));

        JSONObject sent = takeBody("/sdk/exception");
        assertEquals("356938035643809", sent.getString("imei"));
        // The report carries code -999 besides the message and the media id.
        assertEquals(-999, sent.getInt("code"));
        assertEquals("boom", sent.getString("exception"));
        assertEquals("media-1", sent.getString("mediaId"));
    }

    @Test
    public void reportExceptionFallsBackAndFailsWithoutOk() throws Exception {
        // Without the phone permission getImei can't read an id, so the report must carry
        // getFallbackImei instead; the 500 answer makes the call return false.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertFalse(SdkApi.reportException("boom"));
        String imei = takeBody("/sdk/exception").getString("imei");
        assertFalse(imei.isEmpty());
        assertEquals(DeviceInfo.getFallbackImei(), imei);

        // With no server to reach, the call must still return false, not throw.
        server.shutdown();
        assertFalse(SdkApi.reportException("boom"));
    }
}
