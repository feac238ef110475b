package com.iqiyi.x_imsdk.core.db;

import android.database.Cursor;

import com.iqiyi.x_imsdk.core.db.query.clause.WhereClause;
import com.iqiyi.x_imsdk.core.db.query.exception.QueryException;

import java.util.ArrayList;
import java.util.List;

/**
 * A select over one entity table: where terms, order, offset and limit, then the rows as
 * entities.
 */
public class Query<T> {

    private final Database database;
    private final EntityTable<T> table;
    private WhereClause where;
    private String orderBy;
    private int offset;
    private int limit = -1;

    Query(Database database, EntityTable<T> table) {
        this.database = database;
        this.table = table;
    }

    public Query<T> where(String column, String op, Object value) {
        where = WhereClause.of(column, op, value);
        return this;
    }

    public Query<T> and(String column, String op, Object value) {
        where = where == null ? WhereClause.of(column, op, value) : where.and(column, op, value);
        return this;
    }

    /** Orders by the column, newest (largest) first when descending. */
    public Query<T> orderBy(String column, boolean descending) {
        orderBy = column + (descending ? " DESC" : " ASC");
        return this;
    }

    public Query<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Query<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<T> list() throws QueryException {
        String limitSql = limit < 0 && offset == 0 ? null : (offset + "," + (limit < 0 ? Long.MAX_VALUE : limit));
        List<T> result = new ArrayList<>();
        Cursor cursor = database.select(table, where, orderBy, limitSql);
        try {
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public T first() throws QueryException {
        limit = 1;
        List<T> rows = list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() throws QueryException {
        return database.count(table, where);
    }
}
