/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.util;

public class StringUtils {

    /**
     * @return true when the text holds at least one character
     */
    public static boolean hasLength(String text) {
        return text != null && !text.isEmpty();
    }
}
