/*
 * Checks the settings screen that SettingsFragment builds. It covers which preferences exist,
 * their summaries, titles, enabled state and intents, and what the language, push and support
 * entries do when triggered. Each test first seeds its state, such as a stored preference, the
 * signed-in user through MBAuth.setUser, or the studio through StandIn.keepStudio, and then calls
 * openSettings on a fresh activity. Preferences are looked up through the string resources that
 * hold their keys. Started intents are read back from Robolectric's shadow of the activity.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.view.View;

import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.User;
import com.weldaza.fma.R;
import com.weldaza.fma.StandIn;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.storage.SdkStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private MainNavigationActivity activity;
    private PreferenceFragmentCompat settings;

    /** Starts the app and opens the settings from the navigation menu. */
    private void openSettings() throws Exception {
        activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        // The drawer item is awaited before it is selected, and then the fragment transaction is
        // awaited. The cast to PreferenceFragmentCompat relies on the instanceof SettingsFragment
        // check having passed.
        StandIn.await(() -> navigationItem(R.id.navigation_settings) != null);
        activity.onNavigationItemSelected(navigationItem(R.id.navigation_settings));
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Searches the drawer menu on every call. findItem gives null while the item is absent, which
     * is the condition the await in openSettings waits out.
     */
    private MenuItem navigationItem(int id) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(id);
    }

    /**
     * Keys are string resources, so the id is resolved to its text first. findPreference gives
     * null for an absent key, which lets tests assert that an entry was left out.
     */
    private Preference preference(int key) {
        return settings.findPreference(activity.getString(key));
    }

    @Test
    public void settingsShowTheStudiosEntries() throws Exception {
        // An empty notification sound is stored before the activity starts, and the test expects
        // it to appear as the summary None. commit writes synchronously, so the value is on disk
        // in time.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("preference_notification_sound", "").commit();
        openSettings();
        // With the default studio, each of these keys must be present.
        for (int key : new int[]{R.string.preference_key_notification, R.string.preference_key_version, R.string.preference_key_support,
                R.string.preference_key_language, R.string.preference_key_calendar_reminder, R.string.preference_key_support_category}) {
            assertNotNull(preference(key));
        }
        assertEquals("None", preference(R.string.preference_key_notification_sound).getSummary());
        // Play services are not available here
        assertFalse(preference(R.string.preference_key_notification).isEnabled());
        assertEquals("1.0 (1)", preference(R.string.preference_key_version).getSummary());

        // For the default studio, the policy entry is enabled, is titled after the studio and
        // opens the studio's site, while the FAQ entry is absent.
        Preference policy = preference(R.string.preference_key_studio_policy);
        assertTrue(policy.isEnabled());
        assertEquals("Fitness Studio privacy policy", policy.getTitle());
        assertEquals("https://harbour-fitness.example", policy.getIntent().getDataString());
        assertNull(preference(R.string.preference_key_faq));
        assertEquals(ApplicationConstants.DEFAULT_PRIVACY_URL, preference(R.string.preference_key_privacy).getIntent().getDataString());
        // The feedback intent carries the mail intent in EXTRA_INTENT, the way a chooser intent
        // does, so the mailto target is read from that extra.
        Intent mail = preference(R.string.preference_key_feedback).getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@harbour-fitness.example", mail.getDataString());
        // The reminder choices are compared as display entries, in their order.
        assertEquals(Arrays.asList("None", "5 minutes before", "10 minutes before", "15 minutes before", "30 minutes before", "60 minutes before"),
                Arrays.asList(((ListPreference) preference(R.string.preference_key_calendar_reminder)).getEntries()));
        assertTrue(preference(R.string.preference_key_geofence).isVisible());

        // Calling the change listener directly simulates picking Spanish. The test expects the
        // activity to be started again and the resource configuration's first locale to become es.
        preference(R.string.preference_key_language).callChangeListener("es");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainNavigationActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aStudioWithoutWebsiteOrFeedbackAddress() throws Exception {
        // A studio whose contact and settings strings are empty, whose settings flags are false,
        // and which has one classes tab.
        StandIn.keepStudio(new GymInfo(new Contact("Harbour Fitness", "", -99), new GymSettings("", false, false),
                Collections.singletonList(new MBOTab("Classes", MBOTab.Type.CLASSES, new int[]{1}))));
        openSettings();
        // With no website, the policy link is built from the studio id, here -99. The feedback
        // entry is dropped, and the geofence entry is hidden.
        assertEquals("https://clients.galrelor.com/ws.asp?studioid=-99",
                preference(R.string.preference_key_studio_policy).getIntent().getDataString());
        assertNull(preference(R.string.preference_key_feedback));
        assertFalse(preference(R.string.preference_key_geofence).isVisible());
    }

    @Test
    public void pushCheckboxRegistersAndUnregistersTheDevice() throws Exception {
        // A signed-in user is set so that the registration can be checked against user id 1001 in
        // the server's push-device map.
        MBAuth.setUser(new User(1001, "Jane", "Doe", "jane@example.com"));
        openSettings();
        Preference push = preference(R.string.preference_key_notification);
        // The listener is called directly with true and must accept the change. Registration then
        // completes asynchronously, hence the await on the server's map.
        assertTrue(push.getOnPreferenceChangeListener().onPreferenceChange(push, true));
        StandIn.await(() -> !standIn.server().getPushDevices().isEmpty());
        assertEquals("[1001]", standIn.server().getPushDevices().values().toString());
        // Passing false unregisters the device, and the await waits for the map to empty again.
        push.getOnPreferenceChangeListener().onPreferenceChange(push, false);
        StandIn.await(() -> standIn.server().getPushDevices().isEmpty());
        assertTrue(standIn.server().getPushDevices().isEmpty());
    }

    @Test
    public void supportOpensTheHelpCenterForTheUser() throws Exception {
        MBAuth.setUser(new User(1001, "Jane", "Doe", "jane@example.com"));
        openSettings();
        Preference support = preference(R.string.preference_key_support);
        // Clicking support starts ZendeskFAQActivity. It also leaves the help-center settings and
        // an anonymous identity carrying the user's email in the Zendesk SDK storage, which the
        // following lines read back.
        support.getOnPreferenceClickListener().onPreferenceClick(support);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZendeskFAQActivity.class.getName(), help.getComponent().getClassName());
        Context context = activity.getApplicationContext();
        assertEquals("fma-help-center-app", SdkStorage.settingsStorage(context).getStoredSettings().getApplicationId());
        assertEquals("jane@example.com", ((AnonymousIdentity) SdkStorage.identityStorage(context).getIdentity()).getEmail());

        // The started intent is fed back into Robolectric to build the help activity. Its WebView
        // must have loaded the studio's help-center URL, and its contact-us view must be hidden.
        ZendeskFAQActivity helpCenter = Robolectric.buildActivity(ZendeskFAQActivity.class, help).setup().get();
        WebView web = helpCenter.findViewById(R.id.zendesk_help_center);
        assertEquals("https://harbourfitness.zendesk.com/hc", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, helpCenter.findViewById(R.id.zendesk_contact_us).getVisibility());
    }
}
