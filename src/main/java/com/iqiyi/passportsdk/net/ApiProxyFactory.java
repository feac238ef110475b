/*
 * Turns an annotated interface into request objects. createProxy returns a dynamic proxy, and each
 * call on it goes to invokeRequest. That method reads the method and parameter annotations and
 * returns an HttpRequestBuilder for a JSONObject response, configured but not yet sent. Each
 * interface method must therefore declare a return type that HttpRequestBuilder fits, or the proxy
 * throws ClassCastException on return. GET requests carry their parameters in a signed url; POST
 * requests carry them in a sorted map together with the common params.
 */
package com.iqiyi.passportsdk.net;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.annotation.MethodIntMarker;
import com.iqiyi.passportsdk.annotation.MethodIntTag;
import com.iqiyi.passportsdk.annotation.MethodStringTag;
import com.iqiyi.passportsdk.annotation.ParamStringTag;
import com.iqiyi.passportsdk.utils.PassportUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.TreeMap;

import org.json.JSONObject;

public class ApiProxyFactory {
    /**
     * Entry Method for creating api proxy
     * @param svc service class
     */
	@SuppressWarnings("unchecked")
	public static Object createProxy(final Class svc) {
        // Every call on the proxy reaches invokeRequest, including toString, equals and hashCode
        // from Object.
        return Proxy.newProxyInstance(svc.getClassLoader(), new Class[] {svc}, new InvocationHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return invokeRequest(method, args);
            }
        });
	}

	/**
     * Inner implement
     * @param method service method
     * @param args params array
     */
    private static Object invokeRequest(Method method, Object[] args) {
        String url = null;
        TreeMap<String, String> params = null;
        StringBuilder queryBuilder = null;
        // Defaults to 1, a POST; only a MethodIntMarker of 0 selects the GET handling below.
        int methodType = 1;
        boolean hasParamStringTag = false;

        int defaultParams = 0;//0:not add   1:add
        // Method annotations are read before any parameter, so methodType is settled before the
        // loop below splits values between the url and the map.
        for (Annotation annotation : method.getAnnotations()){
            if (annotation instanceof MethodIntMarker) {
                methodType = ((MethodIntMarker) annotation).value();
            } else if (annotation instanceof MethodStringTag) {
                url = ((MethodStringTag) annotation).value();
            } else if (annotation instanceof MethodIntTag) {
                defaultParams = ((MethodIntTag) annotation).value();
            }
        }
        Annotation annotationArray[][] = method.getParameterAnnotations();
        for (int i = 0, length = annotationArray.length; i < length; ++i) {
            for (Annotation annotation : annotationArray[i]) {
                if (annotation instanceof ParamStringTag) {
                    hasParamStringTag = true;
                    ParamStringTag tag = (ParamStringTag) annotation;
                    // A null argument becomes an empty value rather than dropping the parameter,
                    // e.g. name=& in a GET query.
                    String value = "";
                    if (args[i] != null) {
                        value = args[i].toString();
                    }
                    if (methodType == 0) {//if method get, append param after the url.
                        if (queryBuilder == null) {
                            queryBuilder = new StringBuilder();
                        }
                        // Names and values are appended as given, without encoding; each pair ends
                        // with &, and the last one is trimmed later.
                        queryBuilder.append(tag.value()).append("=").append(value).append("&");
                    } else {
                        if (params == null) {
                            params = new TreeMap<>();
                        }
                        params.put(tag.value(), value);
                    }
                }
            }
        }
        HttpRequestBuilder builder = HttpRequestBuilder
                .of(JSONObject.class)
                .setRequestType(methodType)
                .enableCache();
        HttpRequestBuilder request;
        if (!hasParamStringTag) {
            if (methodType == 0) {//Get
                // With no tagged parameters, a GET url gets only the common params and
                // app_version, then processing, from buildSignedQuery.
                request = builder.setUrl(PassportParams.buildSignedQuery(url));
            } else {//Post
                params = new TreeMap<>();
                PassportParams.putCommonParams(params);
                request = builder.setUrl(url).setParams(params);
            }
        } else {
            if (methodType == 0) {//Get
                String query = queryBuilder.toString();
                if (!TextUtils.isEmpty(query)) {
                    // Drops the trailing &: for tags a and b with arguments 1 and null, the query
                    // a=1&b=& becomes a=1&b= before the common params are added.
                    url = PassportUtils.appendParams(url, query.substring(0, query.length() - 1));
                }
                request = builder.setUrl(PassportParams.buildSignedQuery(url));
            } else {//Post
                if (defaultParams == 1) {
                    // Config defaults go in first, so putCommonParams then overwrites any shared
                    // key except app_version, which it keeps when already present; null keys are
                    // skipped.
                    PassportParams.putAllValid(params, PassportManager.getConfig().getDefaultParams());
                }
                PassportParams.putCommonParams(params);
                request = builder.setUrl(url).setParams(params);
            }
        }
        return request;
    }
}
