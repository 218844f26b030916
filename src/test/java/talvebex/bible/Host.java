package talvebex.bible;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.selvera.BibleDatabase;
import talvebex.bible.kqxffuthx.BzrfwLeprous;
import selvera.DatabaseTask;
import talvebex.bible.gainshomer.AppHelper;

/**
 * What the device does for the app before and around its code: a fresh install (no database file, no
 * process-wide state left from another test in this JVM) and the SDK init providers, which Robolectric
 * does not start.
 */
public final class Host {

    private Host() {
    }

    /** A first start: no copied database, statics at their defaults, SDKs initialised as on a device. */
    public static Application freshInstall() throws Exception {
        // Removing the app's data directory makes DatabaseTask copy the database again, as on a
        // first start.
        delete(new File("data/data/talvebex.bible"));
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the BibleDatabase singleton makes the next open use the new file, not a handle
        // left by an earlier test.
        instance.set(null, null);
        // The public, non-final statics of OverwhDaniel go back to false, 0 or null.
        resetStatics(OverwhDaniel.class);
        // Screens an earlier test left alive would be recreated here by the next night-mode change.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // a normal permission of the manifest, granted at install on a device
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // initializeApp throws when a default FirebaseApp already exists in this JVM, so it runs
        // only on the first test.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        FacebookSdk.sdkInitialize(app);
        return app;
    }

    /** Runs the main looper (its clock too) and waits for background work until the condition holds. */
    public static void await(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        // The real-time limit is four times maxMillis, for example 10000 gives 40 s. Each pass
        // also moves the looper clock on by 250 ms.
        long end = System.currentTimeMillis() + maxMillis * 4;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Advancing the looper clock fires delayed messages. The short sleep lets background
            // threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
    }

    /** A first start whose database the splash's DatabaseTask has copied and opened (ndreadedDeris set). */
    public static Application installWithDatabase() throws Exception {
        Application app = freshInstall();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        new DatabaseTask(app).execute();
        // The splash's task sets ndreadedDeris once the copy is done and the database is open.
        await(() -> prefs.getBoolean("ndreadedDeris", false), 10000);
        return app;
    }

    /** The first column of the first row of a query on the app's database file, or null without a row. */
    public static String sql(String query) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase("data/data/talvebex.bible/databases/bible.db", null,
                SQLiteDatabase.OPEN_READONLY); Cursor cursor = db.rawQuery(query, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Long-presses a list row as a user does; the context menu shows as a dialog listing its visible items. */
    public static AlertDialog longPress(View row) {
        row.performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The visible context-menu item with that id, or null. */
    public static MenuItem item(AlertDialog menu, int id) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItemAtPosition(i);
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    /** Long-presses the row and picks the visible context-menu item with that id. */
    public static void pick(View row, int id) {
        choose(longPress(row), id);
    }

    /** Picks the visible item with that id in a context menu that is showing. */
    public static void choose(AlertDialog menu, int id) {
        ListView items = menu.getListView();
        int i = 0;
        // The id must be among the visible items. Matching is by identity with item(), and a
        // missing id scans past the list's end.
        while (items.getItemAtPosition(i) != item(menu, id)) {
            i++;
        }
        // No row view is passed. The position doubles as the row id.
        items.performItemClick(null, i, i);
    }

    /** The text on the clipboard. */
    public static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip returns null when nothing was copied, so this assumes something has been
        // copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Waits until the screen shows a snackbar with that text. */
    public static void awaitSnackbar(Activity screen, String text) throws InterruptedException {
        View root = screen.getWindow().getDecorView();
        await(() -> {
            TextView shown = root.findViewById(com.google.android.material.R.id.snackbar_text);
            // contentEquals compares the characters of any CharSequence, including styled text.
            return shown != null && text.contentEquals(shown.getText());
        }, 3000);
    }

    /** Waits until the screen's snackbar has gone, so that the next one shows at once: one queued behind another can be lost. */
    public static void awaitSnackbarGone(Activity screen) throws InterruptedException {
        View root = screen.getWindow().getDecorView();
        // The snackbar's text view leaves the hierarchy once it is dismissed.
        await(() -> root.findViewById(com.google.android.material.R.id.snackbar_text) == null, 3000);
    }

    /** WhatsApp installed on the device. */
    public static void installWhatsApp(Application app) {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
    }

    /** The text field of a note editor (notes.NoteManager builds it in code, without an id). */
    public static EditText noteField(androidx.appcompat.app.AlertDialog editor) {
        // The editor's field is the first child of the dialog's custom-view container.
        return (EditText) ((ViewGroup) editor.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    /** Types the text (if any) in the note editor that shows and presses Save or Delete. */
    public static void answerNote(String text, int button) {
        androidx.appcompat.app.AlertDialog editor = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            noteField(editor).setText(text);
        }
        editor.getButton(button).performClick();
    }

    /** The intent the chapter grid sends for Genesis 1. */
    public static Intent genesis1(Context context) {
        return new Intent(context, BzrfwLeprous.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 3).putExtra("BookName", "Genesis");
    }

    /** Destroys the screens still alive (a live AppCompat screen would be recreated by a later night-mode change), then resets the night mode. */
    public static void closeAndResetNightMode(List<ActivityController<?>> screens) {
        for (ActivityController<?> screen : screens) {
            // Only screens not yet destroyed are taken through pause, stop and destroy, in that
            // order.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static void resetStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Only boolean and int fields get a primitive default. Every other type is set to
            // null.
            if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && !Modifier.isFinal(modifiers)) {
                Class<?> t = field.getType();
                Object zero = null;
                if (t == boolean.class) {
                    zero = false;
                } else if (t == int.class) {
                    zero = 0;
                }
                field.set(null, zero);
            }
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first because a directory must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored, so a path that does not exist is not an error.
        file.delete();
    }
}
