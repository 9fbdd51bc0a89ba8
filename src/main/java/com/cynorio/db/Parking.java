/*
 * A named parking row, referenced by an order's Parking and DestinationParking columns.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Parkings")
public class Parking extends Model {
    @Column(name = "Name") public String name;
}
