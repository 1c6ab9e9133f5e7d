/*
 * Lists the rule articles that have at least one quiz, each with its quiz count, and pops up one
 * random quiz whose answer is scored and reported to a survey endpoint. onCreate loads the article
 * table from the bundled art.json into artString. NetworkTask then fills questionString from the
 * server, or from the bundled questions.json, and calls showlist on the UI thread. showlist shows
 * the random-quiz dialog, counts quizzes per article and fills the list. Tapping an article opens
 * AllQuestionsActivity with that article's name and id, and SurveyTask sends each answer result in
 * the background.
 */
package tw.com.belbevex.fibarulesqaen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtQuestionsActivity extends AppCompatActivity {
    String ruleName;
    ListView lvArt;
    ArrayList<HashMap<String, Object>> listArt;
    ActionBar actionBar;
    /**
     * Read only by showlist, and set synchronously in onCreate before the network task starts.
     */
    String artString = new String("");
    /**
     * Set by NetworkTask on the background thread; showlist reads it after onPostExecute, so it
     * holds either the server reply or the bundled file.
     */
    String questionString = new String("");
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_art);
        /* 準備好ActionBar */
        actionBar = getSupportActionBar();

        // 準備廣告
        MobileAds.initialize(this,  getString(R.string.banner_ad_unit_id));

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("0BDE2FE1C8E44E3B7942F79140F2A3C9")
                .addTestDevice(getString(R.string.deviceID)).addTestDevice(getString(R.string.deviceID2))

                .build();
        mAdView.loadAd(adRequest);

        actionBar.setTitle("All Quizzes" );
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.RED));

        /* 準備點選訊息欄 */
        lvArt = findViewById(R.id.lv_art);
        listArt = new ArrayList<>();

        // Loaded before the task is started, so the article table is ready whenever showlist runs.
        // If the asset cannot be read, this holds "here" and parsing fails in showlist.
        artString = getFromAssets("art.json");

        new NetworkTask().execute("http://www.quizrules.example/fibarules/question_json.php?lang=EN");


    }
    /**
     * Reads the asset the same way as AllQuestionsActivity.getFromAssets: one read of available()
     * bytes, decoded as UTF-8, and the marker "here" if anything throws.
     */
    public String getFromAssets(String fileName){
        String result = "here";

        Log.e("json","here");
        try{
            byte[] buffer = null;
            InputStream is;
            is = getResources().getAssets().open(fileName);
            int size = is.available();

            buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF8");

        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
    public void showlist(){
        listArt.clear();
        try {

            // If either string fails to parse, JSONException skips the dialog, the subtitle and
            // the whole list.
            JSONArray articles = new JSONArray(artString);
            JSONArray question = new JSONArray(questionString); // data list

            // Counts every quiz in the feed, including quizzes whose article is not in art.json.
            actionBar.setSubtitle(Integer.toString(question.length()) + " Quizzes");

            Random rand = new Random();
            String qID ;
            String qAnswer ;

            AlertDialog.Builder ad = new AlertDialog.Builder(this);


            // keep drawing until a quiz with text comes up
            JSONObject content;
            // If the array is empty, nextInt(0) throws IllegalArgumentException, which the
            // JSONException handler does not catch. If every entry has blank text, the draw never
            // stops.
            do {
                content = question.getJSONObject(rand.nextInt(question.length()));
            } while (content.getString("questionContentEN").equals(""));
            // Each of these is assigned exactly once, which makes them effectively final, so the
            // anonymous button listeners below can capture them.
            qID = content.getString("questionID");
            qAnswer = content.getString("questionAnswer");

            ad.setTitle("Random Quiz（"+content.getString("questionID") +"）");

            ad.setMessage(content.getString("questionContentEN"));

            // The negative button carries the YES label and the positive button carries NO. The
            // player is right when the pressed label matches questionAnswer: "Y" for YES, "N" for
            // NO.
            ad.setNegativeButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    // Define Task
                    SurveyTask Task = new SurveyTask();
                    // Trigger Task 取得伺服器資料

                    if (qAnswer.equals("Y")) {
                        Log.d("answer", "here1:"+qAnswer+"'");
                        // Reports Correct=1 or 0 together with the quiz id. The toast appears at
                        // once without waiting for the request, whose reply SurveyTask ignores.
                        Task.execute(getString(R.string.url)+"fibarules/questionSurvey.php?Correct=1&&qID="+qID);
                        Toast.makeText(ArtQuestionsActivity.this, "Correct", Toast.LENGTH_SHORT).show();

                    }else{
                        Log.d("answer", "here2:"+qAnswer+"'");
                        Task.execute(getString(R.string.url)+"fibarules/questionSurvey.php?Correct=0&&qID="+qID);
                        Toast.makeText(ArtQuestionsActivity.this, "Wrong", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            ad.setPositiveButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    // Define Task
                    SurveyTask Task = new SurveyTask();
                    // Trigger Task 取得伺服器資料

                    if (qAnswer.equals("N")) {
                        // Only exactly "N" scores NO as right, and only exactly "Y" scores YES as
                        // right. A quiz whose answer is neither, such as "", is scored Wrong
                        // whichever button is pressed.
                        Task.execute(getString(R.string.url)+"fibarules/questionSurvey.php?Correct=1&&qID="+qID);
                        Log.d("answer", "here3:"+qAnswer+"'");

                        Toast.makeText(ArtQuestionsActivity.this, "Correct", Toast.LENGTH_SHORT).show();
                    }else{
                        Task.execute(getString(R.string.url)+"fibarules/questionSurvey.php?Correct=0&&qID="+qID);
                        Log.d("answer", "here4:"+qAnswer+"'");
                        Toast.makeText(ArtQuestionsActivity.this, "Wrong", Toast.LENGTH_SHORT).show();

                    }

                }
            });

            // The dialog goes up before the list is filled, and the list is built behind it.
            ad.show();





            // For each article, a full scan of the question array counts the quizzes that match
            // it. For example, an article with artID "3" and quizzes whose questionArt is 3, 5, 3
            // gets total 2.
            for(int i =0 ;i<articles.length();i++){
                 HashMap<String, Object> item = new HashMap<>();
                JSONObject article = articles.getJSONObject(i);
                String artID = article.getString("artID");


                int total = 0;

                for(int j=0; j<question.length(); j++){

                    JSONObject quesObj = question.getJSONObject(j);
                    // Both ids are read as strings and compared as text, so "3" and "03" do not
                    // match.
                    String candId = quesObj.getString("questionArt");

                    if(artID.equals(candId)){
                        total++;
                    }
                }

                // get rather than getString keeps artID and ruleID in whatever type the JSON
                // holds; the click handler below relies on that type for artID.
                item.put("artName", article.get("artEN"));
                // The count is shown in brackets, so a total of 4 becomes "(4)".
                item.put("artNum", "("+Integer.toString(total)+")");
                item.put("artID", article.get("artID"));
                item.put("ruleID", article.get("ruleID"));




                // Articles with no quizzes are dropped, so list positions need not match indices
                // in art.json.
                if(total!=0){
                    listArt.add(item);
                }
            }

            SimpleAdapter sim = new SimpleAdapter(ArtQuestionsActivity.this, listArt, R.layout.question_art_item, new String[]{
                    "artName","artNum",
            },new int[]{R.id.tv_name,R.id.tv_num});
            lvArt.setAdapter(sim);
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // Position indexes listArt, the same list the adapter displays, so it reflects
                    // the filtering above.
                    HashMap<String,Object>item1= listArt.get(position);
                    // Define Intent for Switching Activities
                    Intent PassObj = new Intent();
                    PassObj.setClass(ArtQuestionsActivity.this, AllQuestionsActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("artName", (String)item1.get("artName"));
                    // The cast requires artID to be a JSON integer, which org.json returns as an
                    // Integer. It is turned back into text because AllQuestionsActivity compares
                    // it as a string with questionArt.
                    bundle.putString("artID", Integer.toString((int)item1.get("artID")));
                    PassObj.putExtras(bundle);

                    ArtQuestionsActivity.this.startActivity(PassObj);

                }

            });


        }catch (JSONException e){
            e.printStackTrace();
        }


    }

    /**
     * Downloads the quizzes into questionString; on failure, or a reply that is not a JSON array, it
     * uses the bundled file and then calls showlist.
     */
    public class NetworkTask extends AsyncTask<String, Void, String> {  //使用背景在計算
        ProgressDialog dlg;
        @Override
        protected void onPreExecute() {  //在執行背景訊務前的事情 (通常是UI畫面上)
            super.onPreExecute();
            dlg = new ProgressDialog(ArtQuestionsActivity.this);
            dlg.setCancelable(false);
            dlg = ProgressDialog.show(ArtQuestionsActivity.this, "Connecting.....", "Receiving quizzes from server, please wait....");
        }

        @Override
        protected String doInBackground(String... str) {
            HttpClient httpClient = new DefaultHttpClient();

            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
            HttpGet request = new HttpGet(str[0]);
            try {
                HttpResponse response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
                questionString = EntityUtils.toString(entity);
                new JSONArray(questionString);
            } catch (ClientProtocolException e) {
                Log.d("test", "client1");
                questionString = getFromAssets("questions.json");

                e.printStackTrace();
            } catch (IOException | JSONException e) {
                Log.d("test", "client2");
                questionString = getFromAssets("questions.json");
                e.printStackTrace();
            }

            // The result is unused; onPostExecute goes on to showlist, which reads questionString.
            return null;
        }
        @Override
        protected void onPostExecute(String str) {  //在執行背景計算完後在執行一些事情
            super.onPostExecute(str);
            // Runs on the UI thread after doInBackground has finished, so questionString is
            // complete when showlist reads it.
            dlg.dismiss();
            showlist();
        }
    }

    /**
     * Sends one answer report and discards the response. Failures are only logged, so the user
     * gets no sign that a report failed.
     */
    public class SurveyTask extends AsyncTask<String, Void, String> {  //使用背景在計算
        @Override
        protected String doInBackground(String... str) {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
            HttpGet request = new HttpGet(str[0]);
            try {
                HttpResponse response = httpClient.execute(request);
                response.getEntity();
            } catch (ClientProtocolException e) {
                Log.d("test", "client1");

                e.printStackTrace();
            } catch (IOException e) {
                Log.d("test", "client2");

                e.printStackTrace();
            }
            return null;
        }

    }

}
