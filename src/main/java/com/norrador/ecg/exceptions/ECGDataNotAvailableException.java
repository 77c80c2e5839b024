package com.norrador.ecg.exceptions;

/**
 * ECG data, such as a lead or its samples, is not available.
 */
public class ECGDataNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public ECGDataNotAvailableException(String message) {
        super(message);
    }
}
