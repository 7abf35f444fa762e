/*
 * Posts notifications about visits on one channel: a review prompt per class and a check-in notice
 * per visit. Both paths go through post, which creates the channel on Android O and newer, wraps
 * the intent in a PendingIntent and shows the notification under the given id. The id decides
 * replacement: posting again with the same id updates the notification already shown.
 */
package com.weldaza.fma.geofence;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.galrelor.dexus.util.util.SafeGson;
import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.views.MainNavigationActivity;

/**
 * Posts the app's notifications about class visits.
 */
public class NotificationFactory {

    public enum NotificationType { NEW_CHECKIN }

    private static final String CHANNEL_ID = "fma_visits";
    /**
     * Offsets review ids from visit ids; class 7 gives 100007, which stays clear of a visit whose
     * id is 7 as long as visit ids are below 100000.
     */
    private static final int REVIEW_NOTIFICATION_ID_BASE = 100000;

    /**
     * Asks the client to review the class; tapping opens the app with the event.
     */
    public static void showReviewNotification(Context context, ReviewEvent event) {
        // The start-action extra tells the activity to handle a review, and the event itself
        // travels as JSON under that same key.
        Intent intent = new Intent(context, MainNavigationActivity.class)
                .putExtra(ApplicationConstants.KEY_BUNDLE_START_ACTION, ApplicationConstants.KEY_BUNDLE_REVIEW_EVENT)
                .putExtra(ApplicationConstants.KEY_BUNDLE_REVIEW_EVENT, SafeGson.toJson(event));
        post(context, REVIEW_NOTIFICATION_ID_BASE + event.getClassId(),
                context.getString(R.string.notification_review_title, event.getClassName()),
                context.getString(R.string.notification_review_text, event.getStaffName()), intent);
    }

    /**
     * Shows the visit's notification as the type says.
     */
    public static void updateNotification(Context context, Visit visit, NotificationType type) {
        if (type == NotificationType.NEW_CHECKIN) {
            // The check-in notice opens the main activity with no extras.
            post(context, visit.getId(), context.getString(R.string.notification_checkin_title, visit.getClassName()),
                    context.getString(R.string.notification_checkin_text, visit.getLocationName()),
                    new Intent(context, MainNavigationActivity.class));
        }
    }

    private static void post(Context context, int id, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this runs on every post;
            // before O there are no channels and the builder's channel id is ignored.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_visits), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id doubles as request code, so each notification keeps its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras when the same id posts
        // again.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
