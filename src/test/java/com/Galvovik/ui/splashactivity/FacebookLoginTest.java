/*
 * Tests Facebook login from FirstActivity by setting the facebook.standin.token system property
 * before tapping tvFacebook. The token "known-fb-token" is expected to lead to HomeActivity with
 * profile u-1003. A token built from a fresh phone leads to a phone dialog, then a code dialog,
 * and on a correct code to LoginSignUpActivity in referral mode. A used phone and a wrong code
 * must each show an error dialog. The phone and code dialogs both hold a view with id
 * etReferalCode, so dialogWith finds each of them by that id.
 */
package com.Galvovik.ui.splashactivity;

import static com.Galvovik.ui.login.Screens.click;
import static com.Galvovik.ui.login.Screens.dialogWith;
import static com.Galvovik.ui.login.Screens.errorDialogText;
import static com.Galvovik.ui.login.Screens.nextStarted;
import static com.Galvovik.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.ui.homeActivity.HomeActivity;
import com.Galvovik.ui.login.LoginSignUpActivity;
import com.Galvovik.utils.PrefsManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Facebook login from the entry screen, through FacebookLogin and the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own nine-digit number
     * after "+1888".
     */
    private final String phone = "+1888" + System.nanoTime() % 1_000_000_000L;
    private FirstActivity activity;

    @Before
    public void openEntryScreen() {
        Backend.get();
        activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Waits until the dialog the entry screen shows on opening is gone before any test taps.
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void clearStandinAccount() {
        // System properties are shared by the whole JVM, so the token is cleared to keep it from
        // carrying into the next test.
        System.clearProperty("facebook.standin.token");
    }

    private static UserDetails profile() {
        return PrefsManager.Companion.get().getObject("PREF_PROFILE", UserDetails.class);
    }

    /** Logs in with a Facebook account the server does not know, up to the phone dialog. */
    private Dialog phoneDialogForNewAccount() {
        // Putting the phone in the token makes the account new for each test.
        System.setProperty("facebook.standin.token", "fb-" + phone);
        activity.findViewById(R.id.tvFacebook).performClick();
        // The Facebook tap has already been made, so the runnable does nothing and dialogWith only
        // waits for the phone dialog.
        return dialogWith(R.id.etReferalCode, () -> { });
    }

    /** Enters the phone and returns the code dialog that follows. */
    private static Dialog codeDialog(Dialog phoneDialog, String number) {
        type(phoneDialog, R.id.etReferalCode, number);
        // The code dialog uses the same field id as the phone dialog, so dialogWith tells it apart
        // only because it is a different dialog from the one shown before the tap.
        return dialogWith(R.id.etReferalCode, () -> click(phoneDialog, R.id.tvSubmit));
    }

    @Test
    public void knownAccountGoesHome() {
        System.setProperty("facebook.standin.token", "known-fb-token");
        activity.findViewById(R.id.tvFacebook).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("u-1003", profile().getUser_id());
    }

    @Test
    public void newAccountVerifiesPhoneWithCodeThenOpensReferral() {
        Dialog code = codeDialog(phoneDialogForNewAccount(), phone);
        type(code, R.id.etReferalCode, Backend.get().lastCode(phone));
        click(code, R.id.tvSubmit);
        // nextStarted runs the main looper until the code answer has started the next activity.
        Intent next = nextStarted(activity);
        assertEquals(LoginSignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("login", 0));
        // The userDetail extra is the profile as JSON, so the test checks that it carries the same
        // user_id as the saved profile.
        assertTrue(next.getStringExtra("userDetail").contains("\"user_id\":\"" + profile().getUser_id() + "\""));
        assertEquals("", profile().getLast_login());
    }

    @Test
    public void usedPhoneAndWrongCodeAreShown() {
        Dialog phoneDialog = phoneDialogForNewAccount();
        type(phoneDialog, R.id.etReferalCode, "+15550100001");
        click(phoneDialog, R.id.tvSubmit);
        // This dialog is dismissed, so the second attempt starts again from a fresh Facebook tap.
        assertEquals("This device or number has already been used to create an account", errorDialogText());

        Dialog code = codeDialog(phoneDialogForNewAccount(), phone);
        type(code, R.id.etReferalCode, "0");
        click(code, R.id.tvSubmit);
        assertEquals("The verification code is not valid", errorDialogText());
    }
}
