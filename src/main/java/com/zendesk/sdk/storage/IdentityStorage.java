package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.AuthenticationType;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;
import com.zendesk.util.StringUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Used for storing the User authentication values that are obtained from the `zendesk-token` relating
 * to the specific instance of the SDK.
 */
public class IdentityStorage implements SdkStorage.UserStorage {

    /**
     * Tag used for every log line written by this class.
     */
    private final static String LOG_TAG = IdentityStorage.class.getSimpleName();

    /**
     * Name of the preferences file; getCacheKey returns it too, so renaming it changes both the
     * storage location and the cache key.
     */
    private final static String PREFS_NAME = "zendesk-token";

    private final static String TOKEN_KEY = "stored_token";

    private final static String UUID_KEY = "uuid";

    private final static String IDENTITY_KEY = "zendesk-identity";

    private final static String IDENTITY_TYPE_KEY = "zendesk-identity-type";

    /**
     * Single placeholder filled with the raw access token string, e.g. "abc" becomes "Bearer abc".
     */
    private final String BEARER_FORMAT = "Bearer %s";

    private final SharedPreferences mStorage;

    private final Gson mGson;

    IdentityStorage(Context context) {
        // A null context leaves mStorage null; every method then skips reads and writes instead of
        // throwing.
        mStorage = (context == null) ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (mStorage == null) {
            Logger.w(LOG_TAG, "Storage was not initialised, user token will not be stored.");
        }

        // The same Gson serialises and deserialises tokens and identities, so stored JSON has to
        // match its configuration.
        mGson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
    }

    /**
     * Store the singleton AccessToken in the library storage. Once a token has been stored it can be retrieved by calling
     * {@link #getStoredAccessToken()}
     *
     * @param accessToken The token to use for authentication within the SDK
     */
    public void storeAccessToken(AccessToken accessToken) {

        // Null tokens are ignored rather than clearing the stored value, so an old token stays in
        // place.
        if (mStorage != null && accessToken != null) {
            String json = GsonInstrumentation.toJson(mGson, accessToken);

            // apply() writes asynchronously, but a read straight after sees the new value from the
            // in-memory preferences.
            mStorage.edit()
                    .putString(TOKEN_KEY, json)
                    .apply();
        }
    }


    /**
     * Returns the stored AccessToken. If there has not yet been one set then this returns null.
     *
     * @return The stored authentication information
     * @see #storeAccessToken(AccessToken)
     */
    public AccessToken getStoredAccessToken() {
        AccessToken accessToken = null;

        if (mStorage != null) {
            String accessTokenString = mStorage.getString(TOKEN_KEY, null);
            // Both a missing key and an empty string end as null.
            if (StringUtils.hasLength(accessTokenString)) {
                accessToken = GsonInstrumentation.fromJson(mGson, accessTokenString, AccessToken.class);
            }
        }
        return accessToken;
    }

    /**
     * Returns the stored UUID, or generates a new one (storing it when storage is available).
     *
     * @return The UUID of this installation
     */
    public String getUUID() {
        String uuid;
        // The UUID is reused only when the key is present; without storage a fresh value comes
        // back on every call.
        if(this.mStorage != null && this.mStorage.contains(IdentityStorage.UUID_KEY)) {
            Logger.d(LOG_TAG, "Fetching UUID from preferences store");
            // The empty default is never used here, since contains() has already confirmed the
            // key.
            uuid = this.mStorage.getString(IdentityStorage.UUID_KEY, "");
        } else {
            Logger.d(LOG_TAG, "Generating new UUID");
            uuid = UUID.randomUUID().toString();
            if(this.mStorage != null) {
                Logger.d(LOG_TAG, "Storing new UUID in preference store");
                // Storing it keeps later calls returning this same value for this installation.
                this.mStorage.edit().putString(IdentityStorage.UUID_KEY, uuid).apply();
            }
        }
        return uuid;
    }


    /**
     * Returns a prepared Bearer token format from {@link #getStoredAccessToken()}. If there has not
     * yet been a token stored then call to getStoredAccessTokenAsBearerToken() will return null.
     *
     * @return A string of an OAuth Bearer token ready to be used in headers
     * @see #storeAccessToken(AccessToken)
     * @see #getStoredAccessToken()
     */
    @Nullable
    public String getStoredAccessTokenAsBearerToken() {

        AccessToken accessToken = getStoredAccessToken();

        if (accessToken == null) {
            Logger.w(LOG_TAG, "There is no stored access token, have you initialised an identity and requested an access token?");
        }

        // Locale.US keeps the formatting independent of the device locale.
        return (accessToken == null) ? null : String.format(
                Locale.US,
                BEARER_FORMAT,
                accessToken.getAccessToken()
        );
    }


    /**
     * Store an identity, can be either {@link AnonymousIdentity} or {@link JwtIdentity}
     *
     * @param identity The Identity to store
     * @see #getIdentity()
     */
    public void storeIdentity(Identity identity) {
        if (mStorage == null) {
            Logger.e(LOG_TAG, "Storage is not initialised, will not store the identity");
        } else if (identity == null) {
            Logger.e(LOG_TAG, "identity is null, will not store the identity");
        } else {

            String identityString = null;
            String identityType = null;
            String sdkGuid = null;

            // The concrete class passed to toJson decides which fields are written, and the type
            // tag stored alongside tells getIdentity which class to read back.
            if (identity instanceof AnonymousIdentity) {
                Logger.d(LOG_TAG, "Storing anonymous identity");
                identityString = GsonInstrumentation.toJson(mGson, identity, AnonymousIdentity.class);
                identityType = AuthenticationType.ANONYMOUS.getAuthenticationType();
                sdkGuid = ((AnonymousIdentity) identity).getSdkGuid();
            } else if (identity instanceof JwtIdentity) {
                Logger.d(LOG_TAG, "Storing jwt identity");
                identityString = GsonInstrumentation.toJson(mGson, identity, JwtIdentity.class);
                identityType = AuthenticationType.JWT.getAuthenticationType();
            } else {
                // Other Identity subclasses leave identityString null, so nothing is written
                // below.
                Logger.e(LOG_TAG, "Unknown authentication type, identity will not be stored");
            }

            // JSON and type tag go into one editor, so a single apply() saves them together.
            if (StringUtils.hasLength(identityString) && identityType != null) {
                SharedPreferences.Editor editor = mStorage.edit();
                editor
                    .putString(IDENTITY_KEY, identityString)
                    .putString(IDENTITY_TYPE_KEY, identityType);

                // SDK Guid might be null, so only store if it's not null
                if(StringUtils.hasLength(sdkGuid)) {
                    // An anonymous identity's SDK guid overwrites the installation UUID returned
                    // by getUUID.
                    editor.putString(UUID_KEY, sdkGuid);
                }

                editor.apply();
            }
        }
    }


    /**
     * Retrieve the identity that is stored. The type of identity will depend on what was stored using
     * {@link com.zendesk.sdk.storage.IdentityStorage#storeIdentity(com.zendesk.sdk.model.access.Identity)}
     *
     * @return An identity associated with the currently stored access token
     * @see #storeIdentity(Identity)
     */
    @Nullable
    public Identity getIdentity() {
        Identity storedIdentity = null;

        if (mStorage != null) {
            String identityString = mStorage.getString(IDENTITY_KEY, null);
            String identityTypeString = mStorage.getString(IDENTITY_TYPE_KEY, null);

            if (StringUtils.hasLength(identityString) && StringUtils.hasLength(identityTypeString)) {
                // The stored tag is mapped back to an enum; an unrecognised tag falls through to
                // the error branch and yields null.
                AuthenticationType type = AuthenticationType.getAuthType(identityTypeString);

                if (AuthenticationType.JWT == type) {
                    Logger.d(LOG_TAG, "Loading Jwt identity");
                    storedIdentity = GsonInstrumentation.fromJson(mGson, identityString, JwtIdentity.class);
                } else if (AuthenticationType.ANONYMOUS == type) {
                    Logger.d(LOG_TAG, "Loading Anonymous identity");
                    storedIdentity = GsonInstrumentation.fromJson(mGson, identityString, AnonymousIdentity.class);
                } else {
                    Logger.e(LOG_TAG, "Unknown identity type, identity will be null");
                }
            }
        }
        return storedIdentity;
    }

    /**
     * If the stored identity is anonymous and carries an email or name, it is replaced by an
     * anonymous identity that keeps only the external identifier.
     *
     * @return The identity that was stored, or null if nothing was stored
     */
    @Nullable
    public Identity anonymiseIdentity() {
        Identity identity = null;
        if (mStorage == null) {
            Logger.e(LOG_TAG, "Cannot anonymise identity as the storage is null");
        } else {
            identity = getIdentity();
            if (identity == null) {
                Logger.w(LOG_TAG, "Cannot anonymise a null identity.");
            } else if (identity instanceof AnonymousIdentity) {
                AnonymousIdentity anonymousIdentity = (AnonymousIdentity) identity;

                // Only an anonymous identity holding an email or a name is rewritten; one with
                // neither is left untouched.
                boolean hasData =
                        StringUtils.hasLength(anonymousIdentity.getEmail()) ||
                        StringUtils.hasLength(anonymousIdentity.getName());

                if (hasData) {
                    // The replacement keeps only the external id; a new builder carries no SDK
                    // guid, so storeIdentity leaves the stored UUID unchanged.
                    Identity anonymisedIdentity = new AnonymousIdentity.Builder()
                            .withExternalIdentifier(anonymousIdentity.getExternalId())
                            .build();

                    // The identity returned below is the one read before this rewrite, still
                    // holding the email and name.
                    storeIdentity(anonymisedIdentity);
                }
            } else {
                Logger.d(LOG_TAG, "Identity is not anonymous, no anonymisation is required");
            }
        }
        return identity;
    }

    @Override
    public void clearUserData() {
        if (mStorage != null) {
            // Clears the whole file: token, UUID and identity together.
            mStorage.edit().clear().apply();
        }
    }

    @Override
    public String getCacheKey() {
        return PREFS_NAME;
    }
}
