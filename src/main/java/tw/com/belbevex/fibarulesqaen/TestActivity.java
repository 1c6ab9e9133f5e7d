/*
 * Shows the self-test instructions; toTest starts ProblemActivity and finishes this screen, so
 * Back from the test does not return here.
 */
package tw.com.belbevex.fibarulesqaen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class TestActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Self-Test");
        actionBar.setSubtitle("Instructions");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setBackgroundDrawable(new ColorDrawable(0xffff0000));
    }

    /**
     * Click handler for the start button; finish() removes the instructions from the back stack.
     */
    public void toTest(View view){
        Intent intent = new Intent();
        intent.setClass(this, ProblemActivity.class);
        startActivity(intent);
        finish();
    }
}
