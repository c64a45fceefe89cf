package com.example.leddpf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: the launcher's part and no more, under Robolectric (Android's stand-in here). It resolves the
// launcher activity from the manifest, starts it as Android would, runs the main looper until the title
// turns green or ten seconds pass, and prints the title, its colour and the tiles.
// Start a stand-in controller first (java stubs/H806SB.java &), then: mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        DpfMainActivity a = start();
        // 0xff00ff00 is opaque green. The result is not checked, so the output is printed even
        // after a timeout.
        waitFor(() -> a.tv_title.getCurrentTextColor() == 0xff00ff00, 10);
        System.out.printf("title: %s, colour %08x%n", a.tv_title.getText(), a.tv_title.getCurrentTextColor());
        GridView grid = a.findViewById(R.id.workspace);
        for (int i = 0; i < grid.getCount(); i++)
            System.out.println("tile: " + ((Map<?, ?>) grid.getItemAtPosition(i)).get("ItemText"));
    }

    static DpfMainActivity start() throws ClassNotFoundException {
        Context c = RuntimeEnvironment.getApplication();
        Intent launcher = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast holds only while the manifest's launcher is DpfMainActivity.
        return (DpfMainActivity) Robolectric.buildActivity(main, launcher).setup().get();
    }

    // runs the main looper in step with the clock until done, or false after that many seconds
    static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // There are ten 100 ms rounds per second, so 10 seconds gives 100 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean())
                return true;
            // Background threads run in real time, so each round also waits for real and not only
            // on Robolectric's clock.
            Thread.sleep(100);
        }
        return false;
    }

    // empties native-lib's list of controllers, as ActivityDevice's "search again" does
    static void forget() throws Exception {
        // forName initializes the class, so its static initializers run before FindDevice is
        // called.
        Class.forName(DpfMainActivity.class.getName());
        Thread.sleep(300);
        new ActivityDevice().FindDevice(true);
    }
}
