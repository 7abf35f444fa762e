/*
 * Tests MBAuth's sign-in state. It checks that a user and token set through MBAuth can still be
 * read after the static fields are cleared, which shows they were stored persistently. It also
 * checks that logout clears them and notifies a listener, and it runs the login variants against a
 * local BookingServer that StandIn starts. forgetMemory must run before each read that should come
 * from storage.
 */
package com.galrelor.data.services;

import com.android.volley.VolleyError;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.weldaza.fma.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import booking.BookingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MBAuthTest {

    /**
     * Nulls the cached statics by reflection, so the next getter has to read from storage. The
     * strings must match MBAuth's field names.
     */
    private static void forgetMemory() {
        ReflectionHelpers.setStaticField(MBAuth.class, "user", null);
        ReflectionHelpers.setStaticField(MBAuth.class, "token", null);
    }

    @Test
    public void userAndTokenSurviveAFreshReadAndLogoutClearsThem() {
        User first = new User(7, "Jane", "Doe", "jane");
        first.profileImageUrl = "http://img/jane.png";
        MBAuth.setUser(first);
        // This update has the same id but no image. The assertions below show the stored user kept
        // the earlier image URL.
        MBAuth.setUser(new User(7, "Jane", "Smith", "jane"));
        forgetMemory();
        User read = MBAuth.getUser();
        assertEquals("Jane Smith", read.getFullName());
        // an update without an image keeps the previous one
        assertEquals("http://img/jane.png", read.profileImageUrl);

        // An access token alone does not count as logged in, but setToken does, as the two asserts
        // that follow show.
        MBAuth.setAccessToken(new Token());
        forgetMemory();
        assertFalse(MBAuth.isLoggedIn());
        MBAuth.setToken(new Token());
        forgetMemory();
        assertTrue(MBAuth.isLoggedIn());

        AtomicBoolean loggedOut = new AtomicBoolean();
        MBAuth.setLogoutListener(new TaskCallback<Object>() {
            @Override
            public void onTaskComplete(Object result) {
                loggedOut.set(true);
            }
        });
        MBAuth.logout();
        // The listener is removed again so later logouts in this test do not call it.
        MBAuth.setLogoutListener(null);
        forgetMemory();
        assertTrue(loggedOut.get());
        assertNull(MBAuth.getUser());
        assertFalse(MBAuth.isLoggedIn());
    }

    @Test
    public void signInAgainstTheBookingServer() throws Exception {
        // The server is started directly rather than through the rule, so the finally block has to
        // log out and stop it.
        BookingServer server = StandIn.start();
        try {
            AtomicReference<Object> result = new AtomicReference<>();
            // Success and error callbacks write to the same reference, and await polls until it is
            // non-null. That is why it is reset to null before each new call.
            MBAuth.login("jane", "wrong", result::set, result::set);
            StandIn.await(() -> result.get() != null);
            assertEquals(401, ((VolleyError) result.get()).networkResponse.statusCode);
            assertFalse(MBAuth.isLoggedIn());

            result.set(null);
            MBAuth.login("jane", "Secret123!", result::set, result::set);
            StandIn.await(() -> result.get() != null);
            assertNotNull(((Token) result.get()).getAccessToken());
            // The cache is cleared so that isLoggedIn reads the token saved by the login.
            forgetMemory();
            assertTrue(MBAuth.isLoggedIn());
            MBAuth.logout();

            result.set(null);
            // The site id -99 matches the site in the booking data.
            MBAuth.subscriberLogin("sam", "Lifting42", "-99", result::set, result::set);
            StandIn.await(() -> result.get() != null);
            assertTrue(result.get() instanceof Token);
            // the subscriber token is handed over, not kept
            assertFalse(MBAuth.isLoggedIn());

            result.set(null);
            MBAuth.loginWithFacebook("fb-sam-token", result::set, result::set);
            StandIn.await(() -> result.get() != null);
            assertTrue(result.get() instanceof Token);
            // Unlike the subscriber login, this login keeps the returned token.
            assertTrue(MBAuth.isLoggedIn());
        } finally {
            MBAuth.logout();
            server.stop();
        }
    }
}
