package org.velreren.basecore.exception.handler.parse;

import android.support.annotation.NonNull;

import java.text.ParseException;

import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.handler.CategoryExceptionHandler;

/**
 * Values that can't be parsed, such as numbers and dates.
 */
public class ParseExceptionHandler extends CategoryExceptionHandler {

    public ParseExceptionHandler() {
        super("parse");
    }

    @Override
    public boolean shouldReport(@NonNull ExceptionInfo info) {
        Throwable t = info.getThrowable();
        return t instanceof ParseException || t instanceof NumberFormatException;
    }
}
