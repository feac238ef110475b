package com.velreren.security.fingerprint.exception;

public class FingerprintException extends Exception {

    public FingerprintException(String message) {
        super(message);
    }
}
