package com.norrador.measurements;

/**
 * Marks a store of ECG measurements.
 */
public interface IMeasurements {
}
