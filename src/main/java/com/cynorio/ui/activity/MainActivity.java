/*
 * Loads broadcast orders through an ActiveAndroid ModelLoader and rebuilds the adapter's rows
 * whenever new data arrives or SortOrdersDialog reports a new sort. The loaded list is kept so
 * that a sort change can regroup it without another query. Tapping an order opens its details.
 */
package com.cynorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.ModelLoader;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.ui.adapter.OrdersAdapter;
import com.cynorio.ui.fragment.dialog.SortOrdersDialog;
import com.cynorio.ui.listItemTemplate.Connectable;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The start: the stored broadcast orders under a header per day, in the tab's sort within a day. */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<Order>> {
    /**
     * Key for this list's saved sort; Preferences stores it as sort_1.
     */
    public static final int TAB_ID = 1;

    private OrdersAdapter adapter;
    /**
     * Kept between loads so a sort change can regroup the orders without querying again.
     */
    private List<Order> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrdersAdapter(this, new ArrayList<>(), TAB_ID, getSupportFragmentManager());
        // Passes the row id, which OrderDetailsActivity expects, not the server's OrderId.
        adapter.setOnOrderClickListener(order -> OrderDetailsActivity.start(this, order.getId()));
        list.setAdapter(adapter);
        setContentView(list);
        // Fires when a SortOrdersDialog shown through this activity's support fragment manager
        // sets RESULT, and only while this activity is at least started.
        getSupportFragmentManager().setFragmentResultListener(SortOrdersDialog.RESULT, this, (key, result) -> showOrders());
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void showOrders() {
        // Reads the sort on every call, so a newly picked sort takes effect.
        adapter.setData(group(orders, ((App) getApplication()).getPreferences().getSort(TAB_ID)));
    }

    /** Orders that come in time order, under a Header per day, each day's in the given sort. */
    static List<Connectable> group(List<Order> orders, int sort) {
        DateFormat dayFormat = TimeUtils.getDateFormat();
        // Keeps the days in first-seen order, which is date order because the query sorts by Date.
        Map<String, List<Order>> days = new LinkedHashMap<>();
        for (Order order : orders) {
            // Orders with no date share one group whose header text is empty. Orders at 10:00 and
            // 12:00 on one day and at 09:00 the next give a header, two orders, a header, then one
            // order.
            days.computeIfAbsent(order.date == null ? "" : dayFormat.format(order.date), day -> new ArrayList<>()).add(order);
        }
        List<Connectable> rows = new ArrayList<>();
        for (Map.Entry<String, List<Order>> day : days.entrySet()) {
            // Sorts the day's own list, not the loader's data; List.sort is stable, so ties keep
            // their date order.
            day.getValue().sort(comparator(sort));
            rows.add(new Header(day.getKey()));
            rows.addAll(day.getValue());
        }
        return rows;
    }

    private static Comparator<Order> comparator(int sort) {
        switch (sort) {
            case SortOrdersDialog.SORT_DISTANCE:
                return Comparator.comparingDouble(order -> order.distance);
            case SortOrdersDialog.SORT_PRICE:
                return Comparator.comparingDouble(order -> order.price);
            default:
                // Also used for unknown sort values; a missing date counts as 0 and comes first.
                return Comparator.comparingLong(order -> order.date == null ? 0 : order.date.getTime());
        }
    }

    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
        return new ModelLoader<>(this, Order.getBroadcastOrdersQuery());
    }

    @Override
    public void onLoadFinished(Loader<List<Order>> loader, List<Order> data) {
        orders = data;
        showOrders();
    }

    @Override
    public void onLoaderReset(Loader<List<Order>> loader) {
        // After a reset the loader's list must not be used, so it is dropped.
        orders = new ArrayList<>();
        adapter.resetData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.driver_info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu has a single item, so any selection opens driver info.
        startActivity(new Intent(this, DriverInfoActivity.class));
        return true;
    }
}
