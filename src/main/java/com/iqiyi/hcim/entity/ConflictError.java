package com.iqiyi.hcim.entity;

/**
 * Error from the server: the account logged in on another device.
 */
public class ConflictError extends BaseError {

    public static ConflictError parse(String info) {
        ConflictError error = new ConflictError();
        error.setErrorInfo(info);
        return error;
    }
}
