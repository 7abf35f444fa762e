package com.weldaza.fma;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import booking.BookingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the booking server stand-in on a free port and points the app's settings at it.
 */
public final class StandIn {

    public static BookingServer start() throws Exception {
        BookingServer server = BookingServer.start(0, Paths.get("stubs/booking-data.xml"));
        String root = "http://127.0.0.1:" + server.getPort();
        System.setProperty("mbo.application.soap_server", root + "/soap/");
        System.setProperty("mbo.application.api_server", root + "/api/");
        return server;
    }

    /**
     * Runs the main looper, where Volley delivers, until the condition holds or 10 s pass.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
