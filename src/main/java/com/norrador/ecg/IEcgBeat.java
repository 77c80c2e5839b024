package com.norrador.ecg;

/**
 * One ECG beat.
 */
public interface IEcgBeat {
}
