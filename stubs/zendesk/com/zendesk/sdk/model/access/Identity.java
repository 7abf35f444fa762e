/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.model.access;

/**
 * Who the help desk user is.
 */
public interface Identity {
}
