/*
 * Sets up the process at start: onCreate records itself as the static instance, reads package
 * name, version and locale into static fields, plants a debug log tree, registers the icon font,
 * initialises the auth store and applies the saved language. Other code reaches the context and
 * the studio's credentials through getInstance, which returns null until onCreate has run. The
 * chosen language lives in the default shared preferences and is applied to the app's resources at
 * start and again whenever updateLanguage stores a new one.
 */
package com.weldaza.fma;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.galrelor.data.services.MBAuth;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GymInfo;

import java.util.Locale;

import timber.log.Timber;

public class Application extends android.app.Application {

    public static String PACKAGE_NAME;
    public static String APP_VERSION;
    public static int APP_VERSION_NUMBER;
    public static String LOCALE;

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the calls below, and anything they start, can reach the instance.
        instance = this;
        PACKAGE_NAME = getPackageName();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            APP_VERSION = packageInfo.versionName;
            APP_VERSION_NUMBER = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version fields keep their defaults, null and 0, and start-up goes on.
            Timber.e(e, "No package info");
        }
        // Taken before the saved language is applied, so it records the device's locale.
        LOCALE = Locale.getDefault().toString();

        // Trees are static: one planted by an earlier start in this process stays.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        Iconify.with(new FontAwesomeModule());
        MBAuth.init(this);
        setApplicationLanguage();
    }

    public CredentialsManager getCredentialsManager() {
        return CredentialsManager.getInstance(this);
    }

    public GymCredentials getGymContact() {
        return getCredentialsManager().getCredentials();
    }

    public GymInfo getSelectedGym() {
        return getCredentialsManager().getGymInfo();
    }

    /**
     * Applies the language chosen in the settings, if any, to the app's resources.
     */
    public void setApplicationLanguage() {
        String language = getPreferences().getString(getString(R.string.preference_key_language), null);
        // An unset or empty preference leaves the device language in place.
        if (language != null && !language.isEmpty()) {
            applyLanguage(language);
        }
    }

    public void updateLanguage(String language) {
        // Stored before it is applied, so the next start applies the same language.
        getPreferences().edit().putString(getString(R.string.preference_key_language), language).apply();
        applyLanguage(language);
    }

    @SuppressWarnings("deprecation")
    private void applyLanguage(String language) {
        Locale locale = new Locale(language);
        // The default locale covers Locale-based formatting; the resource configuration below
        // covers strings and layouts.
        Locale.setDefault(locale);
        Resources resources = getResources();
        // Copies the current configuration so only the locale changes.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
