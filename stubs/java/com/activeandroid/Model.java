/*
 * Stand-in for the ActiveAndroid ORM, which no package registry reachable here serves: a small
 * SQLite-backed replacement of just the members this app calls. A model's public fields marked
 * with @Column are its table's columns; a field that holds another model stores that model's id.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class Model {
    private Long id;

    public final Long getId() {
        return id;
    }

    /** Inserts the model, or updates its row once it has an id, and tells the table's observers. */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                put(values, field.getAnnotation(Column.class).name(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id == null) {
            id = ActiveAndroid.getDatabase(getClass()).insertOrThrow(tableName(getClass()), null, values);
        } else {
            ActiveAndroid.getDatabase(getClass()).update(tableName(getClass()), values, "Id = ?", new String[]{id.toString()});
        }
        ActiveAndroid.notifyChange(getClass());
        return id;
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Model) {
            values.put(name, ((Model) value).getId());
        } else if (value instanceof Date) {
            values.put(name, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        } else if (value instanceof Number) {
            // A Float is stored as its whole number here, while ActiveAndroid keeps floats in REAL
            // columns.
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, value.toString());
        }
    }

    /** Reads the cursor's row; loaded holds the models that rows of one query refer to, by class and id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor, Map<String, Model> loaded) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            ((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                if (cursor.isNull(index)) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                Object value;
                if (fieldType == String.class) {
                    value = cursor.getString(index);
                } else if (fieldType.isEnum()) {
                    value = Enum.valueOf((Class) fieldType, cursor.getString(index));
                } else if (fieldType == double.class || fieldType == Double.class) {
                    value = cursor.getDouble(index);
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    value = cursor.getInt(index);
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (fieldType == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else if (Model.class.isAssignableFrom(fieldType)) {
                    // Related models are shared only within this query's loaded map, while
                    // ActiveAndroid first looks them up in a cache kept across queries.
                    String key = fieldType.getName() + '#' + cursor.getLong(index);
                    if (!loaded.containsKey(key)) {
                        try (Cursor row = query((Class<? extends Model>) fieldType, "Id = ?", new String[]{cursor.getString(index)}, null)) {
                            loaded.put(key, row.moveToFirst() ? fromCursor((Class<? extends Model>) fieldType, row, loaded) : null);
                        }
                    }
                    value = loaded.get(key);
                } else {
                    value = cursor.getLong(index);
                }
                field.set(model, value);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Cursor query(Class<? extends Model> type, String where, String[] args, String orderBy) {
        return ActiveAndroid.getDatabase(type).query(tableName(type), null, where, args, null, null, orderBy);
    }

    public static String tableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
