/*
 * Checks the Zendesk SDK storage classes against Robolectric's shared preferences, using one
 * application context. IdentityStorage keeps an access token, an identity and a UUID, and it can
 * anonymise or clear them. SdkSettingsStorage stores MobileSettings and reads them back.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.model.settings.MobileSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void identityStorageKeepsTokenAndIdentityAndAnonymises() {
        IdentityStorage storage = new IdentityStorage(context);
        // With no token stored, the bearer form is null. Once a token is stored, the bearer form
        // is that token prefixed with Bearer and a space.
        assertNull(storage.getStoredAccessTokenAsBearerToken());
        storage.storeAccessToken(new AccessToken("abc"));
        assertEquals("Bearer abc", storage.getStoredAccessTokenAsBearerToken());

        storage.storeIdentity(new JwtIdentity("jwt-user"));
        assertTrue(storage.getIdentity() instanceof JwtIdentity);
        // a JWT identity is not anonymised
        assertTrue(storage.anonymiseIdentity() instanceof JwtIdentity);

        storage.storeIdentity(new AnonymousIdentity.Builder().withNameIdentifier("Jane Doe")
                .withEmailIdentifier("jane@example.com").withExternalIdentifier("7").build());
        // anonymiseIdentity returns the identity as it was, still holding the email. It stores a
        // version without email and name that keeps the external id.
        AnonymousIdentity before = (AnonymousIdentity) storage.anonymiseIdentity();
        assertEquals("jane@example.com", before.getEmail());
        AnonymousIdentity after = (AnonymousIdentity) storage.getIdentity();
        assertNull(after.getEmail());
        assertNull(after.getName());
        assertEquals("7", after.getExternalId());

        // The UUID stays the same across calls. clearUserData then removes both the identity and
        // the token.
        String uuid = storage.getUUID();
        assertEquals(uuid, storage.getUUID());
        storage.clearUserData();
        assertNull(storage.getIdentity());
        assertNull(storage.getStoredAccessToken());
    }

    @Test
    public void settingsStorageStoresReadsAndDropsUnreadableJson() {
        SdkSettingsStorage storage = new SdkSettingsStorage(context);
        assertNull(storage.getStoredSettings());
        // Storing null leaves no settings stored.
        storage.setStoredSettings(null);
        assertFalse(storage.hasStoredSdkSettings());
        storage.setStoredSettings(new MobileSettings("https://studio.zendesk.example", "app-1", "client-1"));
        assertEquals("app-1", storage.getStoredSettings().getApplicationId());

        // Broken JSON is written straight into the preference entry the storage reads. After that,
        // getStoredSettings gives null and hasStoredSdkSettings gives false instead of failing.
        context.getSharedPreferences("ZendeskConfigStorage", Context.MODE_PRIVATE).edit()
                .putString("mobileconfiguration", "{not json").commit();
        assertNull(storage.getStoredSettings());
        assertFalse(storage.hasStoredSdkSettings());
    }
}
