/*
 * Notified with the completed HttpRequest, whose getters then hold the results.
 */
package com.velderio.ssp.ax.net;

public interface ResponseCallback {
    void onResponse(HttpRequest request);
}
