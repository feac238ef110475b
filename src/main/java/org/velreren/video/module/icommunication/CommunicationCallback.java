package org.velreren.video.module.icommunication;

/**
 * Receives a module's answer. onResult hands the value on to onSuccess; subclasses override
 * what they need.
 */
public abstract class CommunicationCallback<V> {

    public void onSuccess(V result) {
    }

    public void onFail(Object error) {
    }

    public void onResult(V result) {
        onSuccess(result);
    }
}
