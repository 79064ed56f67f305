/*
 * Routes a notification tap to a screen, both as a broadcast receiver before Android 12 and
 * through createClickIntent, which NotifFirebaseMsgService also calls directly from Android 12 on.
 * onReceive rebuilds the NotificationData from the extras the service wrote, clears that type's
 * list, then starts the intent createClickIntent returns. The intent depends on the type and on
 * whether the list held more than one entry.
 */
package com.wellelia.main.code.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.main.activity.ViewVideoAnalyticsRouterActivity;

import app.util.AppUtils;

import model.NotificationData;

public class NotificationCallbackReceiver extends BroadcastReceiver
{
    /**
     * Returns null for types outside 0
     * to 4 when queueSize is at most 1.
     */
    public static Intent createClickIntent(Context context, int queueSize, NotificationData notificationData)
    {
        AppUtils.logDebug("=== [NOTIFICATIONS CLICK] ===");

        // Custom notification: open its url, or the home screen without one
        if(4 == notificationData.getType())
        {
            Intent intent;

            // A url that is null or only whitespace falls back to the home screen; otherwise
            // ACTION_VIEW opens the parsed url in whatever app handles it.
            if (notificationData.getUrl() != null && !notificationData.getUrl().trim().equals(""))
            {
                intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the context may be a receiver or service rather
                // than an activity; CLEAR_TASK clears the target task before the activity starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse(notificationData.getUrl()));
            }
            else
            {
                intent = new Intent(context, HomeRouterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            return intent;
        }
        else if(queueSize > 1)
        {
            // Several queued notifications: open the tab matching the type
            int tabIndex;

            // For example, a grouped calendar tap (type 3) opens tab 6, and any unexpected type
            // opens tab 0.
            switch (notificationData.getType())
            {
                case 0:
                    tabIndex = 1;
                    break;

                case 1:
                    tabIndex = 2;
                    break;

                case 2:
                    tabIndex = 3;
                    break;

                case 3:
                    tabIndex = 6;
                    break;

                default:
                    tabIndex = 0;
            }

            Intent intent = new Intent(context, HomeRouterActivity.class);
            intent.putExtra("tabIndex", tabIndex);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            return intent;
        }
        else if(notificationData.getType() == 0 ||
                notificationData.getType() == 1)
        {
            // A queueSize of 0 or 1 opens the item itself; types 0 and 1 pass their id as
            // externalId.
            Intent intent = new Intent(context, ViewAnalyticsRouterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.putExtra("externalId", notificationData.getId());
            return intent;
        }
        else if(notificationData.getType() == 2)
        {
            Intent intent = new Intent(context, ViewVideoAnalyticsRouterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.putExtra("id", notificationData.getId());
            intent.putExtra("videoId", notificationData.getVideoId());
            return intent;
        }
        else if(notificationData.getType() == 3)
        {
            // A single calendar message opens the same tab 6 as a grouped one.
            Intent intent = new Intent(context, HomeRouterActivity.class);
            intent.putExtra("tabIndex", 6);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            return intent;
        }

        return null;
    }

    /**
     * Reads the keys written by NotifFirebaseMsgService before Android 12; a missing type becomes
     * 0, and a missing bundle or any exception gives null.
     */
    private NotificationData parseNotification(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        NotificationData notificationData = null;

        if (bundle != null)
        {
            try
            {
                notificationData = new NotificationData(
                        bundle.containsKey("id") ? bundle.getString("id") : null,
                        bundle.containsKey("clickAction") ? bundle.getString("clickAction") : null,
                        bundle.containsKey("message") ? bundle.getString("message") : null,
                        bundle.containsKey("videoId") ? bundle.getString("videoId") : null,
                        bundle.containsKey("timeframes") ? bundle.getString("timeframes") : null,
                        bundle.containsKey("title") ? bundle.getString("title") : null,
                        bundle.containsKey("pair") ? bundle.getString("pair") : null,
                        bundle.containsKey("url") ? bundle.getString("url") : null,
                        bundle.containsKey("date") ? bundle.getString("date") : null,
                        bundle.containsKey("type") ? bundle.getInt("type") : 0);
            }
            catch (Exception e)
            {
                return null;
            }
        }

        return notificationData;
    }

    private int getQueueSize(Intent intent)
    {
        Bundle bundle = intent.getExtras();

        if (bundle != null && bundle.containsKey("queueSize"))
            return bundle.getInt("queueSize");

        // A missing size gives 0, which createClickIntent handles like a single entry.
        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (null == intent)
            return;

        int queueSize = getQueueSize(intent);
        NotificationData notificationData = parseNotification(intent);

        if (null == notificationData)
        {
            AppUtils.logDebug("=== [WRONG NOTIFICATIONS FORMAT] ===");
            return;
        }

        // The list is cleared before the activity starts, so the next message of this type begins
        // a new group.
        if(4 != notificationData.getType())
            NotifFirebaseMsgService.clearQueue(notificationData.getType());

        Intent clickIntent = createClickIntent(context, queueSize, notificationData);

        if(clickIntent != null)
           context.startActivity(clickIntent);
    }
}
