/*
 * Robolectric tests of the friends screen, opened from the tvCategories menu entry for a new
 * player made through the Players helpers. One test checks the referral code shown, copied to the
 * clipboard with a toast, and shared through an ACTION_SEND intent whose text holds the code. The
 * other adds friends by code: empty, own and unknown codes each give their message and leave the
 * list empty, while a valid code shows one friend row, hides the empty label and clears the input.
 */
package com.Galvovik.ui.homeActivity.fragment.friend;

import static com.Galvovik.ui.homeActivity.fragment.winning.Players.clipboard;
import static com.Galvovik.ui.homeActivity.fragment.winning.Players.shows;
import static com.Galvovik.ui.homeActivity.fragment.winning.Players.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.ui.homeActivity.HomeActivity;
import com.Galvovik.ui.homeActivity.fragment.winning.Players;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** On a phone-sized screen, so the friend list below the code box gets room to show its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AddFriendFragmentTest {

    @Before
    public void startServer() {
        Backend.get();
    }

    private static View openFriends(HomeActivity home) {
        // Opens the screen through the menu helper and returns the fragment's view, which every
        // assertion reads.
        return Players.menu(home, R.id.tvCategories, AddFriendFragment.class).getView();
    }

    @Test
    public void showsCopiesAndSharesMyReferralCode() throws Exception {
        UserDetails me = Players.newPlayer(0);
        HomeActivity home = Players.home(me);
        View screen = openFriends(home);
        // The screen shows the referral code the new player was given.
        assertEquals(me.getReferral_code(), text(screen, R.id.tvReferral));

        screen.findViewById(R.id.ivCopy).performClick();
        assertEquals(me.getReferral_code(), clipboard());
        assertEquals("Text copied to clipboard", ShadowToast.getTextOfLatestToast());

        // The share label changes once the screen has loaded, so the test waits for it before
        // tapping share.
        Backend.waitUntil(() -> text(screen, R.id.tvShareText).equals("Share your code"));
        screen.findViewById(R.id.rlShare).performClick();
        // The share tap starts an activity, and its intent is the next one Robolectric recorded.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("enter code " + me.getReferral_code() + " to get $5 now"));
    }

    @Test
    public void addsAFriendByCodeAndReloadsTheList() throws Exception {
        UserDetails me = Players.newPlayer(0);
        UserDetails friend = Players.newPlayer(0);
        HomeActivity home = Players.home(me);
        View screen = openFriends(home);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> list.getAdapter() != null);
        // A new player's list is empty and the empty label tvFriends is shown.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvFriends).getVisibility());

        add(screen, "");
        // An empty or own code shows a message in the window's view tree, while an unknown code
        // shows a toast.
        Backend.waitUntil(() -> shows(home.getWindow().getDecorView(), "Please enter the code"));
        add(screen, me.getReferral_code());
        Backend.waitUntil(() -> shows(home.getWindow().getDecorView(), "You can't use your own code"));
        add(screen, "NOSUCH");
        Backend.waitUntil(() -> "No player has that code".equals(ShadowToast.getTextOfLatestToast()));
        // None of the rejected codes added a row.
        assertEquals(0, list.getAdapter().getItemCount());

        add(screen, friend.getReferral_code());
        // Waits for the success toast, one adapter item and one laid-out row together, so the row
        // can be read next.
        Backend.waitUntil(() -> "Friend added successfully".equals(ShadowToast.getTextOfLatestToast())
                && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(friend.getUsername(), text(list.getChildAt(0), R.id.tvName));
        // With a friend listed, the empty label is hidden and the code box is cleared.
        assertEquals(View.GONE, screen.findViewById(R.id.tvFriends).getVisibility());
        assertEquals("", text(screen, R.id.etAdd));
    }

    /**
     * Types the code into etAdd and taps rlFriend, so an empty string tests the empty-code
     * message.
     */
    private static void add(View screen, String code) {
        ((EditText) screen.findViewById(R.id.etAdd)).setText(code);
        screen.findViewById(R.id.rlFriend).performClick();
    }
}
