/*
 * Callback that receives either a result string or an error string.
 */
package org.velreren.video.module.fingerprint.exbean;

public interface ExBeanCallback {
    void onSuccess(String result);

    void onFailure(String error);
}
