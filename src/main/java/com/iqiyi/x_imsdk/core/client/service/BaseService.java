/*
 * Holds the shared state of a messaging service for one session type S and one message type M.
 * That state is the listeners and filter it stores, the session, message-count, user and marker
 * stores, and a client helper. Subclasses fill the protected stores and call setConfig in their
 * constructor. Callers then register listeners through the setters and read the stores through the
 * getters. setTag records the tag and also forwards it to the helper as its client id, so the
 * helper must already be set.
 */
package com.iqiyi.x_imsdk.core.client.service;

import com.iqiyi.x_imsdk.core.client.callback.LifecycleListener;
import com.iqiyi.x_imsdk.core.client.callback.MessageListener;
import com.iqiyi.x_imsdk.core.client.callback.NoticeFilter;
import com.iqiyi.x_imsdk.core.client.callback.SessionListener;
import com.iqiyi.x_imsdk.core.client.store.CountProvider;
import com.iqiyi.x_imsdk.core.client.store.EntityProvider;
import com.iqiyi.x_imsdk.core.client.store.Marker;
import com.iqiyi.x_imsdk.core.client.store.SessionStore;
import com.iqiyi.x_imsdk.core.client2.BaseClientHelper;
import com.iqiyi.x_imsdk.core.entity.BusinessMessage;
import com.iqiyi.x_imsdk.core.entity.BusinessSession;

public abstract class BaseService<S extends BusinessSession, M extends BusinessMessage> {

    protected String tag;

    protected SessionListener<S> sessionListener;

    protected LifecycleListener lifecycleListener;

    protected NoticeFilter noticeFilter;

    protected MessageListener<M> messageListener;

    protected SessionStore<S> sessionStore;

    protected CountProvider<M> messageStore;

    protected EntityProvider entityLookup;

    protected Marker marker;

    /**
     * Private, so it can be set only through setConfig; null until a subclass calls it.
     */
    private BaseClientHelper config;

    /**
     * Protected so that only subclasses, which wire the stores, can create a service.
     */
    protected BaseService() {
    }

    public void setSessionListener(SessionListener<S> sessionListener) {
        this.sessionListener = sessionListener;
    }

    public SessionListener<S> getSessionListener() {
        return sessionListener;
    }

    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    public void setNoticeFilter(NoticeFilter noticeFilter) {
        this.noticeFilter = noticeFilter;
    }

    public NoticeFilter getNoticeFilter() {
        return noticeFilter;
    }

    public void setMessageListener(MessageListener<M> messageListener) {
        this.messageListener = messageListener;
    }

    public MessageListener<M> getMessageListener() {
        return messageListener;
    }

    public CountProvider<M> getMessageStore() {
        return messageStore;
    }

    public EntityProvider getEntityLookup() {
        return entityLookup;
    }

    /**
     * Throws NullPointerException if setConfig has not run, because config is dereferenced here;
     * returns this, typed as the raw BaseService, so calls can be chained.
     */
    public BaseService setTag(String tag) {
        this.tag = tag;
        config.setClientId(tag);
        return this;
    }

    public String getTag() {
        return tag;
    }

    protected void setConfig(BaseClientHelper config) {
        this.config = config;
    }

    public BaseClientHelper getConfig() {
        return config;
    }
}
