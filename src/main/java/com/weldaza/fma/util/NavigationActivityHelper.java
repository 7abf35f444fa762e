/*
 * Static helpers that build a view intent for a URL and restart the app at MainNavigationActivity.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.weldaza.fma.views.MainNavigationActivity;

public class NavigationActivityHelper {

    public static Intent getBrowserIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Starts the app over at its main screen, with the extras given, and closes the activity.
     */
    public static void startMainNavigationActivity(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, MainNavigationActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity already in the task, so the main
        // screen becomes its only activity and Back cannot return to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
