/*
 * Stores an order's payment type in its own table, with OrderItem's order link and name.
 */
package com.cynorio.db;

import com.activeandroid.annotation.Table;

@Table(name = "PaymentTypes")
public class PaymentType extends OrderItem {
}
