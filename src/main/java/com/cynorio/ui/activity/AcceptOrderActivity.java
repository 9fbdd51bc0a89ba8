/*
 * Builds its screen in code: an OrderView inside a ScrollView so a long order can scroll, filled
 * with the order looked up by the server id in the intent, details included.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;

import com.cynorio.db.Order;
import com.cynorio.ui.view.OrderView;

/** Shows the order to accept, found by the server's id extra_order_id. */
public class AcceptOrderActivity extends BaseActivity {
    public static final String EXTRA_ORDER_ID = "extra_order_id";

    /** The screen may be started from the application's context, so it starts in a new task. */
    public static void start(Context context, long orderId) {
        context.startActivity(new Intent(context, AcceptOrderActivity.class).putExtra(EXTRA_ORDER_ID, orderId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrderView orderView = new OrderView(this);
        // A missing extra reads as 0; Order.get returns null when no row has that OrderId, and
        // that null is passed to setOrder.
        orderView.setOrder(Order.get(getIntent().getLongExtra(EXTRA_ORDER_ID, 0)));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(orderView);
        setContentView(scrollView);
    }
}
