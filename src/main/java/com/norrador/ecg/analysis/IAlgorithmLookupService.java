package com.norrador.ecg.analysis;

/**
 * Finds analysis algorithms.
 */
public interface IAlgorithmLookupService {
}
