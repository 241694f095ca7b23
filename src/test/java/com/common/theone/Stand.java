/*
 * Test helper that starts the local test server on the port the configured base URL names, so SDK
 * requests reach it unchanged. await drains the Robolectric main looper while polling a condition.
 * Callers stop the returned server themselves.
 */
package com.common.theone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.common.theone.utils.ConfigUtils;

import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/** Starts the stand-in server where the manifest's settings point, and waits for async results. */
public final class Stand {

    public static StandInServer start(long minorAllowanceSeconds) throws Exception {
        // The port is parsed from ConfigUtils.getBaseUrl; Uri.getPort returns -1 when that URL has
        // no explicit port.
        return new StandInServer(Uri.parse(ConfigUtils.getBaseUrl()).getPort(), minorAllowanceSeconds).start();
    }

    public static String url() {
        return ConfigUtils.getBaseUrl();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The 10-second deadline is fixed once; each pass idles the main looper so posted
        // callbacks run, then sleeps 10 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test instead of returning false, so callers need no timeout handling of
            // their own.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
