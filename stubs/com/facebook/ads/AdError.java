// Stand-in for Audience Network (Facebook): AdError, the error of a failed load.
package com.facebook.ads;

/**
 * This stub keeps only a message; the Audience Network class also carries an error code, read with
 * getErrorCode().
 */
public class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
