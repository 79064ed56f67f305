/*
 * One static call turns a pair and server into a chart link, starts it with the given Context and
 * logs rather than throws when no app can handle it.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.LogUtil;

/**
 * Hands a chart to the MetaTrader app, which is another program: an ACTION_VIEW intent for
 * metatrader4://chart?symbol=<pair>&server=<server>. Without an app to take it, nothing opens.
 */
public class MetaTraderLinks {

    public static void openMetaTraderChart(Context context, String pair, String server) {
        // appendQueryParameter encodes each value, so a pair or server with spaces or & stays a
        // single parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, new Uri.Builder()
                .scheme("metatrader4")
                .authority("chart")
                .appendQueryParameter("symbol", pair)
                .appendQueryParameter("server", server)
                .build());
        // Only an Activity can start another activity in its own task; other contexts, such as the
        // application, need NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.logException(e);
        }
    }
}
