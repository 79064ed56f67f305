/*
 * Turns incoming push messages into system notifications and groups types 0 to 3 into per-type
 * lists. onMessageReceived picks a type from the sender and builds a NotificationData from the
 * payload. showNotification then adds it to that type's list, builds the text from the list, and
 * posts it with a dismiss broadcast and a tap action. The static lists are shared with
 * NotificationCallbackReceiver and NotificationDismissReceiver, which empty them through
 * clearQueue.
 */
package com.wellelia.main.code.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.wellelia.roboforex.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.PrefsHelper;
import app.util.AppUtils;
import app.util.NotificationTopics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import model.NotificationData;

import app.core.NotificationChannels;

public class NotifFirebaseMsgService extends FirebaseMessagingService
{
    /**
     * Newest first and capped at 10 by showNotification; being static, the lists last as long as
     * the process and are seen by both receivers.
     */
    private static final List<NotificationData> techQueue = new ArrayList<>();
    private static final List<NotificationData> fundQueue = new ArrayList<>();
    private static final List<NotificationData> videoQueue = new ArrayList<>();
    private static final List<NotificationData> calendarQueue = new ArrayList<>();
    /**
     * Used only for type 4; incrementAndGet makes the first id 1001, clear of the ids 0 to 3 the
     * other types use.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(1000);

    /**
     * Any value other than 0 to 3, including 4, does nothing; the receivers call this after a tap
     * or dismiss, so the next message of that type starts a fresh group.
     */
    public static void clearQueue(int type)
    {
        switch(type)
        {
            case 0:
                techQueue.clear();
                break;

            case 1:
                fundQueue.clear();
                break;

            case 2:
                videoQueue.clear();
                break;

            case 3:
                calendarQueue.clear();
                break;
        }
    }

    /**
     * Null for any type other than 0 to 3, which showNotification treats as an ungrouped
     * notification.
     */
    private static List<NotificationData> getQueue(int type)
    {
        switch(type)
        {
            case 0:
                return techQueue;

            case 1:
                return fundQueue;

            case 2:
                return videoQueue;

            case 3:
                return calendarQueue;
        }

        return null;
    }

    /**
     * Returns an empty string when AppUtils.formatDate gives null or blank, so a bad date leaves
     * only the message.
     */
    private static String formatTime(String str)
    {
        String formatted = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", str);

        return formatted != null && !formatted.trim().equals("") ? formatted + " " : "";
    }

    public static int nextNotificationId()
    {
       return notificationIdCounter.incrementAndGet();
    }

    @Override
    public void onNewToken(String token)
    {
        AppUtils.logDebug("=== NOTIFICATION TOKEN: " + token);
    }

    private void showNotification(NotificationData notificationData)
    {
        // Custom notifications (type 4) each get their own id, other types share one per type
        int notificationId = 4 == notificationData.getType() ?
                nextNotificationId() : notificationData.getType();

        // Both the channel and the group key come from the type, so notifications of one type are
        // grouped together.
        String channelValue = NotificationTopics.getChannelId(notificationData.getType());

        // Add to the type's queue if not there yet and keep at most 10 entries
        if (getQueue(notificationData.getType()) != null)
        {
            // A null id on either side never matches, so messages without an id are always added;
            // a repeated id leaves the list unchanged, but the notification is still rebuilt and
            // posted.
            boolean isExists = false;

            for(NotificationData nd : getQueue(notificationData.getType()))
            {
                if (nd.getId() != null && nd.getId().equals(notificationData.getId()))
                    isExists = true;
            }

            if (!isExists)
                getQueue(notificationData.getType()).add(0, notificationData);

            // Removes every entry from index 10 on; with 10 stored, a new one makes 11 and the
            // oldest, now at index 10, goes.
            int c = 0;
            Iterator<NotificationData> iterator = getQueue(notificationData.getType()).iterator();
            while (iterator.hasNext())
            {
                iterator.next();
                if (c >= 10)
                {
                    iterator.remove();
                }
                c++;
            }
        }

        //NOTIFICATION
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelValue)
                .setSmallIcon(R.mipmap.notify_main)
                .setAutoCancel(true)
                .setGroup(channelValue)
                .setChannelId(channelValue);

        // From Android 8 the channel's settings decide sound and lights, so the preference is read
        // only on older versions, where lights are always on and sound is added only when
        // SOUND_NOTIFICATIONS is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        else
            notificationBuilder.setDefaults(PrefsHelper.getBoolean("SOUND_NOTIFICATIONS", false) ?
                    NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS);

        List<NotificationData> queue;
        if (getQueue(notificationData.getType()) != null)
            queue = new ArrayList<>(getQueue(notificationData.getType()));
        else
            queue = null;

        // A null list means type 4 or an unknown type. A grouped list is never empty here, because
        // the entry was just added or its id was already present, and trimming keeps the first 10.
        if (queue == null)
        {
            notificationBuilder.setContentTitle(notificationData.getTitle());
            notificationBuilder.setContentText(notificationData.getMessage());
        } else if (queue.size() == 1)
        {
            notificationBuilder.setContentTitle(NotificationTopics.getTopicTitle(notificationData.getType()));
            notificationBuilder.setContentText((3 == notificationData.getType() ?
                            formatTime(notificationData.getDate()) : "") +  notificationData.getMessage());
        }
        else if (queue.size() > 1)
        {
            notificationBuilder.setContentTitle(NotificationTopics.getTopicTitle(notificationData.getType()));
            // The text is a count, and each stored message becomes one inbox line, newest first;
            // for type 3 each line carries its own entry's time.
            notificationBuilder.setContentText(NotificationTopics.getCountText(notificationData.getType(), queue.size()));

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setSummaryText(NotificationTopics.getSummaryText(notificationData.getType()));

            for(NotificationData nd : queue)
                inboxStyle.addLine((3 == notificationData.getType() ?
                                formatTime(nd.getDate()) : "") + nd.getMessage());

            notificationBuilder.setStyle(inboxStyle);
        }

        // FLAG_UPDATE_CURRENT refreshes the extras of an earlier PendingIntent with the same
        // request code; apps targeting Android 12 must state mutability on every PendingIntent.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE;

        Intent dismissIntent = new Intent(this, NotificationDismissReceiver.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dismissIntent.putExtra("type", notificationData.getType());
        // The notification id is the request code, so each type, and each type 4 notification, has
        // its own delete intent; the type extra tells NotificationDismissReceiver which list to
        // clear.
        notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(getApplicationContext(), notificationId,
                dismissIntent, pendingIntentFlags));

        // Before Android 12 a tap broadcasts every field to NotificationCallbackReceiver, which
        // clears the list and starts the activity itself; Android 12 blocks starting activities
        // that way from a notification tap, so the activity intent is attached directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            //CREATE CALLBACK FOR ANDROID < 12
            Intent callbackIntent = new Intent(this, NotificationCallbackReceiver.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            callbackIntent.putExtra("queueSize",
                    queue != null ? Integer.valueOf(queue.size()) : null
            );

            callbackIntent.putExtra("type", notificationData.getType());
            callbackIntent.putExtra("id", notificationData.getId());
            callbackIntent.putExtra("clickAction", notificationData.getClickAction());
            callbackIntent.putExtra("message", notificationData.getMessage());
            callbackIntent.putExtra("videoId", notificationData.getVideoId());
            callbackIntent.putExtra("timeframes", notificationData.getTimeframes());
            callbackIntent.putExtra("title", notificationData.getTitle());
            callbackIntent.putExtra("pair", notificationData.getPair());
            callbackIntent.putExtra("url", notificationData.getUrl());
            callbackIntent.putExtra("date", notificationData.getDate());

            notificationBuilder.setContentIntent(PendingIntent.getBroadcast(getApplicationContext(), notificationId, callbackIntent, pendingIntentFlags));
        } else
        {
            //CREATE CALLBACK FOR ANDROID >= 12
            Intent clickIntent = NotificationCallbackReceiver.createClickIntent(this, queue != null ? queue.size() : 0, notificationData);

            // For an unknown type with no list, createClickIntent gives null and the notification
            // has no tap action.
            if (clickIntent != null)
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this, notificationId, clickIntent, pendingIntentFlags));
        }

        // Posting with an id already shown replaces that notification, so types 0 to 3 each keep
        // one updated notification.
        NotificationChannels.getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        AppUtils.logDebug("=== [NOTIFICATION RECEIVE] ===");

        // Both the payload map and getFrom() are required; getFrom() only selects the type.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getFrom() != null)
        {
            // Type 0 is the default, and the first matching word wins, so a sender containing both
            // fund and video becomes type 1.
            int notificationType = 0;
            if (remoteMessage.getFrom().contains("fund"))
                notificationType = 1;
            else if (remoteMessage.getFrom().contains("video"))
                notificationType = 2;
            else if (remoteMessage.getFrom().contains("calendar"))
                notificationType = 3;
            else if (remoteMessage.getFrom().contains("custom"))
                notificationType = 4;

            Map<String, String> map = remoteMessage.getData();

            NotificationData notificationData = new NotificationData(
                map.containsKey("id") ? map.get("id") : null,
                map.containsKey("click_action") ? map.get("click_action") : null,
                map.containsKey("message") ? map.get("message") : null,
                map.containsKey("video_id") ? map.get("video_id") : null,
                map.containsKey("timeframes") ? map.get("timeframes") : null,
                map.containsKey("title") ? map.get("title") : null,
                map.containsKey("pair") ? map.get("pair") : null,
                map.containsKey("url") ? map.get("url") : null,
                map.containsKey("created_at") ? map.get("created_at") : null,
                notificationType);

            // A message without text is dropped before it reaches any list.
            if (notificationData.getMessage() == null)
            {
                AppUtils.logDebug("=== [EMPTY NOTIFICATION ERROR] ===");
                return;
            }

            showNotification(notificationData);
        }
        else
            AppUtils.logDebug("=== [NOTIFICATION PARSE ERROR] ===");
    }
}
