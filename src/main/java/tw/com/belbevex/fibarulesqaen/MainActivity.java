/*
 * Shows a splash layout with the action bar hidden for two seconds, then opens
 * TableOfContentActivity. The CountDownTimer started in onCreate drives the switch, and onDestroy
 * cancels it so that no switch happens after the activity is gone.
 */
package tw.com.belbevex.fibarulesqaen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    /**
     * Total splash length in milliseconds. The timer ticks every 1000 ms, but onTick is empty, so
     * only onFinish has any effect.
     */
    private static int SPLASH_TIME_OUT = 2000;

    ListView lvRule;
    ArrayList<HashMap<String, Object>> listRule;
    String ruleString = new String("");
    String deviceAccount = new String(""); // 裝置的帳號
    String preferenceAccount = new String(""); // 偏好設定的帳號
    SharedPreferences info;
    int REQUEST_GET_ACCOUNT;
    CountDownTimer splashTimer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_screen);


        getSupportActionBar().hide();




        splashTimer = new CountDownTimer(SPLASH_TIME_OUT, 1000) {

            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                // 跳到TableOfContentActivity
                Intent sub = new Intent();
                sub.setClass(MainActivity.this ,TableOfContentActivity.class);
                startActivity(sub);
                // Finishing the splash removes it from the back stack, so Back from the table of
                // contents does not return here.
                MainActivity.this.finish();
            }
        }.start();





    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the two seconds are up opens nothing after it.
        splashTimer.cancel();
        super.onDestroy();
    }



}
