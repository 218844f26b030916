package selvera;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import app.selvera.BibleDatabase;

/**
 * Makes the databases folder BibleDatabase copies into, then lets the database prepare itself.
 */
public class DatabaseTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private BibleDatabase bible;

    public DatabaseTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The same relative path BibleDatabase opens and writes.
        new File("data/data/talvebex.bible/databases").mkdirs();
        // Runs off the main thread; prepare later runs on the main thread.
        bible = BibleDatabase.getInstance(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs after doInBackground has returned, so bible is already set.
        bible.prepare();
    }
}
