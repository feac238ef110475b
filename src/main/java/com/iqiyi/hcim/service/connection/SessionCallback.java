package com.iqiyi.hcim.service.connection;

/**
 * Told when the IM session starts, stops or fails.
 */
public interface SessionCallback {

    /** Why a session failed. */
    interface SessionError {
        String getMessage();
    }

    enum ErrorType implements SessionError {
        AUTH_FAILED,
        OTHER;

        private String message;

        public ErrorType setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    void onSessionStart();

    void onSessionStop();

    void onSessionError(SessionError error);
}
