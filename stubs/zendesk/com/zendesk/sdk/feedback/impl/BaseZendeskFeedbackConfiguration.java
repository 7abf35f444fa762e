/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.feedback.impl;

/**
 * What a request to the help desk is filed with.
 */
public abstract class BaseZendeskFeedbackConfiguration {

    public abstract String getRequestSubject();
}
