/*
 * Checks that ApplicationConstants are filled from the shipped properties file, with defaults for
 * unset keys. It also checks that HttpUtil builds its user agent from the app version, OS release,
 * locale and a capitalised device name.
 */
package com.weldaza.fma;

import android.os.Build;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void constantsComeFromTheShippedPropertiesFile() {
        assertEquals("fma-owner", ApplicationConstants.OWNER_ID);
        assertEquals("http://127.0.0.1:8080/perkville/", ApplicationConstants.PKV_API_URI);
        // unset keys: null FAQ link, default privacy link, default picker size
        assertNull(ApplicationConstants.SETTINGS_FAQ_URL);
        assertEquals(ApplicationConstants.DEFAULT_PRIVACY_URL, ApplicationConstants.MINDBODY_LOGIN_TOS_URL);
        assertEquals(30, ApplicationConstants.CUSTOMIZATIONS_MAX_ITEMS_IN_QUICK_PICKER);
        // A delta of 0 demands exact float equality.
        assertEquals(0.8f, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING, 0f);
        assertFalse(ApplicationConstants.CUSTOMIZATIONS_DISABLE_CHECKOUT);
        // An unset list key yields an array with a single empty element rather than an empty
        // array.
        assertArrayEquals(new String[]{""}, ApplicationConstants.CUSTOMIZATION_EXCLUDE_PROGRAM_IDS);
    }

    @Test
    public void userAgentNamesCustomerVersionAndDevice() {
        // The Build fields are overwritten by reflection, and the cached USER_AGENT is nulled so
        // getUserAgent rebuilds it from them.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "acme");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Phone X");
        HttpUtil.USER_AGENT = null;
        assertEquals("fma/1.0 Build 1 (Linux; Android " + Build.VERSION.RELEASE + "; " + Application.LOCALE
                + "; Acme Phone X) Mobile Engage", HttpUtil.getUserAgent());
        // a model that starts with the manufacturer is not prefixed again
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "acme one");
        // "acme one" becomes "Acme one": the manufacturer is not repeated, and only the first
        // letter is uppercased.
        assertEquals("Acme one", HttpUtil.getDeviceName());
    }
}
