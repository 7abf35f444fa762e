/*
 * Calls AlarmReceiver directly with two intents, a review alarm and a geofence visit alarm, each
 * carrying a JSON payload in an extra. It then reads the posted notifications from Robolectric's
 * shadow notification manager. It checks that each intent posts one notification whose text is
 * built from the payload, and that the check-in one uses a registered channel.
 */
package com.weldaza.fma.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void alarmsPostReviewAndCheckInNotifications() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmReceiver receiver = new AlarmReceiver();

        // The review payload sits under the literal key "ReviewEvent", and its className becomes
        // the notification title.
        receiver.onReceive(context, new Intent(AlarmReceiver.ACTION_REVIEW_NOTIFICATION_ALARM)
                .putExtra("ReviewEvent", "{\"classId\":7,\"className\":\"Sunrise Vinyasa\",\"staffName\":\"Ana Lopez\"}"));
        receiver.onReceive(context, new Intent(AlarmReceiver.ACTION_GEOFENCE_ALARM)
                .putExtra(AlarmReceiver.EXTRA_VISIT_ALARM, "{\"id\":12,\"className\":\"Lunch Circuit\",\"locationName\":\"Harbour Fitness\"}"));

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The asserts expect the review notification at index 0 and the check-in one at index 1.
        assertEquals(2, posted.size());
        assertEquals("How was Sunrise Vinyasa?", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("You're checked in to Lunch Circuit", shadowOf(posted.get(1)).getContentTitle());
        assertEquals("Welcome to Harbour Fitness!", shadowOf(posted.get(1)).getContentText());
        // The channel must already exist in the manager, so the receiver registers it before
        // posting.
        assertNotNull(manager.getNotificationChannel(posted.get(1).getChannelId()));
    }
}
