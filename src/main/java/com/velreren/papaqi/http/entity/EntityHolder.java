package com.velreren.papaqi.http.entity;

import org.velreren.base.EntityDelegate;

/**
 * Wraps an EntityDelegate passed in at construction; nothing reads it back.
 */
public class EntityHolder {

    private EntityDelegate delegate;

    public EntityHolder(EntityDelegate delegate) {
        this.delegate = delegate;
    }

}
