package com.iqiyi.x_imsdk.core.db.dao.base;

import com.iqiyi.x_imsdk.core.database.store.DbNameStore;
import com.iqiyi.x_imsdk.core.db.Database;
import com.iqiyi.x_imsdk.core.db.EntityTable;
import com.iqiyi.x_imsdk.core.db.Query;
import com.iqiyi.x_imsdk.core.db.query.clause.Condition;
import com.iqiyi.x_imsdk.core.db.query.clause.WhereClause;
import com.iqiyi.x_imsdk.core.db.query.exception.QueryException;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Stores one entity type in the current user's IM database. The entity type is the type argument
 * given by the concrete DAO class, e.g. UserDao extends BaseDao&lt;User&gt;.
 */
public abstract class BaseDao<T> {

    protected final Class<T> entityClass;
    protected final EntityTable<T> table;

    protected BaseDao() {
        entityClass = resolveEntityClass();
        table = EntityTable.of(entityClass);
    }

    @SuppressWarnings("unchecked")
    private Class<T> resolveEntityClass() {
        for (Class<?> c = getClass(); c != BaseDao.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
            }
        }
        throw new IllegalStateException(getClass().getName() + " does not name its entity type");
    }

    public Database getDatabase() {
        return DbNameStore.getDatabase();
    }

    public QueryBuilder queryBuilder() {
        return new QueryBuilder(getDatabase());
    }

    public T insert(T entity) {
        return getDatabase().insert(table, entity);
    }

    public List<T> insertAll(List<T> entities) {
        for (T entity : entities) {
            insert(entity);
        }
        return entities;
    }

    public int update(T entity) {
        return getDatabase().updateEntity(table, entity);
    }

    public int update(WhereClause where, Condition... values) {
        try {
            return getDatabase().update(table, where, values);
        } catch (QueryException e) {
            DebugLog.error("BaseDao", "update " + table.getName() + ": " + e.getCause());
            return 0;
        }
    }

    public int delete(WhereClause where) {
        try {
            return getDatabase().delete(table, where);
        } catch (QueryException e) {
            DebugLog.error("BaseDao", "delete " + table.getName() + ": " + e.getCause());
            return 0;
        }
    }

    /** Queries and updates named by entity class. */
    public static class QueryBuilder {
        private final Database database;

        QueryBuilder(Database database) {
            this.database = database;
        }

        public <E> Query<E> from(Class<E> type) {
            return database.query(EntityTable.of(type));
        }

        public int update(Class<?> type, WhereClause where, Condition... values) throws QueryException {
            return database.update(EntityTable.of(type), where, values);
        }
    }
}
