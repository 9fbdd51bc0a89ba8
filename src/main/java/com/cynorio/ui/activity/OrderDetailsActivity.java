/*
 * Opens the details screen for one order by its row id and passes the intent's extras on unchanged
 * as the fragment's arguments, so the fragment reads extra_order_id itself.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynorio.ui.fragment.OrderDetailsFragment;

/** Hosts OrderDetailsFragment for the order whose row id is extra_order_id. */
public class OrderDetailsActivity extends BaseActivity {
    /**
     * Same key text as AcceptOrderActivity's, where it carries the server's id instead.
     */
    public static final String EXTRA_ORDER_ID = "extra_order_id";

    public static void start(Context context, long orderRowId) {
        context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra(EXTRA_ORDER_ID, orderRowId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        fragment.setArguments(getIntent().getExtras());
        showFragment(savedInstanceState, fragment);
    }
}
