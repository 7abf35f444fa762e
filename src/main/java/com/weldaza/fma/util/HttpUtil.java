package com.weldaza.fma.util;

import android.os.Build;

import com.weldaza.fma.Application;

import java.net.HttpURLConnection;
import java.util.Locale;

import timber.log.Timber;

public class HttpUtil {

    public static final String UTF_8 = "UTF-8";
    public static final int HTTP_OK = HttpURLConnection.HTTP_OK;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private final static int MAX_LENGTH = 4000;
    public static String USER_AGENT;
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model string that already begins with the manufacturer is not prefixed a second time.
        if (model.startsWith(manufacturer)) {
            return StringUtil.capitalize(model);
        } else {
            return StringUtil.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Logging helper function to break up a string to multiple one's.  Log.d, has a max message size
     * of about 4000 characters.
     *
     * @param str the text to log
     */
    public static void logBigString(String str) {
        // A null string skips the loop and goes to Timber.d as null.
        if (str != null) {
            // Text is logged in chunks of 4000 characters, for example 9000 characters become
            // chunks of 4000, 4000 and 1000.
            while (str.length() > MAX_LENGTH) {
                Timber.d(str.substring(0, MAX_LENGTH));
                str = str.substring(MAX_LENGTH);
            }
        }

        // print the remaining
        Timber.d(str);
    }

    /**
     * Return a user agent string. The customer is parsed from the third part of the package name.
     *
     * The Sample User Agent:
     * customer/3.1.1 Build 120 (Linux; Android 4.3; en_US; BLU Vivo 4.5 HD) Mobile Engage
     *
     * @return the user agent string
     */
    public static String getUserAgent() {
        // The agent string is built once and cached in a static field that is not synchronized.
        if (USER_AGENT == null) {
            // grab the customer portion of the package name.
            final String customer = Application.PACKAGE_NAME.split("\\.")[2];
            final String version = String.format(Locale.US, "%1$s Build %2$d", Application.APP_VERSION, Application.APP_VERSION_NUMBER);
            final String androidOsVersion = Build.VERSION.RELEASE;
            final String localeString = Application.LOCALE;

            final String deviceName = getDeviceName();

            final String FORMAT = "%s/%s (Linux; Android %s; %s; %s) Mobile Engage";

            USER_AGENT = String.format(FORMAT, customer, version, androidOsVersion, localeString, deviceName);
        }

        return USER_AGENT;
    }
}
