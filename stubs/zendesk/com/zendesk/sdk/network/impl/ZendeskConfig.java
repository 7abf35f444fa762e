/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.storage.SdkStorage;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.StringUtils;

/**
 * Sets the SDK up for a help desk account, and keeps who the user is and how requests are filed.
 */
public enum ZendeskConfig {
    INSTANCE;

    private Context context;
    /** Kept for the SDK's contact screens. */
    private BaseZendeskFeedbackConfiguration contactConfiguration;

    /**
     * Keeps the account's settings; the callback gets the application id, or an error when a
     * value is missing.
     */
    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId, ZendeskCallback<String> callback) {
        if (!StringUtils.hasLength(zendeskUrl) || !StringUtils.hasLength(applicationId) || !StringUtils.hasLength(oauthClientId)) {
            callback.onError(new ErrorResponse("The Zendesk URL, application id and OAuth client id are all needed"));
            return;
        }
        this.context = context.getApplicationContext();
        SdkStorage.settingsStorage(this.context).setStoredSettings(new MobileSettings(zendeskUrl, applicationId, oauthClientId));
        callback.onSuccess(applicationId);
    }

    public void setIdentity(Identity identity) {
        SdkStorage.identityStorage(context).storeIdentity(identity);
    }

    public void setContactConfiguration(BaseZendeskFeedbackConfiguration contactConfiguration) {
        this.contactConfiguration = contactConfiguration;
    }
}
