/*
 * Checks FirstActivity against the bootstrap JSON object kept by the shared test server. The
 * show_android_email flag must hide or show the three e-mail sign-in views. The terms and rules
 * links must open the "comment" dialog with the matching bootstrap texts. With the server stopped,
 * the screen must show the API failure snack. Each test opens a fresh activity, which reads the
 * bootstrap again.
 */
package com.Galvovik.ui.splashactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.Galvovik.Backend;
import com.Galvovik.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @After
    public void restoreBootstrap() {
        // Puts the flag back even if an assertion failed. Backend.get() here also starts the
        // server again on the same port after serverDownShowsTheFailureSnack has stopped it.
        Backend.get().bootstrap().addProperty("show_android_email", true);
    }

    private static FirstActivity openWhenLoaded() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Waits until the latest dialog is no longer showing, so the bootstrap has been applied
        // before any view is read.
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static void assertEmailButtons(FirstActivity activity, int visibility) {
        assertEquals(visibility, activity.findViewById(R.id.tvEmail).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.tvSignin).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.tvOr).getVisibility());
    }

    @Test
    public void emailButtonsFollowTheBootstrapFile() {
        // The server object is shared, so this change holds for every activity opened afterwards
        // until the flag is set again.
        Backend.get().bootstrap().addProperty("show_android_email", false);
        assertEmailButtons(openWhenLoaded(), View.GONE);

        Backend.get().bootstrap().addProperty("show_android_email", true);
        assertEmailButtons(openWhenLoaded(), View.VISIBLE);
    }

    @Test
    public void termsAndRulesLinksShowTheBootstrapTexts() {
        Backend.get();
        FirstActivity activity = openWhenLoaded();
        assertTextsDialog(activity, R.id.tvTermsCondition, R.string.termso, "app_terms_and_conditions");
        assertTextsDialog(activity, R.id.tvRules, R.string.ruless, "app_rules");
    }

    private static void assertTextsDialog(FirstActivity activity, int link, int title, String field) {
        activity.findViewById(link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The texts dialog is a fragment added under the tag "comment".
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("comment").getView();
        TextView text = dialog.findViewById(R.id.tvText);
        // The text is filled in after the dialog shows, so the test waits until it is not empty
        // before comparing it.
        Backend.waitUntil(() -> text.length() > 0);
        assertEquals(activity.getString(title), ((TextView) dialog.findViewById(R.id.tvGalvovik)).getText().toString());
        assertEquals(Backend.get().bootstrap().get(field).getAsString(), text.getText().toString());
        // Closing the dialog means the second link's lookup by tag finds its own dialog.
        dialog.findViewById(R.id.tvBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverDownShowsTheFailureSnack() {
        // The app's properties still point at the stopped server's port, so the bootstrap request
        // fails.
        Backend.stop();
        FirstActivity activity = openWhenLoaded();
        // The snack comes after the failed request, so it is awaited rather than looked up once.
        Backend.waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_api_failure), snack.getText().toString());
    }
}
