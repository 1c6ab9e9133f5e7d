/*
 * Covers ProblemActivity's test and TestResultsActivity's report, using the bundled bank. One test
 * answers all 25 questions, yes on even ones and no on odd ones, and checks the extras handed to
 * the results. Others check that an unusable download keeps the bundled questions and that the
 * hour-long clock ends the test. results builds a results screen from a made-up test whose number
 * of right answers is chosen, to check the report and the pass mark of 20.
 */
package tw.com.belbevex.fibarulesqaen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The self-test and its results, from the bundled bank (no quiz server needed). */
@RunWith(RobolectricTestRunner.class)
public class SelfTestTest {

    @Test
    public void selfTestAsksTwentyFiveQuestionsFromDifferentArticlesAndHandsOnTheAnswers() throws Exception {
        ProblemActivity test = QuizTest.start(ProblemActivity.class, null);
        JSONArray bank = QuizTest.asset("questions.json");
        TextView index = test.findViewById(R.id.tv_index);
        TextView problem = test.findViewById(R.id.tv_problem);
        TextView next = test.findViewById(R.id.bt_next);
        // Bank position of each question shown, compared later with the "Problems" extra.
        int[] shown = new int[25];
        Set<Integer> articles = new HashSet<>();
        for (int i = 0; i < 25; i++) {
            // The index shows 1 to 25, and the button reads Finish only on the 25th question.
            assertEquals(Integer.toString(i + 1), index.getText().toString());
            assertEquals(i == 24 ? "Finish" : "Next", next.getText().toString());
            shown[i] = QuizTest.position(bank, problem.getText().toString());
            articles.add(bank.getJSONObject(shown[i]).getInt("questionArt"));
            // Yes on even questions and no on odd ones, so the "Answers" extra must hold 1 and 0
            // in turn.
            test.findViewById(i % 2 == 0 ? R.id.rb_yes : R.id.rb_no).performClick();
            next.performClick();
        }
        // 25 different article numbers over 25 questions means no two questions share an article.
        assertEquals(25, articles.size());

        // no ad loads here, so the results come at once
        Intent results = shadowOf(test).getNextStartedActivity();
        assertEquals(TestResultsActivity.class.getName(), results.getComponent().getClassName());
        assertArrayEquals(shown, results.getIntArrayExtra("Problems"));
        for (int i = 0; i < 25; i++) {
            assertEquals(i % 2 == 0 ? 1 : 0, results.getIntArrayExtra("Answers")[i]);
            assertEquals(bank.getJSONObject(shown[i]).getInt("questionID"), results.getIntArrayExtra("IDs")[i]);
        }
        assertTrue(test.isFinishing());
    }

    @Test
    public void anErrorPageInPlaceOfTheQuestionsGivesTheBundledOnes() throws Exception {
        ProblemActivity test = QuizTest.start(ProblemActivity.class, null);
        // NetworkTask is an inner class, so it is created on the activity instance. The body is an
        // HTML page, not JSON.
        QuizTest.download(test.new NetworkTask(), "<html><body><h1>404 Not Found</h1></body></html>");
        // the question shown is the bank's (position throws where it is not)
        TextView problem = test.findViewById(R.id.tv_problem);
        // The position found is not used; the call only has to return without throwing.
        QuizTest.position(QuizTest.asset("questions.json"), problem.getText().toString());
    }

    @Test
    public void clockCountsDownTheHourAndEndsTheTestAtZero() throws Exception {
        ProblemActivity test = QuizTest.start(ProblemActivity.class, null);
        TextView time = test.findViewById(R.id.tv_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one simulated second the clock reads 59:59, so it counts down one second at a time
        // from a full hour.
        assertEquals("59:59", time.getText().toString());
        // the clock stops at zero, however long it is left after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertEquals("00:00", time.getText().toString());
        assertTrue(QuizTest.dialogLines().contains("Time is up"));
        // Pressing OK on the time-up dialog is what finishes the test.
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(test.isFinishing());
    }

    /** Results of a test of the bank's even positions, the first `right` of them answered right. */
    static TestResultsActivity results(int right) throws Exception {
        JSONArray bank = QuizTest.asset("questions.json");
        int[] problems = new int[25];
        int[] answers = new int[25];
        int[] ids = new int[25];
        for (int i = 0; i < 25; i++) {
            // Question i is bank position 2 * i, so the positions run 0, 2, … 48.
            JSONObject quiz = bank.getJSONObject(problems[i] = 2 * i);
            // < binds tighter than ==, so this gives 1 (yes) when "the answer is Y" equals "i is
            // among the first right". With right = 20 and i = 22, a Y quiz gets 0 and an N quiz
            // gets 1, both wrong.
            answers[i] = quiz.getString("questionAnswer").equals("Y") == i < right ? 1 : 0;
            ids[i] = quiz.getInt("questionID");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestResultsActivity.class)
                .putExtra("Problems", problems).putExtra("Answers", answers).putExtra("IDs", ids);
        return QuizTest.start(TestResultsActivity.class, intent);
    }

    @Test
    public void resultsListEachQuestionsAnswersAndPassFromTwentyRight() throws Exception {
        TestResultsActivity passed = results(20);
        JSONArray bank = QuizTest.asset("questions.json");
        List<String> rows = new ArrayList<>();
        // The header row takes number 0, so question i is row i + 1.
        rows.add("0. Problem | Ans | You");
        for (int i = 0; i < 25; i++) {
            JSONObject quiz = bank.getJSONObject(2 * i);
            String answer = quiz.getString("questionAnswer");
            rows.add((i + 1) + ". " + (i + 1) + " | " + quiz.getString("questionContentEN") + " | " + answer
                    + " | " + (i < 20 ? answer : answer.equals("Y") ? "N" : "Y"));
        }
        assertEquals(rows, AppHost.lines((ListView) passed.findViewById(R.id.lv_result)));
        assertTrue(QuizTest.dialogLines().contains("Number of Correct Answers: 20\nCongratulations!! You pass the test!"));
        NavigationTest.click(passed, "Home");
        assertTrue(passed.isFinishing());

        results(19);
        // 19 right falls below the pass mark that 20 reaches.
        assertTrue(QuizTest.dialogLines().contains("Number of Correct Answers: 19\nSorry!! You do not pass the test!"));
    }

    @Test
    public void aReplyLackingQuestionsOfTheTestSaysTheScoreCouldNotBeCalculated() throws Exception {
        TestResultsActivity results = results(20);
        // The reply holds only the bank's first quiz, while the test asked bank positions up to
        // 48.
        QuizTest.download(results.new NetworkTask(), "[" + QuizTest.asset("questions.json").getJSONObject(0) + "]");
        assertTrue(QuizTest.dialogLines().contains("Sorry!! Your score could not be calculated. Please try the test again later."));
    }
}
