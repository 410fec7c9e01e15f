/*
 * Exercises the winnings screen of Home under Robolectric against the local backend. A player is
 * seeded or signed up with referral credit, Home is opened with that profile, and Winnings is
 * chosen from the side menu. Expected dollar texts are built with dollars from server values in
 * cents, and the minimums come from the backend's bootstrap values. The payout tests open the
 * payout dialog through openPayout, feed amount and e-mail through submit, and check refusals on
 * screen and the balance on the server; one test stops the backend before opening the screen.
 */
package com.Galvovik.ui.homeActivity.fragment.winning;

import static com.Galvovik.ui.homeActivity.fragment.winning.Players.dialog;
import static com.Galvovik.ui.homeActivity.fragment.winning.Players.dialogShowing;
import static com.Galvovik.ui.homeActivity.fragment.winning.Players.shows;
import static com.Galvovik.ui.homeActivity.fragment.winning.Players.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.LoginDataRefreshFurther;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.ui.homeActivity.HomeActivity;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WinningFragmentTest {

    @Before
    public void startServer() {
        Backend.get();
    }

    private static View openWinnings(UserDetails player) {
        HomeActivity home = Players.home(player);
        return Players.menu(home, R.id.tvWinnings, WinningFragment.class).getView();
    }

    /**
     * Turns cents into the screen's dollar text, so 2500 gives $25.00; Locale.US keeps the decimal
     * point a dot whatever the default locale is.
     */
    private static String dollars(double cents) {
        return String.format(Locale.US, "$%.2f", cents / 100);
    }

    @Test
    public void showsBalanceLifetimeAndMinimumsFromTheServer() throws Exception {
        UserDetails player = Players.seedPlayer("u-1001");
        // The server's own record is read first, so the expected balance and lifetime texts follow
        // whatever the seed holds.
        LoginDataRefreshFurther server = Players.api()
                .getUser("application/json", "3", "u-1001", Players.signed(player)).execute().body().getUser_details();
        View screen = openWinnings(player);

        // The balance and the minimum line are awaited together because both are filled in only
        // once the data arrives.
        Backend.waitUntil(() -> text(screen, R.id.tvBalance).equals(dollars(server.getWinnings_balance()))
                && screen.findViewById(R.id.tvMinimum).getVisibility() == View.VISIBLE);
        assertEquals(dollars(server.getTotal_winnings()), text(screen, R.id.tvLifeTime));
        double minimum = Backend.get().bootstrap().get("winnings_minimum_cashout_amount").getAsDouble();
        double storeMinimum = Backend.get().bootstrap().get("affiliate_minimum_cashout_amount").getAsDouble();
        assertEquals(dollars(minimum) + " minimum cash out", text(screen, R.id.tvMinimum));
        assertEquals(dollars(storeMinimum) + " minimum cash out", text(screen, R.id.tvMinimum1));
    }

    @Test
    public void aBalanceUnderTheMinimumOpensNoPayout() throws Exception {
        // A new player with no referrals has no credit, which is below the $20.00 payout minimum.
        View screen = openWinnings(Players.newPlayer(0));
        Backend.waitUntil(() -> screen.findViewById(R.id.tvMinimum).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.rlPlay).performClick();
        dialogShowing(R.id.tvTitle1, "Sorry, but you must have a balance of at least $20.00 to withdraw your winnings.");
        // No payout dialog, the one holding etEmail, may open alongside the refusal.
        assertNull(dialog(R.id.etEmail));
    }

    @Test
    public void payoutRefusesBadInputThenPaysAndLowersTheBalance() throws Exception {
        // Five referrals at 500 cents each give 2500 cents, shown as $25.00, which is the top of
        // the allowed range.
        UserDetails player = Players.newPlayer(5);
        View screen = openWinnings(player);
        Backend.waitUntil(() -> text(screen, R.id.tvBalance).equals("$25.00")
                && screen.findViewById(R.id.tvMinimum).getVisibility() == View.VISIBLE);

        Dialog payout = openPayout(screen);
        EditText amount = payout.findViewById(R.id.etAmount);
        EditText email = payout.findViewById(R.id.etEmail);
        assertEquals(player.getEmail(), email.getText().toString());
        // Each call expects a refusal shown inside the payout window: no amount, a lone dot, a
        // blank e-mail, and a string with no @.
        submit(payout, "", player.getEmail(), "Please enter a valid amount");
        submit(payout, ".", player.getEmail(), "Please enter a valid amount");
        submit(payout, "21", " ", "Please enter your e-mail");
        submit(payout, "21", "not-an-address", "Please enter a valid e-mail address");

        amount.setText("19.99");
        email.setText(player.getEmail());
        payout.findViewById(R.id.tvSubmit).performClick();
        dialogShowing(R.id.tvTitle1, "Your withdrawal amount needs to be between $20.00 and $25.00");
        // Unlike the field checks, an out-of-range amount closes the payout dialog, so it is
        // reopened before each later try.
        assertFalse(payout.isShowing());

        payout = openPayout(screen);
        ((EditText) payout.findViewById(R.id.etAmount)).setText("25.01");
        payout.findViewById(R.id.tvSubmit).performClick();
        dialogShowing(R.id.tvTitle1, "Your withdrawal amount needs to be between $20.00 and $25.00");
        // Neither range refusal changed the server balance of 2500 cents.
        assertEquals(2500, Players.serverBalance(player), 0);

        payout = openPayout(screen);
        // Digits past the cents are dropped: $20.50 is paid.
        ((EditText) payout.findViewById(R.id.etAmount)).setText("20.505");
        // 20.505 is paid as $20.50, so 2500 minus 2050 leaves 450 cents, shown as $4.50.
        payout.findViewById(R.id.tvSubmit).performClick();
        Dialog done = dialogShowing(R.id.tvTitle2, "Successful");
        // The success dialog's body must be the cash-out message from the backend's bootstrap
        // values.
        assertEquals(Backend.get().bootstrap().get("winnings_cashout_message").getAsString(), text(done, R.id.tvTitle1));
        Backend.waitUntil(() -> text(screen, R.id.tvBalance).equals("$4.50"));
        assertEquals(450, Players.serverBalance(player), 0);
    }

    @Test
    public void payoutBeforeTheMinimumHasLoadedSendsNothing() throws Exception {
        UserDetails player = Players.newPlayer(5);
        // The backend is stopped after the player is made, so the screen's requests fail and the
        // payout minimum never loads; submitting then brings only the generic error.
        Backend.stop();
        Dialog payout = openPayout(openWinnings(player));
        submit(payout, "21", player.getEmail(), "Something went wrong. Please try again.");
    }

    private static Dialog openPayout(View screen) {
        screen.findViewById(R.id.rlPlay).performClick();
        Backend.waitUntil(() -> dialog(R.id.etEmail) != null);
        return dialog(R.id.etEmail);
    }

    private static void submit(Dialog payout, String amount, String email, String refusal) {
        ((EditText) payout.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) payout.findViewById(R.id.etEmail)).setText(email);
        payout.findViewById(R.id.tvSubmit).performClick();
        // The whole dialog window is searched because the refusal appears in a view inside it,
        // such as a snackbar, rather than as a new dialog.
        Backend.waitUntil(() -> shows(payout.getWindow().getDecorView(), refusal));
    }
}
