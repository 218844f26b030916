/*
 * Drives a fresh install from its launcher intent to the home screen with Robolectric-built
 * activities. The first test waits for the "ndreadedDeris" flag and for bible.db to exist. It then
 * takes the intent the splash recorded, builds RemaiShephat from it, and expects 66 books in the
 * grid and a run count of 1. The second test checks that a pause and resume of the splash, with no
 * stop in between, still leads to RemaiShephat.
 */
package talvebex.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.splash.SplashActivity;

/** The launcher's first start copies the database and opens home, which lists the books. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartCopiesDatabaseAndOpensHomeWithBooks() throws Exception {
        Application app = Host.freshInstall();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        // The intent is resolved from the manifest, so the test starts whatever activity the
        // launcher would start.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();

        // The flag is the signal that the copy has finished. Checking the file before it could
        // race the copy, so the wait is bounded at 10 seconds.
        Host.await(() -> prefs.getBoolean("ndreadedDeris", false), 10000);
        assertTrue(new File("data/data/talvebex.bible/databases/bible.db").isFile());
        // Peeking leaves the intent queued, so the getNextStartedActivity call below still
        // consumes it.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(RemaiShephat.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));

        // Robolectric only records started activities, so the home screen is built by hand from
        // the captured intent.
        RemaiShephat main = Robolectric.buildActivity(RemaiShephat.class, home).setup().get();
        // The grid fills after setup. Waiting for any item first keeps the exact count below from
        // reading a half-loaded adapter.
        Host.await(() -> ((GridView) main.findViewById(R.id.jcounteJoash)).getCount() > 0, 5000);
        GridView grid = main.findViewById(R.id.jcounteJoash);
        assertEquals(66, grid.getCount());
        // This test makes exactly one home start, so the counter reads 1.
        assertEquals(1, prefs.getInt("numRun", 0));
    }

    @Test
    public void splashPausedWithoutStoppingStillOpensHome() throws Exception {
        Application app = Host.freshInstall();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash gets no onStop or onRestart here, so moving on must not depend on them.
        Robolectric.buildActivity(SplashActivity.class, launcher).setup().pause().resume();

        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        assertEquals(RemaiShephat.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
