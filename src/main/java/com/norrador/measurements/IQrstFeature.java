package com.norrador.measurements;

/**
 * One named measurement of a beat or an ECG. toString gives the text of the value, which the
 * class named by getClassName parses back.
 */
public interface IQrstFeature {

    public String getID();

    public String getUnits();

    public String getCaliperName();

    public String getClassName();
}
