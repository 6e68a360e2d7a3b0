package com.app.flint_pt.devices.omron;

/**
 * Field names must match the response's JSON keys exactly, because Gson maps them by name.
 */
public class OmronDataBean {
    // One entry of result.bloodPressure in the Omron measurement response

    public long id;
    public String idExt;
    public int systolic;
    public int diastolic;
    public int pulse;
    public String pulseUnits;
    public String bloodPressureUnits;
    public String deviceType;
    public String dateTime;
    public String dateTimeLocal;
    public String dateTimeUtcOffset;

}
