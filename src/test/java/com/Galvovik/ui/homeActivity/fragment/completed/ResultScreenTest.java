/*
 * Robolectric tests of the Results menu entry, each quiz's result screen with its three-page pager
 * (my answers, friends, scoreboard) and the compare dialog tagged "compare". results() builds one
 * ActivityController per test on first use, and @After tears it down. Each call to results() saves
 * the given profile first, so calling it again within a test changes which player is viewing while
 * keeping the same activity. Rows are found by a recursive search for a TextView with exact text,
 * and marks and icons are compared by the drawable resource id read through Robolectric shadows.
 * The tests also cover rebuilding after recreation, replies that arrive after leaving, 50-row
 * scoreboard paging and live prize and status updates published on the quiz's channel.
 */
package com.Galvovik.ui.homeActivity.fragment.completed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.models.app.login.LoginPojoData;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.network.RetrofitClient;
import com.Galvovik.network.VotestersApi;
import com.Galvovik.ui.homeActivity.HomeActivity;
import com.Galvovik.ui.homeActivity.fragment.completed.friends.FriendFragment;
import com.Galvovik.ui.homeActivity.fragment.completed.myAnswer.MyAnswerFragment;
import com.Galvovik.ui.homeActivity.fragment.completed.scoreboard.Scoreboard1Fragment;
import com.Galvovik.ui.homeActivity.fragment.completed.scoreboard.ScoreboardFragment;
import com.Galvovik.ui.homeActivity.fragment.friend.AddFriendFragment;
import com.Galvovik.utils.PrefsManager;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A tall screen, so that every question of a quiz shows at once. */
@Config(qualifiers = "w480dp-h1600dp")
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    /**
     * Content-type value passed as the first argument of every direct API call in these tests.
     */
    private static final String JSON = "application/json";
    /**
     * Null until results() first builds the activity, and then reused by every later results()
     * call and by top(), page() and compareWith() in the same test.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void startServer() {
        Backend.get();
    }

    @After
    public void closeHome() {
        // The controller is null if a test stopped before results() built it, so there is nothing
        // to tear down.
        if (controller != null) {
            // Runs the activity through pause, stop and destroy so its lifecycle ends before the
            // next test starts.
            controller.pause().stop().destroy();
        }
    }

    private static UserDetails player(String userId, String first, String last, String username) {
        UserDetails p = new UserDetails();
        p.setUser_id(userId);
        p.setFirst_name(first);
        p.setLast_name(last);
        p.setUsername(username);
        p.setUser_urls_policy("standin-policy");
        p.setQuiz_urls_policy("standin-policy");
        p.setAnswers_urls_policy("standin-policy");
        p.setUser_urls_signature("standin-signature");
        p.setQuiz_urls_signature("standin-signature");
        p.setAnswers_urls_signature("standin-signature");
        p.setKey_pair_id("STANDINKEYPAIR");
        return p;
    }

    /**
     * The player the closed quiz ranks first, with 30 points and $50.00.
     */
    private static UserDetails pat() {
        return player("u-1001", "Pat", "Player", "player1");
    }

    /** Home with the player's profile saved, then the side menu's Results entry. */
    private Scoreboard1Fragment results(UserDetails profile) {
        // The profile is saved before the activity is built or reused, so a second call in one
        // test makes the Results screen load for the new player.
        PrefsManager.Companion.get().save("PREF_PROFILE", profile);
        if (controller == null) {
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
            Backend.settle();
        }
        HomeActivity home = controller.get();
        // The menu entry is looked up from the window's decor view rather than from any fragment's
        // view.
        home.getWindow().getDecorView().findViewById(R.id.tvScoreboard).performClick();
        Backend.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof Scoreboard1Fragment);
        return (Scoreboard1Fragment) home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** Taps the quiz's row in the results list and waits until its result screen has loaded. */
    private CompletedlFragment open(Scoreboard1Fragment results, String title) {
        RecyclerView list = results.getView().findViewById(R.id.recyclerView);
        // Rows arrive after the list loads, so the test waits before clicking.
        Backend.waitUntil(() -> row(list, title) != null);
        row(list, title).performClick();
        // Every part of this wait is read right afterwards: the result screen on top, the
        // scoreboard page's view and adapter, and a filled tvCount.
        Backend.waitUntil(() -> top() instanceof CompletedlFragment && page(2).getView() != null
                && ((RecyclerView) page(2).getView().findViewById(R.id.recyclerView)).getAdapter() != null
                && !text(top().getView(), R.id.tvCount).isEmpty());
        return (CompletedlFragment) top();
    }

    private Fragment top() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** The pager's page 0 (my answers), 1 (friends) or 2 (scoreboard). */
    private Fragment page(int index) {
        ViewPager pager = top().getView().findViewById(R.id.viewPager);
        // The page comes from the FragmentStatePagerAdapter by index, so tests reach a page's
        // fragment without swiping to it.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The shown row of a list that holds a text view with the text. */
    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled off screen gives null, which is
        // why the class asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search in which any TextView, subclasses included, must match the whole text
     * exactly. A non-group view stops the loop at once and gives false.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // The resource id the ImageView's drawable was created from, compared with R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The check (green_check), cross or nothing (0) shown on an answer. */
    private static int mark(View answer) {
        View mark = answer.findViewById(R.id.tvCheckUncheck);
        // Hidden, or without a background, counts as no mark and gives 0. Otherwise the id of the
        // background drawable is returned.
        return mark.getVisibility() != View.VISIBLE || mark.getBackground() == null ? 0
                : shadowOf(mark.getBackground()).getCreatedFromResId();
    }

    private static View answer(View questionRow, String text) {
        // Searches only the question row's inner answer list, so the same answer text in another
        // question is not matched.
        return row(questionRow.findViewById(R.id.recyclerViews), text);
    }

    @Test
    public void resultsListOpensTheResultScreenWithItsTabs() {
        Scoreboard1Fragment results = results(pat());
        RecyclerView list = results.getView().findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> row(list, "Cooking Show Finale") != null && row(list, "Talent Night Live") != null);
        View closed = row(list, "Cooking Show Finale");
        // The row's price, time and status texts joined with spaces, "$50.00 completed Completed".
        assertEquals("$50.00 completed Completed", text(closed, R.id.tvPrice) + " " + text(closed, R.id.tvTime) + " " + text(closed, R.id.tvStatus));
        assertEquals(R.drawable.trophy_icon, image(closed, R.id.ivIcon));
        View live = row(list, "Talent Night Live");
        // A live quiz shows "now" and "Live" with the tv icon, while a closed one shows the trophy
        // icon.
        assertEquals("$100.00 now Live", text(live, R.id.tvPrice) + " " + text(live, R.id.tvTime) + " " + text(live, R.id.tvStatus));
        assertEquals(R.drawable.tv_icon, image(live, R.id.ivIcon));

        View screen = open(results, "Cooking Show Finale").getView();
        assertEquals("Pat Player", text(screen, R.id.tvName));
        assertEquals("Final", text(screen, R.id.tvStatus));
        assertEquals("$50", text(screen, R.id.tvPrize));
        // Winnings fill in after the rest of the header, so they are awaited separately.
        Backend.waitUntil(() -> text(screen, R.id.tvWinnings).equals("$50.00"));
        // 30 of the quiz's 35 points, first of three players.
        assertEquals("30/35 #1", text(screen, R.id.tvCount) + " " + text(screen, R.id.tvPosition));
        // 30 of 35 points is 85.7 percent, and the progress circle holds exactly 85.
        assertEquals(85f, ((CircularProgressBar) screen.findViewById(R.id.circle)).getProgress(), 0f);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        int[] tabs = {R.id.tvFriends, R.id.tvScoreboard, R.id.tvMyanswer};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            // Tapping Friends, Scoreboard, then My answer gives pages 1, 2, then 0, since i = 0,
            // 1, 2 maps to (i + 1) % 3.
            assertEquals((i + 1) % 3, pager.getCurrentItem());
        }
    }

    @Test
    public void myAnswersShowPicksWithMarksOnceClosedAndNoneBefore() {
        Scoreboard1Fragment results = results(pat());
        open(results, "Cooking Show Finale");
        RecyclerView questions = page(0).getView().findViewById(R.id.recyclerView);
        // Waits for all three questions to be laid out, since rows arrive after the page loads.
        Backend.waitUntil(() -> questions.getChildCount() == 3);
        View first = row(questions, "1. Which dish wins the final round?");
        assertEquals("10 Points", text(first, R.id.tvPoints));
        assertEquals(R.drawable.green_check, mark(answer(first, "Beef Wellington")));
        View third = row(questions, "3. How many judges give a perfect score?");
        // A wrong pick shows the red cross while the right answer of the same question still shows
        // the green check.
        assertEquals(R.drawable.crosss_red_icon, mark(answer(third, "One")));
        assertEquals(R.drawable.green_check, mark(answer(third, "Three")));

        // A live quiz keeps its right answers back, so my pick is not marked.
        controller.get().onBackPressed();
        open(results, "Talent Night Live");
        RecyclerView live = page(0).getView().findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> live.getChildCount() == 3);
        // 0 means the live quiz's pick has neither a check nor a cross.
        assertEquals(0, mark(answer(row(live, "1. Which act goes through to the final?"), "The choir")));
    }

    @Test
    public void leaderboardsRankByRecordedAnswersAndCompareWithAFriend() {
        open(results(pat()), "Cooking Show Finale");
        View board = page(2).getView();
        RecyclerView global = board.findViewById(R.id.recyclerView);
        // The scoreboard header shows the viewer's own username, rank, points and winnings.
        assertEquals("player1 #1 30 $50.00", text(board, R.id.tvName) + " " + text(board, R.id.tvIndex) + " "
                + text(board, R.id.tvRank) + " " + text(board, R.id.tvPrice));
        String[] ranked = {"Pat Player", "Frankie Fan", "Riley Rival"};
        for (int i = 0; i < ranked.length; i++) {
            // Global rows must come in this order, each with its 1-based rank after "#".
            assertEquals(ranked[i] + " #" + (i + 1), text(global.getChildAt(i), R.id.tvName) + " " + text(global.getChildAt(i), R.id.tvIndex));
        }

        View friends = page(1).getView();
        RecyclerView list = friends.findViewById(R.id.recyclerView);
        // The friends page lists two rows once loaded, and its header shows the viewer's own
        // entry.
        Backend.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("player1 #1", text(friends, R.id.tvName) + " " + text(friends, R.id.tvIndex));
        View rival = row(list, "rival2");
        assertEquals("#3 15 $0.00", text(rival, R.id.tvIndex) + " " + text(rival, R.id.tvRank) + " " + text(rival, R.id.tvPrice));
        // Clicking a friend row opens the compare dialog, found later by its "compare" tag. The
        // wait ends only when its list shows all three questions.
        rival.performClick();
        Backend.waitUntil(() -> {
            Fragment f = controller.get().getSupportFragmentManager().findFragmentByTag("compare");
            return f != null && f.getView() != null && ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getChildCount() == 3;
        });
        View compare = controller.get().getSupportFragmentManager().findFragmentByTag("compare").getView();
        // The viewer's name, rank and points on the left and the friend's on the right, joined
        // into one string for a single assertion.
        assertEquals("Pat Player #1 30 | rival2 #3 15", text(compare, R.id.tvName) + " " + text(compare, R.id.tvRank) + " "
                + text(compare, R.id.tvTrophy) + " | " + text(compare, R.id.tvOpName) + " " + text(compare, R.id.tvOpRank) + " " + text(compare, R.id.tvOpTrophy));
        // Mine first, the friend's second: Red beside Green on the apron question.
        RecyclerView picks = row(compare.findViewById(R.id.recyclerView), "Which apron does the winner wear?").findViewById(R.id.recyclerViews);
        assertEquals("Red", text(picks.getChildAt(0), R.id.tvQuestion));
        assertEquals("Green", text(picks.getChildAt(1), R.id.tvQuestion));
        // In the compare dialog a wrong pick is marked with crosss_icon, not the crosss_red_icon
        // used on the my-answers page.
        assertEquals(R.drawable.green_check, mark(picks.getChildAt(0)));
        assertEquals(R.drawable.crosss_icon, mark(picks.getChildAt(1)));
    }

    /** Taps the row holding the text and waits until the compare dialog has drawn its questions. */
    private View compareWith(RecyclerView list, String text) {
        Backend.waitUntil(() -> row(list, text) != null);
        row(list, text).performClick();
        // Same wait as in the leaderboard test: the dialog exists, has a view and shows three
        // questions.
        Backend.waitUntil(() -> {
            Fragment f = controller.get().getSupportFragmentManager().findFragmentByTag("compare");
            return f != null && f.getView() != null && ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getChildCount() == 3;
        });
        return controller.get().getSupportFragmentManager().findFragmentByTag("compare").getView();
    }

    @Test
    public void compareShowsTheFriendsPickOnAQuestionIGaveNoAnswer() {
        // This player has no username and left the apron question unanswered.
        open(results(player("u-1004", "Sam", "Skipper", null)), "Cooking Show Finale");
        View compare = compareWith(page(1).getView().findViewById(R.id.recyclerView), "fbfan3");
        RecyclerView picks = row(compare.findViewById(R.id.recyclerView), "Which apron does the winner wear?").findViewById(R.id.recyclerViews);
        // Only the friend's pick is drawn, so the row holds one answer instead of two.
        assertEquals(1, picks.getChildCount());
        assertEquals("Red", text(picks.getChildAt(0), R.id.tvQuestion));
    }

    @Test
    public void aPlayerWithNeitherUsernameNorPictureIsComparedByName() {
        open(results(pat()), "Cooking Show Finale");
        // Reached from the scoreboard page, the row is matched by full name because this player
        // has no username.
        View compare = compareWith(page(2).getView().findViewById(R.id.recyclerView), "Sam Skipper");
        assertEquals("Sam Skipper", text(compare, R.id.tvOpName));
        // Closes the dialog with its cross and then goes back to the results list, so the next
        // results() call can switch profile.
        compare.findViewById(R.id.ivCross).performClick();
        controller.get().onBackPressed();

        open(results(player("u-1003", "Frankie", "Fan", "fbfan3")), "Cooking Show Finale");
        // Seen from another player's friends page, the same player is still shown by name.
        compare = compareWith(page(1).getView().findViewById(R.id.recyclerView), "Sam Skipper");
        assertEquals("Sam Skipper", text(compare, R.id.tvOpName));
    }

    @Test
    public void resultScreenIsRecreatedWithItsQuiz() {
        open(results(pat()), "Cooking Show Finale");
        // recreate() destroys the activity and builds a new one from saved state, fragments
        // included.
        controller.recreate();
        Backend.settle();
        // The pages that loaded last are the re-created ones, with the quiz they were made for.
        assertSame(controller.get(), ((Fragment) MyAnswerFragment.callApi).getActivity());
        assertEquals("quiz-closed", ((MyAnswerFragment) MyAnswerFragment.callApi).getQuizId());
        assertEquals("quiz-closed", ((FriendFragment) FriendFragment.callApi).getQuizId());
        assertTrue(((ScoreboardFragment) ScoreboardFragment.callApi).getCompleteGame());
    }

    @Test
    public void repliesThatComeAfterTheResultScreenIsLeftAreDropped() {
        open(results(pat()), "Cooking Show Finale");
        // Reloads as the screen asks for them when the quiz closes; another menu entry opens
        // before their replies come.
        MyAnswerFragment.callApi.apiCallApi(true, 2);
        FriendFragment.callApi.apiCallApi(true, 2);
        ScoreboardFragment.callApi.apiCallApi(true, 2);
        // Opens the friends screen through the tvCategories entry, the same entry openFriends
        // uses.
        controller.get().getWindow().getDecorView().findViewById(R.id.tvCategories).performClick();
        // Runs the switch now, so the result screen is gone before any of the three replies can
        // arrive.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        Backend.settle();
        // My answers reload five seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Backend.settle();
        // The friends screen is still on top after all the replies and the delayed reload, so none
        // of them moved navigation.
        assertTrue(top() instanceof AddFriendFragment);
    }

    private static VotestersApi api() {
        // Direct calls go through the Retrofit client's shared API instance, beside the app rather
        // than through its screens.
        return RetrofitClient.INSTANCE.getApi();
    }

    private static HashMap<String, String> signed() {
        HashMap<String, String> signed = new HashMap<>();
        signed.put("Policy", "p");
        signed.put("Signature", "s");
        signed.put("Key-Pair-Id", "k");
        return signed;
    }

    private static void answerUpcoming(UserDetails player) throws IOException {
        LoginPojoData body = new LoginPojoData();
        body.setAnswer("upcoming-q1-a2");
        // Answering the upcoming quiz's first question joins the player, and a failed reply fails
        // the test at once.
        assertTrue(api().answerQuestion(JSON, "3", player.getUser_id(), "quiz-upcoming", "upcoming-q1", body, signed()).execute().isSuccessful());
    }

    @Test
    public void scoreboardPagesFiftyAtATimeAndUpcomingHasNoCompare() throws IOException {
        // Base-36 text of nanoTime modulo 10^9 keeps usernames apart across runs, for example
        // 123456789 gives "21i3v9".
        String tag = Long.toString(System.nanoTime() % 1_000_000_000L, 36);
        UserDetails me = Backend.newPlayer("aa" + tag);
        Scoreboard1Fragment results = results(me);
        // A brand-new player has no games, so the results list first shows tvNodata.
        Backend.waitUntil(() -> results.getView().findViewById(R.id.tvNodata).getVisibility() == View.VISIBLE);

        answerUpcoming(me);
        for (int i = 0; i < 50; i++) {
            // The viewer plus 50 more players join, so the board needs more than one 50-row page.
            answerUpcoming(Backend.newPlayer("ab" + tag + i));
        }
        // results() is called again so the list now shows the quiz that was just joined.
        CompletedlFragment screen = open(results(me), "Trivia Tuesday");
        assertEquals("Upcoming", text(screen.getView(), R.id.tvStatus));
        screen.getView().findViewById(R.id.tvScoreboard).performClick();
        RecyclerView board = page(2).getView().findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> board.getAdapter().getItemCount() >= 50);
        // Scrolling past the first 50 rows makes the list ask for its next page.
        board.scrollBy(0, 5000);
        int players = 0;
        // Counts the server's players by fetching pages until one has fewer than 50 rows: 51
        // players give 50 then 1. An exact multiple of 50 ends on an empty page.
        for (int page = 1, rows = 50; rows == 50; page++) {
            rows = api().getScoreboard(JSON, "3", "quiz-upcoming", -1, page, signed()).execute().body().size();
            players += rows;
        }
        int all = players;
        Backend.waitUntil(() -> board.getAdapter().getItemCount() == all);
        // Every request has been answered by now; the list still holds every page.
        try {
            // A real-time sleep lets any late reply arrive, and idling the main looper applies it
            // before the count is checked again.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all, board.getAdapter().getItemCount());
        // The viewer's header shows rank 1 and a $TBD prize for the upcoming quiz.
        assertEquals("aa" + tag + " #1 $TBD", text(page(2).getView(), R.id.tvName) + " " + text(page(2).getView(), R.id.tvIndex) + " "
                + text(page(2).getView(), R.id.tvPrice));

        board.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On an upcoming quiz, tapping another player's row opens no compare dialog.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("compare"));
    }

    @Test
    public void liveUpdatesOverAblyChangePrizeAndStatus() {
        View screen = open(results(pat()), "Talent Night Live").getView();
        // Waits for the live quiz's starting prize and status before any update is published.
        Backend.waitUntil(() -> text(screen, R.id.tvPrize).equals("$100") && text(screen, R.id.tvStatus).equals("Live"));
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
        // Close times one hour ahead and one minute back, in UTC with milliseconds, decide Live
        // against Final.
        String future = utc.format(Instant.now().plusSeconds(3600));
        String past = utc.format(Instant.now().minusSeconds(60));
        // totalWin 2550 is shown as "$25.5", 2550 divided by 100, and the future close time keeps
        // the status Live.
        publishUntil(screen, "{\"scoreList\":\"[]\",\"totalWin\":2550,\"close_time\":\"" + future + "\"}", "$25.5");
        assertEquals("Live", text(screen, R.id.tvStatus));

        // The first update drops the connection; 16 s later the screen asks for a new key and listens again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // winnings 1000 is shown as "$10.0", and the past close time turns the status to Final.
        publishUntil(screen, "{\"winnings\":1000,\"close_time\":\"" + past + "\"}", "$10.0");
        assertEquals("Final", text(screen, R.id.tvStatus));
    }

    /** Publishes on the live quiz's channel until the screen shows the prize (its client may still be attaching). */
    private static void publishUntil(View screen, String data, String prize) {
        // Publishes again on every poll until the prize shows. publish() must only return a
        // non-negative value for the prize check to run.
        Backend.waitUntil(() -> Backend.get().realtime().publish("quiz-live", data) >= 0 && text(screen, R.id.tvPrize).equals(prize));
    }
}
