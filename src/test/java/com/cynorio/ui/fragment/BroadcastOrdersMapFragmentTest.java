/*
 * Checks the broadcast orders map: it centres on the last known location and draws a pin for each
 * broadcast order with a non-zero position. A tap on a pin and then on its balloon either opens
 * the accept screen for that order or shows a warning toast. Pins are detected by rendering the
 * map for real and reading back the pixel just above each point, so tests wait until the loader's
 * result has been drawn.
 */
package com.cynorio.ui.fragment;

import static com.cynorio.TestData.at;
import static com.cynorio.TestData.broadcastOrder;
import static com.cynorio.TestData.text;
import static com.cynorio.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cynorio.Preferences;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.ui.activity.AcceptOrderActivity;
import com.cynorio.ui.activity.BroadcastOrdersMapActivity;
import com.cynorio.ui.fragment.map.MapView;
import com.cynorio.ui.fragment.map.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BroadcastOrdersMapFragmentTest {
    /**
     * The colour of the green pin as rendered; any other colour at the sampled spot means no pin
     * is there.
     */
    private static final int PIN_GREEN = 0xFF2E7D32;
    private static final Point HERE = new Point(55.75, 37.61);
    private final Application app = RuntimeEnvironment.getApplication();

    private MapView openMap() {
        // Set as the GPS provider's last known fix, with a current timestamp, before the activity
        // is built so the map can read it on start.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(HERE.lat);
        location.setLongitude(HERE.lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        BroadcastOrdersMapActivity activity = Robolectric.buildActivity(BroadcastOrdersMapActivity.class).setup().get();
        // Assumes the map fragment is the activity's first fragment.
        return ((MapFragment) activity.getSupportFragmentManager().getFragments().get(0)).getMap();
    }

    /** The colour drawn just above the point, where a pin standing on it shows. */
    private static int colorAbove(MapView map, Point point) {
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        PointF p = map.toScreen(point);
        // toScreen projects latitude and longitude to view pixels; getPixel throws if that spot
        // falls outside the bitmap.
        return bitmap.getPixel((int) p.x, (int) p.y - 5);
    }

    private static void tap(MapView map, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot and time form a tap; idling afterwards runs whatever
        // the tap posted to the main looper.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the order's pin, then the balloon that opens on top of it. */
    private void openBalloon(MapView map, Order order) {
        PointF pin = map.toScreen(new Point(order.lat, order.lng));
        // The first tap hits the pin just above its anchor point.
        tap(map, pin.x, pin.y - 5);
        // The second tap lands above the pin's full drawable height plus 10 pixels, where the
        // opened balloon is expected.
        tap(map, pin.x, pin.y - app.getDrawable(R.drawable.ic_map_pin_green).getIntrinsicHeight() - 10);
    }

    /**
     * Sets the position and saves again, because broadcastOrder has already stored the order.
     */
    private static Order placed(Order order, double lat, double lng) {
        order.lat = lat;
        order.lng = lng;
        order.save();
        return order;
    }

    @Test
    public void pinsShowBroadcastOrdersWithAPositionAroundTheLastLocation() {
        placed(broadcastOrder(1, "Here", at(20, 9, 0), 10), HERE.lat, HERE.lng);
        // An order at 0,0 is expected to get no pin, and neither is a personal order, even one
        // close by.
        placed(broadcastOrder(2, "Nowhere", at(20, 9, 0), 10), 0, 0);
        Order personal = broadcastOrder(3, "Personal", at(20, 9, 0), 10);
        personal.kind = Order.Kind.PERSONAL;
        placed(personal, HERE.lat + 0.002, HERE.lng);

        MapView map = openMap();
        waitFor(() -> colorAbove(map, HERE) == PIN_GREEN);
        // The map centres horizontally on the last known location.
        assertEquals(map.getWidth() / 2f, map.toScreen(HERE).x, 0.5);
        assertNotEquals(PIN_GREEN, colorAbove(map, new Point(HERE.lat + 0.002, HERE.lng)));

        Location origin = new Location(LocationManager.GPS_PROVIDER);
        // A new Location defaults to 0,0, so this scrolls to where the zero-position order would
        // be, and no pin is expected there.
        map.scrollToLocation(origin);
        assertNotEquals(PIN_GREEN, colorAbove(map, new Point(0, 0)));
    }

    @Test
    public void balloonTapOpensTheAcceptScreenWithThatOrder() {
        // Order number 42 and price 15 let the accept screen be checked against this order.
        Order order = placed(broadcastOrder(42, "Lenina 1", at(20, 9, 30), 15), HERE.lat, HERE.lng);
        MapView map = openMap();
        waitFor(() -> colorAbove(map, HERE) == PIN_GREEN);

        openBalloon(map, order);

        Intent accept = shadowOf(app).getNextStartedActivity();
        assertEquals(AcceptOrderActivity.class.getName(), accept.getComponent().getClassName());
        // The started intent is replayed to build the accept screen, which shows the order's time
        // and shows price 15 as 15 USD.
        AcceptOrderActivity screen = Robolectric.buildActivity(AcceptOrderActivity.class, accept).setup().get();
        assertEquals("Lenina 1", text(screen, R.id.order_textView_address));
        assertEquals("09:30", text(screen, R.id.order_textView_time));
        assertEquals("15 USD", text(screen, R.id.order_textView_price));
    }

    @Test
    public void blockedOrdersShowAWarningInstead() {
        Order refused = broadcastOrder(1, "Refused", at(20, 9, 0), 10);
        // Not acceptable, so the balloon tap is expected to show the not-allowed toast instead of
        // opening anything.
        refused.acceptable = false;
        placed(refused, HERE.lat, HERE.lng);
        MapView map = openMap();
        waitFor(() -> colorAbove(map, HERE) == PIN_GREEN);
        openBalloon(map, refused);
        assertEquals(app.getString(R.string.order_accept_not_allowed), ShadowToast.getTextOfLatestToast());

        Order current = broadcastOrder(7, "Current", at(20, 8, 0), 10);
        // An accepted order stored as the current order blocks others; the stored id 7 is the
        // value passed as orderId.
        current.state = Order.State.ACCEPTED;
        current.save();
        app.getSharedPreferences(Preferences.NAME, 0).edit().putLong(Preferences.CURRENT_ORDER_ID, 7).commit();
        // A pin saved while the map is open shows once the loader delivers again.
        Order free = placed(broadcastOrder(2, "Free", at(20, 9, 0), 10), HERE.lat - 0.004, HERE.lng);
        // Placed 0.004 degrees south of HERE, so its pin does not cover the refused one.
        waitFor(() -> colorAbove(map, new Point(free.lat, free.lng)) == PIN_GREEN);
        openBalloon(map, free);
        assertEquals(app.getString(R.string.order_reservation_warning), ShadowToast.getTextOfLatestToast());
        // Neither balloon tap is expected to have started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
