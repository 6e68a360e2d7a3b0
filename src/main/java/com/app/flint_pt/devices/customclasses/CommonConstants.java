/*
 * Keeps three endpoint URLs in mutable static fields. The measurement and token URLs are full
 * addresses, not built from onlineCareMainUrl, so sending every request elsewhere means setting
 * all three.
 */
package com.app.flint_pt.devices.customclasses;

/** Server addresses; plain static fields, so that a run can point them elsewhere. */
public class CommonConstants {

    /** The app server's base URL, ending in "/". */
    public static String onlineCareMainUrl = "https://www.example-app.example/app/";

    public static String omronMeasurementUrl = "https://api.omronwellness.com/api/measurement";

    public static String omronTokenUrl = "https://oauth.omronwellness.com/connect/token";
}
