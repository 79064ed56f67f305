/*
 * Provides the system NotificationManager and its channels. getChannel runs the setup in
 * getNotificationManager if it has not run yet. It then resolves a topic number to its channel id
 * through NotificationTopics, and returns null before Android O, where channels do not exist.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.wellelia.main.MainApp;

import app.util.NotificationTopics;

public class NotificationChannels {

    private static NotificationManager notificationManager;

    /**
     * On API 26 and up, channels for topics 0 to 4 are created once, on first access. Channel ids
     * come from NotificationTopics.getChannelId, so they must agree with getChannel.
     */
    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) MainApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int[] channelIds = {0, 1, 2, 3, 4};
                for (int topic : channelIds) {
                    // Each channel is low importance, with vibration off, lights on and its
                    // content public on the lock screen. Creating a channel that already exists
                    // only updates its name and description, so changes to these settings do not
                    // reach installs that already have the channel.
                    NotificationChannel channel = new NotificationChannel(NotificationTopics.getChannelId(topic), NotificationTopics.getTopicTitle(topic), NotificationManager.IMPORTANCE_LOW);
                    channel.enableVibration(false);
                    channel.enableLights(true);
                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
        return notificationManager;
    }

    public static NotificationChannel getChannel(int id) {
        if (notificationManager == null) {
            getNotificationManager();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Also returns null when no channel with that id was registered, for example for a
            // topic outside 0 to 4.
            return notificationManager.getNotificationChannel(NotificationTopics.getChannelId(id));
        }
        return null;
    }
}
