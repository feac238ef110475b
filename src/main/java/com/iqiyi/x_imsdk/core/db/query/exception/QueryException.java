package com.iqiyi.x_imsdk.core.db.query.exception;

/**
 * A query that the database refused, or one run before the database was opened.
 */
public class QueryException extends Exception {

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
