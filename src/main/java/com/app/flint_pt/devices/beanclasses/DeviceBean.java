/*
 * Holds one account's tokens and user id as plain mutable strings. Each field starts null and
 * nothing is checked on set, so a reader gets whatever was last stored, even empty text.
 */
package com.app.flint_pt.devices.beanclasses;

/** A connected device's account: its OAuth access token, refresh token (oAuthSecret) and user id. */
public class DeviceBean {

    private String oAuthToken;
    private String oAuthSecret;
    private String deviceUserId;

    public String getoAuthToken() {
        return oAuthToken;
    }

    public void setoAuthToken(String oAuthToken) {
        this.oAuthToken = oAuthToken;
    }

    public String getoAuthSecret() {
        return oAuthSecret;
    }

    public void setoAuthSecret(String oAuthSecret) {
        this.oAuthSecret = oAuthSecret;
    }

    public String getDeviceUserId() {
        return deviceUserId;
    }

    public void setDeviceUserId(String deviceUserId) {
        this.deviceUserId = deviceUserId;
    }
}
