/*
 * Serves a Bible stored as an SQLite file at a fixed path: it copies the file from the app's
 * assets on first run and, once, builds a "bless" table from the bless.sql asset. prepare()
 * decides whether the background DatabaseSetupTask must run, and either path ends by setting the
 * "ndreadedDeris" preference and OverwhDaniel.databaseReady. All queries share one SQLiteDatabase
 * handle, db, which openDatabase and closeDatabase open and close under a reference count; the
 * lookup methods reopen it when it is closed, while most other methods use db directly and need it
 * already open. Book id, number, name and chapter-count lookups are cached in SharedPreferences
 * under prefixed keys. Book names, commentary, subheadings and the verse text built by
 * getChapterVerses and getDailyVerse pass through support.decode with OverwhDaniel.CURRENTCIPHER.
 */
package app.selvera;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.gainshomer.Analytics;

/**
 * Extends SQLiteOpenHelper, but onCreate and onUpgrade are empty and the file is opened by path in
 * openDatabase and databaseExists, not through the helper's own open calls.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * Used for assets, resources, highlight colors, preferences and analytics events.
     */
    private Context context;
    /**
     * Mirrors the "isUpgraded" preference; importBlessData and getDailyVerse re-read it because
     * the background task can set the preference after this object was built.
     */
    private boolean upgraded;
    /**
     * Shared handle, assigned only in openDatabase; it is null before the first open and stays
     * non-null but closed after closeDatabase, so callers test both null and isOpen().
     */
    private SQLiteDatabase db;
    private static BibleDatabase instance;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the handle opens on the 0→1
     * step and closes on the 1→0 step.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Holds the setup flags and the lookup caches; getChapterVerses fetches it again from support.
     */
    private SharedPreferences prefs;
    private final AppHelper support = AppHelper.INSTANCE;
    private final Analytics logger = Analytics.INSTANCE;

    public BibleDatabase(Context context) {
        // Version 1 with a null cursor factory; onCreate and onUpgrade do nothing, so the schema
        // comes from the copied asset file.
        super(context, "bible.db", null, 1);

        this.context = context;
        prefs = support.getPreferences(context);
        upgraded = prefs.getBoolean("isUpgraded", false);
        // Sets the shared static cipher name that every support.decode call below reads; "DEFAULT"
        // is used when the preference has never been written.
        OverwhDaniel.CURRENTCIPHER = prefs.getString("dupwardPriso", "DEFAULT");

        File db = context.getDatabasePath("bible.db");

        if (db != null) {
            String path = db.toString();
        }
    }


    /**
     * Reads the whole stream as UTF-8 text and closes it in the finally block, even when reading
     * throws.
     */
    private static String readStream(InputStream is) throws IOException {
        // 0x10000 is 65536 chars per read call.
        final char[] buffer = new char[0x10000];
        StringBuilder out = new StringBuilder();
        try {
            Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int read;
            do {
                read = in.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.append(buffer, 0, read);
                }
            } while (read >= 0);
        } finally {
            is.close();
        }

        return out.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Synchronized so two threads cannot each build an instance; the first caller's Context is
     * kept, and the Context passed on later calls is ignored.
     */
    public static synchronized BibleDatabase getInstance(Context context) {

        if (instance == null) {
            instance = new BibleDatabase(context);
        }

        return instance;
    }

    /**
     * Returns true when the file exists, is not a directory, and opens read-write. As a side
     * effect it sets the file's locale and user version to 1. An SQLiteException is logged to
     * analytics rather than thrown.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDb = null;

        try {
            File database = new File("data/data/talvebex.bible/databases/bible.db");
            if (!database.exists() || database.isDirectory()) {
                return false;
            }

            checkDb = SQLiteDatabase.openDatabase("data/data/talvebex.bible/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
            checkDb.setLocale(Locale.getDefault());
            checkDb.setLockingEnabled(true);
            checkDb.setVersion(1);
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }

        // If openDatabase itself threw, checkDb is still null and the method returns false; a
        // handle that opened is closed here so this check does not keep the file open.
        if (checkDb != null) {
            checkDb.close();
        }

        return checkDb != null;
    }

    /**
     * Overwrites the file at the fixed path with the bible.db asset, copying 1 KiB at a time until
     * read returns -1.
     */
    private void copyDatabaseFromAssets() {
        try (InputStream input = context.getAssets().open("bible.db");
             OutputStream output = new FileOutputStream("data/data/talvebex.bible/databases/bible.db")) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            output.flush();
            output.close();
            input.close();
        } catch (IOException ioe) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + ioe);
            // An IOException is logged and then rethrown as an Error, which is not an Exception,
            // so ordinary catch (Exception) blocks will not stop it.
            throw new Error("Problem copying database from resource file: " + ioe.getMessage());
        }
    }

    /**
     * Creates the bless table and fills it from bless.sql, one statement per line, inside one
     * transaction, unless "isUpgraded" is already true.
     */
    private void importBlessData() {
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (!upgraded) {
            try {
                openDatabase();
                db.beginTransactionNonExclusive();

                String createBless =
                        "CREATE TABLE IF NOT EXISTS bless (" +
                                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                                "book int(11) NOT NULL, " +
                                "chapter int(11) NOT NULL, " +
                                "verse TEXT NOT NULL, " +
                                "sent int(4) NOT NULL);";

                db.execSQL(createBless);

                String sql = readStream(context.getResources().getAssets().open("bless.sql"));
                // Each line is passed alone to execSQL, which runs a single statement, so
                // bless.sql must hold one complete statement per line.
                Scanner scn = new Scanner(sql);
                while (scn.hasNextLine()) {
                    sql = scn.nextLine();
                    db.execSQL(sql);
                }

                scn.close();
            } catch (IOException ioe) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + ioe);
                ioe.printStackTrace();
            } finally {
                // The finally block commits, releases this method's open and sets "isUpgraded" on
                // every path, including after an IOException, so the import runs at most once per
                // install.
                db.setTransactionSuccessful();
                db.endTransaction();
                closeDatabase();

                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    public boolean isDatabaseOpen() {
        return db != null && db.isOpen();
    }

    /**
     * Groups verse rows by capitulo so each chapter of libro = book gives one row; _id is taken
     * from one verse row of that group. The cursor comes back on its first row and the caller must
     * close it.
     */
    public Cursor queryChapters(int book) {
        Cursor cursor = null;
        String[] columns = new String[]{"_id", "capitulo"};
        cursor = db.query("versiculos", columns,
                         "libro = " + book,
                         null,
                         "capitulo",
                         null,
                         null,
                         null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * A verse counts as marked when mark holds any value but 0, as getMarkedVerses reads it.
     */
    public boolean isMarked(String verse) {
        boolean marked = false;

        String[] columns = new String[]{"mark"};
        String[] args = new String[]{verse};

        Cursor cursor = db.query("versiculos", columns,
                "_id = ?",
                args,
                null,
                null,
                null);

        // verse is the row _id as text; a missing row leaves marked false.
        if (cursor != null && cursor.moveToFirst()) {
            marked = cursor.getInt(0) != 0;
        }

        if (cursor != null) {
            cursor.close();
        }

        return marked;
    }

    /**
     * BETWEEN includes both ends, so (1, 5) returns libros rows 1 to 5, and firstBook > lastBook
     * returns no rows. Returns null when the handle cannot be opened.
     */
    public Cursor queryBooksInRange(int firstBook, int lastBook) {
        Cursor cursor = null;
        String[] columns = new String[]{"_id", "nombre"};

        if (db == null || !db.isOpen()) {
            openDatabase();
        }

        if (db == null || !db.isOpen()) {
            cursor = null;
        }else {
            cursor = db.query("libros", columns,
                             "_id BETWEEN " + firstBook + " AND " + lastBook,
                             null,
                             null,
                             null,
                             null);

            if (cursor != null) {
                cursor.moveToFirst();
            }
        }

        return cursor;
    }

    /**
     * Returns "text|date|_id" for the note on that verse, e.g. text "hi" with id 7 gives "hi|" +
     * date + "|7"; null when there is none.
     */
    public String getNote(int book, int chapter, int verse) {

        String note = null;
        Cursor cursor = db.rawQuery("SELECT _id,text,date FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);

        if (cursor != null && cursor.moveToFirst()) {
            note = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return note;
    }

    /**
     * A count of 0 means "not cached", so a book whose count is 0 is queried again on every call.
     * The value is the number of distinct capitulo values for libro = book.
     */
    public int getChapterCount(int book) {
        int count = 0;

        count = prefs.getInt("eenemiWbrj_" + book, 0);
        if (count == 0) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + book, null);
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);

                    prefs.edit().putInt("eenemiWbrj_" + book, count).apply();
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return count;
    }

    public Cursor getNotesCursor() {
        // Nine columns: the seven verse columns, then the note text as notas and its formatted
        // date.
        String[] nColumns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"};
        MatrixCursor versesCursor = new MatrixCursor(nColumns);

        String[] bColumns = new String[]{"_id", "book_number", "chapter", "verse", "text", "date"};
        Cursor cursor = db.query("notas", bColumns, null, null, null, null, "_id");
        Cursor verse = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A new verse cursor is opened for each note and closed once its values are read.
                verse = queryVerse(cursor.getInt(cursor.getColumnIndexOrThrow("book_number")), cursor.getInt(cursor.getColumnIndexOrThrow("chapter")), cursor.getInt(cursor.getColumnIndexOrThrow("verse")));
                int identity = verse.getInt(verse.getColumnIndexOrThrow("_id"));
                int numero = verse.getInt(verse.getColumnIndexOrThrow("numero"));
                int capitulo = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
                int libro = verse.getInt(verse.getColumnIndexOrThrow("libro"));
                String texto = verse.getString(verse.getColumnIndexOrThrow("texto"));
                int bis = verse.getInt(verse.getColumnIndexOrThrow("bis"));
                int mark = verse.getInt(verse.getColumnIndexOrThrow("mark"));
                verse.close();
                String notas = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                // formatDate's result is wrapped in parentheses, e.g. "(" + formatted + ")".
                String noteDate = "(" + support.formatDate( cursor.getString(cursor.getColumnIndexOrThrow("date"))) + ")" ;

                Object[] values = new Object[]{
                        identity,
                        numero,
                        capitulo,
                        libro,
                        texto,
                        bis,
                        mark,
                        notas,
                        noteDate
                };
                versesCursor.addRow(values);

                cursor.moveToNext();
            }
           cursor.close();
        }

        if (verse != null) {
            verse.close();
        }

        return versesCursor;
    }

    /**
     * item is the verse _id as text. The new value is the opposite of isBis, written as "1" or
     * "0"; the method returns true when bis has just been set.
     */
    public boolean toggleBis(String item) {
        boolean isBis = false;

        ContentValues values = new ContentValues();
        if (!isBis(item)) {
            isBis = true;
            values.put("bis", "1");
        } else {
            values.put("bis", "0");
        }

        try {
            db.beginTransaction();
            db.update("versiculos", values, "_id = ?", new String[] { item });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return isBis;
    }

    /**
     * Looks up by libros.book_number, unlike getBookNameById, which uses libros._id. The decoded
     * name is cached, so the cached text reflects the cipher in use when it was first read.
     */
    public String getBookNameByNumber(int number) {
        String book = prefs.getString("fthoughPharise_" + number, null);
        if (book == null) {

            if (db == null || !db.isOpen()) {
                openDatabase();
            }

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT nombre FROM libros WHERE book_number = " + number, null);
                if (cursor != null && cursor.moveToFirst()) {
                    book = support.decode(cursor.getString(0), OverwhDaniel.CURRENTCIPHER);

                    prefs.edit().putString("fthoughPharise_" + number, book).apply();
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return book;
    }

    /**
     * Starts background setup when the file is missing or unusable, or when the bless import has
     * not run. Otherwise it marks the database ready at once. In both paths OverwhDaniel.databaseReady
     * ends up true.
     */
    public void prepare() {
        // upgraded here is the value read in the constructor; databaseExists runs on the calling
        // thread and opens the file briefly.
        if (!databaseExists() || !upgraded) {
            (new DatabaseSetupTask(BibleDatabase.this)).execute();
        }else {
            prefs.edit().putBoolean("ndreadedDeris", true).apply();
            OverwhDaniel.databaseReady = true;
        }
    }

    /**
     * Closes the shared handle whatever openCount holds, then lets the helper close its own.
     */
    @Override
    public synchronized void close() {
        if (db != null)
            db.close();

        super.close();
    }

    /**
     * Returns [numero, libro, capitulo, book name, decoded text] as strings, or an empty list when
     * db is null, the bless table is missing or no verse is found.
     */
    public ArrayList<String> getDailyVerse() {
        ArrayList<String> verse = new ArrayList<>();

        // Re-read because DatabaseSetupTask may have finished the import since construction.
        this.upgraded = prefs.getBoolean("isUpgraded", false);
         if (db != null) {
             if (upgraded && tableExists(db, "bless")) {
                 try {
                     // Lowest sent first with random order among ties, so rows are shown in turns:
                     // with sent values 0, 0, 1, one of the two 0 rows is chosen and its sent
                     // becomes 1.
                     Cursor indexCursor = db.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                     if (indexCursor != null && indexCursor.moveToFirst()) {
                         int book = indexCursor.getInt(1);
                         int chapter = indexCursor.getInt(2);
                         int verseNumber = indexCursor.getInt(3);

                         // bless.book is passed as a book number, which queryVerse maps to
                         // libros._id through getBookId.
                         Cursor verseCursor = queryVerse(book, chapter, verseNumber);
                         if (verseCursor != null && verseCursor.moveToFirst()) {
                             verse.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("numero")));
                             verse.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")));
                             verse.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("capitulo")));
                             // libro holds libros._id, so the name comes from getBookNameById.
                             verse.add(getBookNameById(Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")))));
                             verse.add(support.decode(verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto")), OverwhDaniel.CURRENTCIPHER));

                             int sent = indexCursor.getInt(4);

                             ContentValues updateSent = new ContentValues();
                             // Pre-increment stores sent + 1 for the chosen id, which moves the
                             // row behind the others in the next pick.
                             updateSent.put("sent", ++sent);
                             String[] args = new String[] {String.valueOf(indexCursor.getInt(0))};

                             try {
                                 db.beginTransaction();
                                 db.update("bless", updateSent, "id=?", args);
                                 db.setTransactionSuccessful();
                             } finally {
                                 db.endTransaction();
                             }
                         }
                         if (verseCursor != null) {
                             verseCursor.close();
                         }
                     }
                     if (indexCursor != null) {
                         indexCursor.close();
                     }
                 } catch (IllegalArgumentException iae) {
                     iae.printStackTrace();
                 }

                 // Retry a limited number of times when no verse could be picked
                 if (verse.isEmpty() && ++OverwhDaniel.blessRetries < 10) {
                     verse = getDailyVerse();
                 }
             }else if (!tableExists(db, "bless")) {
                 importBlessData();
             }
         }


        return verse;
    }

    /**
     * Compares the stored text with "1", the form toggleBis writes; a missing row counts as false.
     */
    public boolean isBis(String item) {
        boolean isBis = false;

        String[] columns = new String[]{"bis"};
        String[] args = new String[]{item};

        Cursor cursor = db.query("versiculos", columns,
                                "_id = ?",
                                args,
                                null,
                                null,
                                null);

        if (cursor != null && cursor.moveToFirst()) {
            isBis = cursor.getString(0).equals("1");
        }

        if (cursor != null) {
            cursor.close();
        }

        return isBis;
    }

    /**
     * Same cached lookup as getBookNameByNumber, but keyed by libros._id under its own prefix.
     */
    public String getBookNameById(int id) {
        String book = prefs.getString("jinjureFinis_" + id, null);
        if (book == null) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT nombre FROM libros WHERE _id = " + id, null);
                if (cursor != null && cursor.moveToFirst()) {
                    book = support.decode(cursor.getString(0), OverwhDaniel.CURRENTCIPHER);

                    prefs.edit().putString("jinjureFinis_" + id, book).apply();
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return book;
    }

    // Reference-counted: only the first caller actually opens the database
    public void openDatabase() {
        // The count rises even when opening fails; the handle then keeps its old value, and later
        // calls do not try again until the count returns to 0. Lazy openers such as getBookId call
        // this without a matching closeDatabase, which keeps the count above 0 and the handle
        // open.
        if (openCount.incrementAndGet() == 1) {
            try {
                db = SQLiteDatabase.openDatabase("data/data/talvebex.bible/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
                // WAL journal mode is set each time the file is opened.
                db.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException sqle) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + sqle);
            }
        }
    }

    /**
     * Calls must pair with openDatabase: an extra close drives the count below 0, and the next
     * open then reaches 0 instead of 1 and does not open the file.
     */
    public void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Matches any sqlite_master entry whose tbl_name equals tableName; DISTINCT leaves at most one
     * row, so the test is whether that row exists.
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Returns rows whose mark is non-zero, positioned on the first row. texto is returned as
     * stored, without support.decode. The caller closes the cursor.
     */
    public Cursor getMarkedVerses() {
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor cursor = db.query("versiculos", columns,
                                "mark != 0",
                                null,
                                null,
                                null,
                                null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Counts distinct libros ids; 0 when db is null or the query gives no row.
     */
    public int getBookCount() {
        int count = 0;

        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Returns 0 when the verse has no note; saveNote relies on 0 to choose between insert and
     * update.
     */
    public int getNoteId(int book, int chapter, int verse) {
        int id = 0;
        Cursor cursor = db.rawQuery("SELECT _id FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    /**
     * Marking stores the given color; unmarking stores "0". The choice rests on isMarked.
     */
    public boolean toggleMark(String item, int color) {
        boolean isMarked = false;

        ContentValues values = new ContentValues();
        if (!isMarked(item)) {
            isMarked = true;
            values.put("mark", color);
        } else {
            values.put("mark", "0");
        }

        try {
            db.beginTransaction();
            db.update("versiculos", values, "_id = ?", new String[] { item });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // True when the verse has just been marked with color, false when it has just been
        // cleared.
        return isMarked;
    }

    /**
     * Maps a book number to libros._id and caches it; 0 means not cached or not found, so a
     * missing book is queried on each call.
     */
    public int getBookId(int book_number) {
        int id = prefs.getInt("pbuiltReasone_" + book_number, 0);

        if (id == 0) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT _id FROM libros WHERE book_number = " + book_number, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(0);

                    prefs.edit().putInt("pbuiltReasone_" + book_number, id).apply();
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return id;
    }

    /**
     * Returns the chapter's verses that contain query, with each match wrapped in a colored span.
     * query is matched as plain text, so regex metacharacters in it match themselves.
     */
    public Cursor searchVerses(int book, int chapter, String query) {
        // The mask drops the alpha byte and toHexString gives the RGB part for the CSS color, e.g.
        // 0xFFFFEB3B gives "ffeb3b".
        String textColor = Integer.toHexString(ContextCompat.getColor(context, R.color.highlightText) & 0x00ffffff);
        String backgroundColor = Integer.toHexString(0x00ffffff & ContextCompat.getColor(context, R.color.highlightBackground));

        String[] nColumns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        MatrixCursor newVersesCursor = new MatrixCursor(nColumns);
        int count = 0;

        // Verse text arrives already decoded, so the match runs on readable text.
        Cursor versesCursor = getChapterVerses(book, chapter);
        if (versesCursor != null) {
            versesCursor.moveToFirst();
            while (!versesCursor.isAfterLast()) {
                String texto = versesCursor.getString(versesCursor.getColumnIndexOrThrow("texto"));

                // Wrap every case-insensitive match in a highlighted span
                String newtexto = texto.replaceAll("(?i)" + Pattern.quote(query), "<span style='background-color: #" + backgroundColor + "'><font color='#" + textColor + "'>$0</font></span>");

                int identity = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("_id"));
                int numero = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("numero"));
                int capitulo = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("capitulo"));
                int libro = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("libro"));
                int bis = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("bis"));
                int mark = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("mark"));

                // A row is kept only when the replacement changed the text. An empty query matches
                // the empty string at every position, so it changes every verse and keeps them
                // all.
                if (!newtexto.equals(texto)) {
                    Object[] values = new Object[]{
                            identity,
                            numero,
                            capitulo,
                            libro,
                            newtexto,
                            bis,
                            mark
                    };
                    newVersesCursor.addRow(values);
                    count++;
                }

                versesCursor.moveToNext();
            }

           // When nothing matched, the cursor returned is already closed.
           if (count == 0) {
               newVersesCursor.close();
           }
        }

        return newVersesCursor;
    }

    /**
     * Returns null when the comentarios table is absent or no row starts at exactly this chapter
     * and verse.
     */
    public String getCommentary(int book, int chapter, int verse) {
        String commentary = null;

        boolean exists = tableExists(db, "comentarios");
        if (exists) {
            Cursor cursor = db.rawQuery("SELECT text FROM comentarios WHERE book_number = " + book + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);

            if (cursor != null && cursor.moveToFirst()) {
                commentary = support.decode(cursor.getString(0), OverwhDaniel.CURRENTCIPHER);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return commentary;
    }

    /**
     * Returns rows with bis = 1, positioned on the first row; the caller closes the cursor.
     */
    public Cursor getBisVerses() {
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor cursor = db.query("versiculos", columns,
                "bis = 1",
                null,
                null,
                null,
                null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public void deleteNote(int id) {
        try {
            db.beginTransaction();
            db.delete("notas", "_id = " + id, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Six columns, without mark; positioned on the first row.
     */
    public Cursor getVerseById(int id) {
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis"};
        Cursor cursor = db.query("versiculos", columns,
                "_id = " + id,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public String getSubheading(int book, int chapter, int verse) {
        // Creating the table when it is missing lets the query below run on a file without
        // cabezales; such a file yields null.
        db.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");

        String subheading = null;
        Cursor cursor = db.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);

        if (cursor != null && cursor.moveToFirst()) {
            subheading = support.decode(cursor.getString(0), OverwhDaniel.CURRENTCIPHER);
        }

        if (cursor != null) {
            cursor.close();
        }

        return subheading;
    }

    /**
     * Keeps one note per verse through this path: getNoteId decides between inserting a new row
     * and updating the existing one. The date is written in local time as "yyyy-MM-dd HH:mm:ss".
     */
    public void saveNote(int book, int chapter, int verse, String text) {
        int noteId = 0;
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        noteId = getNoteId(book, chapter, verse);

        ContentValues values = new ContentValues();
        values.put("book_number", book);
        values.put("chapter", chapter);
        values.put("verse", verse);
        values.put("text", text);
        values.put("date", dformat.format(date));

        if (noteId == 0) {
            try {
                db.beginTransaction();
                db.insert("notas", null, values);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            try {
                db.beginTransaction();
                db.update("notas", values, "_id = " + noteId, null);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * book is a book number, not a libros id; getBookId converts it, and a failed lookup passes 0
     * into the filter as it is. The cursor comes back on its first row and the caller must close
     * it.
     */
    public Cursor queryVerse(int book, int chapter, int verse) {
        Cursor cursor = null;

        int bookid = getBookId(book);
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        cursor = db.query("versiculos", columns,
                "libro = " + bookid + " AND capitulo = " + chapter + " AND numero = " + verse,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Inverse of getBookId: maps libros._id to book_number, caching non-zero results.
     */
    public int getBookNumber(int id) {
        int book = prefs.getInt("ywherevTrue_" + id, 0);
        if (book == 0) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT book_number FROM libros WHERE _id = " + id, null);
                if (cursor != null && cursor.moveToFirst()) {
                    book = cursor.getInt(0);

                    prefs.edit().putInt("ywherevTrue_" + id, book).apply();
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return book;
    }

    /**
     * Copies the chapter into memory with texto decoded and closes the query cursor. Here book is
     * libros._id, unlike queryVerse. The MatrixCursor is returned before its first row, so callers
     * move it first.
     */
    public Cursor getChapterVerses(int book, int chapter) {
        this.prefs = support.getPreferences(context);

        String[] nColumns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        MatrixCursor newVersesCursor = new MatrixCursor(nColumns);

        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor versesCursor = db.query("versiculos", columns,
                "libro = " + book + " AND capitulo = " + chapter,
                null,
                null,
                null,
                null);

        if (versesCursor != null) {
            versesCursor.moveToFirst();
            while (!versesCursor.isAfterLast()) {
                String texto = support.decode(versesCursor.getString(versesCursor.getColumnIndexOrThrow("texto")), OverwhDaniel.CURRENTCIPHER);
                int identity = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("_id"));
                int numero = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("numero"));
                int capitulo = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("capitulo"));
                int libro = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("libro"));
                int bis = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("bis"));
                int mark = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("mark"));

                Object[] values = new Object[]{
                        identity,
                        numero,
                        capitulo,
                        libro,
                        texto,
                        bis,
                        mark
                };
                newVersesCursor.addRow(values);

                versesCursor.moveToNext();
            }

            versesCursor.close();
        }

        return newVersesCursor;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread; the file copy
     * or the bless import happens off the main thread.
     */
    private class DatabaseSetupTask extends AsyncTask<Void, Void, Void> {

        DatabaseSetupTask(BibleDatabase db) {
            new WeakReference<>(db);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh copy gets "isUpgraded" set without running importBlessData; an existing file
            // gets the import, which itself skips if the flag is already set.
            if (!databaseExists()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }else {
                importBlessData();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            prefs.edit().putBoolean("ndreadedDeris", true).apply();
            OverwhDaniel.databaseReady = true;

            // bookTotal is computed once, when the preference is still 0, with a paired open and
            // close around getBookCount.
            if (prefs.getInt("bookTotal", 0) == 0) {
                openDatabase();
                prefs.edit().putInt("bookTotal", getBookCount()).apply();
                closeDatabase();
            }
        }
    }
}
