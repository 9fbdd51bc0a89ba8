/*
 * Part of the stand-in for the ActiveAndroid ORM (see Model): opens the app's SQLite database,
 * creates each model's table on its first use and tells observers when a table changes.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static final Set<Class<?>> created = new HashSet<>();
    private static Context context;
    private static SQLiteDatabase database;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext();
        // The name is fixed here; ActiveAndroid takes it from the manifest's AA_DB_NAME entry,
        // with Application.db as its default.
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        created.clear();
    }

    static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        // Tables are made lazily here, on a model's first use, while ActiveAndroid creates every
        // model's table when it creates the database.
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Model.tableName(type))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType(field.getType()));
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        // Numbers, booleans, dates and references to other models are whole numbers.
        return type == double.class || type == Double.class ? "REAL" : "INTEGER";
    }

    static Uri getUri(Class<? extends Model> type) {
        return Uri.parse("content://" + context.getPackageName() + ".activeandroid/" + Model.tableName(type));
    }

    static void notifyChange(Class<? extends Model> type) {
        context.getContentResolver().notifyChange(getUri(type), null);
    }
}
