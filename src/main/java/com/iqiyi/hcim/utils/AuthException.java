package com.iqiyi.hcim.utils;

/**
 * Login information that can not be sent (no account or no token).
 */
public class AuthException extends RuntimeException {

    public AuthException(String message) {
        super(message);
    }
}
