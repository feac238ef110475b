package com.iqiyi.sdk.upload.http.request;

import com.iqiyi.sdk.upload.http.method.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * One upload request: url, method, query params and an optional file entity.
 */
public class HttpRequest {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final HttpMethod method;
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private String entityName;
    private String entityFilePath;
    private String jsonBody;

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }

    /**
     * The file at path is the request body; a null name sends it raw, a name sends it as that
     * multipart form part.
     */
    public void addEntityFileParam(String name, String path) {
        entityName = name;
        entityFilePath = path;
    }

    public void setJsonBody(String json) {
        jsonBody = json;
    }

    /**
     * Upload requests carry their params in the query string, so no extra headers are sent.
     */
    public Headers getHeadersWithParams() {
        return null;
    }

    public RequestBody getRequestBodyWithParams() throws IOException {
        if (method != HttpMethod.POST) {
            return null;
        }
        if (entityFilePath != null) {
            File file = new File(entityFilePath);
            if (!file.isFile()) {
                throw new IOException("entity file not found: " + entityFilePath);
            }
            RequestBody fileBody = RequestBody.create(OCTET_STREAM, file);
            if (entityName == null) {
                return fileBody;
            }
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(entityName, file.getName(), fileBody).build();
        }
        if (jsonBody != null) {
            return RequestBody.create(JSON, jsonBody);
        }
        return RequestBody.create(null, new byte[0]);
    }

    public String getUrlWithQueryString() {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return url;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public String toString() {
        return method + " " + getUrlWithQueryString() + (entityFilePath != null ? " file=" + entityFilePath : "");
    }
}
