package com.example.leddpf;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

// On Android, SystemClock.sleep on a background thread really waits; Robolectric's only moves its clock.
// TCPRW gives the controller its answer time in such sleeps, so off the main thread they wait for real.
// Set for every test in robolectric.properties.
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        // On the main thread, sleep keeps Robolectric's clock-only behaviour.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers can still see the interruption after the
            // early return.
            Thread.currentThread().interrupt();
        }
    }
}
