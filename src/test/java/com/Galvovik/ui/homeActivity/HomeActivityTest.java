/*
 * Robolectric tests of HomeActivity's side menu and logout, run against the test Backend. Each
 * test first saves a profile under PREF_PROFILE, then opens Home with openHome, which waits until
 * HomeFragment's lists have loaded before anything is tapped. The menu test opens the menu by a
 * real touch, picks each row, and checks the fragment tagged "fragment" and which row is
 * highlighted. The logout test checks both dialog buttons and which saved keys remain. The static
 * helpers logIn, signUpAndLogIn, openHome and top are reused by other tests in the package.
 */
package com.Galvovik.ui.homeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.ui.homeActivity.fragment.completed.scoreboard.Scoreboard1Fragment;
import com.Galvovik.ui.homeActivity.fragment.friend.AddFriendFragment;
import com.Galvovik.ui.homeActivity.fragment.homeFragment.HomeFragment;
import com.Galvovik.ui.homeActivity.fragment.winning.WinningFragment;
import com.Galvovik.ui.login.termsCondition.TermsConditionFragment;
import com.Galvovik.ui.splashactivity.SplashActivity;
import com.Galvovik.utils.PrefsManager;
import java.io.IOException;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * ROWS, LABELS and CIRCLES are parallel arrays: index 0 is home, 1 winnings, 2 scoreboard and
     * 3 categories in each.
     */
    private static final int[] ROWS = {R.id.tvHome, R.id.tvWinnings, R.id.tvScoreboard, R.id.tvCategories};
    private static final int[] LABELS = {R.id.tvsHome, R.id.tvsWinnings, R.id.tvsScoreboard, R.id.tvsCategory};
    private static final int[] CIRCLES = {R.id.rl_home, R.id.rl_winning, R.id.rl_scoreboard, R.id.rl_categories};

    @Before
    public void startServer() {
        // Runs before every test, so the server is up and the app's settings point at it before
        // the first request.
        Backend.get();
    }

    /** Logs in through the app's API as LoginPresenter does, and saves the profile it gets back. */
    static void logIn(String email, String password) throws IOException {
        // Saves the user_details from the login reply, where the launcher and Home read the
        // profile.
        PrefsManager.Companion.get().save("PREF_PROFILE", Backend.logIn(email, password));
    }

    /** Signs up a new player through the server's verifyPhone and createUser, then logs in. */
    static void signUpAndLogIn() throws IOException {
        // The username is "p" followed by up to ten digits of nanoTime, so each call signs up a
        // different player.
        PrefsManager.Companion.get().save("PREF_PROFILE", Backend.newPlayer("p" + System.nanoTime() % 10_000_000_000L));
    }

    /** Opens Home as the launcher does and waits for HomeFragment's lists. */
    static HomeActivity openHome() {
        // setup creates, starts, resumes and shows the activity, so its views and fragments exist.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the top list has rows and the second list either shows rows or shows
        // tvNodata, so both loads have finished even when one list is empty.
        Backend.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView1)).getChildCount() > 0
                && (activity.findViewById(R.id.tvNodata).getVisibility() == View.VISIBLE
                || ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0));
        // settle then lets any work still posted run, so later clicks land on a quiet screen.
        Backend.settle();
        return activity;
    }

    static Fragment top(HomeActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment the manager lists is taken as the one shown on top; this throws if
        // there are no fragments.
        return fragments.get(fragments.size() - 1);
    }

    private static void assertHighlighted(HomeActivity activity, int row) {
        for (int i = 0; i < ROWS.length; i++) {
            // The selected row's label must use app_colors and every other label white.
            int color = activity.getResources().getColor(i == row ? R.color.app_colors : R.color.white);
            assertEquals(color, ((TextView) activity.findViewById(LABELS[i])).getCurrentTextColor());
            Drawable circle = activity.findViewById(CIRCLES[i]).getBackground();
            // A circle counts as highlighted only when its background was built from
            // circle_appcolor; a null background counts as not highlighted.
            assertEquals(i == row, circle != null && shadowOf(circle).getCreatedFromResId() == R.drawable.circle_appcolor);
        }
    }

    /** A finger's tap at the middle of the view where it is laid out on the screen. */
    private static void tap(HomeActivity activity, View view) {
        int[] at = new int[2];
        // Window coordinates are used because the events go to the decor view, which receives
        // touches in window coordinates.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, dispatched from the decor view, so every parent's
        // touch handling sees the tap, not just the target's click listener.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the click work that the tap posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sideMenuOpensEachScreenAndShowsTheUser() throws Exception {
        // Relies on the server's seeded account for this email, with the name Pat Player and the
        // username player1.
        logIn("player@example.com", "secret1");
        HomeActivity activity = openHome();
        // The parent of the Home row is the layout holding every row; its visibility shows whether
        // the menu is open.
        View menu = (View) activity.findViewById(R.id.tvHome).getParent();
        assertEquals("Pat Player", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("player@example.com", ((TextView) activity.findViewById(R.id.tvEmail)).getText().toString());
        assertHighlighted(activity, 0);

        // screens[i] is the fragment expected after picking row order[i]: winnings, scoreboard,
        // categories and then home again, which ends the loop on the home screen.
        Class<?>[] screens = {WinningFragment.class, Scoreboard1Fragment.class, AddFriendFragment.class, HomeFragment.class};
        int[] order = {1, 2, 3, 0};
        for (int i = 0; i < order.length; i++) {
            // The menu button is reached by a real touch, while rows are picked with performClick.
            tap(activity, activity.findViewById(R.id.rlMenu));
            assertEquals(View.VISIBLE, menu.getVisibility());
            activity.findViewById(ROWS[order[i]]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, menu.getVisibility());
            // Whatever screen is shown is expected under the tag "fragment".
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
            assertHighlighted(activity, order[i]);
        }

        // Settings opens a TermsConditionFragment tagged "comment", expected to show the app_rules
        // text from the server's bootstrap data.
        activity.findViewById(R.id.tvSetting).performClick();
        String rules = Backend.get().bootstrap().get("app_rules").getAsString();
        Backend.waitUntil(() -> {
            Fragment terms = activity.getSupportFragmentManager().findFragmentByTag("comment");
            return terms instanceof TermsConditionFragment && terms.getView() != null
                    && rules.equals(((TextView) terms.getView().findViewById(R.id.tvText)).getText().toString());
        });
        // Settings is not one of the four rows, so the highlight stays on home, the last row
        // picked.
        assertHighlighted(activity, 0);

        // Without both name parts the header shows the username.
        UserDetails profile = PrefsManager.Companion.get().getObject("PREF_PROFILE", UserDetails.class);
        profile.setLast_name(null);
        PrefsManager.Companion.get().save("PREF_PROFILE", profile);
        // A second Home is opened so it reads the changed profile; player1 is the seeded username.
        assertEquals("player1", ((TextView) openHome().findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void logoutAsksThenClearsAllButTheDeviceTokenAndRestarts() throws Exception {
        logIn("player@example.com", "secret1");
        // Two extra keys are saved so the test can check that logout keeps the device token and
        // drops the email.
        PrefsManager.Companion.get().save("REG_ID", "device-token");
        PrefsManager.Companion.get().save("EMAIL", "player@example.com");
        HomeActivity activity = openHome();

        activity.findViewById(R.id.tvLogout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.are_sure_logout),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels: the activity keeps running and EMAIL is still saved.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.waitUntil(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("player@example.com", PrefsManager.Companion.get().getString("EMAIL", ""));

        // A second logout attempt uses the neutral button, which confirms.
        activity.findViewById(R.id.tvLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Backend.waitUntil(activity::isFinishing);
        // After confirming, the profile and EMAIL are gone and only REG_ID keeps its value.
        assertNull(PrefsManager.Companion.get().getObject("PREF_PROFILE", UserDetails.class));
        assertEquals("", PrefsManager.Companion.get().getString("EMAIL", ""));
        assertEquals("device-token", PrefsManager.Companion.get().getString("REG_ID", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the launcher starts a fresh task
        // and Home cannot be returned to.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
    }
}
