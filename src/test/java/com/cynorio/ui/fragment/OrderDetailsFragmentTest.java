/*
 * Checks the order details screen, opened by database id. It shows the pickup address, each later
 * address as a tappable destination, the joined extras and payment types, the client, the car type
 * and the price. A destination tap leads through a confirm dialog to a geo intent, and a tap on
 * the notes area dials the client only once the device has telephony and the call permission is
 * granted.
 */
package com.cynorio.ui.fragment;

import static com.cynorio.TestData.at;
import static com.cynorio.TestData.broadcastOrder;
import static com.cynorio.TestData.carType;
import static com.cynorio.TestData.text;
import static com.cynorio.TestData.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.Preferences;
import com.cynorio.R;
import com.cynorio.db.Address;
import com.cynorio.db.CarExtra;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.Order;
import com.cynorio.db.OrderItem;
import com.cynorio.db.OrderType;
import com.cynorio.db.PaymentType;
import com.cynorio.ui.activity.OrderDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An order with a client and a phone but no note, two destinations, extras and payment types. */
    private static Order savedOrder() {
        // Price 90 with a 10 percent discount; orderId 5 is not the id the screen is opened by.
        Order order = broadcastOrder(5, "Lenina 1", at(20, 9, 30), 90);
        order.discountPercent = 10;
        order.client = "Ivan";
        order.phoneNumber = "+15550100";
        order.type = new OrderType();
        order.type.name = "Call";
        order.type.color = "#FFFFFF00";
        order.type.callToClient = 2;
        order.type.save();
        // A dark car type colour, for which the screen is expected to draw white text.
        order.carType = carType("Van", "#FF222222");
        order.save();
        // Position 0 is the pickup address, and positions 1 and 2 are the destinations.
        String[] addresses = {"Lenina 1", "Airport", "Station"};
        for (int i = 0; i < addresses.length; i++) {
            Address address = new Address();
            address.order = order;
            address.position = i;
            address.address = addresses[i];
            // The latitude steps by 0.1 per position: 55.7, 55.8, 55.9.
            address.lat = 55.7 + i / 10.0;
            address.lng = 37.6;
            address.save();
        }
        // Two extras and two payment types; the extras and the payment types are each expected
        // joined with ", " in their own field.
        OrderItem[] items = {new CarExtra(), new DriverExtra(), new PaymentType(), new PaymentType()};
        String[] names = {"Child seat", "Non-smoker", "Cash", "Card"};
        for (int i = 0; i < items.length; i++) {
            items[i].order = order;
            items[i].name = names[i];
            items[i].save();
        }
        return order;
    }

    private static OrderDetailsActivity open(Order order) {
        // The extra carries getId, the database row id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra(OrderDetailsActivity.EXTRA_ORDER_ID, order.getId());
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // Details arrive after the activity is set up, so the test waits until the pickup field is
        // no longer empty.
        waitFor(() -> !text(activity, R.id.order_details_textView_addressFrom).isEmpty());
        return activity;
    }

    @Test
    public void detailsShowTheOrderAndADestinationTapNavigates() {
        // Price before discount is requested: 90 / 0.9 gives the expected 100.00, shown before the
        // 90.00.
        app.getSharedPreferences(Preferences.NAME, 0).edit().putBoolean(Preferences.PRICE_WITHOUT_DISCOUNT, true).commit();
        OrderDetailsActivity activity = open(savedOrder());

        assertEquals("Lenina 1", text(activity, R.id.order_details_textView_addressFrom));
        ViewGroup destinations = activity.findViewById(R.id.order_details_layout_destinations);
        // Only the two destinations are listed; the pickup address is not repeated there.
        assertEquals(2, destinations.getChildCount());
        // Child 1 is the third address, at latitude 55.9.
        assertEquals("Station", ((TextView) destinations.getChildAt(1)).getText().toString());
        assertEquals("Child seat, Non-smoker", text(activity, R.id.order_details_textView_extras));
        assertEquals("Cash, Card", text(activity, R.id.order_details_textView_payment_types));
        assertEquals("Client: Ivan", text(activity, R.id.order_details_textView_client));
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.order_details_textView_carType)).getCurrentTextColor());
        // Prices on this screen keep two decimals, unlike the list row.
        assertEquals("100.00 USD → 90.00 USD", text(activity, R.id.order_details_textView_price));
        assertEquals("20.12.2026", text(activity, R.id.order_details_textView_date));

        destinations.getChildAt(1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI uses six decimals, so 55.9 and 37.6 become 55.900000 and 37.600000.
        assertEquals("geo:55.900000,37.600000", geo.getDataString());
    }

    @Test
    public void notesTapDialsTheClientOnceCallingIsAllowed() {
        OrderDetailsActivity activity = open(savedOrder());
        assertEquals("+15550100", text(activity, R.id.order_details_textView_client_phone));

        activity.findViewById(R.id.order_details_layout_notes).performClick();
        // Without the telephony feature the tap gives the phone-not-set toast, even though a
        // number is shown.
        assertEquals(app.getString(R.string.phone_number_not_set), ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // With telephony but without permission, the tap asks for CALL_PHONE instead of dialling.
        activity.findViewById(R.id.order_details_layout_notes).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once permission is granted, the same tap starts a dial intent for the client's number,
        // not a direct call.
        activity.findViewById(R.id.order_details_layout_notes).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());
    }
}
