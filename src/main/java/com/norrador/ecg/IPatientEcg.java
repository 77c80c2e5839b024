package com.norrador.ecg;

/**
 * An ECG procedure record of a patient.
 */
public interface IPatientEcg {
}
