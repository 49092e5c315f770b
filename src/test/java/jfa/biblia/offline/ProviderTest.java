package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import helpers.VerseRepository;

/** The provider's URIs through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Cursor query(String path, String selection, String sortOrder) {
        // No projection is passed, so every provider column comes back.
        return app.getContentResolver().query(Uri.parse("content://jfa.biblia.offline/" + path), null, selection, null, sortOrder);
    }

    private int count(String path, String selection, String sortOrder) {
        // try-with-resources closes the cursor once it is counted.
        try (Cursor c = query(path, selection, sortOrder)) {
            return c.getCount();
        }
    }

    /** One column of every row, in cursor order. */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        // The cursor is closed here, so callers pass a fresh query straight in.
        c.close();
        return values;
    }

    @Test
    public void bookUrisListTheBooksOfEachTestamentInOrder() {
        List<String> all = column(query("books", null, null), "nombre");
        assertEquals(66, all.size());
        assertEquals("Genesis", all.get(0));
        assertEquals("Revelation", all.get(65));
        List<String> ids = column(query("books", null, null), "_id");
        assertEquals("1", ids.get(0));
        // Ids follow canonical order, so John is at index 42 with id "43".
        assertEquals("43", ids.get(42));

        List<String> old = column(query("books_old", null, null), "nombre");
        assertEquals(39, old.size());
        assertEquals("Malachi", old.get(38));
        // The new-testament path returns ids 40 to 66, 27 books.
        List<String> neu = column(query("books_new", null, null), "_id");
        assertEquals(27, neu.size());
        assertEquals("40", neu.get(0));
        assertEquals("66", neu.get(26));
    }

    @Test
    public void chapterAndVerseUrisTakeBookAndChapterFromTheirArguments() {
        // The book id "43" goes in the sort-order argument; John has 21 chapters.
        List<String> chapters = column(query("chaps", null, "43"), "capitulo");
        assertEquals(21, chapters.size());
        assertEquals("1", chapters.get(0));
        assertEquals("21", chapters.get(20));

        // Chapter "3" as selection and book "43" as sort order give John 3 with its 36 verses.
        Cursor verses = query("vers", "3", "43");
        for (String col : new String[]{"_id", "numero", "texto", "mark", "bis"}) assertTrue(col, verses.getColumnIndex(col) >= 0);
        assertEquals(36, verses.getCount());
        // Position 15 holds verse 16, since positions start at 0.
        verses.moveToPosition(15);
        assertEquals("16", verses.getString(verses.getColumnIndexOrThrow("numero")));
        assertTrue(verses.getString(verses.getColumnIndexOrThrow("texto")).startsWith("For God so loved the world"));
        verses.close();

        // For this book and chapter the verse path returns no rows.
        assertEquals(0, count("vers", "4", "43"));
        // An unknown path returns a null cursor.
        assertNull(query("psalms", null, null));
    }

    @Test
    public void favouriteNoteAndMarkUrisListOnlyTheUsersVerses() {
        // The user paths start empty before any change is made.
        assertEquals(0, count("favs", null, null));
        assertEquals(0, count("nots", null, null));
        assertEquals(0, count("high", null, null));

        // John 3:16 (_id 65) made a favourite, 3:17 given a note, Genesis 1:1 (_id 1) and John 3:3 marked
        VerseRepository repository = VerseRepository.getInstance(app);
        repository.toggleFavorite("65");
        repository.saveNote(66, "sent to save");
        repository.setMark("52", 5);
        repository.setMark("1", 2);

        Cursor favs = query("favs", null, null);
        assertTrue(favs.moveToFirst());
        assertEquals(1, favs.getCount());
        assertEquals("65", favs.getString(favs.getColumnIndexOrThrow("_id")));
        assertEquals("43", favs.getString(favs.getColumnIndexOrThrow("libro")));
        assertEquals("3", favs.getString(favs.getColumnIndexOrThrow("capitulo")));
        assertEquals("16", favs.getString(favs.getColumnIndexOrThrow("numero")));
        // The favourite row carries "bis" as "0".
        assertEquals("0", favs.getString(favs.getColumnIndexOrThrow("bis")));
        favs.close();

        Cursor nots = query("nots", null, null);
        assertTrue(nots.moveToFirst());
        assertEquals(1, nots.getCount());
        assertEquals("17", nots.getString(nots.getColumnIndexOrThrow("numero")));
        assertEquals("sent to save", nots.getString(nots.getColumnIndexOrThrow("notas")));
        // Saving a note also stores a non-empty date.
        assertTrue(nots.getString(nots.getColumnIndexOrThrow("date")).length() > 0);
        nots.close();

        // Rows come back in _id order, "1" before "52", although "52" was marked first.
        assertEquals(List.of("1", "52"), column(query("high", null, null), "_id"));
        assertEquals(List.of("2", "5"), column(query("high", null, null), "mark"));

        repository.toggleFavorite("65");
        // A second toggle removes the favourite, and mark 0 removes the mark, leaving only Genesis
        // 1:1 marked.
        repository.setMark("52", 0);
        assertEquals(0, count("favs", null, null));
        assertEquals(List.of("1"), column(query("high", null, null), "_id"));
    }
}
