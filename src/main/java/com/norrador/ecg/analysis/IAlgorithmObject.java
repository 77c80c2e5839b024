package com.norrador.ecg.analysis;

/**
 * An analysis algorithm.
 */
public interface IAlgorithmObject {
}
