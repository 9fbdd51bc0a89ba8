/*
 * Drives the orders list on the launcher screen against saved orders. Each day gets a header row
 * followed by its orders, listed by time at first. Rows show the order's fields and open details
 * on a tap, while the header's map and sort controls open the map screen and a sort dialog whose
 * choice is kept across launches. Each test saves its data before launching, then waits until the
 * adapter holds the expected number of rows.
 */
package com.cynorio.ui.activity;

import static com.cynorio.TestData.at;
import static com.cynorio.TestData.broadcastOrder;
import static com.cynorio.TestData.carType;
import static com.cynorio.TestData.text;
import static com.cynorio.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.Preferences;
import com.cynorio.R;
import com.cynorio.TestData;
import com.cynorio.db.Order;
import com.cynorio.db.OrderType;
import com.cynorio.db.Parking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the app as the launcher does and gives the list on its screen. */
    static RecyclerView launch() throws ClassNotFoundException {
        Activity activity = TestData.launch();
        // Assumes the list is the first child of the content view; with any other layout this cast
        // fails.
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static View row(RecyclerView list, int position) {
        // Only positions that are already laid out have a holder; any other position gives null
        // here and a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launcherOpensOrdersOfOneDayUnderItsHeader() throws Exception {
        broadcastOrder(1, "Lenina 1", at(20, 9, 30), 12.5);
        broadcastOrder(2, "Mira 7", at(20, 8, 15), 20);

        RecyclerView list = launch();
        // Two orders on one day make three rows: one header and two orders.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        assertEquals("20.12.2026", text(row(list, 0), R.id.orders_header_textView_date));
        assertEquals("Mira 7", text(row(list, 1), R.id.order_textView_address));
        // The 08:15 order was saved second but is listed first, so the rows follow time and not
        // save order.
        assertEquals("08:15", text(row(list, 1), R.id.order_textView_time));
        assertEquals("Lenina 1", text(row(list, 2), R.id.order_textView_address));
        // The price of 12.5 appears with the currency in the company field.
        assertEquals("12.5 USD", text(row(list, 2), R.id.order_textView_company));
    }

    @Test
    public void rowsShowEachDaysOrdersAndOpenDetailsAndMap() throws Exception {
        // Asks for the price before discount; it is committed before launch, so the first bind
        // already sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Preferences.NAME, 0).edit()
                .putBoolean(Preferences.PRICE_WITHOUT_DISCOUNT, true).commit();
        // Built by hand without acceptable or state, unlike the orders from broadcastOrder; its
        // row is expected at half alpha, while the broadcastOrder row stays fully opaque.
        Order order = new Order();
        order.kind = Order.Kind.BROADCAST;
        order.address = "Lenina 1";
        order.date = at(21, 10, 0);
        order.price = 90;
        order.discountPercent = 10;
        order.discountSum = 5;
        order.markup = 2.5;
        order.destinationAddress = "City\nAirport";
        // 12500 metres; the row expects 12.5, which is the metres-to-kilometres division by 1000.
        order.distance = 12500;
        order.parking = new Parking();
        order.parking.name = "Station";
        // The related rows are saved first, so the order refers to stored rows when it is saved.
        order.parking.save();
        order.carType = carType("Comfort", "#FFFFFF");
        order.type = new OrderType();
        order.type.name = "Cash";
        order.type.color = "#FF333333";
        order.type.save();
        order.save();
        broadcastOrder(2, "Mira 7", at(20, 18, 0), 20);

        RecyclerView list = launch();
        // Orders on two days make four rows: the earlier day's header and order come before the
        // later day's.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        assertEquals("20.12.2026", text(row(list, 0), R.id.orders_header_textView_date));
        assertEquals("Mira 7", text(row(list, 1), R.id.order_textView_address));
        assertEquals(1f, row(list, 1).getAlpha(), 0);
        assertEquals("21.12.2026", text(row(list, 2), R.id.orders_header_textView_date));
        View row = row(list, 3);
        // Only the text after the line break in the destination is shown.
        assertEquals("Airport", text(row, R.id.order_textView_destination));
        // The expected text equals (90 + 5) / 0.9 = 105.555…, rounded to 105.56: the price with
        // both discounts added back, without the markup of 2.5.
        assertEquals("105.56 USD", text(row, R.id.order_textView_company));
        assertEquals("12.5", text(row, R.id.order_textView_distance));
        assertEquals("Station", text(row, R.id.order_textView_parking));
        assertEquals("Comfort", text(row, R.id.order_textView_carType));
        // With the white car type colour the test expects black text, and with the dark order type
        // colour it expects white text.
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.order_textView_carType)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.order_textView_orderType)).getCurrentTextColor());
        assertEquals("+2.5", text(row, R.id.order_textView_markup));
        // The row shows the helper's discount text with a minus sign in front.
        assertEquals("-10% + 5 USD", text(row, R.id.order_textView_discount));
        assertEquals(0.5f, row.getAlpha(), 0);

        // The details intent carries the order's database id from getId, not its orderId field,
        // which this order never sets.
        row.performClick();
        Intent details = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals((long) order.getId(), details.getLongExtra("extra_order_id", -1));
        // The header's map control opens the broadcast orders map.
        row(list, 0).findViewById(R.id.orders_header_textView_map).performClick();
        assertEquals(BroadcastOrdersMapActivity.class.getName(),
                shadowOf((Activity) list.getContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortPickReordersEachDayAndIsKept() throws Exception {
        // This order is earlier and dearer, and has a car type, so its row shows one before the
        // reorder.
        Order early = broadcastOrder(1, "Early dear", at(20, 8, 0), 30);
        early.carType = carType("Comfort", "#FFFFFF");
        early.save();
        broadcastOrder(2, "Late cheap", at(20, 9, 0), 10);
        RecyclerView list = launch();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View first = row(list, 1);
        assertEquals("Early dear", text(first, R.id.order_textView_address));

        // The header's sort control opens a dialog whose items are picked by index.
        row(list, 0).findViewById(R.id.orders_header_textView_sort).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Item 2, the third choice, is expected to put the later, cheaper order first.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // A tap on a row while the list is being updated opens nothing.
        first.performClick();
        assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        // The reorder finishes asynchronously, so the test waits until the first order row
        // changes.
        waitFor(() -> "Late cheap".equals(text(row(list, 1), R.id.order_textView_address)));
        // The row reused for an order without a car type shows none.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.order_textView_carType).getVisibility());

        // A fresh launch still lists the cheaper order first, so the pick is stored and not only
        // held by the old activity.
        RecyclerView again = launch();
        waitFor(() -> again.getAdapter().getItemCount() == 3);
        assertEquals("Late cheap", text(row(again, 1), R.id.order_textView_address));
    }
}
