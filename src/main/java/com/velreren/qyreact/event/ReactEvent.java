/*
 * Mutable message passed between native code and React Native listeners: an action code, an event
 * name, a data map and an optional promise, with uniqueID choosing which listener receives it.
 */
package com.velreren.qyreact.event;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

public class ReactEvent {

    /**
     * Values for action; the constructor stores any int without checking it against these.
     */
    public static final int ACTION_JS_EVENT = 1;
    public static final int ACTION_SEND_TO_JS = 2;
    public static final int ACTION_REACT_VIEW_DESTROY = 3;
    public static final int ACTION_CLICK = 4;
    String eventName;

    /**
     * Matched against the keys of each register's listener map in ReactEventManager.emitEvent; a
     * null or empty value means every listener of the register gets the event.
     */
    String uniqueID; //唯一标识

    ReadableMap readableMap; //数据

    int action;

    Promise promise;

    public ReactEvent(int action) {
        this.action = action;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public ReadableMap getReadableMap() {
        return readableMap;
    }

    public void setReadableMap(ReadableMap readableMap) {
        this.readableMap = readableMap;
    }

    public Promise getPromise() {
        return promise;
    }

    public void setPromise(Promise promise) {
        this.promise = promise;
    }
}
