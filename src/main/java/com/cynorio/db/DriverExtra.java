/*
 * Stores an order's driver extra in its own table, with OrderItem's order link and name.
 */
package com.cynorio.db;

import com.activeandroid.annotation.Table;

@Table(name = "DriverExtras")
public class DriverExtra extends OrderItem {
}
