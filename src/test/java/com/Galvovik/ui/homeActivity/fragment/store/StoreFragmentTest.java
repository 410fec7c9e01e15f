/*
 * Drives the store screens of Home under Robolectric against the local backend. A player is signed
 * up or seeded, Winnings is opened from the side menu and its store entry is tapped, and then the
 * store list, a store's web page and the redeem dialog are checked. The private helpers chain in
 * the order openStores, storeList, openStore, checkout, and each one waits for the screen or
 * dialog it needs before it returns. Redemptions are checked twice: on screen through the toast
 * and clipboard, and on the server through the balance and the unused code carried in its 402
 * answer.
 */
package com.Galvovik.ui.homeActivity.fragment.store;

import static com.Galvovik.ui.homeActivity.fragment.winning.Players.clipboard;
import static com.Galvovik.ui.homeActivity.fragment.winning.Players.dialog;
import static com.Galvovik.ui.homeActivity.fragment.winning.Players.dialogShowing;
import static com.Galvovik.ui.homeActivity.fragment.winning.Players.text;
import static com.Galvovik.ui.homeActivity.fragment.winning.Players.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.ui.homeActivity.HomeActivity;
import com.Galvovik.ui.homeActivity.fragment.winning.Players;
import com.Galvovik.ui.homeActivity.fragment.winning.WinningFragment;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    @Before
    public void startServer() {
        Backend.get();
    }

    /**
     * Clears the real-selection property that the spinner test sets, so tests run after it in the
     * same JVM get Robolectric's default spinner behaviour again.
     */
    @After
    public void restoreSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Opens Winnings from the menu, then the stores from there. */
    private static HomeActivity openStores(UserDetails player) {
        HomeActivity home = Players.home(player);
        // menu returns the winnings screen only once it is on top, so the click on its store entry
        // lands on a view that has been laid out.
        Players.menu(home, R.id.tvWinnings, WinningFragment.class).getView().findViewById(R.id.rlAmazon).performClick();
        return home;
    }

    private static RecyclerView storeList(HomeActivity home) {
        RecyclerView list = top(home, StoreFragment.class).getView().findViewById(R.id.recyclerView);
        // The seed backend lists two stores, so the list is returned only once both rows are
        // bound; reading it earlier could find zero or one child.
        Backend.waitUntil(() -> list.getChildCount() == 2);
        return list;
    }

    /** Taps a store in the list and closes its "How to Pay" dialog; returns the store page. */
    private static View openStore(HomeActivity home, int row) {
        storeList(home).getChildAt(row).findViewById(R.id.tvName).performClick();
        View page = top(home, WebViewFragment.class).getView();
        // The intro dialog is closed before the page is returned, because the callers go on to use
        // the page or the amount dialog; tvLogin is the button that closes it.
        dialogShowing(R.id.tvTitle, "How to Pay").findViewById(R.id.tvLogin).performClick();
        return page;
    }

    /** Has the store page reach a checkout URL, which opens the amount dialog. */
    private static Dialog checkout(View page, String url) {
        WebView web = page.findViewById(R.id.webView);
        // Robolectric's WebView reports page loads to its client only after this call, so the
        // loadUrl below runs the client callbacks; the amount dialog is then awaited rather than
        // read at once.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(url);
        Backend.waitUntil(() -> dialog(R.id.tvCurrentBal) != null);
        return dialog(R.id.tvCurrentBal);
    }

    /** The first part of the unused code the server now holds for the player (its 402 answer). */
    private static String unusedCode(UserDetails player) throws Exception {
        Response<?> stores = Players.api().getStores("application/json", "3", player.getUser_id(), Players.signed(player)).execute();
        // After a redemption, the stores request is expected to be refused with 402 and to carry
        // the issued code in its error body, read here as code.redemption_code[0].value.
        assertEquals(402, stores.code());
        return new JSONObject(stores.errorBody().string()).getJSONObject("code")
                .getJSONArray("redemption_code").getJSONObject(0).getString("value");
    }

    @Test
    public void listsTheStoresAndOpensOneUnderItsTitle() throws Exception {
        HomeActivity home = openStores(Players.newPlayer(0));
        RecyclerView list = storeList(home);
        assertEquals("Corner Coffee", text(list.getChildAt(0), R.id.tvName));
        assertEquals("Page Turner Books", text(list.getChildAt(1), R.id.tvName));
        // Only the first seed store is expected to end with a tag on its image view; the second
        // has none.
        assertNotNull(list.getChildAt(0).findViewById(R.id.ivImage).getTag());
        assertNull(list.getChildAt(1).findViewById(R.id.ivImage).getTag());
        // The no-data text stays hidden while the list has rows.
        assertEquals(View.GONE, top(home, StoreFragment.class).getView().findViewById(R.id.tvNodata).getVisibility());

        // Tapping tvShop on the second row must open that store's page: its title and its loaded
        // URL both come from the second store.
        list.getChildAt(1).findViewById(R.id.tvShop).performClick();
        View page = top(home, WebViewFragment.class).getView();
        assertEquals("Page Turner Books", text(page, R.id.tvTitle));
        assertEquals("https://books.example/", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        Dialog intro = dialogShowing(R.id.tvTitle, "How to Pay");
        assertEquals("Fill your cart, go to checkout, then tap Redeem and choose an amount.", text(intro, R.id.tvTitle1));
        // ivRed is visible while the intro dialog is up and hidden once the dialog is closed.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivRed).getVisibility());
        intro.findViewById(R.id.tvLogin).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ivRed).getVisibility());

        // The page is still on the store's front URL, not a checkout one, so the redeem button
        // brings only the reminder dialog.
        page.findViewById(R.id.ivRedeme).performClick();
        dialogShowing(R.id.tvTitle1, "To redeem your Galvovik Cash you must be in the checkout page");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEmptyListShowsTheNoDataText() throws Exception {
        // The backend's live store map is emptied for this test, and a copy is kept so the finally
        // block can put both stores back for later tests that share the backend.
        Map<String, Object> stores = (Map<String, Object>) Backend.get().stores();
        Map<String, Object> all = new LinkedHashMap<>(stores);
        stores.clear();
        try {
            View screen = top(openStores(Players.newPlayer(0)), StoreFragment.class).getView();
            // The error text is awaited because it only appears after the empty answer arrives.
            Backend.waitUntil(() -> screen.findViewById(R.id.tvNodata).getVisibility() == View.VISIBLE);
            assertEquals("Whoops! There was an error loading our vendors. Try back later!", text(screen, R.id.tvNodata));
        } finally {
            stores.putAll(all);
        }
    }

    @Test
    public void redeemsAFixedAmountPickedInTheSpinner() throws Exception {
        // Selection as on a device: the spinner reports the picked row's view once laid out.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Two referrals credit 500 cents each, so the player starts with 1000 cents, shown as
        // $10.00.
        UserDetails player = Players.newPlayer(2);
        View page = openStore(openStores(player), 0);
        Dialog amount = checkout(page, "https://coffee.example/checkout/cart");
        assertEquals("$10.00", text(amount, R.id.tvCurrentBal));
        Spinner spinner = amount.findViewById(R.id.spinner);
        assertEquals(3, spinner.getCount());
        assertEquals("$25", spinner.getItemAtPosition(2));

        // Row 2 is $25, more than the $10.00 balance, so the dialog refuses it; idling the main
        // looper delivers the selection before the button reads it.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        amount.findViewById(R.id.tvLogin).performClick();
        dialogShowing(R.id.tvTitle1, "Please select an amount less than your balance");

        // Row 1 is then redeemed, and the server balance falls from 1000 to 0 cents, so that row
        // takes the whole $10.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        amount.findViewById(R.id.tvLogin).performClick();
        Backend.waitUntil(() -> "Redemption Code copied to clipboard".equals(ShadowToast.getTextOfLatestToast()));
        // The copied text must equal the code the server now reports as unused, which ties the
        // clipboard to this redemption.
        assertEquals(unusedCode(player), clipboard());
        assertEquals(0, Players.serverBalance(player), 0);
    }

    @Test
    public void redeemsATypedAmountWithinTheStoreBoundsAndTheBalance() throws Exception {
        UserDetails player = Players.newPlayer(2);
        View page = openStore(openStores(player), 1);
        Dialog amount = checkout(page, "https://books.example/cart/checkout");
        assertEquals("$5.00 Minimum Cashout", text(amount, R.id.tvMinimum));
        EditText typed = amount.findViewById(R.id.etAmount);

        // Each row pairs an input with the refusal it must bring: empty, one cent above the $10.00
        // balance, and one cent below the $5.00 store minimum. Each refusal dialog is closed with
        // tvCancel before the next try.
        String[][] refused = {
            {"", "Please enter an amount"},
            {"10.01", "Please select an amount less than your balance"},
            {"4.99", "Please select an amount between $5.00 and $10.00"},
        };
        for (String[] entry : refused) {
            typed.setText(entry[0]);
            amount.findViewById(R.id.tvLogin).performClick();
            dialogShowing(R.id.tvTitle1, entry[1]).findViewById(R.id.tvCancel).performClick();
        }
        // None of the refused inputs may reach the server, so the balance is still 1000 cents.
        assertEquals(1000, Players.serverBalance(player), 0);

        // 7.5 lies within $5.00 to $10.00, so it is accepted, and 1000 minus 750 leaves 250 cents.
        typed.setText("7.5");
        amount.findViewById(R.id.tvLogin).performClick();
        Backend.waitUntil(() -> "Redemption Code copied to clipboard".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unusedCode(player), clipboard());
        assertEquals(250, Players.serverBalance(player), 0);
    }

    @Test
    public void anUnusedCodeOpensItsStoreWithTheCodesToCopy() {
        // The seed player u-1002 already holds an unused code, so opening the stores goes straight
        // to that store's page with the Hold Up dialog instead of the list.
        HomeActivity home = openStores(Players.seedPlayer("u-1002"));
        View page = top(home, WebViewFragment.class).getView();
        assertEquals("Corner Coffee", text(page, R.id.tvTitle));
        Dialog holdUp = dialogShowing(R.id.tvTitle, "Hold Up");
        assertEquals("You still have an unused code. Tap it to copy it, then use it at checkout.", text(holdUp, R.id.tvTitle1));
        holdUp.findViewById(R.id.tvLogin).performClick();

        RecyclerView codes = page.findViewById(R.id.recyclerView);
        // After Hold Up is closed, the page's own list is expected to show that single code.
        Backend.waitUntil(() -> codes.getChildCount() == 1);
        assertEquals("Claim code", text(codes.getChildAt(0), R.id.tvName));
        // Tapping the row copies its code and shows the COPIED! dialog.
        codes.getChildAt(0).performClick();
        dialogShowing(R.id.tvTitle, "COPIED!");
        assertEquals("RIVALCOFFEE01", clipboard());
    }
}
