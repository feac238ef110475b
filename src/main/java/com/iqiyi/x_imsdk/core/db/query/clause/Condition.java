package com.iqiyi.x_imsdk.core.db.query.clause;

/**
 * A column and the value an update sets it to; booleans are stored as 0 and 1.
 */
public class Condition {

    private final String column;
    private final Object value;

    public Condition(String column, Object value) {
        this.column = column;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public Object getValue() {
        return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
    }
}
