/*
 * The test starts the shared Backend first, so the app's settings point at that server before any
 * screen loads. It then opens the manifest's launcher intent with open, follows every finishing
 * activity to the intent it started, waits until no dialog is showing, and prints the resulting
 * screen's texts depth first with print. main runs this single test through JUnitCore outside a
 * build tool and turns the outcome into the process exit code.
 */
package com.Galvovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the manifest's launcher activity in Robolectric against the replacement
 * backend, follows it to the screen it opens, and prints that screen and the texts it shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        // Prints each failure's stack trace, then exits with 0 when every test passed and 1
        // otherwise.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Must come before any activity opens, so the system properties already point the app at
        // the local server.
        Backend.get();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(intent);
        // The launcher routes to the next screen and finishes.
        while (activity.isFinishing()) {
            activity = open(shadowOf(activity).getNextStartedActivity());
        }
        // Also true when no dialog was ever shown, so the wait ends at once in that case.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("Screen opened: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Backend.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Class.forName gives a Class<?>, hence the unchecked cast to an Activity type.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start, resume and making it visible, so its
        // views exist before print walks them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view with an id is printed as, for example, "tvName: Pat Player"; a view without
            // one prints only its text.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
