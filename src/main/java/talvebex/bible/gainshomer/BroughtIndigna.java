package talvebex.bible.gainshomer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.selvera.BibleDatabase;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;

public class BroughtIndigna extends ContentProvider {

    private static BroughtIndigna instance = null;
    BibleDatabase database;
    /**
     * This is static and rewritten on every query, so it holds the last parsed split value for any
     * reader in the process.
     */
    public static int splitBook;

    public final Uri booksUri = Uri.parse("content://talvebex.bible/books");
    public final Uri chapsUri = Uri.parse("content://talvebex.bible/chaps");
    public final Uri versUri = Uri.parse("content://talvebex.bible/vers");
    public final Uri favsUri = Uri.parse("content://talvebex.bible/favs");
    public final Uri notsUri = Uri.parse("content://talvebex.bible/nots");
    public final Uri highUri = Uri.parse("content://talvebex.bible/high");
    public final Uri booksOldUri = Uri.parse("content://talvebex.bible/books_old");
    public final Uri booksNewUri = Uri.parse("content://talvebex.bible/books_new");

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The codes do not follow path order: high is 8, while books_old and books_new are 6 and 7.
     * The switch in query must use the same numbers.
     */
    public BroughtIndigna() {
        matcher.addURI("talvebex.bible", "books", 1);
        matcher.addURI("talvebex.bible", "chaps", 2);
        matcher.addURI("talvebex.bible", "vers", 3);
        matcher.addURI("talvebex.bible", "favs", 4);
        matcher.addURI("talvebex.bible", "nots", 5);
        matcher.addURI("talvebex.bible", "high", 8);
        matcher.addURI("talvebex.bible", "books_old", 6);
        matcher.addURI("talvebex.bible", "books_new", 7);
    }

    public static synchronized BroughtIndigna getInstance() {
        // An instance made here has not been attached by the system, so onCreate has not run on it
        // and its database stays null until onCreate runs.
        if (instance == null) instance = new BroughtIndigna();
        return instance;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        final int code = matcher.match(uri);
        // Integer.parseInt throws NumberFormatException if the resource text is not a plain
        // integer.
        splitBook = Integer.parseInt(OverwhDaniel.getAppContext().getString(R.string.lmiddleBeautif));

        // A closed database is reopened before each query, so callers need not open it first.
        if (database != null && !database.isDatabaseOpen()) {
            database.openDatabase();
        }

        if (database != null) {
            // the sort order argument carries the book id and the selection the chapter number
            switch (code) {
                case 1:
                    return database.queryBooksInRange(0, 100);
                case 2:
                    // parseInt(null) throws, so chaps URIs need sortOrder set to a numeric string,
                    // and vers URIs need both sortOrder and selection set that way.
                    return database.queryChapters(Integer.parseInt(sortOrder));
                case 3:
                    return database.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                case 4:
                    return database.getBisVerses();
                case 5:
                    return database.getNotesCursor();
                case 6:
                    // Both bounds are passed to the range query; old books run from 0 to
                    // splitBook, new books start one above it.
                    return database.queryBooksInRange(0,splitBook);
                case 7:
                    // With splitBook 10, books_old asks for (0, 10) and books_new for (11, 100).
                    return database.queryBooksInRange(splitBook + 1, 100);
                case 8:
                    return database.getMarkedVerses();
            }
        }
        // This is reached for an unmatched URI, because NO_MATCH is -1 and no case handles it, or
        // when onCreate has not set the database.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
