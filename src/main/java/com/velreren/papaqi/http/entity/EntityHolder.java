package com.velreren.papaqi.http.entity;

import org.velreren.net.Request;

/**
 * Wraps a Request passed in at construction; nothing reads it back.
 */
public class EntityHolder {

    private Request delegate;

    public EntityHolder(Request delegate) {
        this.delegate = delegate;
    }

}
