/*
 * Robolectric tests of answering a quiz in HomeDetailFragment against the test Backend. The
 * helpers find views by what they show: questions reaches the ViewPager through the top fragment,
 * page picks the pager child whose sequence reads "n of total", and answer picks the row in that
 * page's list by its text. One test plays a new player's quiz through to the finish message, then
 * reopens it to see the chosen answers. The other opens a locked quiz directly and checks that a
 * refused answer leaves both the page and the marks unchanged.
 */
package com.Galvovik.ui.homeActivity;

import static com.Galvovik.ui.homeActivity.HomeActivityTest.logIn;
import static com.Galvovik.ui.homeActivity.HomeActivityTest.openHome;
import static com.Galvovik.ui.homeActivity.HomeActivityTest.signUpAndLogIn;
import static com.Galvovik.ui.homeActivity.HomeActivityTest.top;
import static com.Galvovik.ui.homeActivity.HomeFragmentTest.card;
import static com.Galvovik.ui.homeActivity.HomeFragmentTest.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.Galvovik.Backend;
import com.Galvovik.R;
import com.Galvovik.ui.homeActivity.fragment.congrats.CongratsFragment;
import com.Galvovik.ui.homeActivity.fragment.homeDetail.HomeDetailFragment;
import com.Galvovik.ui.homeActivity.fragment.homeFragment.HomeFragment;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeDetailFragmentTest {

    @Before
    public void startServer() {
        // Starts the server before each test, so the app's requests reach it.
        Backend.get();
    }

    private static String text(View parent, int id) {
        // Throws if the view is missing or is not a TextView, which fails the test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The question page that shows "n of total". */
    private static View page(HomeActivity activity, int n, int total) {
        // A ViewPager keeps only the pages near the current one as children, in no set order, so
        // the page is found by its sequence text and not by index.
        ViewGroup pager = questions(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Children without a sequence view are skipped.
            if (page.findViewById(R.id.tvSequence) != null && text(page, R.id.tvSequence).equals(n + " of " + total)) {
                return page;
            }
        }
        // Also reached when the page exists but is not attached to the pager at the moment.
        throw new AssertionError("no page " + n);
    }

    /** The answer row showing the text, in a page's answer list. */
    private static View answer(View page, String answer) {
        RecyclerView answers = page.findViewById(R.id.recycleview);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // Only rows laid out in the RecyclerView are searched, so an option scrolled out of
            // view is not found.
            if (text(answers.getChildAt(i), R.id.tvValue).equals(answer)) {
                return answers.getChildAt(i);
            }
        }
        throw new AssertionError(answer + " is not shown");
    }

    private static ViewPager questions(HomeActivity activity) {
        // Requires the top fragment to be the question screen; any other top fragment has no
        // viewPager.
        return top(activity).getView().findViewById(R.id.viewPager);
    }

    @Test
    public void playPostsEachAnswerAndEndsWithTheFinishMessage() throws Exception {
        // A newly signed-up player has joined no quiz, so the joined list shows tvNodata and the
        // quiz appears only in recyclerView1.
        signUpAndLogIn();
        HomeActivity activity = openHome();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNodata).getVisibility());
        card(activity, R.id.recyclerView1, "Trivia Tuesday").performClick();
        // The pager is checked only once the detail fragment is on top and has pages.
        Backend.waitUntil(() -> top(activity) instanceof HomeDetailFragment && questions(activity).getChildCount() > 0);

        View first = page(activity, 1, 3);
        assertEquals("Which category does the show open with?", text(first, R.id.tvQuestion));
        assertEquals("10 Points", text(first, R.id.tvPoints));
        // This page's options take the click on their cvImage child, while the picture round's
        // grid rows take it on the row itself.
        answer(first, "Science").findViewById(R.id.cvImage).performClick();
        // The pager is expected to move to the second page once the answer is accepted.
        Backend.waitUntil(() -> questions(activity).getCurrentItem() == 1);

        View second = page(activity, 2, 3);
        assertEquals("Which flag appears in the picture round?", text(second, R.id.tvQuestion));
        assertTrue(((RecyclerView) second.findViewById(R.id.recycleview)).getLayoutManager() instanceof GridLayoutManager);
        answer(second, "Japan").performClick();
        Backend.waitUntil(() -> questions(activity).getCurrentItem() == 2);

        View third = page(activity, 3, 3);
        assertEquals("5 Points", text(third, R.id.tvPoints));
        answer(third, "Yes").findViewById(R.id.cvImage).performClick();
        // After the last answer, the finish screen replaces the questions.
        Backend.waitUntil(() -> top(activity) instanceof CongratsFragment);
        assertEquals("All set! Come back when the show starts to follow the scores.",
                text(top(activity).getView(), R.id.tvText));

        // rlPlay leads back to the home screen.
        top(activity).getView().findViewById(R.id.rlPlay).performClick();
        Backend.waitUntil(() -> top(activity) instanceof HomeFragment);
        // Home opened again lists the game
        activity.findViewById(R.id.tvHome).performClick();
        Backend.waitUntil(() -> cards(activity, R.id.recyclerView).size() == 1);
        // After playing, the quiz is expected as the only card in the joined list, with its prize,
        // name and start time.
        assertEquals(List.of("$25 Trivia Tuesday | starts 2 hours"), cards(activity, R.id.recyclerView));

        // opened again, the quiz shows the chosen answers
        card(activity, R.id.recyclerView, "Trivia Tuesday").performClick();
        Backend.waitUntil(() -> top(activity) instanceof HomeDetailFragment && questions(activity).getChildCount() > 0);
        // A chosen answer is shown in white text, and the other options are not.
        int white = activity.getResources().getColor(R.color.white);
        assertEquals(white, ((TextView) answer(page(activity, 1, 3), "Science").findViewById(R.id.tvValue)).getCurrentTextColor());
        assertTrue(white != ((TextView) answer(page(activity, 1, 3), "History").findViewById(R.id.tvValue)).getCurrentTextColor());
    }

    @Test
    public void refusedAnswerShowsTheReasonAndStays() throws Exception {
        // The seeded player is used because the quiz below belongs to the server's data for that
        // account.
        logIn("player@example.com", "secret1");
        HomeActivity activity = openHome();
        // a quiz past its lockout, opened for answering
        HomeDetailFragment detail = new HomeDetailFragment();
        Bundle args = new Bundle();
        args.putString("quizId", "quiz-live");
        detail.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, detail).addToBackStack(null).commit();
        Backend.waitUntil(() -> questions(activity).getChildCount() > 0);

        answer(page(activity, 1, 3), "The magician").findViewById(R.id.cvImage).performClick();
        // The server's refusal reaches the user only as a toast.
        Backend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This quiz is locked; answers can't change any more", ShadowToast.getTextOfLatestToast());
        // The pager stays on the first page and the detail screen stays on top.
        assertEquals(0, questions(activity).getCurrentItem());
        assertTrue(top(activity) instanceof HomeDetailFragment);
        // The answer was not saved, so the picture option does not stay marked.
        int white = activity.getResources().getColor(R.color.white);
        answer(page(activity, 2, 3), "Tuxedo").performClick();
        // The second refused answer makes a second toast, which shows that the reply has come
        // back.
        Backend.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // The option is not shown in white, so the refused answer is not marked as chosen.
        assertTrue(white != ((TextView) answer(page(activity, 2, 3), "Tuxedo").findViewById(R.id.tvValue)).getCurrentTextColor());
    }
}
