package org.velreren.basecore.exception.handler;

import org.velreren.basecore.exception.BizRuntimeException;

/**
 * A system exception that no handler took, wrapped to be reported; the original is its cause.
 */
public class SystemExceptionWrapper extends BizRuntimeException {

    public SystemExceptionWrapper(Throwable throwable) {
        super(throwable);
    }
}
