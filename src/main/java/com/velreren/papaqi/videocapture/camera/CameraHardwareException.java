/*
 * Checked exception raised when the camera device cannot be opened or reconnected; every
 * constructor passes straight through to Exception.
 */
package com.velreren.papaqi.videocapture.camera;

public class CameraHardwareException extends Exception {
    private static final long serialVersionUID = 2044288422460619547L;

    public CameraHardwareException(Throwable cause) {
        super(cause);
    }

    public CameraHardwareException() {
        super();
    }

    public CameraHardwareException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new instance of CameraHardwareException with the detail
     * message provided.
     *
     * @param detailMessage
     *            the detail message for this exception
     */
    public CameraHardwareException(String detailMessage) {
        super(detailMessage);
    }
}
