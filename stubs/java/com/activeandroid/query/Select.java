/* Part of the stand-in for the ActiveAndroid ORM (see com.activeandroid.Model): starts a query. */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * ActiveAndroid's Select can also name columns or add DISTINCT; this one has neither and always
 * selects every column.
 */
public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
