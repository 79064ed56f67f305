/*
 * Empties a type's list in NotifFirebaseMsgService when the user dismisses that notification,
 * using the type extra set on its delete intent.
 */
package com.wellelia.main.code.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

public class NotificationDismissReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (null == intent)
            return;

        AppUtils.logDebug("=== [NOTIFICATIONS DISMISS] ===");

        // Without a type extra nothing is cleared, so the default 0 is never used.
        if(intent.hasExtra("type"))
        {
            int type = intent.getIntExtra("type", 0);

            // Custom notifications (type 4) have no queue
            if(4 != type)
                NotifFirebaseMsgService.clearQueue(type);
        }
    }
}
