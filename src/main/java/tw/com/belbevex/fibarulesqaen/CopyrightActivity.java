/*
 * Shows a static about screen whose dark gray action bar takes its title from a string resource
 * and its subtitle from a fixed text. back, whose (View) signature fits a layout onClick
 * attribute, closes the screen and returns to the caller.
 */
package tw.com.belbevex.fibarulesqaen;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class CopyrightActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.title));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setSubtitle("About the app");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));




    }

    public void back(View v){
        finish();
    }

}
