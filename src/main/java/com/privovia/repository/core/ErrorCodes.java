package com.privovia.repository.core;

public class ErrorCodes {

    public static final int UNKNOWN_ERROR = 0;
    /**
     * NOT_SPECIFIC below has the same value, 1, so a code alone cannot tell the two apart.
     */
    public static final int NOT_IMPLEMENTED = 1;

    // generic error code for method that don't throw specific errors.
    public static final int NOT_SPECIFIC = 1;



}
