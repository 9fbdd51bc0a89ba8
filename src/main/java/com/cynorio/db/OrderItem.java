/*
 * Shared base of the per-order name rows; each subclass gets its own table with these two columns,
 * and toString returns the name so lists of them join straight into text.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

/** A named item that belongs to one order: an extra or a payment type. */
public abstract class OrderItem extends Model {
    @Column(name = "OrderRef") public Order order;
    @Column(name = "Name") public String name;

    @Override
    public String toString() {
        return name;
    }
}
