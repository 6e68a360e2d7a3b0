/*
 * Receives a background request's reply text; PostData passes null when the request fails.
 */
package com.app.flint_pt.devices.interfaces;

public interface FetchDataCallbackInterface {
    void fetchDataCallback(String result);
}
