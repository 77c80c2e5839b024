package com.norrador.ecg.exceptions;

/**
 * An analysis algorithm failed while running.
 */
public class AlgorithmExecutionException extends Exception {

    private static final long serialVersionUID = 1L;
}
