/*
 * Reads and writes the account's token, its secret, the user id and a selected device id in one
 * private SharedPreferences file. The values survive restarts and are shared by every instance,
 * whichever activity created it. Saves use apply, which updates memory at once and writes to disk
 * in the background, so a get right after a save already sees the new value. Strings read null and
 * the device id reads 0 until they are saved.
 */
package com.app.flint_pt.devices.customclasses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved device-connection values. */
public class LocalSharedPreferences {

    private final SharedPreferences preferences;

    public LocalSharedPreferences(Activity activity) {
        preferences = activity.getSharedPreferences("flint_pt_prefs", Context.MODE_PRIVATE);
    }

    public void saveWithingsBpOAuthToken(String token) {
        preferences.edit().putString("withings_bp_oauth_token", token).apply();
    }

    public String getWithingsBpOAuthToken() {
        return preferences.getString("withings_bp_oauth_token", null);
    }

    public void saveWithingsBpOAuthTokenSecret(String tokenSecret) {
        preferences.edit().putString("withings_bp_oauth_token_secret", tokenSecret).apply();
    }

    public String getWithingsBpOAuthTokenSecret() {
        return preferences.getString("withings_bp_oauth_token_secret", null);
    }

    public void saveWithingsUserId(String userId) {
        preferences.edit().putString("withings_user_id", userId).apply();
    }

    public String getWithingsUserId() {
        return preferences.getString("withings_user_id", null);
    }

    public void setSelectedDeviceIdForOauth(int deviceId) {
        preferences.edit().putInt("selected_device_id_for_oauth", deviceId).apply();
    }

    public int getSelectedDeviceIdForOauth() {
        return preferences.getInt("selected_device_id_for_oauth", 0);
    }
}
