package com.norrador.ecg;

/**
 * The quality assessment of an ECG lead.
 */
public interface IEcgQA {
}
