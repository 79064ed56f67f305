/*
 * Keeps the app's sign-in account in Android's AccountManager, using the package name as the
 * account type, and authorizes it against a remote service through Retrofit. register removes any
 * stored accounts and sends the given credentials. When the reply parses, it creates the account
 * with its password and with the token and access group as user data. login resends the stored
 * name and password and refreshes those two user-data entries. Both report through StatusCallback,
 * and Retrofit delivers their callbacks on an executor from AppUtils.newNamedExecutor. Reads use
 * the first account of the type and return empty strings when there is none.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.CalendarInfoService;
import app.callback.StatusCallback;
import app.model.AuthResponse;
import app.util.AppUtils;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AccountStore {
    /**
     * Filled on first use by getAccountManager and declared volatile, so the cached reference
     * written by one thread is visible to others.
     */
    private static volatile AccountManager accountManager;

    /**
     * True when at least one account exists whose type is the package name; every method here uses
     * that same type string.
     */
    public static boolean hasAccount() {
        return
                getAccountManager().getAccountsByType(MainApp.appContext.getPackageName()).length > 0;
    }

    /**
     * Re-authorizes the stored account. With no account it fails at once with account_not_found
     * and sends no request.
     */
    public static void login(final StatusCallback callback) {
        if (!hasAccount()) {
            callback.onError(MainApp.appContext.getString(R.string.account_not_found));
            return;
        }
        // A new Retrofit instance and OkHttp client are built on every call. The scalars converter
        // hands the body over as a plain string, which AuthResponse parses later.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.analytics.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(AppUtils.newNamedExecutor("Requester:AuthorizeLogin"))
                .client(HttpClientFactory.createClient().build())
                .build();

        CalendarInfoService service = retrofit.create(CalendarInfoService.class);

        // The first argument is a constant that is decoded from Base64 on each call, and the last
        // one asks for a JSON reply.
        Call<String> call = service.authorize(
                Base64Utils.decodeBase64("ZmI5YzFkYWM5ZDU0YTdhMTAwNmQ3ZWNhNmMyZmE1ZmE="),
                LanguagePrefs.getLanguage(),
                getAccount().name,
                getPassword2(),
                "json"
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logHttpSuccess(call, response);
                // A 2xx body that AuthResponse parses is success, and a 2xx body it cannot parse
                // gives wrong_login. HTTP 403 gives invalid_login, and any other status gives
                // request_failed.
                if (response.isSuccessful()) {
                    AuthResponse authResponse = new AuthResponse(response.body());

                    if (authResponse.isParsed()) {
                        AccountStore.putUserData("token", authResponse.getToken());
                        // The role is stored as the text of a group index: role "G2" becomes "2",
                        // and an unknown role becomes "0".
                        AccountStore.putUserData("access", String.valueOf(TabGroupParser.parseGroupIndex(authResponse.getRole())));
                        callback.onSuccess();
                    } else {
                        callback.onError(MainApp.appContext.getString(R.string.wrong_login));
                    }

                } else if(response.code() == 403) {
                    callback.onError(MainApp.appContext.getString(R.string.invalid_login));
                } else {
                    callback.onError(MainApp.appContext.getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.logHttpFailure(call, t);
                // Timeouts from the 15-second limits set in HttpClientFactory.createClient go to
                // onTimeout; every other transport error goes to onFailure.
                if (t instanceof SocketTimeoutException) {
                    callback.onTimeout();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Removal of all prior accounts is requested before the request is sent, so a rejected attempt
     * does not fall back to the earlier login.
     */
    public static void register(final String username, final String password, final StatusCallback callback) {
        AccountStore.logout(); // clear previous accounts

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.analytics.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(AppUtils.newNamedExecutor("Requester:AuthorizeLogin"))
                .client(HttpClientFactory.createClient().build())
                .build();
        CalendarInfoService service = retrofit.create(CalendarInfoService.class);

        Call<String> call = service.authorize(
                Base64Utils.decodeBase64("ZmI5YzFkYWM5ZDU0YTdhMTAwNmQ3ZWNhNmMyZmE1ZmE="),
                LanguagePrefs.getLanguage(),
                username,
                password,
                "json"
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logHttpSuccess(call, response);
                if (response.isSuccessful()) {
                    AuthResponse authResponse = new AuthResponse(response.body());

                    if (authResponse.isParsed()) {
                        // Token and access group are passed in at creation. putUserData could not
                        // be used here, because hasAccount stays false until the account exists.
                        Bundle extra = new Bundle();
                        extra.putString("token", authResponse.getToken());
                        extra.putString("access", String.valueOf(TabGroupParser.parseGroupIndex(authResponse.getRole())));

                        Account account = new Account(username, MainApp.appContext.getPackageName());
                        // addAccountExplicitly returns false when the account cannot be added, for
                        // example when one with the same name and type already exists. In that
                        // case every account of the type is removed and the caller gets
                        // request_failed.
                        if (AccountStore.getAccountManager()
                                .addAccountExplicitly(account, password, extra)) {
                            callback.onSuccess();
                        } else {
                            AccountStore.logout();
                            callback.onError(MainApp.appContext.getString(R.string.request_failed));
                        }

                    } else {
                        callback.onError(MainApp.appContext.getString(R.string.wrong_login));
                    }
                } else if(response.code() == 403) {
                    callback.onError(MainApp.appContext.getString(R.string.invalid_login));
                } else {
                    callback.onError(MainApp.appContext.getString(R.string.request_failed));
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.logHttpFailure(call, t);
                if (t instanceof SocketTimeoutException) {
                    if (callback != null) {
                        callback.onTimeout();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Returns the first account of the app's type, or null when there is none; when there are
     * several, the rest are ignored.
     */
    private static @Nullable
    Account getAccount() {
        AccountManager accountManager = getAccountManager();
        Account[] accounts = accountManager.getAccountsByType(MainApp.appContext.getPackageName());
        if (accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    private static AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = AccountManager.get(MainApp.appContext);
        }
        return accountManager;
    }

    /**
     * Returns the stored password of the first account, or an empty string when there is no
     * account or no password.
     */
    @NonNull
    public static String getPassword2() {
        if (hasAccount()) {
            String value = getAccountManager().getPassword(getAccount());
            return value == null ? "" : value;
        }
        return "";
    }

    /**
     * Uses the same empty-string fallback as getPassword2, so callers cannot tell a stored empty
     * value from a missing key or a missing account.
     */
    @NonNull
    public static String getUserData2(String key) {
        if (hasAccount()) {
            String value = getAccountManager().getUserData(getAccount(), key);
            return value == null ? "" : value;
        }
        return "";
    }

    public static void logout() {
        removeAccounts(null);
    }

    /**
     * Requests removal of every account of the app's type. Each removal runs asynchronously and
     * reports to callback, which may be null, as logout passes it.
     */
    public static void removeAccounts(AccountManagerCallback<Boolean> callback) {
        Account[] accounts = getAccountManager().getAccountsByType(MainApp.appContext.getPackageName());
        if (accounts.length > 0) {
            for (Account account : accounts) {
                getAccountManager().removeAccount(account, callback, null);
            }
        }
    }

    /**
     * Writes only when an account exists and the value differs from what getUserData2 returns.
     * Because a missing key reads as "", writing "" to a missing key is skipped.
     */
    public static void putUserData(String key, String value) {
        if (hasAccount()) {
            if (!getUserData2(key).equals(value)) {
                getAccountManager().setUserData(getAccount(), key, value);
            }
        }
    }
}
