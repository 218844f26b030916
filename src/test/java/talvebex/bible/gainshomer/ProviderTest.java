package talvebex.bible.gainshomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvebex.bible.Host;

/** The provider's book, split, chapter and verse queries on the shipped bible.db. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    @Test
    public void booksSplitChaptersAndVerses() throws Exception {
        Application app = Host.installWithDatabase();
        ContentResolver resolver = app.getContentResolver();

        // Sixty-six books in the shipped database.
        assertEquals(66, count(resolver, "books", null, null));
        // The split is at R.string.lmiddleBeautif (Malachi, 39): both ends are counted once.
        assertEquals(39, count(resolver, "books_old", null, null));
        assertEquals(27, count(resolver, "books_new", null, null));
        // chaps takes the book id in sortOrder; vers the book id there and the chapter in selection.
        assertEquals(3, count(resolver, "chaps", null, "1"));
        // Book 1 in sortOrder and chapter 1 in selection: Genesis 1, 5 verses.
        Cursor verses = resolver.query(Uri.parse("content://talvebex.bible/vers"), null, "1", null, "1");
        assertEquals(5, verses.getCount());
        verses.moveToFirst();
        assertEquals("In the beginning God created the heaven and the earth.",
                verses.getString(verses.getColumnIndexOrThrow("texto")));
        // An unknown path gives a null cursor, not an empty one.
        assertNull(resolver.query(Uri.parse("content://talvebex.bible/other"), null, null, null, null));
    }

    private static int count(ContentResolver resolver, String path, String selection, String sortOrder) {
        Cursor cursor = resolver.query(Uri.parse("content://talvebex.bible/" + path), null, selection, null, sortOrder);
        int count = cursor.getCount();
        // Each cursor is closed once counted.
        cursor.close();
        return count;
    }
}
