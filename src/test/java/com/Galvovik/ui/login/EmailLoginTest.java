/*
 * Checks e-mail login and password reset on the login screen against the local backend, using the
 * seed account u-1001. The login helper types both fields, taps the button and returns the
 * snackbar text at once, which is enough for checks made before any server answer. Answers from
 * the server are awaited with waitUntil. Success is judged by the next started activity being Home
 * and by the profile saved in preferences.
 */
package com.Galvovik.ui.login;

import static com.Galvovik.ui.login.Screens.click;
import static com.Galvovik.ui.login.Screens.dialogWith;
import static com.Galvovik.ui.login.Screens.nextStarted;
import static com.Galvovik.ui.login.Screens.snack;
import static com.Galvovik.ui.login.Screens.top;
import static com.Galvovik.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.ui.homeActivity.HomeActivity;
import com.Galvovik.utils.PrefsManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E-mail login (LoginFragment) and forgot password (ForgotFragment) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    @Before
    public void startServer() {
        Backend.get();
    }

    /**
     * Returns null when no profile has been saved, which is how a failed login is detected.
     */
    private static String savedUserId() {
        UserDetails profile = PrefsManager.Companion.get().getObject("PREF_PROFILE", UserDetails.class);
        return profile == null ? null : profile.getUser_id();
    }

    private static String login(LoginSignUpActivity activity, String email, String password) {
        Fragment login = top(activity);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.tvLogin);
        return snack(activity);
    }

    @Test
    public void goodLoginSavesProfileAndOpensHome() {
        LoginSignUpActivity activity = Screens.open(1, null);
        login(activity, "player@example.com", "secret1");
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("u-1001", savedUserId());
    }

    @Test
    public void badFieldsAreRefusedAndWrongPasswordShowsServerMessage() {
        LoginSignUpActivity activity = Screens.open(1, null);
        // These three refusals are read right after the tap, with no wait for the server: a blank
        // e-mail, an incomplete address, and a five-character password.
        assertEquals(activity.getString(R.string.login_error_email), login(activity, " ", "secret1"));
        assertEquals(activity.getString(R.string.please_enter_your_email_addr), login(activity, "player@", "secret1"));
        assertEquals(activity.getString(R.string.login_error_invalid_password),
                login(activity, "player@example.com", "12345"));
        login(activity, "player@example.com", "wrong-password");
        // The wrong password is answered by the server, so its message has to be waited for.
        Backend.waitUntil(() -> "The e-mail or password is not correct".equals(snack(activity)));
        assertNull(savedUserId());
    }

    @Test
    public void forgotPasswordResetsWithTheMailedCodeAndOpensHome() {
        LoginSignUpActivity activity = Screens.open(1, null);
        click(top(activity), R.id.tvForgotPwd);
        Fragment forgot = top(activity);
        type(forgot, R.id.etEmail, "nobody@example.com");
        click(forgot, R.id.tvSubmit);
        // An unknown address is refused with the server's own message.
        Backend.waitUntil(() -> "No account uses that e-mail address".equals(snack(activity)));

        type(forgot, R.id.etEmail, "player@example.com");
        // The reset dialog is the one with a password field, and it opens when a known address is
        // submitted.
        Dialog reset = dialogWith(R.id.etPassword, () -> click(forgot, R.id.tvSubmit));
        type(reset, R.id.etEmail, "player@example.com");
        // The code to enter is read back from the backend by the address it was sent to.
        type(reset, R.id.etReferalCode, Backend.get().lastCode("player@example.com"));
        type(reset, R.id.etPassword, "secret1"); // the seed password, so other tests still log in with it
        click(reset, R.id.tvSubmit);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("u-1001", savedUserId());
    }
}
