package com.iqiyi.hcim.entity;

/**
 * Error from the server: the group does not exist.
 */
public class NoGroupError extends BaseError {

    public static NoGroupError parse(String info) {
        NoGroupError error = new NoGroupError();
        error.setErrorInfo(info);
        return error;
    }
}
