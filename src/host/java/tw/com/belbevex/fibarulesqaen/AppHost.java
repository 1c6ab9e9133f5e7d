/*
 * Drives the app under Robolectric as an interactive console: run opens the launcher activity,
 * lets the splash delay pass, then repeats show, read a line and act until no screen is left or
 * input ends. The screens deque mirrors the back stack. open pushes a fully set-up activity, and
 * follow pushes what the top one started and pops what finished. follow runs before every show and
 * calls settle, so queued main-thread work and progress dialogs resolve before printing. find and
 * lines walk a view tree and are also used by the test classes.
 */
package tw.com.belbevex.fibarulesqaen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host here: Robolectric starts the launcher activity as a device would, and this console shows
 * each screen (its texts, [buttons], numbered list rows, the open dialog and the last toast) and takes the
 * user's input: a row number taps that row, "hold N" long-presses it, a button's text clicks it, "back"
 * presses Back, "wait S" lets S seconds pass and "quit" ends. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * The head is the visible screen; push, peek and pop all work on the head, so the deque acts
     * as a stack.
     */
    final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Toasts already printed. show compares this with Robolectric's running count so each toast
     * prints once: a count of 3 against a stored 2 prints the latest toast and stores 3.
     */
    int toastsShown = 0;

    @Test
    public void run() throws Exception {
        // The start screen comes from the launch intent the package manager resolves for the app's
        // own package, as a home screen would resolve it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher);
        // the splash's two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // follow runs before the first show and after every act, so the screen printed is the one
        // the last input led to. The loop ends once every activity has finished.
        for (follow(); !screens.isEmpty(); follow()) {
            show();
            System.out.print("> ");
            String line = in.readLine();
            // readLine gives null at end of input, which ends the run like "quit".
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            act(line.trim());
        }
    }

    /** Opens the activities that the app started and drops those that finished. */
    void follow() throws Exception {
        // Loops because one start or finish can lead to more. Each pass settles the looper, takes
        // at most one started intent from the top and pops the top if it is finishing. It returns
        // only when the top is alive and started nothing.
        while (!screens.isEmpty()) {
            settle();
            Activity top = screens.peek();
            // Taking the intent removes it from the shadow, so it is read before a finishing top
            // is popped. The intent a finishing activity started still opens after the pop, as
            // when the splash opens the menu and ends.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (top.isFinishing()) {
                screens.pop();
                // a finished activity's window goes, and its dialog with it
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            if (next != null && next.getComponent() != null) {
                open(next);
            } else if (next != null) {
                System.out.println("The app asks Android to open " + next.getData());
            } else if (!top.isFinishing()) {
                return;
            }
        }
    }

    void open(Intent intent) throws ClassNotFoundException {
        // The component must name an Activity subclass on the classpath; asSubclass throws
        // ClassCastException for any other class.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and makes the window visible, so the
        // screen can be printed at once.
        screens.push(Robolectric.buildActivity(type, intent).setup().get());
    }

    void show() {
        Activity top = screens.peek();
        // Every screen must be an AppCompatActivity with a support action bar, since getTitle is
        // called on the bar unchecked.
        ActionBar bar = ((AppCompatActivity) top).getSupportActionBar();
        System.out.println("\n== " + top.getClass().getSimpleName() + ": " + bar.getTitle()
                + (bar.getSubtitle() == null ? "" : " - " + bar.getSubtitle()));
        // Only the content view is walked, so the action bar appears only in the header line
        // above.
        lines(top.findViewById(android.R.id.content)).forEach(System.out::println);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            lines(dialog.getWindow().getDecorView()).forEach(System.out::println);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Input is tried in order: "back", "wait N", a row number or "hold N" on the first visible
     * list, then a button's text. A row number past the list's end falls through to the button
     * lookup.
     */
    void act(String line) {
        Activity top = screens.peek();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShows = dialog != null && dialog.isShowing();
        // Only the first visible ListView in the content is used. Row numbers reach it even while
        // a dialog shows.
        ListView list = (ListView) find(top.findViewById(android.R.id.content), ListView.class, null);
        String[] words = line.split(" ");
        if (line.equals("back")) {
            if (dialogShows) {
                // Back goes to an open dialog first, as it would on a device.
                dialog.onBackPressed();
            } else {
                top.onBackPressed();
            }
        } else if (line.matches("wait \\d+")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
        } else if (list != null && line.matches("(hold )?\\d+")
                && Integer.parseInt(words[words.length - 1]) < list.getAdapter().getCount()) {
            int row = Integer.parseInt(words[words.length - 1]);
            // The row view comes fresh from the adapter rather than from the list's children,
            // which may not be laid out here.
            View view = list.getAdapter().getView(row, null, list);
            if (words.length == 1) {
                list.performItemClick(view, row, list.getAdapter().getItemId(row));
            } else if (list.getOnItemLongClickListener() != null) {
                // Position and id are both passed as the row. Without a long-click listener, "hold
                // N" does nothing.
                list.getOnItemLongClickListener().onItemLongClick(list, view, row, row);
            }
        } else {
            // Dialog views are searched before the screen's, so text found in both clicks the
            // dialog's. Any visible TextView matches, not only buttons.
            View button = dialogShows ? find(dialog.getWindow().getDecorView(), TextView.class, line) : null;
            if (button == null) {
                button = find(top.findViewById(android.R.id.content), TextView.class, line);
            }
            if (button == null) {
                System.out.println("No such row or button: " + line);
            } else {
                button.performClick();
            }
        }
    }

    /** Lets the main thread run what is due, and waits while a progress dialog shows (at most 10 s). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof ProgressDialog && dialog.isShowing())) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** The first shown view of the type under root, with the text (any case) when text is not null. */
    public static View find(View root, Class<? extends View> type, String text) {
        // A hidden view hides its whole subtree, so nothing inside it can match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A text match casts the root to TextView, so text may be given only with TextView or a
        // subclass as type.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equalsIgnoreCase(text))) {
            return root;
        }
        // Search is depth-first in child order, so the first match in layout order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What a view shows: texts, [buttons], radio buttons with their state, list rows numbered. */
    public static List<String> lines(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Adapter views print their adapter's items rather than their children, so rows not laid
        // out still show. Each row's parts are joined with " | " after its number, as in "0. Title
        // | (3)".
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.add(i + ". " + String.join(" | ", lines(adapter.getView(i, null, (ViewGroup) view))));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(lines(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof CompoundButton) {
            out.add((((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + ((TextView) view).getText());
        } else if (view instanceof Button) {
            out.add("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        return out;
    }
}
