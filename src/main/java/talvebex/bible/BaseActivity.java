package talvebex.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.selvera.BibleDatabase;
import talvebex.bible.gainshomer.Analytics;
import talvebex.bible.gainshomer.AppHelper;

/**
 * Common base of the app's screens: the shared helpers, the "BiblePreferences" file and the
 * database. The database is opened only once setup has marked it ready ("ndreadedDeris"), since
 * a failed open is never retried.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set when the object is built, before onCreate runs.
     */
    protected Context context = this;
    protected AppHelper appHelper = AppHelper.INSTANCE;
    protected Analytics analytics = Analytics.INSTANCE;
    protected SharedPreferences prefs;
    protected BibleDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = appHelper.getPreferences(this);
        // The application context keeps the shared database from holding on to this screen.
        database = BibleDatabase.getInstance(getApplicationContext());
        // Skipped when already open, so opening a new screen does not reopen it.
        if (prefs.getBoolean("ndreadedDeris", false) && !database.isDatabaseOpen()) {
            database.openDatabase();
        }
    }
}
