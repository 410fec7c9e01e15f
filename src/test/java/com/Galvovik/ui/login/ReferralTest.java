/*
 * Covers the referral code step of sign-up, the prize wheel it leads to, and the logout forced
 * when the server answers 401. newUserJson makes a fresh account through phone verification and a
 * social login, saves it as the profile, and hands its JSON to the login activity. The wheel test
 * reads the awarded space from the fragment's arguments, spins the wheel, and checks the final
 * rotation against that space. The logout test saves a few preferences first, to prove which of
 * them survive.
 */
package com.Galvovik.ui.login;

import static com.Galvovik.ui.login.Screens.click;
import static com.Galvovik.ui.login.Screens.nextStarted;
import static com.Galvovik.ui.login.Screens.top;
import static com.Galvovik.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.FacebookPojoData;
import com.Galvovik.models.app.login.RequestPojoData;
import com.Galvovik.models.app.login.SpecsList;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.network.RetrofitClient;
import com.Galvovik.ui.homeActivity.HomeActivity;
import com.Galvovik.ui.login.referalCode.WheelFragment;
import com.Galvovik.ui.splashactivity.SplashActivity;
import com.Galvovik.utils.PrefsManager;
import com.google.gson.Gson;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import rubikstudio.library.LuckyWheelView;

/** Referral code (ReferralCodeFragment), promo wheel (WheelFragment), and the forced logout on a 401. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    /** The seed's wheel spaces, in the server's order. */
    private static final List<String> SPACES = Arrays.asList("$0.50", "$1", "$2", "$5", "$10");

    @Before
    public void startServer() {
        Backend.get();
    }

    /** A new account that has not used a referral code yet, logged in (its profile saved) as the app does. */
    private static String newUserJson() throws IOException {
        // A phone number taken from the clock keeps each account new, so it has not yet used a
        // referral code.
        String phone = "+1777" + System.nanoTime() % 1_000_000_000L;
        RequestPojoData verify = new RequestPojoData();
        verify.setPhone(phone);
        // The social login below must present the code issued for this phone, which lastCode reads
        // back afterwards.
        RetrofitClient.INSTANCE.getApi().verifyPhone("application/json", "3", verify).execute();
        FacebookPojoData fb = new FacebookPojoData();
        fb.setAccess_token("fb-" + phone);
        fb.setPhone(phone);
        fb.setVerification_code(Backend.get().lastCode(phone));
        UserDetails user = RetrofitClient.INSTANCE.getApi().apiSocialLogin("application/json", "3", fb).execute()
                .body().getUser_details();
        // The profile is saved as after a login, because later screens read it from preferences.
        PrefsManager.Companion.get().save("PREF_PROFILE", user);
        return new Gson().toJson(user);
    }

    /** The spaces the wheel view holds (it has no getter). */
    private static List<?> spaces(LuckyWheelView view) {
        try {
            // Reflection on the view's items field is the only way to read the spaces; any
            // ReflectiveOperationException is rethrown unchecked, so callers need not declare it.
            Field items = LuckyWheelView.class.getDeclaredField("items");
            items.setAccessible(true);
            return (List<?>) items.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void friendsCodeOpensWheelThatStopsOnTheAwardedSpaceThenHome() throws IOException {
        LoginSignUpActivity activity = Screens.open(3, newUserJson());
        Fragment referral = top(activity);
        type(referral, R.id.etEmail, "PLAY01");
        click(referral, R.id.tvSubmit);
        Backend.waitUntil(() -> top(activity) instanceof WheelFragment);
        Fragment wheel = top(activity);
        // The awarded space arrives as JSON in the fragment's arguments, and its label is the
        // space the wheel must stop on.
        String won = new Gson().fromJson(wheel.getArguments().getString("wheel_space"), SpecsList.class).getLabel();

        LuckyWheelView view = wheel.getView().findViewById(R.id.luckyWheel);
        // The test waits for all five spaces to load, so that the spin has every space to stop on.
        Backend.waitUntil(() -> spaces(view).size() == SPACES.size());
        click(wheel, R.id.tvSubmit);
        // Idling five seconds of looper time lets the spin finish before the rotation is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the spin
        // Five spaces share 360 degrees, 72 each. The wheel ends after five full turns plus 360
        // minus the space's offset, so winning $2 at index 2 gives 1800 plus 216, which is 2016.
        // The modulo makes index 0 give 1800 rather than 2160.
        assertEquals(5 * 360 + (360 - SPACES.indexOf(won) * 72) % 360, view.getRotation(), 0.01);
        assertEquals("You won " + won + "!!", ((TextView) wheel.getView().findViewById(R.id.tvGalvovik)).getText().toString());

        // A second tap on the same button leaves the wheel for Home.
        click(wheel, R.id.tvSubmit);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void unknownCodeShowsTheReasonAndSkipOpensHome() throws IOException {
        LoginSignUpActivity activity = Screens.open(3, newUserJson());
        type(top(activity), R.id.etEmail, "NOSUCH");
        click(top(activity), R.id.tvSubmit);
        // The server's reason for an unknown code comes back as a toast, which is awaited because
        // it follows the request.
        Backend.waitUntil(() -> "That referral code does not exist".equals(ShadowToast.getTextOfLatestToast()));
        click(top(activity), R.id.tvSkip);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void unauthorizedLogsOutKeepingLoginAndDeviceToken() throws IOException {
        // Changing the id prefix from u- to gone- makes the saved user unknown to the server, so
        // the referral request draws the 401.
        LoginSignUpActivity activity = Screens.open(3, newUserJson().replaceFirst("\"user_id\":\"u-", "\"user_id\":\"gone-"));
        PrefsManager prefs = PrefsManager.Companion.get();
        // These three values are set only to check that the logout keeps them.
        prefs.save("EMAIL", "kept@example.com");
        prefs.save("PASSWORD", "kept-pw");
        prefs.save("REG_ID", "device-1");
        type(top(activity), R.id.etEmail, "PLAY01");
        click(top(activity), R.id.tvSubmit);
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the popup performs the logout and starts the splash screen.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(SplashActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The profile is removed and the first-time flag reads 1, while the saved login and device
        // token are left as they were.
        assertNull(prefs.getObject("PREF_PROFILE", UserDetails.class));
        assertEquals("1", prefs.getString("PREF_FIRST_TIME", ""));
        assertEquals("kept@example.com", prefs.getString("EMAIL", ""));
        assertEquals("kept-pw", prefs.getString("PASSWORD", ""));
        assertEquals("device-1", prefs.getString("REG_ID", ""));
    }
}
