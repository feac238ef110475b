package com.iqiyi.x_imsdk.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.iqiyi.x_imsdk.core.db.query.clause.Condition;
import com.iqiyi.x_imsdk.core.db.query.clause.WhereClause;
import com.iqiyi.x_imsdk.core.db.query.exception.QueryException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The open IM database of the current user; tables are made the first time an entity uses them.
 */
public class Database {

    private final SQLiteDatabase db;
    private final Set<String> createdTables = Collections.synchronizedSet(new HashSet<String>());

    public Database(SQLiteDatabase db) {
        this.db = db;
    }

    public void close() {
        db.close();
    }

    private void ensureTable(EntityTable<?> table) {
        if (!createdTables.contains(table.getName())) {
            db.execSQL(table.createSql());
            createdTables.add(table.getName());
        }
    }

    public <T> Query<T> query(EntityTable<T> table) {
        return new Query<>(this, table);
    }

    Cursor select(EntityTable<?> table, WhereClause where, String orderBy, String limit) throws QueryException {
        try {
            ensureTable(table);
            return db.query(table.getName(), null, where == null ? null : where.getSql(),
                    where == null ? null : where.getArgs(), null, null, orderBy, limit);
        } catch (RuntimeException e) {
            throw new QueryException("select from " + table.getName(), e);
        }
    }

    long count(EntityTable<?> table, WhereClause where) throws QueryException {
        try {
            ensureTable(table);
            return DatabaseUtils.queryNumEntries(db, table.getName(), where == null ? null : where.getSql(),
                    where == null ? null : where.getArgs());
        } catch (RuntimeException e) {
            throw new QueryException("count " + table.getName(), e);
        }
    }

    /** Inserts the entity and gives it its row id; a row with the same unique key is kept as is. */
    public <T> T insert(EntityTable<T> table, T entity) {
        ensureTable(table);
        long id = db.insertWithOnConflict(table.getName(), null, table.toValues(entity), SQLiteDatabase.CONFLICT_IGNORE);
        if (id > 0) {
            table.setId(entity, id);
        }
        return entity;
    }

    public <T> int updateEntity(EntityTable<T> table, T entity) {
        ensureTable(table);
        return db.update(table.getName(), table.toValues(entity), table.primaryKeyColumn() + " = ?",
                new String[]{String.valueOf(table.getId(entity))});
    }

    public int update(EntityTable<?> table, WhereClause where, Condition... values) throws QueryException {
        ContentValues contentValues = new ContentValues();
        for (Condition condition : values) {
            Object value = condition.getValue();
            if (value instanceof Number) {
                contentValues.put(condition.getColumn(), ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                contentValues.put(condition.getColumn(), ((Boolean) value) ? 1L : 0L);
            } else {
                contentValues.put(condition.getColumn(), value == null ? null : value.toString());
            }
        }
        try {
            ensureTable(table);
            return db.update(table.getName(), contentValues, where.getSql(), where.getArgs());
        } catch (RuntimeException e) {
            throw new QueryException("update " + table.getName(), e);
        }
    }

    public int delete(EntityTable<?> table, WhereClause where) throws QueryException {
        try {
            ensureTable(table);
            return db.delete(table.getName(), where.getSql(), where.getArgs());
        } catch (RuntimeException e) {
            throw new QueryException("delete from " + table.getName(), e);
        }
    }
}
