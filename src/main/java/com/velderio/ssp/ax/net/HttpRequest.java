/*
 * Builds a JSON POST request through a setPath/addParam chain, then runs it on the calling thread
 * or on a new thread with a main-thread callback. sendRequest stores the status code and, for 200
 * only, the body, and executeSync then parses that body into responseJson. The results are read
 * through the getters after execution, which in the asynchronous case means inside the callback.
 */
package com.velderio.ssp.ax.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    /**
     * The base URL can be overridden with the ssp.baseUrl system property, and path is appended to
     * it directly.
     */
    private String baseUrl = System.getProperty("ssp.baseUrl", "https://api.adserver.example");
    private String path;
    private JSONObject params = new JSONObject();
    private int responseCode;
    private String responseBody;
    private JSONObject responseJson;
    private ResponseCallback callback;

    /**
     * A body that is not valid JSON leaves responseJson null, while responseBody keeps the text.
     */
    private void executeSync() {
        sendRequest();
        if (responseBody != null) {
            try {
                responseJson = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendRequest() {
        HttpURLConnection conn = null;
        OutputStream os;
        try {
            URL postUrl = new URL(baseUrl + path);
            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.addRequestProperty("Content-Type", "application/json");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            os.write(params.toString().getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();
            // If an exception occurs before this point, responseCode keeps its default of 0 and
            // responseBody stays null.
            responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] temp = new byte[1024];
                int len = -1;
                // read returns -1 at the end of the stream, which ends the loop, and the collected
                // bytes are then decoded as UTF-8.
                while ((len = is.read(temp)) > 0) {
                    baos.write(temp, 0, len);
                }
                is.close();
                responseBody = baos.toString("utf-8");
                baos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public HttpRequest executeAsync(ResponseCallback callback) {
        // A null callback means a blocking run on the calling thread, which SdkApi relies on so it
        // can read the results right after the call.
        if (callback == null) {
            executeSync();
            return this;
        }
        this.callback = callback;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                executeSync();
                // The callback is posted to the main looper, so onResponse runs on the main thread
                // after all response fields are set.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        HttpRequest.this.callback.onResponse(HttpRequest.this);
                    }
                });
            }
        });
        t.start();
        return this;
    }

    public HttpRequest setPath(String path) {
        this.path = path;
        return this;
    }

    public HttpRequest addParam(String key, Object value) {
        try {
            // If put fails, the error is printed, the parameter is left out and the chain
            // continues.
            params.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }
}
