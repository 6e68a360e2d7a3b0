/*
 * Sends the four saved connection values from LocalSharedPreferences as a form-encoded POST, off
 * the main thread, then passes the result to the callback on the main thread. For a url ending in
 * addUserDevice and a body {"status":"success"}, the callback gets
 * addUserDevice{"status":"success"}.
 */
package com.app.flint_pt.devices.asynctasks;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.app.flint_pt.devices.customclasses.LocalSharedPreferences;
import com.app.flint_pt.devices.interfaces.FetchDataCallbackInterface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Posts the saved device registration to url and hands the callback the reply marked with the endpoint's
 * name; null when the request fails.
 */
public class PostData extends AsyncTask<Void, Void, String> {

    private final String url;
    private final FetchDataCallbackInterface callback;
    private final LocalSharedPreferences lsp;

    public PostData(Activity activity, String url, FetchDataCallbackInterface callback) {
        this.url = url;
        this.callback = callback;
        this.lsp = new LocalSharedPreferences(activity);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A device id that was never saved reads 0 and is sent as the text 0.
        String form = new Uri.Builder()
                .appendQueryParameter("oauth_token", lsp.getWithingsBpOAuthToken())
                .appendQueryParameter("oauth_token_secret", lsp.getWithingsBpOAuthTokenSecret())
                .appendQueryParameter("device_user_id", lsp.getWithingsUserId())
                .appendQueryParameter("device_id", String.valueOf(lsp.getSelectedDeviceIdForOauth()))
                .build().getEncodedQuery();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing to the output stream sends the request as a POST, because setDoOutput is
            // true and no method was set.
            connection.getOutputStream().write(form.getBytes("UTF-8"));
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body makes hasNext false, which leaves only the segment
            // name. A status of 400 or more makes getInputStream throw, which also ends in null.
            Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return Uri.parse(url).getLastPathSegment() + (reply.hasNext() ? reply.next() : "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // This runs on the main thread, so the callback may update views, but it must handle a
        // null result.
        callback.fetchDataCallback(result);
    }
}
