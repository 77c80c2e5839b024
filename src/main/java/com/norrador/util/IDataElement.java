package com.norrador.util;

/**
 * One typed value, such as a property of an ECG record or a quality score of a lead.
 * toString gives the text of the value.
 */
public interface IDataElement {

    public void setValue(Object value);

    public Object getDataObject();

    public boolean isString();

    public double doubleValue();

    public float floatValue();
}
