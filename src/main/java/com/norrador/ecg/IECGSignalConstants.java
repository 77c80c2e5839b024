package com.norrador.ecg;

/**
 * Constants of ECG signals.
 */
public interface IECGSignalConstants {
}
