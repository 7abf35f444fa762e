/*
 * Drives the forgot-password screen inside MainNavigationActivity under Robolectric. The test
 * opens the screen from the navigation drawer, types an address into the email field, presses
 * next, and reads the message of the alert dialog that follows. The StandIn rule's server records
 * which addresses were sent a reset mail, so each step can check both the dialog text and that
 * record. One activity is used for a blank address, an unknown address, a known address and a
 * stopped server, in that order.
 */
package com.weldaza.fma.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.StandIn;
import com.weldaza.fma.views.fragments.ScheduleClasses;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private MainNavigationActivity activity;

    /**
     * The dialog shown before the click is remembered so that the await ends only when a new
     * AlertDialog appears. Without this snapshot, the previous step's dialog could be read again.
     */
    private String sendAndReadDialog(String email) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.user_email)).setText(email);
        activity.findViewById(R.id.next).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void forgotPasswordMailsKnownClientsOnly() throws Exception {
        activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        StandIn.await(() -> navigation.getMenu().findItem(R.id.navigation_forgot_password) != null);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.navigation_forgot_password));
        StandIn.await(() -> activity.findViewById(R.id.next) != null);

        assertEquals(activity.getString(R.string.forgot_password_invalid_email), sendAndReadDialog("  "));
        // The blank entry gives the invalid-address message, and no mail is recorded.
        assertTrue(standIn.server().getPasswordMails().isEmpty());

        assertEquals("No client has the email address nobody@example.com.", sendAndReadDialog("nobody@example.com"));
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(activity.getString(R.string.forgot_password_success), sendAndReadDialog("jane@example.com"));
        assertEquals("[jane@example.com]", standIn.server().getPasswordMails().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the success dialog's positive button leads back to ScheduleClasses in the
        // content frame, and the await lets that fragment transaction finish.
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScheduleClasses);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScheduleClasses);

        // no answer from the server: the connection error
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.navigation_forgot_password));
        StandIn.await(() -> activity.findViewById(R.id.next) != null);
        // The server is stopped only after the screen is open, so reopening the screen still works
        // and only the send fails.
        standIn.server().stop();
        assertEquals(activity.getString(R.string.dialog_connection_error_message), sendAndReadDialog("jane@example.com"));
    }
}
