/*
 * A read-only content provider that serves Bible data from VerseRepository. The UriMatcher maps
 * each path under the authority to an integer code, and query switches on that code to call a
 * repository getter and return its Cursor. The repository is fetched in onCreate and reopened on
 * any query that finds it closed. Book and chapter numbers arrive in the sortOrder and selection
 * arguments rather than as selection filters. Insert, delete, update and getType do nothing and
 * return null or 0.
 */
package jfa.biblia.offline.pedreirfaze;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.R;

import helpers.VerseRepository;

public class BeberaoAssim extends ContentProvider {

    public final String authority = "jfa.biblia.offline";
    public final String baseUri = "content://" + authority;
    /**
     * Shared by all instances and re-read from a string resource on every query; it is the
     * boundary between the books_old and books_new ranges.
     */
    public static int bookSplit;
    private static BeberaoAssim instance;
    VerseRepository database;
    private final UriMatcher uriMatcher;

    // Authority and URIs definitions
    public final Uri booksUri = Uri.parse(baseUri + "/books");
    public final Uri chapsUri = Uri.parse(baseUri + "/chaps");
    public final Uri versUri = Uri.parse(baseUri + "/vers");
    public final Uri favsUri = Uri.parse(baseUri + "/favs");
    public final Uri notsUri = Uri.parse(baseUri + "/nots");
    public final Uri highUri = Uri.parse(baseUri + "/high");
    public final Uri booksOldUri = Uri.parse(baseUri + "/books_old");
    public final Uri booksNewUri = Uri.parse(baseUri + "/books_new");

    // Define codes for Uri matching
    public BeberaoAssim() {

        // Instantiate UriMatcher
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Add matchable URIs with constant int values
        uriMatcher.addURI(authority, "books", 1);
        uriMatcher.addURI(authority, "chaps", 2);
        uriMatcher.addURI(authority, "vers", 3);
        uriMatcher.addURI(authority, "favs", 4);
        uriMatcher.addURI(authority, "nots", 5);
        // The codes do not follow path order ("high" is 8, after books_old 6 and books_new 7), so
        // the switch in query must use these same numbers.
        uriMatcher.addURI(authority, "high", 8);
        uriMatcher.addURI(authority, "books_old", 6);
        uriMatcher.addURI(authority, "books_new", 7);
    }

    /**
     * Creates one shared instance on first call; synchronized so two threads cannot both create
     * it. Its database field is set only once onCreate has run on it.
     */
    public static synchronized BeberaoAssim getInstance() {

        if (instance == null) {
            instance = new BeberaoAssim();
        }

        return instance;
    }

    @Override
    public boolean onCreate() {

        database = VerseRepository.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Arguments to permit query on the db
        int code = uriMatcher.match(uri);
        // Throws NumberFormatException if the resource text is not an integer, so the query fails
        // before the repository is touched.
        bookSplit = Integer.parseInt(HabitTenda.getInstance().getString(R.string.keternaQuise));

        // Reopens a repository that was closed elsewhere, so later queries still get cursors.
        if (database != null && !database.isOpen()) {
            database.open();
        }

        // Perform query and return Cursor
        if (database != null) {
            switch (code) {
                case 0:
                default:
                    return null;
                case 1:
                    return database.getBooks(0, 100);
                case 2:
                    // sortOrder carries the book number; a null or non-numeric value throws
                    // NumberFormatException.
                    return database.getChapters(Integer.parseInt(sortOrder));
                case 3:
                    int bookNumber = Integer.parseInt(sortOrder);
                    // For example, query(versUri, null, "3", null, "1") returns the verses of book
                    // 1, chapter 3.
                    int chapNumber = Integer.parseInt(selection);
                    return database.getVerses(bookNumber, chapNumber);
                case 4:
                    return database.getFavorites();
                case 5:
                    return database.getNotes();
                case 6:
                    // If the resource parses to 10, books_old asks for books 0 to 10 and books_new
                    // for 11 to 100, so the two ranges never overlap.
                    return database.getBooks(0, bookSplit);
                case 7:
                    return database.getBooks(bookSplit + 1, 100);
                case 8:
                    return database.getHighlights();
            }
        }

        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

}
