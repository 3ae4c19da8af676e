// The host's part of the start: Robolectric stands in for the phone. It starts the fleet-server
// stand-in on this machine, points the app's settings at it, starts MainActivity, lets the splash
// run and prints which screen is showing.
package com.elvera.aiko.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.elvera.aiko.MainActivity;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

public class Launcher {
    public static void main(String[] args) throws Exception {
        // A host JVM reports its own name in this property, whereas Android reports Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        FleetServer server = FleetServer.start(0, Paths.get("stubs/server/fleet-data.json"));
        System.setProperty("aiko.login.url", server.baseUrl() + "appv2/auth/login");
        System.setProperty("aiko.api.url", server.baseUrl());
        System.out.println("Fleet server stand-in at " + server.baseUrl() + " (user demo, password demo1234)");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Showing: " + splash.getClass().getSimpleName());
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Robolectric only records a started activity, unlike Android, which launches it, so
            // the next screen is built here from the recorded intent.
            Activity shown = Robolectric.buildActivity(screen, next).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Showing: " + shown.getClass().getSimpleName() + " (splash finished: " + splash.isFinishing() + ")");
        }
    }
}
