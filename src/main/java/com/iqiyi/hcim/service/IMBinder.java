/*
 * Holds the three client callbacks that the IM service forwards its events to: message handling,
 * command, notice and error results, and session state. A client sets them through the chaining
 * setters. The service reads each one at the moment an event arrives, so a callback set or
 * replaced later is used from the next event on. A null callback means the service drops that kind
 * of event.
 */
package com.iqiyi.hcim.service;

import android.os.Binder;

import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.service.connection.SessionCallback;

import java.util.List;

public class IMBinder extends Binder {

    private MessageListener messageListener;
    private ResultCallback resultCallback;
    private SessionCallback sessionCallback;

    public MessageListener getMessageListener() {
        return messageListener;
    }

    /**
     * Returns this so the three setters can be chained in one expression.
     */
    public IMBinder setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
        return this;
    }

    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    public IMBinder setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public SessionCallback getSessionCallback() {
        return sessionCallback;
    }

    public IMBinder setSessionCallback(SessionCallback sessionCallback) {
        this.sessionCallback = sessionCallback;
        return this;
    }

    public interface ResultCallback {

        boolean onCommand(BaseCommand cmd);

        boolean onNotice(BaseNotice notice);

        void onError(BaseError error);

    }

    public interface MessageListener {

        boolean handleMessage(BaseMessage message);

        void onMessageSent(BaseMessage message);

        List<BaseMessage> getPendingMessages();

    }

}
