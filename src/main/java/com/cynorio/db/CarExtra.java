/*
 * Stores an order's car extra in its own table, with OrderItem's order link and name.
 */
package com.cynorio.db;

import com.activeandroid.annotation.Table;

@Table(name = "CarExtras")
public class CarExtra extends OrderItem {
}
