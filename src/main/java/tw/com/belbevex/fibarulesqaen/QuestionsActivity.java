/*
 * Lists every question that belongs to one article, read from the bundled questions.json, and
 * shows its answer in a toast when a row is tapped. The calling intent must supply "artName" for
 * the subtitle and "artID" as a numeric string. Rows are numbered from 1 in the order they appear
 * in the file.
 */
package tw.com.belbevex.fibarulesqaen;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsActivity extends AppCompatActivity {

    ListView lvContent;
    /**
     * One map per shown question, holding its number, text and YES/NO answer, in the same order as
     * the list rows.
     */
    ArrayList<HashMap<String, Object>> listContent;
    String contentString = new String("");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_questions);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Quizzes");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setBackgroundDrawable(new ColorDrawable(0xffff0000));

        Bundle bundle = this.getIntent().getExtras();
        String message_ArtName = bundle.getString("artName");
        actionBar.setSubtitle(message_ArtName);
        String message_ArtID = bundle.getString("artID");
        // Integer.valueOf throws NumberFormatException if the extra is not a number.
        int artID = Integer.valueOf(message_ArtID);

        contentString = getFromAssets("questions.json");

        lvContent = findViewById(R.id.lv_content);
        listContent = new ArrayList<HashMap<String, Object>>();

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(contentString);
            // Counts matches only, so numbering has no gaps; for example, if entries 0, 3 and 7
            // match they show as 1, 2 and 3.
            int j = 1;
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();

                JSONObject post = jsonArray.getJSONObject(i);

                if (artID == post.getInt("questionArt")) {
                    item.put("contentShow", Integer.toString(j));
                    item.put("content", post.getString("questionContentEN"));

                    if (post.getString("questionAnswer").equals("Y")) {
                        item.put("answer", "YES");
                    } else {
                        item.put("answer", "NO");
                    }
                    j++;

                    listContent.add(item);
                }
            }

            // Binds only the number and text to the row; the answer stays in the map and is read
            // on tap.
            SimpleAdapter sa = new SimpleAdapter(
                    QuestionsActivity.this,
                    listContent,
                    R.layout.question_item,
                    new String[]{"contentShow","content"},
                    new int[]{R.id.tv_show, R.id.tv_content}
            );

            lvContent.setAdapter(sa);

            lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes listContent directly, because the adapter was built
                    // from that same list.
                    HashMap<String, Object> item = listContent.get(position);
                    Toast.makeText(QuestionsActivity.this, (String) item.get("answer"), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // On a parse error no adapter is set and the list stays empty.
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole asset using available() as its size, decodes it as UTF-8, and returns "here"
     * if reading throws.
     */
    public String getFromAssets(String fileName){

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
     * Click handler for the back control; it closes this screen and returns to the caller.
     */
    public void back(View view){
        this.finish();
    }
}
