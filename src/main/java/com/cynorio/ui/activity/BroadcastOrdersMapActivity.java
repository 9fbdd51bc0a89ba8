/*
 * Opens the broadcast-orders map for a tab; the tab id stays in this activity's intent extra, and
 * the fragment is created without arguments.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynorio.ui.fragment.BroadcastOrdersMapFragment;

public class BroadcastOrdersMapActivity extends BaseActivity {
    public static final String EXTRA_TAB_ID = "extra_tab_id";

    public static void start(Context context, int tabId) {
        context.startActivity(new Intent(context, BroadcastOrdersMapActivity.class).putExtra(EXTRA_TAB_ID, tabId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation this new fragment is dropped and the restored one is kept.
        showFragment(savedInstanceState, new BroadcastOrdersMapFragment());
    }
}
