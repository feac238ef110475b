/*
 * Unchecked exception carrying a ResultCode; the message comes from the constructor's code, and
 * setCode later replaces only the code, not the message.
 */
package com.iqiyi.hcim.utils;

import com.iqiyi.hcim.core.im.ResultCode;

public class HcimException extends RuntimeException {
    private ResultCode code;

    public HcimException(ResultCode code) {
        super(code.toString());
        this.code = code;
    }

    public ResultCode getCode() {
        return code;
    }

    public HcimException setCode(ResultCode code) {
        this.code = code;
        return this;
    }
}
