package com.Galvovik.ui.homeActivity.fragment.winning;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.network.RetrofitClient;
import com.Galvovik.network.VotestersApi;
import com.Galvovik.ui.homeActivity.HomeActivity;
import com.Galvovik.utils.PrefsManager;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * For the winnings, store and friends tests: players made through the server's own sign-up
 * paths, Home opened with a saved profile, and look-ups of what the screen shows.
 */
public final class Players {
    private static final String JSON = "application/json";

    private Players() {
    }

    /**
     * Signs up a new player (verifyPhone, createUser) and logs it in; each of the {@code referrals}
     * other new players adds its referral code, which credits it 500 cents.
     */
    public static UserDetails newPlayer(int referrals) throws IOException {
        VotestersApi api = api();
        String username = "t" + Long.toString(System.nanoTime(), 36);
        UserDetails player = Backend.newPlayer(username);
        for (int i = 0; i < referrals; i++) {
            UserDetails referrer = newPlayer(0);
            api.apiCheckCode(JSON, "3", referrer.getUser_id(), player.getReferral_code(), signed(referrer)).execute();
        }
        return referrals > 0 ? Backend.logIn(username + "@test.example", "pw-" + username) : player;
    }

    /** A saved profile of a seed player: its id and the signed-URL values. */
    public static UserDetails seedPlayer(String userId) {
        UserDetails profile = new UserDetails();
        profile.setUser_id(userId);
        profile.setUser_urls_policy("p");
        profile.setUser_urls_signature("s");
        profile.setQuiz_urls_policy("p");
        profile.setQuiz_urls_signature("s");
        profile.setAnswers_urls_policy("p");
        profile.setAnswers_urls_signature("s");
        profile.setKey_pair_id("k");
        return profile;
    }

    public static HashMap<String, String> signed(UserDetails player) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Policy", player.getUser_urls_policy());
        map.put("Signature", player.getUser_urls_signature());
        map.put("Key-Pair-Id", player.getKey_pair_id());
        return map;
    }

    /** The balance the server holds for the player, in cents. */
    public static double serverBalance(UserDetails player) throws IOException {
        return api().getUser(JSON, "3", player.getUser_id(), signed(player)).execute().body()
                .getUser_details().getWinnings_balance();
    }

    public static VotestersApi api() {
        Backend.get();
        return RetrofitClient.INSTANCE.getApi();
    }

    /** Opens Home with the player's profile saved, as the launcher does after a log-in. */
    public static HomeActivity home(UserDetails player) {
        PrefsManager.Companion.get().save("PREF_PROFILE", player);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle();
        return home;
    }

    /** Taps an entry of Home's side menu and returns the screen it opens. */
    public static <T extends Fragment> T menu(HomeActivity home, int entry, Class<T> screen) {
        home.getWindow().getDecorView().findViewById(entry).performClick();
        return top(home, screen);
    }

    /** Waits until the screen on top of Home's container is of the given kind. */
    public static <T extends Fragment> T top(HomeActivity home, Class<T> screen) {
        Backend.waitUntil(() -> screen.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.main_fragment)));
        return screen.cast(home.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a shown text view under root holds the text, e.g. a snackbar's. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The topmost showing dialog holding the view id, or null. */
    public static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits for a showing dialog with the view id whose text is the given one. */
    public static Dialog dialogShowing(int id, String text) {
        Backend.waitUntil(() -> dialog(id) != null && text(dialog(id), id).equals(text));
        return dialog(id);
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
