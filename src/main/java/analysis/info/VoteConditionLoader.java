/*
 * Fetches the condition record for one analysis id over HTTP and hands the outcome to the
 * AnalysisInfoCallback returned by getValue(). The response body arrives as a raw string,
 * MarketJsonParser turns it into an AnalysisInfo, and its status picks the callback: status 0
 * calls showInfo and status 1 reports the unknown-condition message. HTTP errors and transport
 * failures are mapped to specific string resources before they reach onError.
 */
package analysis.info;

import com.wellelia.roboforex.R;

import analysis.info.contract.AnalysisInfoCallback;
import analysis.info.contract.AnalysisInfoLoader;

import app.core.HttpClientFactory;
import app.core.PreferenceDefaults;
import app.core.TimezonePrefs;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import app.model.AnalysisInfo;
import app.api.CalendarInfoService;
import app.util.AppUtils;
import app.util.MarketJsonParser;

import presenter.ValueHolder;

import java.net.SocketTimeoutException;

/**
 * Every result of a request goes to the callback that getValue() returns at the moment the
 * response arrives.
 */
public class VoteConditionLoader extends ValueHolder<AnalysisInfoCallback> implements AnalysisInfoLoader {

    private final CalendarInfoService service;

    public VoteConditionLoader() {
        // The service is built once per loader. The scalars converter keeps the body as a plain
        // String, and the named executor runs onResponse and onFailure on its own thread rather
        // than the caller's.
        service = new Retrofit.Builder()
                .baseUrl("https://api.vendor.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(AppUtils.newNamedExecutor("Requester:AnalInfo"))
                .client(HttpClientFactory.createClient().build())
                .build()
                .create(CalendarInfoService.class);
    }

    @Override
    public void loadCondition(String analysisId) {
        // The request also sends preference values and the current timezone, and asks for the
        // "json" format. enqueue makes the call asynchronous, so loadCondition returns before any
        // callback fires.
        service.getCondition(analysisId, PreferenceDefaults.getTrackingKey(),
                PreferenceDefaults.getDisabledValue(), TimezonePrefs.getTimezone(),
                "json")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.logHttpSuccess(call, response);
                        // Non-2xx responses take the else branch, where 403 maps to no_access and
                        // every other code maps to vote_condition_unknown.
                        if (response.isSuccessful()) {
                            AnalysisInfo info = MarketJsonParser.parseAnalysis(response.body());
                            if (info.getStatus() == 0) {
                                getValue().showInfo(info);
                            } else if (info.getStatus() == 1) {
                                getValue().onError(R.string.vote_condition_unknown);
                            }
                        } else {
                            if (response.code() == 403) {
                                getValue().onError(R.string.no_access);
                            } else {
                                getValue().onError(R.string.vote_condition_unknown);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        AppUtils.logHttpFailure(call, t);
                        // A socket timeout gets its own message, and any other transport failure
                        // is reported as connection_error.
                        if (t instanceof SocketTimeoutException) {
                            getValue().onError(R.string.timeout_error);
                        } else {
                            getValue().onError(R.string.connection_error);
                        }
                    }
                });
    }

}
