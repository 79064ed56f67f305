/*
 * Signs in through the login form by setting both fields and clicking the button. Success shows as
 * the activity finishing after the asynchronous answer, with home started and the account stored.
 * Failure shows as an error on the password's input layout, with the activity left open.
 * AccountStore is process-wide, so each test starts logged out, and the stored-account case signs
 * in first within the same test.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.code.views.CHTextInputLayout;
import com.wellelia.roboforex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AccountStore;

/** Sign-in through the form and with a stored account, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Without logout, a stored account from an earlier test would make LoginActivity skip the
        // form and finish on its own.
        AccountStore.logout();
    }

    /**
     * Only starts the attempt; the server's answer arrives later, so callers wait for finishing or
     * for an error.
     */
    private static void signIn(LoginActivity activity, String user, String password) {
        ((TextView) activity.findViewById(R.id.loginEditText)).setText(user);
        ((TextView) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.signInButton).performClick();
    }

    /**
     * Both wrong-login and invalid-login messages appear on the password layout. The result is
     * null while none is set, which is what the waits loop on.
     */
    private static String error(LoginActivity activity) {
        CharSequence error = ((CHTextInputLayout) activity.findViewById(R.id.passwordInputLayout)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void registerOpensHomeAndStoresAccount() throws Exception {
        LoginActivity activity = launch(LoginActivity.class, new Intent());
        signIn(activity, "demo", "demo1234");
        // The activity finishes only after the answer is handled, so waiting on isFinishing
        // replaces any fixed delay.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeRouterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountStore.hasAccount());
        // The password typed on the form is what gets stored.
        assertEquals("demo1234", AccountStore.getPassword2());
    }

    @Test
    public void wrongPasswordShowsWrongLogin() throws Exception {
        LoginActivity activity = launch(LoginActivity.class, new Intent());
        // An empty attempt first marks the fields; the next one's message still shows.
        signIn(activity, "demo", "");
        signIn(activity, "demo", "not-the-password");
        // The empty first attempt marks the fields at once; this waits for the second attempt's
        // answer to set its message.
        waitFor(() -> error(activity) != null);
        assertEquals(activity.getString(R.string.wrong_login), error(activity));
        assertFalse(activity.isFinishing());
        // A rejected sign-in stores nothing.
        assertFalse(AccountStore.hasAccount());
    }

    @Test
    public void userWithoutAccessShowsInvalidLogin() throws Exception {
        LoginActivity activity = launch(LoginActivity.class, new Intent());
        // This user gets invalid_login, not wrong_login: the credentials are taken but access is
        // refused.
        signIn(activity, "expired", "old-pass");
        waitFor(() -> error(activity) != null);
        assertEquals(activity.getString(R.string.invalid_login), error(activity));
    }

    @Test
    public void storedAccountSignsInWithoutForm() throws Exception {
        LoginActivity first = launch(LoginActivity.class, new Intent());
        signIn(first, "trader", "fx-2024");
        waitFor(first::isFinishing);

        // The next start (from a notification, with a tab) finds the stored account.
        LoginActivity second = launch(LoginActivity.class, new Intent().putExtra("tabIndex", 6));
        // With a stored account, the form is hidden at once. It is INVISIBLE, so it keeps its
        // layout space, and no typing is needed.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.loginFormView).getVisibility());
        waitFor(second::isFinishing);
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(HomeRouterActivity.class.getName(), next.getComponent().getClassName());
        // The tab from the starting intent is passed on to home unchanged.
        assertEquals(6, next.getIntExtra("tabIndex", -1));
        // Exact flag equality: NEW_TASK together with CLEAR_TASK starts home in a fresh task, so
        // Back from home cannot return to login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // role g1 of the stand-in's user list, stored as the group index
        assertEquals("1", AccountStore.getUserData2("access"));
    }
}
