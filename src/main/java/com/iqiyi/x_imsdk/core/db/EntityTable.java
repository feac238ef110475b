package com.iqiyi.x_imsdk.core.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.iqiyi.x_imsdk.core.db.orm.annotation.Column;
import com.iqiyi.x_imsdk.core.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How an entity class maps to its table: the @Table name and the @Column fields of the class and
 * its superclasses. long, int and boolean fields are INTEGER columns, strings TEXT.
 */
public class EntityTable<T> {

    private static final Map<Class<?>, EntityTable<?>> tables = new ConcurrentHashMap<>();

    private final Class<T> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();
    private Field primaryKey;

    private EntityTable(Class<T> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        name = table.name();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    fields.add(field);
                    if (column.primaryKey()) {
                        primaryKey = field;
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> EntityTable<T> of(Class<T> type) {
        EntityTable<?> table = tables.get(type);
        if (table == null) {
            table = new EntityTable<>(type);
            tables.put(type, table);
        }
        return (EntityTable<T>) table;
    }

    public String getName() {
        return name;
    }

    private static String column(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Column column = field.getAnnotation(Column.class);
            sql.append(i == 0 ? "" : ", ").append(column.name())
                    .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            if (column.primaryKey()) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            } else if (column.constraint().length() > 0) {
                sql.append(' ').append(column.constraint());
            }
        }
        return sql.append(')').toString();
    }

    ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(entity);
                String column = column(field);
                if (field == primaryKey) {
                    if (((Number) value).longValue() > 0) {
                        values.put(column, ((Number) value).longValue());
                    }
                } else if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    T fromCursor(Cursor cursor) {
        try {
            T entity = type.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(column(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (t == long.class) {
                    field.setLong(entity, cursor.getLong(index));
                } else if (t == int.class) {
                    field.setInt(entity, cursor.getInt(index));
                } else if (t == boolean.class) {
                    field.setBoolean(entity, cursor.getInt(index) != 0);
                }
            }
            return entity;
        } catch (Exception e) {
            throw new IllegalStateException("can not read " + type.getName(), e);
        }
    }

    String primaryKeyColumn() {
        return column(primaryKey);
    }

    long getId(T entity) {
        try {
            return primaryKey.getLong(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void setId(T entity, long id) {
        try {
            primaryKey.setLong(entity, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
