package org.velreren.basecore.exception.handler.json;

import android.support.annotation.NonNull;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.handler.CategoryExceptionHandler;

/**
 * Bodies that aren't the expected JSON.
 */
public class JsonExceptionHandler extends CategoryExceptionHandler {

    public JsonExceptionHandler() {
        super("json");
    }

    @Override
    public boolean shouldReport(@NonNull ExceptionInfo info) {
        Throwable t = info.getThrowable();
        return t instanceof JSONException || t instanceof JsonParseException;
    }
}
