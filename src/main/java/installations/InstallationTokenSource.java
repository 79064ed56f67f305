package installations;

import com.google.firebase.installations.InstallationTokenResult;

import tasks.TaskResult;

/**
 * Supplies the installation auth token and installation id, each as an asynchronous task result.
 */
public interface InstallationTokenSource {
    TaskResult<InstallationTokenResult> getToken(boolean forceRefresh);
    TaskResult<String> getId();
}
