/*
 * Lists the quizzes for one article, whose id and name arrive as intent extras. onCreate sets up
 * the ad banner and action bar, stores artID and starts NetworkTask. The task fills the shared
 * contentString off the UI thread, either from the server's JSON or from the bundled
 * questions.json, then calls showlist on the UI thread. showlist keeps only the quizzes whose
 * questionArt equals artID and numbers them from 1. A tap shows that quiz's answer; a long press
 * shows its full text in a dialog.
 */
package tw.com.belbevex.fibarulesqaen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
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

public class AllQuestionsActivity extends AppCompatActivity {

    ListView lvContent;
    ArrayList<HashMap<String, Object>> listContent;
    /**
     * Compared as a string against each quiz's questionArt, so the caller must pass it as text in
     * the same form the JSON uses.
     */
    String artID;
    /**
     * Written on the background thread in doInBackground and read by showlist on the UI thread.
     * onPostExecute runs only after doInBackground returns, so showlist sees the final value.
     */
    String contentString = new String("");

    private AdView mAdView;
    ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, rotating the device causes no configuration change, so the
        // activity is not recreated and the download is not started again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_questions);

        // 準備廣告
        MobileAds.initialize(this,  getString(R.string.banner_ad_unit_id));
        mAdView = findViewById(R.id.adView);
        // Devices listed with addTestDevice are served test ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("0BDE2FE1C8E44E3B7942F79140F2A3C9")
                .addTestDevice(getString(R.string.deviceID)).addTestDevice(getString(R.string.deviceID2))
                .build();
        mAdView.loadAd(adRequest);

        /* 準備好ActionBar */
        actionBar = getSupportActionBar();
        actionBar.setTitle("All Quizzes");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.RED));


        /* 取得obj Bundle */
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so this activity must be started
        // with both artID and artName set.
        artID = extras.getString("artID");
        actionBar.setTitle(extras.getString("artName"));

        /* 準備點選訊息欄 */
        lvContent = findViewById(R.id.lv_content);
        listContent = new ArrayList<>();

        new NetworkTask().execute("http://www.quizrules.example/fibarules/question_json.php?lang=EN");

    }

    /**
     * The downloaded text goes to contentString rather than into the task's result, which is
     * always null.
     */
    public class NetworkTask extends AsyncTask<String, Void, String> {  //使用背景在計算
        ProgressDialog dlg;
        @Override
        protected void onPreExecute() {  //在執行背景訊務前的事情 (通常是UI畫面上)
            super.onPreExecute();
            dlg = new ProgressDialog(AllQuestionsActivity.this);
            dlg.setCancelable(false);
            // dlg ends up holding the dialog that show actually displays, and onPostExecute
            // dismisses that one.
            dlg = ProgressDialog.show(AllQuestionsActivity.this, "Connecting.....", "Receiving quizzes from server, please wait....");
        }

        @Override
        protected String doInBackground(String... str) {

            HttpClient httpClient = new DefaultHttpClient();
            // Sends the device's default HTTP user agent string with the request.
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
            HttpGet request = new HttpGet(str[0] );
            try {
                HttpResponse response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
                contentString = EntityUtils.toString(entity);
                // The parse result is discarded; this line is only a check, so a reply that is not
                // a JSON array raises JSONException and takes the fallback path.
                new JSONArray(contentString);
            } catch (ClientProtocolException e) {
                Log.d("test", "client1");
                // Any network failure, or a reply that is not a JSON array, falls back to the quiz
                // file bundled in assets, so the list still shows offline.
                contentString = getFromAssets("questions.json");
                e.printStackTrace();
            } catch (IOException | JSONException e) {
                Log.d("test", "client2");
                contentString = getFromAssets("questions.json");

                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String str) {  //在執行背景計算完後在執行一些事情
            super.onPostExecute(str);
            // Both calls run on the UI thread; the spinner closes first, then the list is built.
            dlg.dismiss();
            showlist();
        }
    }


    /**
     * Reads a whole asset in one read sized by available() and decodes it as UTF-8. If anything
     * throws, it logs and returns the marker "here", which then fails to parse in showlist and
     * leaves the list empty.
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
        listContent.clear();
        try {
            // i counts shown rows. It goes up for each quiz and back down when the quiz is
            // filtered out, so it ends equal to listContent.size(). For quizzes with questionArt
            // 3, 5, 3 and artID "3": i becomes 1, then 2 and back to 1, then 2, giving row labels
            // "1" and "2" and a "2 Quizzes" subtitle.
            int i =0 ;
            JSONArray question = new JSONArray(contentString); // data list

            for(int j=0; j<question.length(); j++){
                HashMap<String, Object> questionContent = new HashMap<>();
                JSONObject content = question.getJSONObject(j);
                i++;
                questionContent.put("contentShow", Integer.toString(i))  ;
                questionContent.put("content", content.getString("questionContentEN"));
                // Any value other than exactly "Y", including "N" or an empty string, is shown as
                // NO.
                if(content.getString("questionAnswer").equals("Y")){
                    questionContent.put("answer", "YES");
                }else{
                    questionContent.put("answer", "NO");
                }




                if (artID.equals(content.getString("questionArt"))) {
                    listContent.add(questionContent);
                }else{
                    i--;
                }
            }

            // Set only after the loop ends, so a JSONException partway through skips the subtitle,
            // the adapter and both listeners.
            actionBar.setSubtitle(Integer.toString(i) + " Quizzes (Long Click for Screenshot)");
            SimpleAdapter simpleAdapter = new SimpleAdapter(AllQuestionsActivity.this, listContent, R.layout.question_item, new String[]{
                    "contentShow", "content",
            },new int[]{R.id.tv_show,R.id.tv_content});
            lvContent.setAdapter(simpleAdapter);
            lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes listContent directly because the adapter is built on that
                    // same list.
                    HashMap<String,Object> map =listContent.get(position);
                    Toast.makeText(AllQuestionsActivity.this,map.get("answer").toString(), Toast.LENGTH_SHORT).show();

                }
            });

            lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String,Object> map =listContent.get(position);
                    AlertDialog.Builder ad = new AlertDialog.Builder(AllQuestionsActivity.this);
                    ad.setTitle("【Basketball Rules Quizzes App】");

                    ad.setMessage(map.get("content").toString());
                    // Both buttons have empty handlers, so pressing either one only closes the
                    // dialog and nothing is recorded.
                    ad.setNegativeButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {

                        }
                    });

                    ad.setPositiveButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {

                        }
                    });
                    ad.show();

                    // Returning true consumes the long press, so the list does not also perform a
                    // click and show the answer toast.
                    return true;
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * Closes this screen and returns to whatever started it; the (View) parameter fits a layout
     * onClick attribute.
     */
    public void back(View v){
        finish();
    }
}
