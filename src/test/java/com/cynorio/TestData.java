/*
 * Shared helpers for Robolectric tests: launch starts the app through its launcher entry,
 * broadcastOrder and carType store rows that the screens later load, at builds fixed times, and
 * waitFor alternates idling the main looper with short sleeps until a condition holds. Tests
 * usually save their data first, then launch, then call waitFor until the loaded state appears
 * before asserting.
 */
package com.cynorio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cynorio.db.CarType;
import com.cynorio.db.Order;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Saved orders and the waits that tests of loaders and requests need. */
public final class TestData {
    private TestData() {
    }

    /** Starts the activity that the manifest's launcher intent names. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
        // the next line then throws NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the returned activity is on
        // screen, though loaders it started may still be running.
        return Robolectric.buildActivity(start, launcher).setup().get();
    }

    /** A saved, acceptable, new broadcast order. */
    public static Order broadcastOrder(long orderId, String address, Date date, double price) {
        Order order = new Order();
        order.orderId = orderId;
        order.kind = Order.Kind.BROADCAST;
        order.state = Order.State.NEW;
        order.acceptable = true;
        order.address = address;
        order.date = date;
        order.price = price;
        // The order is saved before it is returned, so a loader started afterwards finds it; a
        // caller that changes fields must save again.
        order.save();
        return order;
    }

    /** A saved car type. */
    public static CarType carType(String name, String color) {
        CarType carType = new CarType();
        carType.name = name;
        carType.color = color;
        carType.save();
        return carType;
    }

    /** A time on a day of December 2026. */
    public static Date at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so equal arguments give equal Dates; the
        // default time zone applies.
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, day, hour, minute);
        return calendar.getTime();
    }

    /** Runs the main looper until done holds, while loaders and requests work on their threads. */
    public static void waitFor(BooleanSupplier done) {
        // 1000 rounds with a 10 ms sleep give roughly ten seconds, plus idle time, before the test
        // fails.
        for (int i = 0; i < 1000; i++) {
            // Idling comes first, so main-thread callbacks that are already posted, such as loader
            // deliveries, run before the check.
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure and is not swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if no such view exists.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
