/*
 * Holds app-wide settings as static constants, most of them read once through PropertiesUtils when
 * the class is first initialized. String, boolean, float, int and comma-separated list settings
 * are loaded this way. The bundle keys, password length, email pattern and default URLs are fixed
 * literals. Later changes to the properties do not affect these fields after initialization.
 */
package com.weldaza.fma.constants;

import com.weldaza.fma.util.PropertiesUtils;

public class ApplicationConstants {

    /**
     * Fixed key names, unlike the configured values below, so callers can share them without a
     * properties lookup.
     */
    public static final String KEY_BUNDLE_START_ACTION = "StartAction";
    public static final String KEY_BUNDLE_REVIEW_EVENT = "ReviewEvent";

    public static final String OWNER_ID = PropertiesUtils.getStringProperty("fma.customizations.ownerId");
    public static final String WEB_PAYMENT_URL = PropertiesUtils.getStringProperty("mbo.application.web_payment");
    public static final String WEB_LOGOUT_URL = PropertiesUtils.getStringProperty("mbo.application.web_logout");
    public static final String PKV_API_URI = PropertiesUtils.getStringProperty("pkv.application.api_server");
    /**
     * Passes null as the fallback, unlike the single-argument lookups above.
     */
    public static final String SETTINGS_FAQ_URL = PropertiesUtils.getStringProperty("fma.settings.faq", null);
    /**
     * DEFAULT_PRIVACY_URL is a compile-time constant, so it can be used here as the fallback even
     * though it is declared further down.
     */
    public static final String MINDBODY_LOGIN_TOS_URL = PropertiesUtils.getStringProperty("fma.settings.mb_login_tos", ApplicationConstants.DEFAULT_PRIVACY_URL);
    public static final String FLURRY_API_KEY = PropertiesUtils.getStringProperty("fma.flurry_key");
    public static final String GCM_PROJECT_ID = PropertiesUtils.getStringProperty("fma.gcm_project_id");

    // Custom Integrations
    public static final boolean CUSTOMIZATIONS_HIDE_CALENDAR_ADDRESS = PropertiesUtils.getBooleanProperty("fma.customizations.hideCalendarAddress");
    public static final boolean CUSTOMIZATIONS_SHOW_UNAVAILABLE_ENROLLMENTS = PropertiesUtils.getBooleanProperty("fma.customizations.showUnavailableEnrollments");
    public static final boolean CUSTOMIZATIONS_DISABLE_CHECKOUT = PropertiesUtils.getBooleanProperty("fma.customizations.disableCheckout");
    public static final boolean CUSTOMIZATIONS_DISABLE_PHONE_FORMATTING = PropertiesUtils.getBooleanProperty("fma.customizations.disablePhoneFormatting");
    public static final boolean CUSTOMIZATIONS_SHOW_SESSION_TYPE_NAME_IN_SCHEDULE = PropertiesUtils.getBooleanProperty("fma.customizations.showSessionTypeNameInSchedule");
    public static final boolean CUSTOMIZATIONS_DISABLE_COPPA_AGE_RESTRICTION = PropertiesUtils.getBooleanProperty("fma.customizations.disableCOPPAAgeRestriction");
    public static final boolean CUSTOMIZATIONS_HOME_LOCATION_REQUIRED = PropertiesUtils.getBooleanProperty("fma.customizations.homeLocationRequired");

    /**
     * The second argument in this and the next lookup is the fallback value, here 0.9f and then
     * 30.
     */
    public static final float CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING = PropertiesUtils.getFloatProperty("fma.customizations.scheduleTimeBoxDarkening", 0.9f);
    public static final int CUSTOMIZATIONS_MAX_ITEMS_IN_QUICK_PICKER = PropertiesUtils.getIntegerProperty("fma.customizations.maxItemsInQuickPicker", 30);

    public static final boolean CUSTOMIZATIONS_USE_CUSTOM_SHARE_MESSAGE = PropertiesUtils.getBooleanProperty("fma.customizations.useCustomShareMessage");

    /**
     * Each list is split on commas with no trimming, so "12, 15" gives "12" and " 15", and
     * trailing empty entries are dropped.
     */
    public static final String[] CUSTOMIZATION_EXCLUDE_PROGRAM_IDS = PropertiesUtils.getStringProperty("fma.customizations.excludeProgramIDs").split(",");
    public static final String[] CUSTOMIZATION_EXCLUDE_PROGRAM_IDS_ON_ENROLLMENT_TAB = PropertiesUtils.getStringProperty("fma.customizations.excludeProgramIDsOnEnrollmentTab").split(",");
    /**
     * Lowercased before splitting, so every filter entry is lowercase.
     */
    public static final String[] CUSTOMIZATION_BUY_SERVICES_FILTER = PropertiesUtils.getStringProperty("fma.customizations.buyServicesFilter").toLowerCase().split(",");

    public static final int MIN_LOGIN_PASSWORD_LENGTH = 6;

    /**
     * Case-insensitive; requires dot-separated local atoms, an at sign, and at least two domain
     * labels, none starting or ending with a hyphen.
     */
    public static final String EMAIL_VALIDATION_PATTERN = "(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";
    /**
     * %1$s is filled from the first format argument.
     */
    public static final String DEFAULT_CLIENTS_WEB = "https://clients.studio-booking.example/ws.asp?studioid=%1$s";
    public static final String DEFAULT_PRIVACY_URL = "http://privacy-policy.truste.com/certified-policy/mobile/app/en/SampleStudioApp.example/index.html";
}
