/* Part of the stand-in for the ActiveAndroid ORM (see com.activeandroid.Model): a query of one table. */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class From {
    private final Class<? extends Model> type;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    /** The clause takes its values as parameters, one "?" each. */
    public From where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> models = new ArrayList<>();
        Map<String, Model> loaded = new HashMap<>();
        try (Cursor cursor = Model.query(type, where, args, orderBy)) {
            while (cursor.moveToNext()) {
                models.add((T) Model.fromCursor(type, cursor, loaded));
            }
        }
        return models;
    }

    public <T extends Model> T executeSingle() {
        // Reads every matching row and keeps the first, while ActiveAndroid adds LIMIT 1 to the
        // query.
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
