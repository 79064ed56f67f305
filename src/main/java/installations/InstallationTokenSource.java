/*
 * Supplies a Firebase installation token, optionally force-refreshed, and the installation id,
 * both as Tasks.
 */
package installations;

import com.google.firebase.installations.InstallationTokenResult;

import com.google.android.gms.tasks.Task;

public interface InstallationTokenSource {
    Task<InstallationTokenResult> getToken(boolean forceRefresh);
    Task<String> getId();
}
