package com.syrotro.common.exception;

/**
 * The remote service answered 401: the access token is no longer valid.
 */
public class UnauthorizedException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String message) {
        super(message);
    }
}
