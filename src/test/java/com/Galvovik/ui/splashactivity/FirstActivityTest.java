package com.Galvovik.ui.splashactivity;

import static org.junit.Assert.assertEquals;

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
        Backend.get().bootstrap().addProperty("show_android_email", true);
    }

    private static FirstActivity openWhenLoaded() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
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
        Backend.get().bootstrap().addProperty("show_android_email", false);
        assertEmailButtons(openWhenLoaded(), View.GONE);

        Backend.get().bootstrap().addProperty("show_android_email", true);
        assertEmailButtons(openWhenLoaded(), View.VISIBLE);
    }

    @Test
    public void serverDownShowsTheFailureSnack() {
        Backend.stop();
        FirstActivity activity = openWhenLoaded();
        Backend.waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_api_failure), snack.getText().toString());
    }
}
