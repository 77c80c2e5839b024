/*
 * Stores a named value boxed as Integer, Float, Long, Double or String. Each public constructor
 * passes its value to one private constructor. getClassName and toString both read from that
 * stored value.
 */
package com.norrador.measurements;

/**
 * A measurement that keeps the type of its value, e.g. java.lang.Double for a double.
 */
public class QrstFeature implements IQrstFeature {

    private String caliper_;
    private String id_;
    private Object value_;
    private String units_;

    public QrstFeature(String caliper, String name, int value, String units) {
        // The cast to Object sends the call to the private constructor below.
        this(caliper, name, (Object) Integer.valueOf(value), units);
    }
    public QrstFeature(String caliper, String name, float value, String units) {
        this(caliper, name, (Object) Float.valueOf(value), units);
    }
    public QrstFeature(String caliper, String name, long value, String units) {
        this(caliper, name, (Object) Long.valueOf(value), units);
    }
    public QrstFeature(String caliper, String name, double value, String units) {
        this(caliper, name, (Object) Double.valueOf(value), units);
    }
    public QrstFeature(String caliper, String name, String value, String units) {
        this(caliper, name, (Object) value, units);
    }
    /**
     * Private, so the stored value is always one of the five types above.
     */
    private QrstFeature(String caliper, String name, Object value, String units) {
        // Caliper and units are not checked and may be null.
        if (name == null || value == null)
            throw new IllegalArgumentException("QrstFeature::constructor - null name or value");
        caliper_ = caliper;
        id_ = name;
        value_ = value;
        units_ = units;
    }

    public String getID() { return id_; }

    public String getUnits() { return units_; }

    public String getCaliperName() { return caliper_; }

    /**
     * Comes from the runtime type of the value: an int gives "java.lang.Integer" and a String
     * gives "java.lang.String".
     */
    public String getClassName() { return value_.getClass().getName(); }

    /**
     * A double 2.5 gives "2.5", as does a float 2.5f.
     */
    public String toString() { return value_.toString(); }
}
