/*
 * Robolectric tests that drive HomeActivity and read each visible card and pager page as plain
 * strings such as "$25 Trivia Tuesday | starts 2 hours". The strings are built by finding
 * TextViews by id. The tests check which quizzes appear in the my-games list, the current-quizzes
 * list and the pager. They check that a new game is picked up on the screen's timed refresh. They
 * also check that tapping a card or a page opens the detail or result screen with the right quiz
 * id and live flag, and that back returns to HomeFragment. Before each test the same player is
 * logged in, and the first and third tests expect that player's games.
 */
package com.Galvovik.ui.homeActivity;

import static com.Galvovik.ui.homeActivity.HomeActivityTest.logIn;
import static com.Galvovik.ui.homeActivity.HomeActivityTest.openHome;
import static com.Galvovik.ui.homeActivity.HomeActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.LoginPojoData;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.ui.homeActivity.fragment.completed.CompletedlFragment;
import com.Galvovik.ui.homeActivity.fragment.homeDetail.HomeDetailFragment;
import com.Galvovik.ui.homeActivity.fragment.homeFragment.HomeFragment;
import com.Galvovik.ui.homeActivity.fragment.winning.Players;
import com.Galvovik.utils.BackgroundToForegroundTransformer;
import com.Galvovik.utils.PrefsManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void logInAsThePlayer() throws Exception {
        // Backend.get() is called only for its side effect before logging in, and its result is
        // dropped.
        Backend.get();
        logIn("player@example.com", "secret1");
    }

    /**
     * findViewById gives null for an id the view lacks, so getText then throws and a wrong layout
     * fails the test at once instead of comparing empty text.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** "prize and title | time label" of each card in a list. */
    static List<String> cards(HomeActivity activity, int listId) {
        // Only the rows the RecyclerView has laid out as children are read, not every adapter
        // item, so the expected lists hold just what fits on the screen.
        RecyclerView list = activity.findViewById(listId);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // tvPrice holds the prize and the title on two lines, so "$100\nTalent Night Live"
            // becomes "$100 Talent Night Live" before " | " and the time label are added.
            cards.add(text(list.getChildAt(i), R.id.tvPrice).replace('\n', ' ') + " | " + text(list.getChildAt(i), R.id.tvTime));
        }
        return cards;
    }

    static View card(HomeActivity activity, int listId, String title) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // endsWith is used because tvPrice starts with the prize, so matching the title alone
            // needs no prize in the call.
            if (text(list.getChildAt(i), R.id.tvPrice).endsWith(title)) {
                // The card's cvImage view is returned, not the row, because that is the view the
                // tests click.
                return list.getChildAt(i).findViewById(R.id.cvImage);
            }
        }
        // Throws instead of returning null, so a missing card fails with its title in the message.
        throw new AssertionError(title + " is not in the list");
    }

    private static View page(HomeActivity activity, String title) {
        // Only pages the ViewPager has attached as children are searched, and tvTitle must equal
        // the title exactly, unlike card's suffix match.
        ViewGroup pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.tvTitle).equals(title)) {
                return pager.getChildAt(i).findViewById(R.id.relative);
            }
        }
        throw new AssertionError(title + " is not in the pager");
    }

    @Test
    public void listsMyGamesAndTheCurrentQuizzes() {
        HomeActivity activity = openHome();
        // With games present, the "my" heading and the upcoming heading show and the no-data label
        // is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvMy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNodata).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvUpcoming).getVisibility());
        // my games: latest closeout first, the open quiz counting as closing now
        assertEquals(List.of("$100 Talent Night Live | now", "$50 Cooking Show Finale | completed"),
                cards(activity, R.id.recyclerView));
        // current quizzes: the ones not joined yet first
        assertEquals(List.of("$25 Trivia Tuesday | starts 2 hours", "$100 Talent Night Live | now"),
                cards(activity, R.id.recyclerView1));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The pager's adapter holds two quizzes, matching the two cards of the current-quizzes
        // list.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("$25", text(page(activity, "Trivia Tuesday"), R.id.tvPrice));
        assertEquals("General knowledge, live on air", text(page(activity, "Trivia Tuesday"), R.id.tvSubTitle));
        // Paging brings the next quiz to full size and shrinks the one left behind.
        pager.setCurrentItem(1, false);
        // A zero delta demands exactly 0.5 for the page left behind and exactly 1 for the page now
        // shown.
        assertEquals(0.5f, page(activity, "Trivia Tuesday").getScaleX(), 0f);
        assertEquals(1f, page(activity, "Talent Night Live").getScaleX(), 0f);
    }

    @Test
    public void homeKeepsPollingWhenIHaveNoGamesYet() throws Exception {
        // A freshly signed-up player has no games, so tvNodata starts visible.
        HomeActivityTest.signUpAndLogIn();
        HomeActivity activity = openHome();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNodata).getVisibility());
        // The game is joined elsewhere; Home's next 5-second round lists it.
        UserDetails me = PrefsManager.Companion.get().getObject("PREF_PROFILE", UserDetails.class);
        LoginPojoData body = new LoginPojoData();
        body.setAnswer("upcoming-q1-a2");
        // Answering the upcoming quiz's first question as the new player is what joins the game,
        // through the API rather than the UI.
        Players.api().answerQuestion("application/json", "3", me.getUser_id(), "quiz-upcoming", "upcoming-q1", body, Players.signed(me)).execute();
        // Moves the main looper's clock 6 s ahead, past the 5-second refresh, so the poll runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The refreshed list may fill after the looper is idled, so the test waits for one card
        // before reading it.
        Backend.waitUntil(() -> cards(activity, R.id.recyclerView).size() == 1);
        assertEquals(List.of("$25 Trivia Tuesday | starts 2 hours"), cards(activity, R.id.recyclerView));
        assertEquals(View.GONE, activity.findViewById(R.id.tvNodata).getVisibility());
    }

    /**
     * Opens a screen by clicking, checks the quizId and liveGame arguments and the back button,
     * then goes back and checks that HomeFragment is on top again with the back button hidden.
     */
    private static void assertOpens(HomeActivity activity, View view, Class<?> screen, String quizId, boolean live) {
        view.performClick();
        // top(activity) is polled because the new fragment replaces the home one asynchronously
        // after the click.
        Backend.waitUntil(() -> screen.isInstance(top(activity)));
        Bundle args = top(activity).getArguments();
        assertEquals(quizId, args.getString("quizId"));
        assertEquals(live, args.getBoolean("liveGame"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvBack).getVisibility());
        // Settles the backend before pressing back, so the opened screen is not left while its own
        // loading is still under way.
        Backend.settle();
        activity.findViewById(R.id.tvBack).performClick();
        // Lets the slide-out animation end, as it would on a device, so the screen left is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> top(activity) instanceof HomeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.tvBack).getVisibility());
    }

    @Test
    public void opensEachQuizByItsState() {
        HomeActivity activity = openHome();
        // An upcoming quiz opens the detail screen with liveGame false, while the live and closed
        // quizzes open the result screen with liveGame true and false.
        assertOpens(activity, card(activity, R.id.recyclerView1, "Trivia Tuesday"), HomeDetailFragment.class, "quiz-upcoming", false);
        assertOpens(activity, card(activity, R.id.recyclerView1, "Talent Night Live"), CompletedlFragment.class, "quiz-live", true);
        assertOpens(activity, card(activity, R.id.recyclerView, "Cooking Show Finale"), CompletedlFragment.class, "quiz-closed", false);
        // A pager page opens the same screen as the card for the same quiz.
        assertOpens(activity, page(activity, "Trivia Tuesday"), HomeDetailFragment.class, "quiz-upcoming", false);
        // After Home's 5-second refresh the pager's pages still open by their quiz's state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Settles after the refresh so the pager holds the reloaded quizzes before the Talent
        // Night Live page is tapped.
        Backend.settle();
        assertOpens(activity, page(activity, "Talent Night Live"), CompletedlFragment.class, "quiz-live", true);
    }
}
