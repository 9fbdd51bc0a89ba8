/*
 * Runs the app end to end without assertions: it seeds the shared preferences with a login and the
 * local server's address, launches the app, lets the main looper run and saves a PNG snapshot of
 * the whole window.
 */
package com.cynorio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import stub.DispatchServer;

/**
 * Starts the dispatch server's stand-in (stubs/server) on a free port, points the servers setting
 * at it with a login from its data file, starts the app as the launcher does and writes what its window shows to target/main-activity.png.
 * Run with: mvn -B -ntp test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, and the chosen port is read back from the
        // server's address.
        HttpServer server = DispatchServer.start(Path.of("stubs/server/drivers.txt"), 0);
        // commit writes synchronously, so both values are stored before the activity reads them at
        // launch.
        app.getSharedPreferences(Preferences.NAME, 0).edit().putString(Preferences.LOGIN, "1001")
                .putString(Preferences.SERVERS, "http://localhost:" + server.getAddress().getPort()).commit();
        Activity activity = TestData.launch();
        // The condition holds at once, so this idles the main looper a single time and returns;
        // results still pending on other threads may not appear in the picture.
        TestData.waitFor(() -> true);

        View window = activity.getWindow().getDecorView();
        // Native graphics mode makes draw render real pixels into this bitmap, which takes the
        // decor view's current size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/main-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/main-activity.png");
        server.stop(0);
    }
}
