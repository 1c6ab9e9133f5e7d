/*
 * Runs a timed 25-question yes/no self-test. onCreate sets up an interstitial ad and the views,
 * then starts NetworkTask. NetworkTask fetches the question array on a worker thread, or reads the
 * bundled asset, into contentString. Its onPostExecute then runs on the UI thread: it parses the
 * text, picks 25 questions from distinct articles, shows the first and starts a 3600-second
 * countdown. Each toNext tap records an answer and moves on. After the 25th answer the results
 * screen receives question indices, answers and IDs, either directly or once the interstitial is
 * closed or clicked.
 */
package tw.com.belbevex.fibarulesqaen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemActivity extends AppCompatActivity {

    /**
     * Raw JSON text, written by doInBackground on the worker thread and read by parseJSON only
     * after onPostExecute has started on the UI thread.
     */
    String contentString;
    JSONArray jsonArray;
    /**
     * Upper bound for the random draws in getProblems; parseJSON replaces it with the real array
     * length before getProblems runs.
     */
    int NUM_PROBLEMS = 100;
    /**
     * Created along with the activity on the main thread, so updateTimer runs there and may update
     * views.
     */
    private Handler handler = new Handler();

    TextView tv_problem_content;
    TextView tv_problem_index;
    RadioButton rb_no;
    RadioButton rb_yes;
    Button bt_next;

    /**
     * Parallel arrays indexed by test position 0 to 24: Problems holds an index into jsonArray,
     * Arts the question's article, Correct 1 when the answer is "Y", Answers the user's choice and
     * IDs the questionID. The size 25 must match the loops in getProblems and toNext.
     */
    int[] Problems = new int[25];
    int[] Arts = new int[25];
    int[] Correct = new int[25];
    int[] Answers = new int[25];
    int[] IDs = new int[25];


    /**
     * Zero-based test position; the on-screen index shows it plus one, and it reaches 25 after the
     * last answer.
     */
    int current_problem = 0;

    /**
     * Millisecond clock value taken when the first question appears; updateTimer measures elapsed
     * time from it.
     */
    private Long startTime;

    private InterstitialAd mInterstitialAd;

    String fileName = "questions.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_problem);

        // Create the InterstitialAd and set it up.
        MobileAds.initialize(this, getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Add a test device to show Test Ads
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("0BDE2FE1C8E44E3B7942F79140F2A3C9")
                .addTestDevice(getString(R.string.deviceID))
                .addTestDevice(getString(R.string.deviceID2))
                .build();

        // Loading starts here, but toNext shows the ad only if loading has finished by the time
        // the last answer is given.
        mInterstitialAd.loadAd(adRequest2);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("Ad_Next", "OnLoad");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("Ad_Next", "OnFail");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d("Ad_Next", "OnOpen");
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks the ad.
                Log.d("Ad_Next", "OnClick");
                // A click on the ad goes straight to the results, with the same three arrays and
                // keys used by onAdClosed and toNext.
                Intent intent = new Intent();
                intent.setClass(ProblemActivity.this, TestResultsActivity.class);

                Bundle bundle_messages = new Bundle();
                bundle_messages.putIntArray("Problems", Problems);
                bundle_messages.putIntArray("Answers", Answers);
                bundle_messages.putIntArray("IDs", IDs);
                intent.putExtras(bundle_messages);
                startActivity(intent);

                finish();
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("Ad_Next", "OnLeft");

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                Log.d("Ad_Next", "OnClose");
                // Closing the ad is the usual way to the results screen after the last answer; a
                // click on the ad has opened them already.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ProblemActivity.this, TestResultsActivity.class);

                Bundle bundle_messages = new Bundle();
                bundle_messages.putIntArray("Problems", Problems);
                bundle_messages.putIntArray("Answers", Answers);
                bundle_messages.putIntArray("IDs", IDs);
                intent.putExtras(bundle_messages);
                startActivity(intent);

                finish();
            }
        });


        SSLSocketFactory.getSocketFactory()
                .setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Self-Test");
        actionBar.setSubtitle("Testing...");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setBackgroundDrawable(new ColorDrawable(0xffff0000));

        tv_problem_content = findViewById(R.id.tv_problem);
        tv_problem_index = findViewById(R.id.tv_index);
        // Shows "1" before any question text has arrived.
        tv_problem_index.setText(Integer.toString(current_problem + 1));
        rb_no = findViewById(R.id.rb_no);
        rb_yes = findViewById(R.id.rb_yes);
        bt_next = findViewById(R.id.bt_next);


        // The questions are fetched over the network; the bundled asset is used when the request
        // throws or its reply is not a JSON array.
        new NetworkTask().execute("http://www.quizhost.example/fibarules/question_json.php?lang=EN");
    }

    /**
     * Runs in three steps: show a blocking dialog, fetch the text in the background, then parse,
     * pick and display on the UI thread. The text travels through contentString rather than
     * through the return value.
     */
    public class NetworkTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ProblemActivity.this);
            dialog.setCancelable(false);

            // Not cancelable by the user; onPostExecute dismisses it once the fetch has finished.
            dialog = ProgressDialog.show(ProblemActivity.this, "Generating....",
                    "Generating quizzes, please wait....");
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();

            // Prepare a request object
            httpclient.getParams().setParameter(
                    "http.useragent",
                    System.getProperty("http.agent")
            );
            HttpGet httpget = new HttpGet(params[0]);

            // Execute the request; fall back to the bundled questions on failure
            HttpResponse response;
            try {
                response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                // Reads the whole response body into one string.
                contentString = EntityUtils.toString(entity);
                // Parses only as a check and throws the result away; a JSONException here sends
                // control to the asset fallback below.
                new JSONArray(contentString);
            } catch (ClientProtocolException e) {
                Log.d("test", "client1");
                contentString = getFromAssets(fileName);
                e.printStackTrace();
            } catch (IOException | JSONException e) {
                Log.d("test", "client2");
                contentString = getFromAssets(fileName);
                e.printStackTrace();
            }
            // Returns null; a reply that is not a JSON array, such as an error page, falls back to
            // the asset too.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog closes before parsing, so a slow parse or draw runs with no dialog shown.
            dialog.dismiss();
            parseJSON();
            getProblems();

            try {
                // The first test question is whatever Problems[0] points to; its text is stored
                // under questionContentEN.
                JSONObject post = jsonArray.getJSONObject(Problems[0]);

                tv_problem_content.setText(post.getString("questionContentEN"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("test", "problem");

            // The countdown starts only once a question is visible; removing any pending run first
            // keeps a single timer chain going.
            startTime = System.currentTimeMillis();
            handler.removeCallbacks(updateTimer);
            handler.postDelayed(updateTimer, 1000);
        }

    }

    /**
     * Sets NUM_PROBLEMS from the parsed length, for example 534 entries give draws in 0 to 533; on
     * a parse error jsonArray becomes null.
     */
    public void parseJSON() {
        try {
            jsonArray = new JSONArray(contentString);
            NUM_PROBLEMS = jsonArray.length();
        } catch (JSONException e) {
            jsonArray = null;
            e.printStackTrace();
        }
    }

    /**
     * Fills the five parallel arrays for positions 0 to 24. Each draw is repeated until its
     * article differs from every earlier pick, so no question can appear twice. For example, with
     * Arts[0..1] = {5, 8}, a draw landing on an article-8 question is thrown away and drawn again.
     * The loop can end only if the array holds at least 25 distinct articles.
     */
    public void getProblems() {
        Random rand = new Random();
        for (int i = 0; i < 25; i++) {
            int old_problem;
            int old_art = 0;
            int old_correct = 0;
            int old_ID = 0;
            boolean value;
            // Draw until the question's article differs from all earlier picks
            do {
                // Random index in 0 to NUM_PROBLEMS - 1.
                old_problem = rand.nextInt(NUM_PROBLEMS);

                value = false;
                try {
                    JSONObject post = jsonArray.getJSONObject(old_problem);

                    // Checks only the i positions already filled.
                    for (int j = 0; j < i; j++) {
                        if (Arts[j] == (post.getInt("questionArt"))) {
                            value = true;
                        }
                    }
                    old_art = post.getInt("questionArt");
                    old_ID = post.getInt("questionID");

                    String correct_string = post.getString("questionAnswer");
                    // Only the exact string "Y" counts as correct; any other value gives 0.
                    if (correct_string.equals("Y")) {
                        old_correct = 1;
                    } else {
                        old_correct = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (value);


            Problems[i] = old_problem;
            Arts[i] = old_art;

            Correct[i] = old_correct;
            IDs[i] = old_ID;

        }
        // Logs each pick as index, article, correct flag.
        for (int i = 0; i < 25; i++) {
            Log.d("Problems", Integer.toString(Problems[i]) + ","
                    + Integer.toString(Arts[i]) + "," + Integer.toString(Correct[i]));
        }

    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. If opening
     * or reading throws, it returns the placeholder "here", which is not JSON, so parseJSON then
     * leaves jsonArray null.
     */
    public String getFromAssets(String fileName) {

        String json = "here";
        Log.e("json", "here");
        try {

            InputStream is = getResources().getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF8");


        } catch (Exception ex) {

            ex.printStackTrace();

        }

        return json;

    }

    /**
     * Click handler for the next button. It stores the answer for the current position, then
     * either shows the next question or, after the 25th, leaves for the results.
     */
    public void toNext(View view) {

        // Only a checked No stores 0; a checked Yes, or no choice at all, stores 1.
        if (rb_no.isChecked()) {
            Answers[current_problem] = 0;
        } else {
            Answers[current_problem] = 1;
        }

        current_problem++;
        if (current_problem < 25) {
            tv_problem_index.setText(Integer.toString(current_problem + 1));

            JSONObject post = null;
            try {
                // Problems[current_problem] is an index into jsonArray, not a questionID.
                post = jsonArray.getJSONObject(Problems[current_problem]);

                tv_problem_content.setText(post.getString("questionContentEN"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Position 24 is the last question, so the button label changes just before the final
            // answer.
            if (current_problem == 24) {
                bt_next.setText("Finish");
            }

        } else {
            // When the ad is shown, the results open from the listener's onAdClosed or
            // onAdClicked; otherwise they open here at once.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Log.d("Ad_Next", "OnClose");
                Intent intent = new Intent();
                intent.setClass(ProblemActivity.this, TestResultsActivity.class);

                Bundle bundle_messages = new Bundle();
                bundle_messages.putIntArray("Problems", Problems);
                bundle_messages.putIntArray("Answers", Answers);
                bundle_messages.putIntArray("IDs", IDs);
                intent.putExtras(bundle_messages);
                startActivity(intent);

                finish();
            }
        }
    }

    /**
     * Redraws the remaining time once a second as mm:ss, counting down from 3600 seconds since
     * startTime, and closes the test when it reaches zero.
     */
    private Runnable updateTimer = new Runnable() {
        public void run() {
            final TextView time = findViewById(R.id.tv_time);
            Long spentTime = System.currentTimeMillis() - startTime;
            // Elapsed milliseconds are cut to whole seconds first; for example, 125000 ms gives
            // 3475 seconds left, so 57 minutes and 55 seconds, shown as "57:55".
            Long minutes = (3600 - spentTime / 1000) / 60;
            String Strminutes = Long.toString(minutes);
            // Adds a leading zero, so 65 seconds left shows as "01:05".
            if (minutes < 10) {
                Strminutes = "0" + Strminutes;
            }
            Long seconds = (3600 - spentTime / 1000) % 60;
            String Strseconds = Long.toString(seconds);
            if (seconds < 10) {
                Strseconds = "0" + Strseconds;
            }

            time.setText(Strminutes + ":" + Strseconds);
            // Reposts itself while time remains; the branch below runs once, because no further
            // run is scheduled after it.
            if ((3600 - spentTime / 1000) > 0) {
                handler.postDelayed(this, 1000);
            } else {

                // The dialog's OK button finishes the activity, and the test answers are not
                // passed on.
                AlertDialog.Builder builder = new AlertDialog.Builder(ProblemActivity.this);
                builder.setTitle("Time is up");
                builder.setMessage("The test is not finished. You can try the test again later.");
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        finish();
                    }
                });
                try {
                    builder.show();
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The clock stops with the test's screen.
        handler.removeCallbacks(updateTimer);
        super.onDestroy();
    }
}
