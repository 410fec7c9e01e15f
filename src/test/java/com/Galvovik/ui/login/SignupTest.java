/*
 * Drives sign-up in LoginSignUpActivity opened in sign-up mode against the shared test server.
 * Each test makes a fresh username and phone, fills the form, taps Register until the code dialog
 * appears, and enters either the server's code or a wrong one. The happy path ends on
 * ReferralCodeFragment with the new profile saved. The error path checks the taken-username field
 * error, the registered e-mail dialog and the invalid code dialog, dismissing each dialog before
 * the next try.
 */
package com.Galvovik.ui.login;

import static com.Galvovik.ui.login.Screens.click;
import static com.Galvovik.ui.login.Screens.dialogWith;
import static com.Galvovik.ui.login.Screens.errorDialogText;
import static com.Galvovik.ui.login.Screens.top;
import static com.Galvovik.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.ui.login.referalCode.ReferralCodeFragment;
import com.Galvovik.utils.PrefsManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign up (SignupFragment): username check, phone, code dialog, account, login, referral screen. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private Fragment signup;
    private String name;
    private String phone;

    @Before
    public void openSignup() {
        // Starts the server if needed and points the app's API properties at it, so this must come
        // before the activity is built.
        Backend.get();
        // The server lives for the whole run, so the name and phone must differ between tests; for
        // example n = 123456789 gives "new123456789" and "+1666123456789".
        long n = System.nanoTime() % 1_000_000_000L;
        name = "new" + n;
        phone = "+1666" + n;
        signup = top(Screens.open(2, null));
    }

    /**
     * Each field is typed over, so calling fill again replaces the earlier values.
     */
    private void fill(String email) {
        type(signup, R.id.etEmail, email);
        type(signup, R.id.etName, name);
        type(signup, R.id.etMobileNumber, phone);
        type(signup, R.id.etPassword, "pass1234");
        type(signup, R.id.etVerifyPassword, "pass1234");
    }

    /** Taps Register (refused until the username check has answered) and enters the code. */
    private void register(String code) {
        // The Register tap is repeated until a new dialog with the code field shows, because taps
        // made before the username check answers bring up nothing.
        Dialog dialog = dialogWith(R.id.etReferalCode, () -> click(signup, R.id.tvRegister));
        // A null code means the code the server holds for this phone; any other value, such as
        // "0", is typed as it is.
        type(dialog, R.id.etReferalCode, code == null ? Backend.get().lastCode(phone) : code);
        click(dialog, R.id.tvSubmit);
    }

    @Test
    public void registerVerifiesPhoneCreatesUserLogsInAndOpensReferral() {
        fill(name + "@example.com");
        register(null);
        // The profile is only read once the referral screen is on top, by which point the login
        // has saved it.
        Backend.waitUntil(() -> top(signup.getActivity()) instanceof ReferralCodeFragment);
        UserDetails profile = PrefsManager.Companion.get().getObject("PREF_PROFILE", UserDetails.class);
        assertEquals(name, profile.getUsername());
        assertEquals(name + "@example.com", profile.getEmail());
    }

    @Test
    public void takenNameTakenEmailAndWrongCodeAreShown() {
        type(signup, R.id.etName, "player1");
        EditText etName = signup.getView().findViewById(R.id.etName);
        // The error is compared as a string because getError() is a CharSequence and is null until
        // the check answers.
        Backend.waitUntil(() -> signup.getString(R.string.login_error_username).equals(String.valueOf(etName.getError())));

        // fill puts the fresh name back, so this attempt gets past the username check and fails
        // only on the e-mail.
        fill("rival@example.com");
        register(null);
        // errorDialogText dismisses the dialog, so the next register sees a new code dialog rather
        // than this one.
        assertEquals("That e-mail address is already registered", errorDialogText());

        fill(name + "@example.com");
        register("0");
        assertEquals("The verification code is not valid", errorDialogText());
    }
}
