/*
 * Drives the app from a launcher-style start through every activity it starts in turn, and stops
 * once the home screen's book grid has rows. Host.freshInstall first clears the database file and
 * the static state, so the run behaves as a first launch. Each screen goes through show, which
 * prints the texts of its visible view tree and draws its decor view into a PNG named after the
 * activity class.
 */
package talvebex.bible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import talvebex.bible.splash.SplashActivity;

/**
 * The start command (README), not a test of the suite: launches SplashActivity as the launcher does, follows
 * the screens the app opens up to home, prints each screen's visible texts and saves a PNG of each under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = Host.freshInstall();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the decor view has a size before show draws
        // it.
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(screen);
        while (true) {
            // Host.await idles the main looper until the app queues the next activity. If none is
            // queued within about four times this wait, the AssertionError ends the run.
            Host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
            Intent next = shadowOf(app).getNextStartedActivity();
            // The activity class comes from the intent's component. asSubclass throws
            // ClassCastException for a class that is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Home is the last screen. Its books load off the main thread, so the grid is awaited
            // before the screenshot, or the PNG would show an empty grid.
            if (screen instanceof RemaiShephat) {
                GridView books = screen.findViewById(R.id.jcounteJoash);
                Host.await(() -> books.getCount() > 0, 10000);
                show(screen);
                return;
            }
            show(screen);
        }
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named by the simple class name, so a second visit to the same screen class
        // overwrites its PNG.
        File png = new File(dir, screen.getClass().getSimpleName() + ".png");
        // Bitmap.createBitmap rejects a zero width or height, so the root must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getPath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
