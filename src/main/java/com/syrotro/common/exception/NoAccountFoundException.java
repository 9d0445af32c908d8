package com.syrotro.common.exception;

/**
 * Sync is on but the device holds no Google account of the stored name.
 */
public class NoAccountFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoAccountFoundException(String accountName) {
        super(accountName);
    }
}
