/*
 * Shows a list of other apps, read from a JSON array held in a string resource, and opens a store
 * page for the one tapped. onCreate turns each array element into a map holding the app's id,
 * name, intro and a drawable id picked by getIcon, then binds the maps to list rows through a
 * SimpleAdapter. The click listener reads the id back from the same list by position and builds a
 * market URI from it.
 */
package tw.com.belbevex.fibarulesqaen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {
    ListView lv_apps;
    /**
     * Row data shared by the adapter and the click listener. Rows are added in array order and
     * never filtered, so index i in this list is row i on screen.
     */
    ArrayList<HashMap<String,Object>> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Basketball Rules Quizzes App");
        actionBar.setSubtitle("Our Apps");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        lv_apps = findViewById(R.id.lv_apps);
        list = new ArrayList<HashMap<String, Object>>();

        String  json = getString(R.string.appjson);
        try {
            // Each element must carry app_id, app_name and app_intro. A malformed string or a
            // missing key throws JSONException, which jumps past the adapter and listener setup,
            // so the screen stays empty.
            JSONArray ja = new JSONArray(json);

            for(int i=0;i<ja.length();i++){
                JSONObject jo = ja.getJSONObject(i);

                HashMap<String,Object> obj = new HashMap<String,Object>();

                obj.put("app_id",jo.getString("app_id"));
                obj.put("app_name",jo.getString("app_name"));
                obj.put("app_intro",jo.getString("app_intro"));
                obj.put("app_logo",getIcon(jo.getString("app_id")));
                list.add(obj);
            }
            // The from-keys and to-ids pair up by position: app_name goes to tv_name, app_intro to
            // tv_intro, and app_logo, an int drawable id, goes to iv_icon.
            SimpleAdapter simp = new SimpleAdapter(AboutActivity.this,list,R.layout.appitem
                    ,new String[] {"app_name","app_intro","app_logo"}
                    ,new int[] {R.id.tv_name,R.id.tv_intro,R.id.iv_icon});

            // 顯示列表
            lv_apps.setAdapter(simp);
            lv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String app_id = (String) list.get(position).get("app_id");
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    // The market scheme is handled only where a store app is installed; with none,
                    // startActivity throws ActivityNotFoundException, and the tap opens nothing.
                    Uri uri = Uri.parse("market://details?id=" + app_id);
                    it.setData(uri);
                    try {
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            Log.d("wrong JSON:",json) ;
            e.printStackTrace();
        }

    }

    /**
     * Maps one app id to its logo by exact string match; every other id, including unknown ones,
     * gets the basketball rules icon.
     */
    int getIcon(String app_id){
        if(app_id.equals("tw.com.belbevex.myrefdiary")){
            return R.drawable.myrefcalendar;
        }
        return R.drawable.ibasketballrules_en ;
    }
}
