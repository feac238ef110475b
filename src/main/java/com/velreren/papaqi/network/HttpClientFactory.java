/*
 * Extends OkHttpStack so each OkHttp client builder it creates also carries a Stetho network
 * interceptor on top of the base settings.
 */
package com.velreren.papaqi.network;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import org.velreren.net.HttpConfig;
import org.velreren.net.stack.okhttp.OkHttpStack;

public class HttpClientFactory extends OkHttpStack {
    public HttpClientFactory(Context context, HttpConfig.StackConfig config) {
        super(context, config);
    }
    @Override
    protected OkHttpClient.Builder createClientBuilder(HttpConfig.StackConfig queueConfig) {
        OkHttpClient.Builder builder = super.createClientBuilder(queueConfig);
        // The client from build() is discarded; the builder is what gets returned.
        builder.addNetworkInterceptor(new StethoInterceptor()).build();
        return builder;
    }
}
