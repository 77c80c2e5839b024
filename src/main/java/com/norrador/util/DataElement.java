package com.norrador.util;

import java.util.Date;

/**
 * Holds one value of any type. Numbers answer doubleValue and floatValue, and so does a text
 * value that reads as a number.
 */
public class DataElement implements IDataElement {

    private Object value_ = null;

    public DataElement() {
    }
    public DataElement(int value) {
        value_ = Integer.valueOf(value);
    }
    public DataElement(float value) {
        value_ = Float.valueOf(value);
    }
    public DataElement(double value) {
        value_ = Double.valueOf(value);
    }
    public DataElement(long value) {
        value_ = Long.valueOf(value);
    }
    public DataElement(Date value) {
        value_ = value;
    }
    public DataElement(String value) {
        value_ = value;
    }
    public DataElement(boolean value) {
        value_ = Boolean.valueOf(value);
    }

    public void setValue(Object value) {
        value_ = value;
    }

    public Object getDataObject() {
        return value_;
    }

    public boolean isString() {
        return value_ instanceof String;
    }

    /**
     * A value that is neither a number nor a numeric text throws NumberFormatException.
     */
    public double doubleValue() {
        if (value_ instanceof Number)
            return ((Number) value_).doubleValue();
        if (value_ instanceof String)
            return Double.parseDouble(((String) value_).trim());
        throw new NumberFormatException("DataElement::doubleValue - not a number " + value_);
    }

    public float floatValue() {
        return (float) doubleValue();
    }

    public String toString() {
        return value_ == null ? null : value_.toString();
    }
}
