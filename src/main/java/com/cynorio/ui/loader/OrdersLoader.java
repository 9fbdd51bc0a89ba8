/*
 * Runs the query's normal background load, then calls loadDetails on every returned order on the
 * same loader thread, so the list the UI receives already has its related rows filled in.
 */
package com.cynorio.ui.loader;

import android.content.Context;

import com.activeandroid.ModelLoader;
import com.activeandroid.query.From;
import com.cynorio.db.Order;

import java.util.List;

/** Loads the orders of a query with their destinations, extras and payment types. */
public class OrdersLoader extends ModelLoader<Order> {
    public OrdersLoader(Context context, From from) {
        super(context, from);
    }

    @Override
    public List<Order> loadInBackground() {
        List<Order> orders = super.loadInBackground();
        // An empty result skips the loop and is returned unchanged.
        for (Order order : orders) {
            order.loadDetails();
        }
        return orders;
    }
}
