package com.norrador.ecg;

/**
 * An averaged ECG beat.
 */
public interface IAveragedBeat {
}
