/*
 * Runs the sign-in screen. It either resumes a stored account automatically or collects a username
 * and password, then waits for AccountStore to answer through StatusCallback. While a request
 * runs, the progress view replaces the form. Success replaces the whole task with
 * HomeRouterActivity, and any failure brings the form back with a message under the password
 * field. Outcome handlers first check that the activity is still alive, because a reply may arrive
 * after it has finished.
 */
package login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.code.views.CHTextInputLayout;
import com.wellelia.roboforex.R;

import app.callback.StatusCallback;
import app.core.AccountStore;
import app.util.AppUtils;
import ui.LocaleWatchActivity;

/**
 * The app's entry. With a stored account it signs in again (AccountStore.login) and opens the
 * home screen; otherwise, or when that fails, it shows the sign-in form, which registers the
 * account (AccountStore.register). A "tabIndex" extra is handed on to HomeRouterActivity.
 * AccountStore calls back on its request thread, so the outcomes move to the main thread.
 */
public class LoginActivity extends LocaleWatchActivity implements StatusCallback {

    private CHTextInputLayout loginLayout;
    private CHTextInputLayout passwordLayout;
    private TextInputEditText loginEdit;
    private TextInputEditText passwordEdit;
    private View form;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginLayout = findViewById(R.id.loginInputLayout);
        passwordLayout = findViewById(R.id.passwordInputLayout);
        loginEdit = findViewById(R.id.loginEditText);
        passwordEdit = findViewById(R.id.passwordEditText);
        form = findViewById(R.id.loginFormView);
        progress = findViewById(R.id.loginProgressView);

        final ImageView toggle = findViewById(R.id.passwordToggleView);
        toggle.setOnClickListener(v -> AppUtils.togglePasswordVisibility(toggle, passwordEdit, this));
        findViewById(R.id.signInButton).setOnClickListener(v -> signIn());
        // The keyboard's Done action submits the form just like the button does. Returning true
        // consumes that action; any other action returns false and is left to the default
        // handling.
        passwordEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signIn();
                return true;
            }
            return false;
        });

        // Progress is shown before login() so the form is hidden and cannot be submitted while the
        // automatic sign-in runs.
        if (AccountStore.hasAccount()) {
            showProgress(true);
            AccountStore.login(this);
        } else {
            showProgress(false);
        }
    }

    private void signIn() {
        loginLayout.clearError();
        passwordLayout.clearError();
        // The username is trimmed but the password is kept as typed, so spaces in a password
        // count.
        String username = loginEdit.getText() == null ? "" : loginEdit.getText().toString().trim();
        String password = passwordEdit.getText() == null ? "" : passwordEdit.getText().toString();
        // A blank message marks an empty field without text.
        if (username.isEmpty()) loginLayout.showError(" ");
        if (password.isEmpty()) passwordLayout.showError(" ");
        // Both fields are marked before this return, so an empty form flags both fields at once.
        if (username.isEmpty() || password.isEmpty()) return;
        showProgress(true);
        AccountStore.register(username, password, this);
    }

    private void showProgress(boolean shown) {
        progress.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The form becomes INVISIBLE rather than GONE, so its space stays reserved while hidden,
        // whereas the progress view is removed with GONE.
        form.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
    }

    private void showFormError(String message) {
        // A reply can arrive after the screen was left; in that case the view changes are skipped.
        if (isFinishing() || isDestroyed()) return;
        showProgress(false);
        passwordLayout.clearError();
        passwordLayout.showError(message);
    }

    private void openHome() {
        if (isFinishing() || isDestroyed()) return;
        Intent intent = new Intent(this, HomeRouterActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so Back from the home screen does
        // not return to sign-in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // tabIndex is forwarded only when present. The 0 passed to getIntExtra is never used,
        // because the extra is known to exist at that point.
        if (getIntent().hasExtra("tabIndex")) {
            intent.putExtra("tabIndex", getIntent().getIntExtra("tabIndex", 0));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess() {
        runOnUiThread(this::openHome);
    }

    @Override
    public void onError(String msg) {
        runOnUiThread(() -> showFormError(msg));
    }

    @Override
    public void onTimeout() {
        runOnUiThread(() -> showFormError(getString(R.string.timeout_error)));
    }

    @Override
    public void onFailure() {
        // onFailure and onTimeout map to fixed strings, while onError shows the message it
        // receives unchanged.
        runOnUiThread(() -> showFormError(getString(R.string.connection_error)));
    }

    @Override
    public void onBackPressed() {
        // Back is delegated to handleBackPress rather than the platform default.
        handleBackPress();
    }
}
