/*
 * Helpers shared with SelfTestTest, plus tests of the article and quiz lists. asset reads the JSON
 * from the source tree, so expectations come from the same bank the app ships. start builds an
 * activity and settles until its loading is done. article builds the intent with the artName and
 * artID extras. download answers a screen's network task from a local HTTP server. Expected rows
 * are rebuilt from the bank in its order and compared with what AppHost.lines prints.
 */
package tw.com.belbevex.fibarulesqaen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The article list and an article's quizzes, from the bundled bank (no quiz server needed). */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    static JSONArray asset(String name) throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        return new JSONArray(new String(Files.readAllBytes(Paths.get("src/main/assets", name)), StandardCharsets.UTF_8));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // settle lets the bank load, and any dialog opened while the activity starts show, before
        // the caller asserts.
        AppHost.settle();
        return activity;
    }

    static Intent article(Class<? extends Activity> type, String artName, String artID) {
        // artID travels as a string extra, such as "7", not as an int.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("artName", artName).putExtra("artID", artID);
    }

    /** The rows that an article's quiz list must show, numbered from 1. */
    static List<String> quizRows(int artID) throws Exception {
        JSONArray bank = asset("questions.json");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < bank.length(); i++) {
            JSONObject quiz = bank.getJSONObject(i);
            if (quiz.getInt("questionArt") == artID) {
                rows.add(rows.size() + ". " + (rows.size() + 1) + " | " + quiz.getString("questionContentEN"));
            }
        }
        return rows;
    }

    /** The bank's position of the quiz with this text. */
    static int position(JSONArray bank, String text) throws Exception {
        int i = 0;
        // Linear search: once i passes the bank's end, getJSONObject throws JSONException, so a
        // text not in the bank fails the test.
        while (!bank.getJSONObject(i).getString("questionContentEN").equals(text)) {
            i++;
        }
        return i;
    }

    /**
     * Runs a screen's download of the bank against a server of this machine, under the quiz server's
     * name (stubs/hosts), that answers with the body.
     */
    static void download(AsyncTask<String, Void, String> task, String body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the address.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // execute runs the download on a background thread. settle then waits while its progress
        // dialog shows, and the server stops only after that, so the reply is not cut off.
        task.execute("http://www.quizhost.example:" + server.getAddress().getPort() + "/fibarules/question_json.php?lang=EN");
        AppHost.settle();
        server.stop(0);
    }

    static List<String> dialogLines() {
        // Uses the latest dialog of any activity; throws NullPointerException if no dialog was
        // ever shown.
        return AppHost.lines(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void articleListCountsEachArticlesQuizzesAndOpensOne() throws Exception {
        ArtQuestionsActivity activity = start(ArtQuestionsActivity.class, null);
        JSONArray bank = asset("questions.json");
        JSONArray articles = asset("art.json");
        // The subtitle counts every quiz in the bank, across all articles.
        assertEquals(bank.length() + " Quizzes", activity.getSupportActionBar().getSubtitle());

        List<String> rows = new ArrayList<>();
        for (int a = 0; a < articles.length(); a++) {
            int quizzes = quizRows(articles.getJSONObject(a).getInt("artID")).size();
            // Articles with no quiz get no row, so a row's number need not equal the article's
            // position in art.json.
            if (quizzes > 0) {
                rows.add(rows.size() + ". " + articles.getJSONObject(a).getString("artEN") + " | (" + quizzes + ")");
            }
        }
        ListView list = activity.findViewById(R.id.lv_art);
        assertEquals(rows, AppHost.lines(list));

        // The checks below take row 6 to be art.json's seventh article, with artID "7". That holds
        // while none of the first seven articles is left out for having no quiz.
        shadowOf(list).performItemClick(6);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllQuestionsActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals(articles.getJSONObject(6).getString("artEN"), extras.getString("artName"));
        assertEquals("7", extras.getString("artID"));
    }

    @Test
    public void randomQuizSaysCorrectForTheRightAnswerAndWrongForTheOther() throws Exception {
        JSONArray bank = asset("questions.json");
        // each button, on a yes quiz and on a no quiz
        Set<String> tried = new HashSet<>();
        // Each start opens a dialog with a random quiz. The loop ends once both buttons have been
        // tried on a yes quiz and on a no quiz. The number of rounds depends on the draws and has
        // no upper bound.
        while (tried.size() < 4) {
            start(ArtQuestionsActivity.class, null);
            List<String> quiz = dialogLines();
            JSONObject shown = bank.getJSONObject(position(bank, quiz.get(1)));
            assertEquals("Random Quiz（" + shown.getInt("questionID") + "）", quiz.get(0));
            String answer = shown.getString("questionAnswer");
            // add returns false for an entry already there. The first "Y" quiz presses YES, the
            // next one NO, and later "Y" quizzes press NO again, adding nothing.
            String button = tried.add(answer + "YES") ? "YES" : "NO";
            tried.add(answer + button);
            AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // "YES" starts with "Y" and "NO" with "N", so this holds exactly when the button
            // pressed matches the answer.
            assertEquals(button.startsWith(answer) ? "Correct" : "Wrong", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void articleQuizzesAreNumberedFromOneWithTheirAnswerAndText() throws Exception {
        AllQuestionsActivity activity = start(AllQuestionsActivity.class,
                article(AllQuestionsActivity.class, "Art. 7 Head coach", "7"));
        assertEquals("Art. 7 Head coach", activity.getSupportActionBar().getTitle());
        assertEquals(quizRows(7).size() + " Quizzes (Long Click for Screenshot)", activity.getSupportActionBar().getSubtitle());
        ListView list = activity.findViewById(R.id.lv_content);
        assertEquals(quizRows(7), AppHost.lines(list));

        shadowOf(list).performItemClick(0);
        // A tap on a row toasts that quiz's answer; article 7's first quiz answers NO.
        assertEquals("NO", ShadowToast.getTextOfLatestToast());

        // A null row view is passed, so the screen must show its dialog from the position alone.
        // Article 7's first quiz is at bank position 6.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogLines().contains(asset("questions.json").getJSONObject(6).getString("questionContentEN")));

        NavigationTest.click(activity, "Back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineArticleQuizzesComeFromTheBundledBank() throws Exception {
        QuestionsActivity activity = start(QuestionsActivity.class, article(QuestionsActivity.class, "Art. 6 Captain", "6"));
        // This screen shows the article name as its subtitle, where AllQuestionsActivity uses its
        // title.
        assertEquals("Art. 6 Captain", activity.getSupportActionBar().getSubtitle());
        ListView list = activity.findViewById(R.id.lv_content);
        assertEquals(quizRows(6), AppHost.lines(list));

        shadowOf(list).performItemClick(0);
        assertEquals("YES", ShadowToast.getTextOfLatestToast());

        NavigationTest.click(activity, "Back");
        assertTrue(activity.isFinishing());
    }
}
