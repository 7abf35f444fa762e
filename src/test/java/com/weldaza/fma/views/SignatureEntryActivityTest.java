/*
 * Exercises SignatureEntryActivity, which shows a liability release for a site, lets the user draw
 * a signature and uploads it. Each test builds the activity from an intent carrying the site id
 * and LiabilityRelease extras. Before that, the @Before method signs a user in and keeps a studio
 * whose name appears in the header and in the confirmation toast. Signatures are drawn by
 * dispatching synthetic touch events. The StandIn server's waiver list shows what was uploaded,
 * and stopping that server makes the upload fail.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.User;
import com.weldaza.fma.R;
import com.weldaza.fma.StandIn;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignatureEntryActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void signInAtTheStudio() {
        // The user's first and last names fill the name line of the form, and the studio's name
        // fills the header.
        MBAuth.setUser(new User(1001, "Jane", "Doe", "jane@example.com"));
        StandIn.keepStudio(new GymInfo(new Contact("Harbour Fitness", "", -99), new GymSettings("", false, false),
                Collections.<MBOTab>emptyList()));
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * test uses them.
     */
    private static SignatureEntryActivity start(Intent intent) {
        return Robolectric.buildActivity(SignatureEntryActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Draws one short line as a down, a move and an up at three points with the same timestamp.
     * This is enough for the view to hide its hint, as signedWaiverIsUploaded checks.
     */
    private static void stroke(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 50, 0));
    }

    @Test
    public void signedWaiverIsUploaded() throws Exception {
        SignatureEntryActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), SignatureEntryActivity.class)
                .putExtra(SignatureEntryActivity.KEY_BUNDLE_SITEID, -99)
                .putExtra(SignatureEntryActivity.KEY_BUNDLE_LIABILITY_RELEASE, new LiabilityRelease("<p>I take part at my own risk.</p>")));
        // The submit item is read from the toolbar menu, so the test waits until that menu has
        // items.
        StandIn.await(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size() > 0);
        MenuItem submit = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item);
        View hint = activity.findViewById(R.id.signature_view_sign_here_hint);
        assertEquals(activity.getString(R.string.liability_signature_header, "Harbour Fitness"), text(activity, R.id.signature_view_header_text));
        assertEquals("Jane Doe", text(activity, R.id.signature_view_user_name));
        // Only the date's presence is checked, since its text depends on the current day.
        assertFalse(text(activity, R.id.signature_view_date).isEmpty());

        // no signature: a snackbar asks for one
        activity.onOptionsItemSelected(submit);
        StandIn.await(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.required_signature), text(activity, android.support.design.R.id.snackbar_text));

        // A stroke hides the sign-here hint and shows submit, and clearing brings both back.
        // Submit visibility therefore follows whether anything is drawn.
        stroke(activity.findViewById(R.id.signature_view_signature));
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(submit.isVisible());
        activity.findViewById(R.id.signature_view_clear_button).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertFalse(submit.isVisible());

        stroke(activity.findViewById(R.id.signature_view_signature));
        // The second submit succeeds. The server holds one waiver for site -99 with non-empty
        // data, a toast names the studio, and the activity finishes with RESULT_OK.
        activity.onOptionsItemSelected(submit);
        StandIn.await(activity::isFinishing);
        assertEquals(-99, standIn.server().getWaivers().get(0).siteId);
        assertTrue(standIn.server().getWaivers().get(0).data.length > 0);
        assertEquals("Harbour Fitness received your signed liability waiver.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void failedUploadAsksForANewSignature() throws Exception {
        SignatureEntryActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), SignatureEntryActivity.class)
                .putExtra(SignatureEntryActivity.KEY_BUNDLE_SITEID, -99)
                .putExtra(SignatureEntryActivity.KEY_BUNDLE_LIABILITY_RELEASE, new LiabilityRelease("Risk")));
        StandIn.await(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size() > 0);
        // The server is stopped before drawing, so the upload fails. The activity then shows an
        // error AlertDialog, empties the pad so the hint is visible again, and stays open.
        standIn.server().stop();
        stroke(activity.findViewById(R.id.signature_view_signature));
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item));
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signature_view_sign_here_hint).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingSiteIdFinishesWithTheErrorSnackbar() throws Exception {
        // The intent carries no KEY_BUNDLE_SITEID. The activity answers with the waiver error
        // snackbar and finishes without any user action.
        SignatureEntryActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), SignatureEntryActivity.class)
                .putExtra(SignatureEntryActivity.KEY_BUNDLE_LIABILITY_RELEASE, new LiabilityRelease("Risk")));
        StandIn.await(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.liability_waiver_error_message), text(activity, android.support.design.R.id.snackbar_text));
        assertTrue(activity.isFinishing());
    }
}
