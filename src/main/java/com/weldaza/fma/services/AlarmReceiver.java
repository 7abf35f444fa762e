/*
 * Turns alarm broadcasts into notifications. A review alarm rebuilds a ReviewEvent from the JSON
 * in its extra and shows a review notification. A geofence alarm rebuilds a Visit from
 * EXTRA_VISIT_ALARM and updates its notification as a new check-in. Any other action is only
 * logged.
 */
package com.weldaza.fma.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldaza.fma.Application;
import com.weldaza.fma.geofence.NotificationFactory;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.galrelor.dexus.util.util.SafeGson;

import timber.log.Timber;

/**
 * BroadcastReceiver for alarms
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Extra key whose value is the Visit serialized as JSON.
     */
    public static final String EXTRA_VISIT_ALARM = "AlarmReceiver.VISIT";
    public static final String ACTION_GEOFENCE_ALARM = Application.PACKAGE_NAME + ".GEOFENCE_ALARM";
    public static final String ACTION_REVIEW_NOTIFICATION_ALARM = Application.PACKAGE_NAME + ".REVIEW_NOTIFICATION_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Alarm received with Intent=%s", intent);
        // Putting the constant first means a null action matches no branch.
        if (ACTION_REVIEW_NOTIFICATION_ALARM.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // The event arrives as a JSON string under the "ReviewEvent" key.
            ReviewEvent event = SafeGson.fromJson(extras.getString("ReviewEvent"), ReviewEvent.class);
            NotificationFactory.showReviewNotification(context, event);
        } else if (ACTION_GEOFENCE_ALARM.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Visit old = SafeGson.fromJson(extras.getString(EXTRA_VISIT_ALARM), Visit.class);
            // The rebuilt visit is passed in with notification type NEW_CHECKIN.
            NotificationFactory.updateNotification(context, old, NotificationFactory.NotificationType.NEW_CHECKIN);
        }
    }
}
