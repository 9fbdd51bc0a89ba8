/*
 * Shows broadcast orders as green pins on a map and opens the accept screen when a pin's balloon
 * is tapped. A loader runs the broadcast-orders query. Each result clears the pins and rebuilds
 * them, together with a map from pin item to order that the balloon handler uses. The fragment is
 * the balloon listener while resumed and is removed on pause.
 */
package com.cynorio.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.activeandroid.ModelLoader;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.ui.activity.AcceptOrderActivity;
import com.cynorio.ui.fragment.map.BalloonItemClickListener;
import com.cynorio.ui.fragment.map.Item;
import com.cynorio.ui.fragment.map.Point;
import com.cynorio.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BroadcastOrdersMapFragment extends MapFragment implements LoaderManager.LoaderCallbacks<List<Order>>, BalloonItemClickListener {

    private static final String TAG = "DriversMapFragment";
    /**
     * Loader id derived from the hash of the tag string.
     */
    private static final int LOADER_ID = TAG.hashCode();

    /**
     * Pin-to-order lookup, rebuilt on every load. An item not in it yields null, which
     * showOrderActivity ignores.
     */
    private final Map<Item, Order> overlayMap = new HashMap<>();

    private Drawable mMapPinGreen;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        getMap().scrollToLocation(app.getLocationManager().getLastLocation());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pin drawable is loaded before the map view is built, so showOrder has it when the
        // loader delivers.
        mMapPinGreen = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_map_pin_green, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void showOrder(final Order order) {
        try {
            // An order at exactly 0,0 is treated as having no location and gets no pin.
            if (order == null || (order.lat == 0 && order.lng == 0)) {
                return;
            }
            Item item = new Item(order.address, new Point(order.lat, order.lng), mMapPinGreen);
            overlayMap.put(item, order);
            getMap().addOverlayItem(item);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getMap().setBalloonItemClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getMap().setBalloonItemClickListener(null);
    }

    void showOrderActivity(Order order) {
        // The checks run in order. A new order is refused with a reservation warning when a
        // current order exists that is not on route. Next, an order flagged as not acceptable is
        // refused. Otherwise the accept screen opens by order id, and a null order does nothing.
        if (app.getPreferences().getCurrentOrderId() > 0  && order != null &&
                order.isNewState() && !Order.get(app.getPreferences().getCurrentOrderId()).isOnRouteState()) {
            Utils.makeToast(getActivity(), getString(R.string.order_reservation_warning));
        } else if(order != null && !order.acceptable) {
            Utils.makeToast(getActivity(), getString(R.string.order_accept_not_allowed));
        } else if (order != null) {
            AcceptOrderActivity.start(app, order.orderId);
        }
    }

    @Override
    public void onBalloonClick(Item item) {
        showOrderActivity(overlayMap.get(item));
    }

    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
        return new ModelLoader<>(getActivity(), Order.getBroadcastOrdersQuery());
    }

    @Override
    public void onLoadFinished(Loader<List<Order>> loader, List<Order> data) {
        getMap().clearOverlayItems();
        overlayMap.clear();
        for (Order order : data) {
            showOrder(order);
        }
        getMap().setBalloonItemClickListener(null);
        getMap().setBalloonItemClickListener(this);
    }

    @Override
    public void onLoaderReset(Loader<List<Order>> loader) {

    }
}
