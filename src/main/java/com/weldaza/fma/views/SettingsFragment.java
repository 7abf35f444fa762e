/*
 * Builds the settings screen from a preference XML resource and wires each entry to its behaviour:
 * notification sound, the push toggle, version, studio privacy policy, FAQ, terms link, help desk,
 * feedback email, language, calendar reminder labels and geofence visibility. The chosen sound is
 * stored as a URI string under its preference key. Clicking that entry opens the system ringtone
 * picker with a request code. onActivityResult writes the picked URI back and refreshes the
 * summary through the two setSummaryForRingtone overloads. A help-desk tap starts the Zendesk SDK
 * asynchronously and opens the help centre only from its success callback. The FAQ and feedback
 * entries are removed from the support category when their data is missing, while the studio
 * policy entry is only disabled.
 */
package com.weldaza.fma.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.StringUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.User;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat {

	/**
	 * Request code for the ringtone picker; onActivityResult matches on it to tell the picker's
	 * result from any other result.
	 */
	private static final int REQUEST_CODE_NOTIFICATION_RINGTONE = 0x539;

	/**
	 * Set in onCreatePreferences before the help-desk click listener is attached, so initZendesk
	 * and its callbacks can use it.
	 */
	private DialogHelper mDialogHelper;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		((Application)getActivity().getApplication()).setApplicationLanguage();

		addPreferencesFromResource(R.xml.activity_settings);
		mDialogHelper = new DialogHelper(getActivity());

		Preference ringtonePref = findPreference(getString(R.string.preference_key_notification_sound));
		SharedPreferences sp = ringtonePref.getSharedPreferences();
		// A null value means no sound has ever been picked. An empty string, written by
		// onActivityResult when the picker returns no URI, means silent.
		String ringtoneUri = sp.getString(getString(R.string.preference_key_notification_sound), null);
		if (ringtoneUri == null) {
			// With nothing stored, the summary names the system default notification sound and
			// falls back to the default ringtone. If both are null, the summary reads "no sound".
			Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_NOTIFICATION_URI);
			if (ringtone == null) {
				ringtone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
			}
			setSummaryForRingtone(ringtonePref, ringtone);
		} else {
			// A stored empty string reaches the string overload and also produces the "no sound"
			// summary.
			setSummaryForRingtone(ringtonePref, ringtoneUri);
		}

		Resources res = getResources();

		// The push toggle is disabled unless Play services report SUCCESS; its stored checked
		// state is not changed here.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		CheckBoxPreference checkPref = (CheckBoxPreference) findPreference(getString(R.string.preference_key_notification));
		if (status != ConnectionResult.SUCCESS) {
			checkPref.setEnabled(false);
		}

		Preference prefVersion = findPreference(getString(R.string.preference_key_version));
		prefVersion.setSummary(getAppVersion());

		Preference studioPrivacyPolicy = findPreference(getString(R.string.preference_key_studio_policy));
		// Null when there is no gym info or contact; the entry then stays in the list but is
		// disabled.
		Intent privacyPolicyIntent = getStudioPrivacyPolicyIntent();
		if (privacyPolicyIntent != null) {
			studioPrivacyPolicy.setTitle(getString(R.string.preference_studio_privacy_policy, getString(R.string.app_name)));
			studioPrivacyPolicy.setIntent(privacyPolicyIntent);
			studioPrivacyPolicy.setEnabled(true);
		} else {
			studioPrivacyPolicy.setEnabled(false);
		}

		checkPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the checkbox's new state. Registration passes the signed-in user's
				// id as the client id, or an empty string when nobody is signed in. Returning true
				// lets the preference save the new value.
				if (Boolean.TRUE.equals(newValue)) {
					String clientID = "";
					User oAuthUser = MBAuth.getUser();
					if (oAuthUser != null) {
						clientID = String.valueOf(oAuthUser.getId());
					}
					GCMHelper.registerDevice(getActivity(), clientID, true);
				} else {
					GCMHelper.unregisterDevice(getActivity());
				}
				return true;
			}
		});

		PreferenceCategory supportCategory = (PreferenceCategory) findPreference(getString(R.string.preference_key_support_category));

		Preference studioFAQ = findPreference(getString(R.string.preference_key_faq));
		// When the FAQ URL constant is empty, the FAQ entry is removed from the support category
		// entirely.
		if (!StringUtil.isEmpty(ApplicationConstants.SETTINGS_FAQ_URL)) {
			studioFAQ.setIntent(NavigationActivityHelper.getBrowserIntent(getActivity(), ApplicationConstants.SETTINGS_FAQ_URL));
		} else {
			supportCategory.removePreference(studioFAQ);
		}

		Preference privacyPref = findPreference(getString(R.string.preference_key_privacy));
		privacyPref.setIntent(NavigationActivityHelper.getBrowserIntent(getActivity(), ApplicationConstants.MINDBODY_LOGIN_TOS_URL));

		Preference helpDeskPref = findPreference(getString(R.string.preference_key_support));
		helpDeskPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Every tap runs the SDK setup again and shows a modal progress dialog until the
				// SDK callback arrives.
				initZendesk();

				return true;
			}
		});

		Preference feedbackEmail = findPreference(getString(R.string.preference_key_feedback));
		// Null when the gym has no feedback email. The entry is then removed instead of being
		// shown disabled.
		Intent emailIntent = getSendEmailIntent();
		if(emailIntent != null) {
			feedbackEmail.setEnabled(true);
			feedbackEmail.setIntent(emailIntent);
		} else {
			supportCategory.removePreference(feedbackEmail);
		}

		ListPreference languagePref = (ListPreference)findPreference(getString(R.string.preference_key_language));
		languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Application app = Application.getInstance();
				// The main screen is restarted before returning true; the true return lets the
				// ListPreference store newValue.
				app.updateLanguage((String) newValue);
				restartToMainActivity();
				return true;
			}});

		ListPreference calendarReminderPref = (ListPreference) findPreference(getString(R.string.preference_key_calendar_reminder));
		// Index 0 of the array is treated as "none" and its text is replaced. Each later entry is
		// formatted into the minutes label; for example, an entry "15" becomes that label with 15
		// inserted. Only the display entries change, and the entry values come from the XML. The
		// array needs at least one element for the index 0 write.
		String[] reminderArrayEntries = res.getStringArray(R.array.settings_calendar_reminder);
		String[] reminderPrefEntries = new String[reminderArrayEntries.length];
		reminderPrefEntries[0] = res.getString(R.string.preference_calendar_reminder_none);
		for(int i = 1; i < reminderArrayEntries.length; i++) {
			String entry = reminderArrayEntries[i];
			reminderPrefEntries[i] = res.getString(R.string.preference_calendar_reminder_min, entry);
		}
		calendarReminderPref.setEntries(reminderPrefEntries);

		Preference geofence = findPreference(getString(R.string.preference_key_geofence));
		// The context is cast to FMAActionBarActivity, so this fragment must be hosted by one.
		// With a null credentials manager, the geofence entry keeps its XML visibility.
		CredentialsManager credentialsManager = ((FMAActionBarActivity) getContext()).getFMAApplication().getCredentialsManager();
		if( credentialsManager != null){
			geofence.setVisible(credentialsManager.isGeofenceServerEnabled());
		}
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		boolean handled = true;
		if (preference.getKey().equals(
				getString(R.string.preference_key_notification_sound))) {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_NOTIFICATION);
			// The picker offers both a "Default" and a "Silent" choice, matching the stored states
			// handled below.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
					Settings.System.DEFAULT_NOTIFICATION_URI);
			final Preference ringtonePref = findPreference(getString(R.string.preference_key_notification_sound));
			SharedPreferences sp = ringtonePref.getSharedPreferences();
			String existingValue = sp.getString(
					getString(R.string.preference_key_notification_sound),
					null);
			// The pre-selection follows the stored value. An empty string gives a null existing
			// URI (silent), a URI string selects that sound, and a value that was never set
			// selects the system default notification.
			if (existingValue != null) {
				if (existingValue.length() == 0) {
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
							(Uri) null);
				} else {
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
							Uri.parse(existingValue));
				}
			} else {
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						Settings.System.DEFAULT_NOTIFICATION_URI);
			}
			startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_RINGTONE);
		} else {
			handled = super.onPreferenceTreeClick(preference);
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry data are saved. With null data the call goes to the superclass
		// and the saved sound stays as it is.
		if (requestCode == REQUEST_CODE_NOTIFICATION_RINGTONE && data != null) {
			Uri ringtoneUri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A silent choice arrives as a null URI and is stored as an empty string, so it stays
			// distinct from the never-set null.
			String ringtoneUriString = ringtoneUri != null ? ringtoneUri
					.toString() : "";
			final Preference ringtonePref = findPreference(getString(R.string.preference_key_notification_sound));
			SharedPreferences.Editor sp = ringtonePref.getSharedPreferences()
					.edit();
			sp.putString(
					getString(R.string.preference_key_notification_sound),
					ringtoneUriString);
			// commit writes synchronously, so the value is saved before the summary is refreshed.
			sp.commit();
			setSummaryForRingtone(ringtonePref, ringtoneUriString);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setSummaryForRingtone(Preference preference,
			@Nullable String ringtoneUriString) {
		Ringtone ringtone = null;
		// A null or empty string leaves the ringtone null, which yields the "no sound" summary.
		if (!TextUtils.isEmpty(ringtoneUriString)) {
			ringtone = RingtoneManager.getRingtone(getActivity(),
					Uri.parse(ringtoneUriString));
		}
		setSummaryForRingtone(preference, ringtone);
	}

	private void setSummaryForRingtone(Preference preference,
			@Nullable Ringtone ringtone) {
		String ringtoneName;
		if (ringtone != null) {
			ringtoneName = ringtone.getTitle(getActivity());
		} else {
			ringtoneName = getString(R.string.preference_notification_no_sound);
		}
		preference.setSummary(ringtoneName);
	}

	@Nullable
	private Intent getStudioPrivacyPolicyIntent() {
		Intent intent = null;
		Application app = Application.getInstance();
		GymInfo gymInfo = app.getCredentialsManager().getGymInfo();
		// The contact's website is preferred. Otherwise a URL is built from the site id, formatted
		// with Locale.US so the digits are not localised.
		if (gymInfo != null && gymInfo.getContact() != null) {
			String studioURL;
			if (!StringUtil.isEmpty(gymInfo.getContact().getWebsite())) {
				studioURL = gymInfo.getContact().getWebsite();
			} else {
				studioURL = String.format(Locale.US, "https://clients.galrelor.com/ws.asp?studioid=%1$s", gymInfo.getContact().getSiteid());
			}
			intent = NavigationActivityHelper.getBrowserIntent(getActivity(), studioURL);
		}
		return intent;
	}

	private Intent getSendEmailIntent() {
		Intent intent = null;

		Application app = Application.getInstance();
		GymInfo gymInfo = app.getCredentialsManager().getGymInfo();
		GymSettings settings = gymInfo != null ? gymInfo.getSettings() : null;
		// Null settings, a null email and an empty email all give null here, and no intent is
		// built.
		String feedbackEmail = settings != null && !"".equals(settings.getFeedbackEmail()) ? settings.getFeedbackEmail() : null;
		if(feedbackEmail != null) {
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("mailto:" + feedbackEmail));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.preference_feedback_subject));
			// ACTION_SENDTO with a mailto URI limits handlers to mail apps, and the chooser lets
			// the user pick one each time.
			intent = Intent.createChooser(emailIntent, "Send Email");
		}

		return intent;
	}

	private void restartToMainActivity() {
		// Used after a language change to reopen the main navigation screen.
		NavigationActivityHelper.startMainNavigationActivity(getActivity(), null);
	}

	private void initZendesk() {
		// The dialog stays up until the SDK callback. onSuccess hides it and opens the help
		// centre; onError shows the connection error dialog.
		mDialogHelper.showModalProgressDialog();

		User user = MBAuth.getUser();

		// Identify the signed-in user within Zendesk
		AnonymousIdentity.Builder id = new AnonymousIdentity.Builder();
		if(user != null) {
			// The full name, the username as the email and the numeric id as the external
			// identifier. When signed out, the identity is built with none of these fields.
			id.withNameIdentifier(user.getFullName())
					.withEmailIdentifier(user.getUsername())
					.withExternalIdentifier(user.getId()+"");
		}

		// Disable SDK logging
		Logger.setLoggable(false);

		// Initialise the SDK
		ZendeskConfig.INSTANCE.init(
				getActivity(),
				getString(R.string.zendesk_subdomain), // The subdomain associated to the Zendesk account
				getString(R.string.zendesk_app_id), // The mobile SDK app id
				getString(R.string.zendesk_oauth_client_id), // The OAuth client ID
				new ZendeskCallback<String>() {
					@Override
					public void onSuccess(String appIdentifier) {

						mDialogHelper.hideModalProgressDialog();

						openZendeskHelpCenter();

					}

					@Override
					public void onError(ErrorResponse errorResponse) {

						mDialogHelper.showConnectionErrorDialog();

					}
				}
		);

		// Set the identity used by any pre-populated form
		ZendeskConfig.INSTANCE.setIdentity(id.build());

		ZendeskConfig.INSTANCE.setContactConfiguration(
				new BaseZendeskFeedbackConfiguration(){
					@Override
					public String getRequestSubject() {
						// This title becomes the subject of contact requests sent through the SDK.
						return getString(R.string.preference_help_center_title);
					}
				}
		);

	}

	private void openZendeskHelpCenter() {
		// Opens the help centre's category list with the contact-us button hidden.
		new ZendeskFAQActivity.Builder()
				.listCategories()
				.showContactUsButton(false)
				.show(getActivity());
	}

	private String getAppVersion() {
		// For example, a version "3.1" and build number 42 give "3.1 (42)". Locale.US keeps the
		// digits ASCII.
		return String.format(Locale.US, "%1$s (%2$d)", Application.APP_VERSION, Application.APP_VERSION_NUMBER);
	}
}
