package com.velreren.papaqi.network;

import android.content.Context;

import c.x;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import org.velreren.net.RequestManager;
import org.velreren.net.stack.okhttp.OkHttpStack;

public class HttpClientFactory extends OkHttpStack {
    public HttpClientFactory(Context context, RequestManager.Config config) {
        super(context, config);
    }
    @Override
    protected x.a_2 createClientBuilder(RequestManager.Config queueConfig) {
        x.a_2 builder = super.createClientBuilder(queueConfig);
        builder.b(new StethoInterceptor()).a();
        return builder;
    }
}
