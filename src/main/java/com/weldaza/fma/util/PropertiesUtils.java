package com.weldaza.fma.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import timber.log.Timber;

/**
 * Reads the app's settings from fma.properties, which ships with the code. A system property of
 * the same name takes the place of the file's value.
 */
public class PropertiesUtils {

    private static final String PROPERTIES_FILE = "fma.properties";

    private static Properties properties;

    private static synchronized Properties getProperties() {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE)) {
                if (in == null) {
                    throw new IOException("not found");
                }
                properties.load(in);
            } catch (IOException e) {
                Timber.e(e, "Could not read %s", PROPERTIES_FILE);
            }
        }
        return properties;
    }

    /**
     * @return the value, or "" when the key is unset
     */
    public static String getStringProperty(String key) {
        return getStringProperty(key, "");
    }

    public static String getStringProperty(String key, String defaultValue) {
        return System.getProperty(key, getProperties().getProperty(key, defaultValue));
    }

    /**
     * @return true only for "true", in any case
     */
    public static boolean getBooleanProperty(String key) {
        return Boolean.parseBoolean(getStringProperty(key));
    }

    public static float getFloatProperty(String key, float defaultValue) {
        String value = getStringProperty(key, null);
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    public static int getIntegerProperty(String key, int defaultValue) {
        String value = getStringProperty(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }
}
