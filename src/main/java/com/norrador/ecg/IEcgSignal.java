package com.norrador.ecg;

/**
 * A sampled ECG signal.
 */
public interface IEcgSignal {
}
