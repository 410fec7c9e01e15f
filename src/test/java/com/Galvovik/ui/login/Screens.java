package com.Galvovik.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import com.Galvovik.Backend;
import com.Galvovik.R;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the login-side tests share: opening the login screens and reading what they show. */
public final class Screens {
    private Screens() {
    }

    /** LoginSignUpActivity as the app starts it: 1 login, 2 sign up, 3 referral for userDetail. */
    public static LoginSignUpActivity open(int login, String userDetail) {
        Intent intent = new Intent().putExtra("login", login).putExtra("userDetail", userDetail);
        return Robolectric.buildActivity(LoginSignUpActivity.class, intent).setup().get();
    }

    /** The fragment on top in the activity's container. */
    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.clContainer);
    }

    public static void type(Object root, int id, String text) {
        TextView view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((Fragment) root).getView().findViewById(id);
        view.setText(text);
    }

    public static void click(Object root, int id) {
        TextView view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((Fragment) root).getView().findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The snack shown now, once the one before has gone. */
    public static String snack(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Runs {@code tap} (again while it brings up no dialog, as a refused tap does) until a dialog
     * other than the one shown before shows the view {@code id}.
     */
    public static Dialog dialogWith(int id, Runnable tap) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        Backend.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) {
                tap.run();
            }
            return d != null && d != before && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the error dialog (dialog_error) on screen, which is then dismissed. */
    public static String errorDialogText() {
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle1) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.tvTitle1)).getText().toString();
        click(dialog, R.id.tvCancel);
        return text;
    }

    /** Runs the main looper until the activity starts another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        Backend.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
