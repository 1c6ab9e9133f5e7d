/*
 * Grades a 25-question Y/N test and shows the results. onCreate reads the question IDs and given
 * answers from the intent, adds a header row and starts NetworkTask, which fetches the question
 * data as a JSON array or falls back to the bundled asset. The text goes into the shared
 * contentString field. onPostExecute then calls showlist on the UI thread; it builds one row per
 * question, counts correct answers into numCorrect and shows a pass/fail dialog.
 */
package tw.com.belbevex.fibarulesqaen;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResultsActivity extends AppCompatActivity {

    ListView lv_result;
    /**
     * Rows for the SimpleAdapter, keyed by "Index", "Problem", "Correct" and "Answer"; entry 0 is
     * the header row.
     */
    ArrayList<HashMap<String, Object>> list;
    /**
     * Starts at 0 and is incremented by showlist; it is never reset.
     */
    int numCorrect = 0;
    /**
     * Written by doInBackground on a worker thread and read by showlist only after onPostExecute.
     */
    String contentString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test_results);

        Bundle bundle = getIntent().getExtras();
        // The request uses the "IDs" extra, while showlist indexes the reply with the "Problems"
        // extra.
        int[] ques = bundle.getIntArray("IDs");
        int[] ans = bundle.getIntArray("Answers");

        getSupportActionBar().setTitle("Test Results");

        //initiate list
        list = new ArrayList<>();
        // A header row with column labels, so the 25 result rows follow it in the same list and
        // adapter.
        HashMap<String, Object> element = new HashMap<>();
        element.put("Index", "");
        element.put("Problem", "Problem");
        element.put("Correct", "Ans");
        element.put("Answer", "You");
        list.add(element);

        lv_result = findViewById(R.id.lv_result);

        // Arrays.toString gives "[3, 7, 12]", and removing the brackets and spaces yields "3,7,12"
        // for the query.
        new NetworkTask().execute(getString(R.string.url)+"fibarules/question_json.php?lang=EN&questions="+Arrays.toString(ques).replace("[","").replace("]","").replace(" ","")+"&answers="+Arrays.toString(ans).replace("[","").replace("]","").replace(" ",""));

    }

    public void showlist() {

        Bundle bundle = getIntent().getExtras();
        // Each value is a position in the returned JSON array, not a question ID; both arrays need
        // at least 25 entries for the loop below.
        int[] problems = bundle.getIntArray("Problems");
        int[] answers = bundle.getIntArray("Answers");

        try {
            //string to json array
            JSONArray jsonptr = new JSONArray(contentString);
            //list view content
            for (int i = 0; i < 25; i++) {
                JSONObject problem = jsonptr.getJSONObject(problems[i]);
                HashMap<String, Object> element = new HashMap<>();
                element.put("Index", Integer.toString(i + 1));
                element.put("Problem", problem.getString("questionContentEN"));
                element.put("Correct", problem.getString("questionAnswer"));
                // Any value other than 1 is displayed as "N".
                if (answers[i] == 1)
                    element.put("Answer", "Y");
                else
                    element.put("Answer", "N");

                // Only 1 paired with "Y" or 0 paired with "N" scores, so a value such as 2 shows
                // "N" but is never counted.
                if ((answers[i] == 1 && problem.getString("questionAnswer").equals("Y")) ||
                        (answers[i] == 0 && problem.getString("questionAnswer").equals("N"))) {
                    numCorrect += 1;
                }
                list.add(element);

            }
            // The keys and view IDs pair up by position, so "Index" fills tv_show and "Answer"
            // fills tv_answer.
            SimpleAdapter adapter = new SimpleAdapter(this, list,
                    R.layout.result_item, new String[]{"Index", "Problem", "Correct", "Answer"},
                    new int[]{R.id.tv_show, R.id.tv_content, R.id.tv_correct, R.id.tv_answer});
            lv_result.setAdapter(adapter);

            //show pass or fail
            AlertDialog.Builder resultMsg = new AlertDialog.Builder(this);
            resultMsg.setTitle("Result");
            String messageString = "";
            // The pass mark is 20 of 25: 19 correct fails and 20 passes.
            if (numCorrect < 20) {
                messageString = "Sorry!! You do not pass the test!";
            } else {
                messageString = "Congratulations!! You pass the test!";
            }
            resultMsg.setMessage("Number of Correct Answers: " + Integer.toString(numCorrect) + "\n" + messageString);
            resultMsg.show();

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that lacks a question of the test gives no score; the user is told so.
            new AlertDialog.Builder(this).setTitle("Result")
                    .setMessage("Sorry!! Your score could not be calculated. Please try the test again later.").show();
        }
    }


    public class NetworkTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TestResultsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog = ProgressDialog.show(TestResultsActivity.this,"Calculating....","We are calculating your score, please wait....");
        }

        @Override
        protected String doInBackground(String... urls) {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.useragent",
                    System.getProperty("http.agent"));
            HttpGet get = new HttpGet(urls[0]);
            // get 不需setEntity
            try {
                // Parsing the body only checks that it is a JSON array; the parsed object is
                // discarded, and the next catch blocks use the asset instead.
                HttpEntity entity = client.execute(get).getEntity();
                contentString = EntityUtils.toString(entity);
                new JSONArray(contentString);
            } catch (ClientProtocolException e) {
                Log.d("test","client1");
                // When the request fails, or its reply is not a JSON array, the bundled
                // questions.json is used, so results can still be shown offline.
                contentString = getFromAssets("questions.json");
                e.printStackTrace();
            } catch (IOException | JSONException e) {
                Log.d("test","client2");
                contentString = getFromAssets("questions.json");
                e.printStackTrace();
            }
            // The result travels through contentString, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Dismissing first keeps the progress dialog from covering the result dialog that
            // showlist opens.
            showlist();
        }
    }

    public String getFromAssets(String fileName){
        Log.e("json","here");
        // If the asset cannot be read, this placeholder is returned; it is not valid JSON, so
        // showlist ends in its JSONException branch.
        String contentString = "here";
        try {
            InputStream is = getResources().getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            contentString = new String(buffer, "UTF8");
        } catch(Exception e){
            e.printStackTrace();
        }

        return contentString;
    }

    /**
     * Ends this activity; the View parameter gives it the shape of a click handler.
     */
    public void toHome(View v) {
        finish();
    }
}
