/*
 * Checks the driver info screen against a local HTTP server that each test starts. The screen is
 * reached through MainActivity's first options item, and its requests go to the configured servers
 * in order. The response fills the fields and stores the company id, and when every server fails
 * the screen shows a toast and returns to MainActivity.
 */
package com.cynorio.ui.fragment;

import static com.cynorio.TestData.text;
import static com.cynorio.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cynorio.Preferences;
import com.cynorio.R;
import com.cynorio.ui.activity.DriverInfoActivity;
import com.cynorio.ui.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;

import stub.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class DriverInfoFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String live;
    private String dead;

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, which is read back to build the live address.
        server = DispatchServer.start(Path.of("stubs/server/drivers.txt"), 0);
        live = "http://localhost:" + server.getAddress().getPort();
        // The socket is closed at once, so the test itself does not listen on that port; the
        // address serves as the unreachable server.
        try (ServerSocket closed = new ServerSocket(0)) {
            dead = "http://localhost:" + closed.getLocalPort();
        }
    }

    @After
    public void stopServer() {
        // Stopped after every test without delay, so each test gets a fresh server.
        server.stop(0);
    }

    /** Builds the driver info that MainActivity's options menu opens, asking the given servers in turn. */
    private ActivityController<DriverInfoActivity> openDriverInfo(String servers) {
        // Servers is a comma-separated list; it is committed before the activities are built, so
        // they read it when created.
        app.getSharedPreferences(Preferences.NAME, 0).edit()
                .putString(Preferences.SERVERS, servers).putString(Preferences.LOGIN, "1001").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 0 of the options menu is the one expected to start driver info.
        shadowOf(main).clickMenuItem(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Returned unbuilt, so each test chooses which lifecycle steps to run.
        return Robolectric.buildActivity(DriverInfoActivity.class, intent);
    }

    @Test
    public void infoFromTheServerIsShown() {
        DriverInfoActivity activity = openDriverInfo(live).setup().get();
        waitFor(() -> text(activity, R.id.driver_info_textView_name).equals("Ivan Petrov"));
        // The pending indicator, made when the request went out, is hidden once the info is in.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The indicator is expected to be the content view's last child.
        View pending = content.getChildAt(content.getChildCount() - 1);
        assertTrue(pending instanceof ProgressBar && pending.getVisibility() == View.GONE);
        assertEquals("1001", text(activity, R.id.driver_info_textView_callSign));
        // The balance keeps two decimals, unlike the earnings fields, which drop trailing zeros
        // and add the currency.
        assertEquals("1234.50", text(activity, R.id.driver_info_textView_balance));
        assertEquals("4.8", text(activity, R.id.driver_info_textView_rating));
        assertEquals("Gold", text(activity, R.id.driver_info_textView_group));
        assertEquals("1", text(activity, R.id.driver_info_textView_session_statistic));
        assertEquals("4", text(activity, R.id.driver_info_textView_last_30_days_statistic));
        assertEquals("15.5 USD", text(activity, R.id.driver_info_textView_session_earnings));
        assertEquals("77.5 USD", text(activity, R.id.driver_info_textView_last_30_days_earnings));
        // The company id from the response is saved to preferences; 0 is what the read returns if
        // nothing was stored.
        assertEquals(7, app.getSharedPreferences(Preferences.NAME, 0).getLong(Preferences.VIRTUAL_COMPANY_ID, 0));
    }

    @Test
    public void infoThatCameWhileTheScreenWasAwayIsShownOnReturn() {
        // Stopped right after starting, so the answer arrives while the screen is not visible.
        ActivityController<DriverInfoActivity> screen = openDriverInfo(live).create().start().stop();
        long back = System.currentTimeMillis() + 500;
        // Running the looper for half a second gives the answer time to arrive while the screen is
        // stopped.
        waitFor(() -> System.currentTimeMillis() > back);
        // Starting and resuming again must show what arrived in the meantime.
        DriverInfoActivity activity = screen.start().resume().get();
        waitFor(() -> text(activity, R.id.driver_info_textView_name).equals("Ivan Petrov"));
    }

    @Test
    public void aDeadServerIsPassedForTheNext() {
        // The dead server comes first, so seeing the name proves the second server was tried after
        // the first failed.
        DriverInfoActivity activity = openDriverInfo(dead + "," + live).setup().get();
        waitFor(() -> text(activity, R.id.driver_info_textView_name).equals("Ivan Petrov"));
    }

    @Test
    public void allServersDeadLeadBackToMainActivity() {
        DriverInfoActivity activity = openDriverInfo(dead).setup().get();
        // The activity finishes itself, and the wait ends once isFinishing returns true.
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.error_connection_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
