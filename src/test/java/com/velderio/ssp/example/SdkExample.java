/*
 * Calls each public part of the SDK once against a running stub server and prints what comes back.
 * It runs the update check, an exception report, a file download, an asynchronous request with its
 * callback, and a slerp turned into a rotation vector.
 */
package com.velderio.ssp.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velderio.ssp.ax.math.Matrix3;
import com.velderio.ssp.ax.math.RotationInterpolator;
import com.velderio.ssp.ax.math.Vector3;
import com.velderio.ssp.ax.net.FileDownloader;
import com.velderio.ssp.ax.net.HttpRequest;
import com.velderio.ssp.ax.net.ResponseCallback;
import com.velderio.ssp.ax.net.SdkApi;
import com.velderio.ssp.core.SSPSdk;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The library used as an app would use it, with Robolectric as its Android host. Start stubs/AdServer.java, then:
 * mvn -B -q test -Dtest=SdkExample -Dssp.baseUrl=http://127.0.0.1:8089
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, such as SdkLogger's, to standard output.
        ShadowLog.stream = System.out;
        // Must come before the SdkApi calls, which send this media id.
        SSPSdk.init(RuntimeEnvironment.getApplication(), "media-demo");

        System.out.println("checkUpdate: " + SdkApi.checkUpdate());
        System.out.println("reportException: " + SdkApi.reportException("java.lang.IllegalStateException: demo"));

        // The path is relative to the working directory.
        File dest = new File("target", "README.downloaded.md");
        // The stub's GET /files/ route serves this from the folder it was started with.
        boolean downloaded = new FileDownloader().downloadToFile(
                System.getProperty("ssp.baseUrl") + "/files/README.md", dest);
        System.out.println("download: " + downloaded + ", " + dest.length() + " bytes in " + dest);

        final boolean[] answered = new boolean[1];
        new HttpRequest().setPath("/sdkinfo/plugin").addParam("mediaId", SSPSdk.getMediaId())
                .executeAsync(new ResponseCallback() {
                    @Override
                    public void onResponse(HttpRequest request) {
                        System.out.println("callback on the main looper: code " + request.getResponseCode());
                        answered[0] = true;
                    }
                });
        // Waits at most 1500 × 10 ms = 15 s, idling the main looper so the posted callback can
        // run; if the callback never runs, the example carries on anyway.
        for (int i = 0; i < 1500 && !answered[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Vector3 start = new Vector3();
        start.set(1, 0, 0);
        Vector3 end = new Vector3();
        // Only the direction of end counts, since slerp turns start's direction onto end's.
        end.set(0, 2, 0);
        Matrix3 rotation = new Matrix3();
        Vector3 rotationVector = new Vector3();
        RotationInterpolator interpolator = new RotationInterpolator();
        interpolator.slerp(start, end, rotation);
        // Converts the rotation matrix back to axis times angle for printing.
        interpolator.matrixToRotationVector(rotation, rotationVector);
        System.out.println("rotation vector from (1,0,0) to (0,2,0): " + rotationVector);
    }
}
