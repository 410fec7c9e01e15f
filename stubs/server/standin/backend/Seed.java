// Stand-in for the app's backend, which can't be had here: the state it holds (players, quizzes,
// recorded answers, wheel spaces, stores, store codes), loaded from /backend-seed.json, plus the
// scoring that turns recorded answers into leaderboards and winnings. Money is in cents except
// quiz prize pools, which are whole dollars (as the app shows them).
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {
    JsonObject bootstrap;
    long referral_bonus;
    List<User> users = new ArrayList<>();
    List<Quiz> quizzes = new ArrayList<>();
    List<Space> wheel_spaces = new ArrayList<>();
    List<Store> stores = new ArrayList<>();

    static Seed load(Gson gson) throws IOException {
        InputStream in = Seed.class.getResourceAsStream("/backend-seed.json");
        if (in == null) {
            throw new IOException("backend-seed.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, Seed.class);
        }
    }

    static final class User {
        String user_id, email, password, username, first_name, last_name, phone, referral_code;
        String facebook_token, last_login, referred_by, picture;
        long winnings_balance, total_winnings;
        int total_games_won;
        List<String> friends = new ArrayList<>();
        List<StoreCode> store_codes = new ArrayList<>();
    }

    static final class StoreCode {
        String code_id, affiliate_id;
        long amount;
        boolean used;
        List<Label> redemption_code = new ArrayList<>();
    }

    static final class Label {
        String label, value;

        Label(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    static final class Quiz {
        String quiz_id, program_id, title, sub_title, square_image, banner_image, finish_message;
        int prize_pool;
        /** Minutes relative to the server's start. */
        long visible_minutes, lockout_minutes, close_minutes;
        /** True once its winnings have been credited to the players. */
        boolean settled;
        List<Question> questions = new ArrayList<>();
        Map<String, String> correct_answers = new LinkedHashMap<>();
        /** user id → (question id → answer id). */
        Map<String, Map<String, String>> answers = new LinkedHashMap<>();
        transient long visibleAt, lockoutAt, closeAt;

        Question question(String id) {
            for (Question q : questions) {
                if (q.question_id.equals(id)) {
                    return q;
                }
            }
            return null;
        }
    }

    static final class Question {
        String question_id, question, type, image;
        int points;
        List<Answer> answers = new ArrayList<>();
    }

    static final class Answer {
        String answer_id, text, image;
    }

    static final class Space {
        String key, label, color;
        int amount;
    }

    static final class Store {
        String affiliate_id, name, key, logo, affiliate_link, affiliate_terms_link, checkout_url_regex;
        boolean allow_variable;
        int variable_min_amount, variable_max_amount;
        List<Integer> fixed_amounts = new ArrayList<>();
        String instructions_popup, instructions_checkout, instructions_waiting_checkout, instructions_unused;
        /** Labels of the parts of each code this store issues, e.g. card number and PIN. */
        List<String> code_labels = new ArrayList<>();
    }

    /** One line of a quiz leaderboard. */
    static final class Row {
        final User user;
        final int score;
        int position;
        long winnings;

        Row(User user, int score) {
            this.user = user;
            this.score = score;
        }
    }

    /**
     * Players of the quiz (everyone with a recorded answer) ranked by score, best first; equal
     * scores share a position (1, 1, 3). Points count only once the quiz has locked, and only for
     * questions with index up to answerNumber (answerNumber of 0 or less means every question).
     * Winnings come from the final ranking over all questions and are set once the quiz is closed.
     */
    static List<Row> ranking(Quiz quiz, Map<String, User> users, int answerNumber, long now) {
        Map<String, Long> winnings = now >= quiz.closeAt ? winnings(quiz, users, now) : new HashMap<String, Long>();
        List<Row> rows = new ArrayList<>();
        for (String userId : quiz.answers.keySet()) {
            User user = users.get(userId);
            if (user != null) {
                Row row = new Row(user, score(quiz, userId, answerNumber, now));
                Long won = winnings.get(userId);
                row.winnings = won == null ? 0 : won;
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt((Row r) -> -r.score).thenComparing(r -> String.valueOf(r.user.username)));
        for (int i = 0; i < rows.size(); i++) {
            boolean tie = i > 0 && rows.get(i - 1).score == rows.get(i).score;
            rows.get(i).position = tie ? rows.get(i - 1).position : i + 1;
        }
        return rows;
    }

    static int score(Quiz quiz, String userId, int answerNumber, long now) {
        Map<String, String> mine = quiz.answers.get(userId);
        if (mine == null || now < quiz.lockoutAt) {
            return 0;
        }
        int score = 0;
        for (int i = 0; i < quiz.questions.size(); i++) {
            Question q = quiz.questions.get(i);
            String correct = quiz.correct_answers.get(q.question_id);
            if ((answerNumber <= 0 || i <= answerNumber) && correct != null && correct.equals(mine.get(q.question_id))) {
                score += q.points;
            }
        }
        return score;
    }

    /** The prize pool (dollars) in cents, split evenly among the players with the top score. */
    static Map<String, Long> winnings(Quiz quiz, Map<String, User> users, long now) {
        int top = 0;
        List<String> winners = new ArrayList<>();
        for (String userId : quiz.answers.keySet()) {
            if (!users.containsKey(userId)) {
                continue;
            }
            int score = score(quiz, userId, -1, now);
            if (score > top) {
                top = score;
                winners.clear();
            }
            if (score == top && score > 0) {
                winners.add(userId);
            }
        }
        Map<String, Long> result = new HashMap<>();
        for (String userId : winners) {
            result.put(userId, quiz.prize_pool * 100L / winners.size());
        }
        return result;
    }
}
