package com.weldaza.fma.util;

import android.text.Html;

public class StringUtil {

    /**
     * @return the text with its first letter in upper case
     */
    public static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * @return the text of an HTML fragment, without its tags
     */
    @SuppressWarnings("deprecation")
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString().trim();
    }
}
