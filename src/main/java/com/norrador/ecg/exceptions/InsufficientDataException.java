package com.norrador.ecg.exceptions;

/**
 * An analysis has too little data to run.
 */
public class InsufficientDataException extends Exception {

    private static final long serialVersionUID = 1L;
}
