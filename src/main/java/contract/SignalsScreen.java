/*
 * A host contract: a pair picker built from a title, SessionInfo options, a selected int and a
 * FormSubmitCallback for the answer; a pair click that comes with its chart map; and notice that
 * signals loaded or failed.
 */
package contract;

import android.content.Context;

import app.callback.FormSubmitCallback;
import app.model.ChartSeries;
import app.model.SessionInfo;

import java.util.HashMap;

/**
 * What SignalsAdapter asks of the screen that hosts it.
 */
public interface SignalsScreen {
    void openPairPicker(Context context, String title, SessionInfo[] sessionInfos, int selected, FormSubmitCallback callback);

    void onPairClicked(String pair, HashMap<String, ChartSeries> charts);

    void onSignalsLoaded();

    void onSignalsError();
}
