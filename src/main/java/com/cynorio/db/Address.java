/*
 * Stores one address of an order in the Addresses table, linked by OrderRef to the order's row id;
 * Order.loadDetails reads the rows sorted by Position and splits off the position-0 row.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** One of an order's addresses: the pickup at position 0, then the destinations in order. */
@Table(name = "Addresses")
public class Address extends Model {
    @Column(name = "OrderRef") public Order order;
    @Column(name = "Position") public int position;
    @Column(name = "Address") public String address;
    @Column(name = "Lat") public double lat;
    @Column(name = "Lng") public double lng;
}
