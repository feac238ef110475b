package com.iqiyi.x_imsdk.core.db.query.clause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A where clause built from "column op value" terms joined by AND; values go in as parameters.
 * The operator "in" takes a collection, e.g. of("session_id", "in", ids).
 */
public class WhereClause {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private WhereClause() {
    }

    public static WhereClause of(String column, String op, Object value) {
        return new WhereClause().and(column, op, value);
    }

    public WhereClause and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append(column).append(' ').append(op).append(' ');
        if (value instanceof Collection) {
            sql.append('(');
            int i = 0;
            for (Object item : (Collection<?>) value) {
                sql.append(i++ == 0 ? "?" : ",?");
                args.add(toArg(item));
            }
            sql.append(')');
        } else {
            sql.append('?');
            args.add(toArg(value));
        }
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    /** Booleans are stored as 0 and 1. */
    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
