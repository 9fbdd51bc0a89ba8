/*
 * An order type row with a name, a colour and a call-to-client code, referenced by an order's Type
 * column.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "OrderTypes")
public class OrderType extends Model {
    @Column(name = "Name") public String name;
    /** "#RRGGBB". */
    @Column(name = "Color") public String color;
    /** 2 lets the driver call the client. */
    @Column(name = "CallToClient") public int callToClient;
}
