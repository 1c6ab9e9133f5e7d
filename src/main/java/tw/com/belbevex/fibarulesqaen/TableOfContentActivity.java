/*
 * Main menu screen. It loads a banner ad and shows five fixed titles in a ListView. A tap is
 * routed by its position: the article question list, the self-test instructions, an About dialog,
 * an external page, or the apps screen. The checks in onItemClick depend on the order of
 * mainTitle, so the two must be changed together.
 */
package tw.com.belbevex.fibarulesqaen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class TableOfContentActivity extends AppCompatActivity {

    ListView lv_main;

    /**
     * The array index of each title is the position tested in onItemClick; adding or reordering
     * entries shifts every later branch.
     */
    String[] mainTitle = {
            "List of All Quizzes",   // 0
            "Self-Test",     // 1
            "About The App",// 2
            "Our Facebook Page",
            "Our Apps",
    };
    private AdView mAdView;
    SharedPreferences permissions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_of_content);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("FIBA Rules Quizzes");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setSubtitle("A Great Tool to Study FIBA Rules");
        actionBar.setBackgroundDrawable(new ColorDrawable(0xff000000));

        MobileAds.initialize(this, getString(R.string.banner_ad_unit_id));
        mAdView = findViewById(R.id.adView);
        // Add a test device to show Test Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("0BDE2FE1C8E44E3B7942F79140F2A3C9")
                .addTestDevice(getString(R.string.deviceID))
                .build();
        // The banner loads once here; the request also registers the listed test devices.
        mAdView.loadAd(adRequest);




        lv_main = findViewById(R.id.lv_main);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mytextview, mainTitle);
        lv_main.setAdapter(adapter);
        // The checks are separate ifs rather than else-ifs, but position has one value, so only
        // one branch runs per tap.
        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id) {
                if (position == 0){
                    Intent intent = new Intent();
                    intent.setClass(TableOfContentActivity.this, ArtQuestionsActivity.class);
                    TableOfContentActivity.this.startActivity(intent);
                }
                if (position == 1){
                    Intent intent = new Intent();
                    intent.setClass(TableOfContentActivity.this, TestActivity.class);
                    TableOfContentActivity.this.startActivity(intent);
                }


                if (position == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TableOfContentActivity.this);
                    builder.setTitle("About the app");
                    // The question count is fixed text and does not follow the size of
                    // questions.json.
                    builder.setMessage("This app provides 534 quizzes for FIBA Rules. " +
                            "You can learn the FIBA rules according to each articles. " +
                            "Also, you can test yourself by using this app.");
                    // The listener does nothing; pressing the button just closes the dialog.
                    builder.setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.show();
                }

                // Open the page in the Facebook app if installed, otherwise in the browser
                if (position == 3) {
                    try {
                        // getPackageInfo throws NameNotFoundException when the package is not
                        // installed, and that exception is what picks the web fallback.
                        getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345"));
                        startActivity(intent);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample.quizpage/"));
                        startActivity(intent);
                    }
                }

                if (position == 4){
                    Intent intent = new Intent();
                    intent.setClass(TableOfContentActivity.this, AboutActivity.class);
                    TableOfContentActivity.this.startActivity(intent);
                }

            }
        });


    }



    /**
     * Returns true without adding any items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
