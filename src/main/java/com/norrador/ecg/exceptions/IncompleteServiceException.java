package com.norrador.ecg.exceptions;

/**
 * The caller did not provide what an analysis needs.
 */
public class IncompleteServiceException extends Exception {

    private static final long serialVersionUID = 1L;
}
