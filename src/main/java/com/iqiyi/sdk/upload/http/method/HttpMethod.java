package com.iqiyi.sdk.upload.http.method;

/**
 * HTTP method of an upload request.
 */
public enum HttpMethod {
    GET,
    POST
}
