package com.iqiyi.hcim.entity;

/**
 * Error from the server: the user is not a member of the group.
 */
public class NotInGroupError extends BaseError {

    public static NotInGroupError parse(String info) {
        NotInGroupError error = new NotInGroupError();
        error.setErrorInfo(info);
        return error;
    }
}
