/*
 * A car type row with a display name and colour, referenced by an order's CarType column.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "CarTypes")
public class CarType extends Model {
    @Column(name = "Name") public String name;
    /** "#RRGGBB". */
    @Column(name = "Color") public String color;
}
