/*
 * Checks the screens that need no quiz data. Each activity is built alone with Robolectric, and
 * the intent it starts is inspected rather than followed. nextStarted takes the started intent out
 * of the shadow, so each assertion sees only what the last action started. click searches the
 * whole window, action bar included, through AppHost.find.
 */
package tw.com.belbevex.fibarulesqaen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash, the menu and the pages that need no quiz data. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    static Intent nextStarted(Activity activity) {
        // Robolectric returns started intents in order and removes each one it returns, so a
        // second call after a single start gives null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(Activity activity, String text) {
        // The text matches in any case. If no visible view has it, find returns null and
        // performClick throws, failing the test.
        AppHost.find(activity.getWindow().getDecorView(), TextView.class, text).performClick();
    }

    @Test
    public void splashOpensTheMenuAfterTwoSecondsAndFinishes() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(splash.getSupportActionBar().isShowing());
        // idleFor advances the simulated clock: nothing has started at 1900 ms, and the next 100
        // ms reach 2000 ms, so the menu starts at exactly two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, nextStarted(splash));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(TableOfContentActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuRowsOpenTheirPages() {
        TableOfContentActivity menu = Robolectric.buildActivity(TableOfContentActivity.class).setup().get();
        ListView rows = menu.findViewById(R.id.lv_main);
        assertEquals(5, rows.getAdapter().getCount());

        shadowOf(rows).performItemClick(0);
        assertEquals(ArtQuestionsActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        shadowOf(rows).performItemClick(1);
        assertEquals(TestActivity.class.getName(), nextStarted(menu).getComponent().getClassName());

        shadowOf(rows).performItemClick(2);
        // Row 2 opens a dialog rather than a screen. idle lets it show before its lines are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(QuizTest.dialogLines().contains("About the app"));

        // no Facebook app here: the page's web address
        shadowOf(rows).performItemClick(3);
        // Row 3's intent has no component, so it is checked by its action and data alone.
        Intent page = nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/sample.quizpage/", page.getDataString());

        shadowOf(rows).performItemClick(4);
        assertEquals(AboutActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
    }

    @Test
    public void instructionsButtonStartsTheTestAndFinishes() {
        TestActivity instructions = Robolectric.buildActivity(TestActivity.class).setup().get();
        click(instructions, "Start the test");
        assertEquals(ProblemActivity.class.getName(), nextStarted(instructions).getComponent().getClassName());
        assertTrue(instructions.isFinishing());
    }

    @Test
    public void ourAppsListsTheAppsAndOpensTheStorePageOfTheOneTapped() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView apps = about.findViewById(R.id.lv_apps);
        assertEquals(2, apps.getAdapter().getCount());
        // lines puts the row number first, then the row's texts joined by " | ", so row 1 starts
        // with "1. " and the app's name.
        assertTrue(AppHost.lines(apps).get(1).startsWith("1. My Referee Diary | "));
        // getIcon: the diary's own logo, the default for the others
        assertEquals(R.drawable.ibasketballrules_en, icon(apps, 0));
        assertEquals(R.drawable.myrefcalendar, icon(apps, 1));

        shadowOf(apps).performItemClick(1);
        Intent store = nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=tw.com.belbevex.myrefdiary", store.getDataString());
    }

    /**
     * Builds row's view fresh from the adapter and returns the resource id its icon drawable was
     * created from. This needs the icon to have been set from a resource.
     */
    static int icon(ListView apps, int row) {
        ImageView icon = apps.getAdapter().getView(row, null, apps).findViewById(R.id.iv_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void copyrightPageShowsItsTitleAndBackFinishesIt() {
        CopyrightActivity page = Robolectric.buildActivity(CopyrightActivity.class).setup().get();
        // The action bar title is compared with the app's title string resource.
        assertEquals(page.getString(R.string.title), page.getSupportActionBar().getTitle());
        click(page, "Back");
        assertTrue(page.isFinishing());
    }
}
