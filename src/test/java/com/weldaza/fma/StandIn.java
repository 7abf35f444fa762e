package com.weldaza.fma;

import android.content.Context;
import android.os.Looper;

import com.galrelor.data.services.MBAuth;
import com.galrelor.dexus.util.util.SafeGson;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import booking.BookingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the booking server stand-in on a free port and points the app's settings at it; as a
 * rule, around each test, signing out after it.
 */
public final class StandIn extends ExternalResource {

    private BookingServer server;

    public BookingServer server() {
        return server;
    }

    @Override
    protected void before() throws Exception {
        server = start();
    }

    @Override
    protected void after() {
        MBAuth.logout();
        server.stop();
    }

    public static BookingServer start() throws Exception {
        BookingServer server = BookingServer.start(0, Paths.get("stubs/booking-data.xml"));
        String root = "http://127.0.0.1:" + server.getPort();
        System.setProperty("mbo.application.soap_server", root + "/soap/");
        System.setProperty("mbo.application.api_server", root + "/api/");
        return server;
    }

    /**
     * Keeps the studio's info as a former start would have, so the app does not load it.
     */
    public static void keepStudio(GymInfo gymInfo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CredentialsManager", Context.MODE_PRIVATE)
                .edit().putString("gym_info", SafeGson.toJson(gymInfo)).commit();
        ReflectionHelpers.setStaticField(CredentialsManager.class, "instance", null);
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
