/*
 * Checks where the manifest's launcher routes: with no saved profile it opens FirstActivity, and
 * with a profile under PREF_PROFILE it opens HomeActivity. The launch helper opens the launcher,
 * requires it to finish, and returns the intent it started.
 */
package com.Galvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.Galvovik.models.app.login.UserDetails;
import com.Galvovik.ui.homeActivity.HomeActivity;
import com.Galvovik.ui.splashactivity.FirstActivity;
import com.Galvovik.utils.PrefsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Starts the manifest's launcher activity and returns what it opened next. */
    private Intent launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest rather than named directly, so the test
        // follows whichever activity the manifest marks as the launcher.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launchIntent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launchIntent).setup().get();
        // The launcher must finish once it has routed; getNextStartedActivity then returns the
        // intent it started.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutProfileOpensEntryScreen() throws Exception {
        // Nothing is saved under PREF_PROFILE in this test, so the launcher reads null and opens
        // the entry screen.
        assertEquals(FirstActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withSavedProfileOpensHome() throws Exception {
        UserDetails profile = new UserDetails();
        profile.setUser_id("u1");
        // Stored as Gson JSON; only user_id is set, which is enough because the launcher only
        // checks that the profile is not null.
        PrefsManager.Companion.get().save("PREF_PROFILE", profile);
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
