/*
 * Drives the chapter reader activity under Robolectric: each test opens it with the extras the
 * chapters screen sends, waits for a background loader to give the list a cursor, then reads rows,
 * dialogs, preferences, the clipboard and started intents. The helpers all follow one pattern: act
 * on a view, run the main looper with settle or a polling loop, then inspect what Robolectric's
 * shadows recorded. The BiblePreferences file and notes saved through the verse repository carry
 * state between a test and the readers it opens. A test that needs a note must therefore save it
 * before opening the reader that should show it.
 */
package jfa.biblia.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import helpers.VerseRepository;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.pedreirfaze.BeberaoAssim;

/** The chapter reader (desfarasabed.EmbriaSerao). */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * The application context every helper uses; the reader, the repository and the system
     * services in these tests are all reached through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the reader writes its remembered chapters, toggles and text size
     * to; tests read it back to check what was stored.
     */
    private final SharedPreferences prefs = ctx.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);

    /**
     * Runs the main looper five times, 20 ms of virtual time each, 100 ms in all, so that tasks
     * posted by earlier tasks (a dialog showing, a list laying out again) also run.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Opens the reader as the chapters screen does and waits for the loader to fill the list. */
    private EmbriaSerao open(int book, int chap, int count, String name, int ver, int daily) {
        // Extras in the shape the reader reads: book number, chapter, the book's chapter count,
        // book name, a verse to scroll to (0 for none), a daily flag and the source tag "Chap".
        Intent intent = new Intent(ctx, EmbriaSerao.class).putExtra("Book", book).putExtra("Chap", chap)
                .putExtra("ChapQuant", count).putExtra("BookName", name).putExtra("Ver", ver)
                .putExtra("Daily", daily).putExtra("aautoriArrepe", "Chap");
        return loaded(Robolectric.buildActivity(EmbriaSerao.class, intent).setup().get());
    }

    /** Waits for the loader (a background thread) to give the list its rows. */
    private static EmbriaSerao loaded(EmbriaSerao a) {
        // Polls up to 300 times, each round a real 10 ms sleep for the loader thread plus 10 ms of
        // looper time for delivery, until the adapter holds a cursor. If a cursor is already
        // there, as after a display toggle, the loop ends at once and only settle runs. A loader
        // that never delivers leaves the cursor null, and the later asserts then fail rather than
        // hang.
        for (int i = 0; i < 300 && ((CursorAdapter) list(a).getAdapter()).getCursor() == null; i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        settle();
        return a;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupted wait becomes a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private static ListView list(EmbriaSerao a) {
        return a.findViewById(android.R.id.list);
    }

    /** The on-screen row of a list position (scrolled into view). */
    private static ViewGroup row(EmbriaSerao a, int position) {
        ListView list = list(a);
        // Only positions outside the visible range are scrolled to, with setSelection, and the
        // scroll is settled before the child is read.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            settle();
        }
        // Children are indexed from the first visible position: for position 15 with the list
        // starting at 15, child 0 is returned.
        return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        TextView v = row.findViewById(id);
        // A view that is INVISIBLE or GONE reads as null, which is how the tests assert that a
        // heading, commentary or note is hidden.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    private static int background(View row) {
        // Throws ClassCastException if the row background is not a plain colour drawable.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(ctx, id);
    }

    private static boolean shows(View root, String text) {
        // A depth-first search for a TextView whose whole text equals the string; used to find
        // titles and messages anywhere in the window.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        // Collects matches in pre-order into out, so get(0) is the first match met from the root
        // down.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    private static Intent started(EmbriaSerao a) {
        // Takes the next started activity off the shadow's queue, so each intent is checked only
        // once; null means nothing more was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertReader(Intent i, int book, int chap, int count, String name) {
        // Missing int extras read as 0, so a launch without them fails against the expected
        // positive numbers.
        assertEquals(EmbriaSerao.class.getName(), i.getComponent().getClassName());
        assertEquals(book, i.getIntExtra("Book", 0));
        assertEquals(chap, i.getIntExtra("Chap", 0));
        assertEquals(count, i.getIntExtra("ChapQuant", 0));
        assertEquals(name, i.getStringExtra("BookName"));
    }

    /** Long-presses the row and returns the context menu shown. */
    private static AlertDialog contextMenu(View row) {
        // performLongClick must report the event as consumed; the latest dialog after settling is
        // taken as the context menu.
        assertTrue(row.performLongClick());
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<Integer> items(AlertDialog menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            // Each list row of the menu dialog is a MenuItem, so its id can be compared with menu
            // resource ids or with the literal 7777 the tests use.
            ids.add(((MenuItem) menu.getListView().getItemAtPosition(i)).getItemId());
        }
        return ids;
    }

    private static void choose(View row, int itemId) {
        AlertDialog menu = contextMenu(row);
        // indexOf gives -1 for an item the menu lacks, and the assert then reports that item id.
        int index = items(menu).indexOf(itemId);
        assertTrue("menu item " + itemId, index >= 0);
        menu.getListView().performItemClick(null, index, 0);
        settle();
    }

    private String clip() {
        // Reads the first item of the primary clip; with no clip this throws rather than returning
        // null.
        return ctx.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The text of the ACTION_SEND inside a started chooser. */
    private static String sharedText(Intent chooser) {
        // Sharing goes through a chooser that wraps an ACTION_SEND, whose EXTRA_TEXT holds the
        // shared message.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    // ---- A chapter's verses, go to a verse, daily mode

    @Test
    public void readerShowsTheChapterWithNumbersHeadingAndCommentary() {
        EmbriaSerao a = open(1, 1, 50, "Genesis", 0, 0);
        assertTrue(shows(a.getWindow().getDecorView(), "Genesis 1"));
        // Genesis 1 has 31 verses, so the list has one row per verse and no extra rows.
        assertEquals(31, list(a).getCount());
        // Row 0 carries the verse number, its text, the section heading and commentary; row 1 has
        // no heading or commentary, and those views are hidden rather than left empty.
        View first = row(a, 0);
        assertEquals("1", text(first, R.id.mgileadPerante));
        assertEquals("In the beginning God created the heaven and the earth.", text(first, R.id.iantesPesco));
        assertEquals("The creation", text(first, R.id.ui_heading));
        assertTrue(text(first, R.id.ui_commentary).startsWith("In the beginning: the Bible opens"));
        assertNull(text(row(a, 1), R.id.ui_heading));
        assertNull(text(row(a, 1), R.id.ui_commentary));
    }

    @Test
    public void verseExtraScrollsToTheVerseWhichShowsItsNote() {
        VerseRepository.getInstance(ctx).saveNote(65, "Pray daily|x"); // John 3:16
        // Ver 16 scrolls until zero-based position 15 is the first visible row. The stored note
        // "Pray daily|x" shows only its part before the pipe, and verse 16's row background
        // differs from the unmarked colour of verse 17.
        EmbriaSerao a = open(43, 3, 21, "John", 16, 0);
        assertEquals(36, list(a).getCount());
        assertEquals(15, list(a).getFirstVisiblePosition());
        View verse = list(a).getChildAt(0);
        assertEquals("16", text(verse, R.id.mgileadPerante));
        assertEquals("Pray daily", text(verse, R.id.lprostitPisando));
        assertEquals(color(R.color.xapalpadHuraoab), background(verse));
        assertEquals(color(R.color.flancateInstan), background(list(a).getChildAt(1)));

        // a verse already on the first screen: the list lands on it, once any scrolling is over
        EmbriaSerao b = open(43, 3, 21, "John", 3, 0);
        // Two seconds of virtual time let any smooth scroll finish before the test checks that
        // verse 3 (position 2) sits flush at the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, list(b).getFirstVisiblePosition());
        assertEquals(0, list(b).getChildAt(0).getTop());
    }

    @Test
    public void dailyModeRemembersTheChapterAndCancelsTheReminder() {
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // A notification with id 3010 is posted first, so the test can see the daily-mode reader
        // cancel it.
        nm.notify(3010, new Notification.Builder(ctx, "x").setSmallIcon(R.drawable.ic_launcher).build());
        EmbriaSerao a = open(43, 3, 21, "John", 16, 1);
        // Daily mode stores the chapter as a string under "last" plus the book name, and the book
        // number as an int.
        assertEquals("3", prefs.getString("lastJohn", null));
        assertEquals(43, prefs.getInt("lastBook", 0));
        assertNull(shadowOf(nm).getNotification(3010));
        // Row 15, the requested verse, gets the daily highlight colour.
        assertEquals(color(R.color.gfdcbtAgripa), background(row(a, 15)));
    }

    // ---- Previous / next chapter, chapter picker

    @Test
    public void prevNextButtonsAndSwipesStepThroughTheBook() {
        EmbriaSerao a = open(43, 3, 21, "John", 0, 0);
        // Each click is checked right away because started() consumes the intent. Next opens
        // chapter 4 with the source tag "Verse" and saves "4" as the last chapter before leaving.
        a.findViewById(R.id.next).performClick();
        Intent next = started(a);
        assertReader(next, 43, 4, 21, "John");
        assertEquals("Verse", next.getStringExtra("aautoriArrepe"));
        assertEquals("4", prefs.getString("lastJohn", null));
        a.findViewById(R.id.prev).performClick();
        assertReader(started(a), 43, 2, 21, "John");

        // A leftward swipe (negative dx) opens the next chapter, and a rightward one opens the
        // previous chapter.
        swipe(list(a), -300);
        assertReader(started(a), 43, 4, 21, "John");
        swipe(list(a), 300);
        assertReader(started(a), 43, 2, 21, "John");
    }

    private static void swipe(View view, float dx) {
        // The gesture is a press at x=200, a move halfway and a release at 200+dx within 40 ms,
        // all on the same y, so only horizontal travel is seen.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
        settle();
    }

    @Test
    public void chapterStepsCrossBookEnds() {
        EmbriaSerao genesis1 = open(1, 1, 50, "Genesis", 0, 0);
        // At Genesis 1 neither the prev button nor a rightward swipe starts anything, so the queue
        // stays empty.
        genesis1.findViewById(R.id.prev).performClick();
        swipe(list(genesis1), 300);
        assertNull(started(genesis1));

        EmbriaSerao genesis50 = open(1, 50, 50, "Genesis", 0, 0);
        genesis50.findViewById(R.id.next).performClick();
        // Past a book's last chapter the reader opens chapter 1 of the next book, with that book's
        // chapter count, and remembers chapter 1 for it.
        assertReader(started(genesis50), 2, 1, 40, "Exodus");
        assertEquals("1", prefs.getString("lastExodus", null));

        EmbriaSerao exodus1 = open(2, 1, 40, "Exodus", 0, 0);
        exodus1.findViewById(R.id.prev).performClick();
        // Going back from a book's first chapter lands on the previous book's last chapter: Exodus
        // 1 goes to Genesis 50.
        assertReader(started(exodus1), 1, 50, 50, "Genesis");

        EmbriaSerao revelation22 = open(66, 22, 22, "Revelation", 0, 0);
        revelation22.findViewById(R.id.next).performClick();
        // Book 66 has no book after it, so next at its last chapter does nothing.
        assertNull(started(revelation22));
    }

    @Test
    public void titleOpensTheChapterPickerWhosePickOpensThatChapter() {
        EmbriaSerao a = open(1, 1, 50, "Genesis", 0, 0);
        a.findViewById(R.id.bprofanCarne).performClick();
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first GridView in the sheet is the chapter grid, with one cell per chapter: 50 for
        // Genesis.
        GridView grid = find(sheet.getWindow().getDecorView(), GridView.class, new ArrayList<>()).get(0);
        assertEquals(50, grid.getCount());
        // Positions are zero-based, so position 4 is chapter 5.
        grid.performItemClick(null, 4, 4);
        assertReader(started(a), 1, 5, 50, "Genesis");
        assertEquals("5", prefs.getString("lastGenesis", null));
    }

    // ---- Commentary / notes / numbers, text size

    @Test
    public void commentaryAndNumberButtonsHideAndShowThemAndAreRemembered() {
        EmbriaSerao a = open(1, 1, 50, "Genesis", 0, 0);
        // Each toggle reloads the list, so loaded runs before rows are read. The default passed to
        // getBoolean is the opposite of the expected value, so the key must really have been
        // written.
        a.findViewById(R.id.comments).performClick();
        loaded(a);
        assertFalse(prefs.getBoolean("showComments", true));
        assertNull(text(row(a, 0), R.id.ui_commentary));
        a.findViewById(R.id.comments).performClick();
        loaded(a);
        assertTrue(prefs.getBoolean("showComments", false));
        assertNotNull(text(row(a, 0), R.id.ui_commentary));

        a.findViewById(R.id.numbers).performClick();
        loaded(a);
        assertFalse(prefs.getBoolean("showNumbers", true));
        // Hidden numbers use INVISIBLE; this is checked directly because text() maps every
        // non-visible state to null.
        assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.mgileadPerante).getVisibility());
        // a later reader starts with the numbers hidden
        EmbriaSerao again = open(1, 1, 50, "Genesis", 0, 0);
        assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.mgileadPerante).getVisibility());
    }

    @Test
    public void notesButtonIsRefusedWithoutNotesAndOtherwiseHidesThem() {
        EmbriaSerao a = open(43, 3, 21, "John", 16, 0);
        // With no notes saved, the button only shows a message and leaves showNotes unwritten.
        a.findViewById(R.id.notes).performClick();
        settle();
        assertTrue(shows(a.getWindow().getDecorView(), "You have no notes yet"));
        assertFalse(prefs.contains("showNotes"));

        VerseRepository.getInstance(ctx).saveNote(65, "Pray daily");
        EmbriaSerao b = open(43, 3, 21, "John", 16, 0);
        assertEquals("Pray daily", text(row(b, 15), R.id.lprostitPisando));
        b.findViewById(R.id.notes).performClick();
        loaded(b);
        assertFalse(prefs.getBoolean("showNotes", true));
        assertNull(text(row(b, 15), R.id.lprostitPisando));
    }

    @Test
    public void textSizeSheetStoresTheSizeAndReopensTheReaderWithThatScale() {
        EmbriaSerao a = open(43, 3, 21, "John", 16, 0);
        a.findViewById(R.id.text).performClick();
        settle();
        List<TextView> sizes = new ArrayList<>();
        // The sheet offers ten size choices, each a TextView labelled "A", and only their order
        // tells them apart.
        for (TextView v : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (v.getText().toString().equals("A")) sizes.add(v);
        }
        assertEquals(10, sizes.size());
        // Choosing index 5 stores fontSize 5, finishes this reader and restarts it at the same
        // chapter, keeping verse 16.
        sizes.get(5).performClick();
        assertEquals(5, prefs.getInt("fontSize", 0));
        Intent reopen = started(a);
        assertReader(reopen, 43, 3, 21, "John");
        assertEquals(16, reopen.getIntExtra("Ver", 0));
        assertTrue(a.isFinishing());

        // A reader built from that restart intent applies the stored size: size 5 gives a font
        // scale of 1.5.
        EmbriaSerao b = Robolectric.buildActivity(EmbriaSerao.class, reopen).setup().get();
        assertEquals(1.5f, b.getResources().getConfiguration().fontScale, 0.001f);
    }

    // ---- Search inside the chapter

    /** Types the query into the action bar's search view; the count of rows once it is reached. */
    private static int search(EmbriaSerao a, String query, int expected) {
        // The search action is clicked only when focus is not already in the search field, so
        // repeated searches reuse the open view.
        if (!(a.getCurrentFocus() instanceof SearchView.SearchAutoComplete)) {
            a.findViewById(R.id.nsangueSentare).performClick();
            settle();
        }
        SearchView view = find(a.getWindow().getDecorView(), SearchView.class, new ArrayList<>()).get(0);
        // The query is set without submitting, which filters as if the user were typing.
        view.setQuery(query, false);
        // Polls until the row count reaches the expected value or 300 rounds pass. The actual
        // count is returned, so a wrong filter fails the assert instead of hanging.
        for (int i = 0; i < 300 && list(a).getCount() != expected; i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        settle();
        return list(a).getCount();
    }

    @Test
    public void searchFiltersTheChapterFromTwoLetters() {
        EmbriaSerao a = open(43, 3, 21, "John", 0, 0);
        // Only verses 16 and 19 of John 3 contain "loved", and they are listed in chapter order.
        assertEquals(2, search(a, "loved", 2));
        assertEquals("16", text(row(a, 0), R.id.mgileadPerante));
        assertEquals("19", text(row(a, 1), R.id.mgileadPerante));
        assertEquals(0, search(a, "zz", 0));
        assertEquals(36, search(a, "z", 36)); // one letter: the whole chapter
        search(a, "loved", 2);
        // An empty query brings back all 36 verses.
        assertEquals(36, search(a, "", 36));
    }

    @Test
    public void searchStillFiltersAfterADisplayToggle() {
        EmbriaSerao a = open(43, 3, 21, "John", 0, 0);
        // Toggling numbers reloads the cursor, and the filter must still apply to the reloaded
        // list.
        a.findViewById(R.id.numbers).performClick();
        loaded(a);
        assertEquals(2, search(a, "loved", 2));
    }

    // ---- Colour marks

    @Test
    public void tapOpensTheColourSheetWhoseColourMarksTheVerseAndASecondTapUnmarks() {
        EmbriaSerao a = open(1, 1, 50, "Genesis", 0, 0);
        // A tap on an unmarked row opens the colour sheet. Green then marks verse 1, shows a
        // message, recolours the row and adds the verse id to the marks list.
        list(a).performItemClick(row(a, 0), 0, 1);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        settle();
        assertTrue(shows(a.getWindow().getDecorView(), "Verse marked"));
        assertEquals(color(R.color.tproprieEndure), background(row(a, 0)));
        assertEquals(Collections.singletonList(1), markedVerses());

        // A tap on a marked row removes the mark at once, with no sheet, restoring the unmarked
        // colour and emptying the list.
        list(a).performItemClick(row(a, 0), 0, 1);
        settle();
        assertTrue(shows(a.getWindow().getDecorView(), "Mark removed"));
        assertEquals(color(R.color.flancateInstan), background(row(a, 0)));
        assertTrue(markedVerses().isEmpty());
    }

    /** The verse ids of the marked-verses list (PosteriPerant's provider URI). */
    private List<Integer> markedVerses() {
        List<Integer> ids = new ArrayList<>();
        // Try-with-resources closes the cursor; the _id column holds the verse id, which is 1 for
        // Genesis 1:1.
        try (Cursor c = ctx.getContentResolver().query(BeberaoAssim.getInstance().highUri, null, null, null, null)) {
            while (c.moveToNext()) ids.add(c.getInt(c.getColumnIndexOrThrow("_id")));
        }
        return ids;
    }

    // ---- Copy and share from the context menu

    @Test
    public void contextMenuCopiesAndSharesTheVerse() {
        VerseRepository.getInstance(ctx).saveNote(65, "Pray daily");
        EmbriaSerao a = open(43, 3, 21, "John", 16, 0);
        View verse = row(a, 15);
        // The copy item puts the verse text and its reference on the clipboard; item 7777 copies
        // the note alone and copycom copies the commentary.
        choose(verse, R.id.copy);
        assertTrue(clip().contains("For God so loved the world") && clip().contains("John 3:16"));
        choose(verse, 7777);
        assertEquals("Pray daily", clip());
        choose(verse, R.id.copycom);
        assertTrue(clip().startsWith("Often called the Gospel in one verse"));

        choose(verse, R.id.share);
        assertTrue(sharedText(started(a)).contains("For God so loved the world"));
        choose(verse, R.id.face);
        String fb = sharedText(started(a));
        // This item's text adds the reference and a store link built from this app's package name.
        assertTrue(fb.contains("John 3:16") && fb.contains("play.google.com/store/apps/details?id=" + ctx.getPackageName()));

        // This item is offered only once a package with that name is installed. Its intent is an
        // ACTION_SEND addressed straight to that package rather than a chooser.
        assertFalse(items(contextMenu(verse)).contains(R.id.whats));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(ctx.getPackageManager()).installPackage(whatsapp);
        choose(verse, R.id.whats);
        Intent wa = started(a);
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals(Intent.ACTION_SEND, wa.getAction());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains("For God so loved the world"));
    }

    @Test
    public void copyCommentaryAndCopyNoteOnlyForVersesThatHaveThem() {
        VerseRepository.getInstance(ctx).saveNote(65, "Pray daily");
        EmbriaSerao a = open(43, 3, 21, "John", 16, 0);
        // Verse 16 has commentary, so its menu offers copycom. Each dialog is dismissed so that
        // the next long press yields a fresh latest dialog.
        assertTrue(items(contextMenu(row(a, 15))).contains(R.id.copycom));
        ShadowDialog.getLatestDialog().dismiss();
        // scrolling reuses the rows of verse 16 for verses without commentary or note
        for (int position = 16; position < 36; position++) {
            List<Integer> items = items(contextMenu(row(a, position)));
            ShadowDialog.getLatestDialog().dismiss();
            // The message names the verse as position plus one.
            assertFalse("verse " + (position + 1), items.contains(R.id.copycom) || items.contains(7777));
        }
    }

    // ---- Read aloud

    @Test
    public void soundButtonReadsTheChapterWithTheAudioSettings() throws InterruptedException {
        // Audio settings live in the default preferences, not in BiblePreferences. Speed 15 and
        // voice 5 are expected to arrive as rate 150 and pitch 50, ten times each.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("pref_audio_lang", "en").putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 5).apply();
        EmbriaSerao a = open(19, 23, 150, "Psalms", 0, 0);
        a.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech starts only after the engine reports success, so the test calls the init listener
        // by hand.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The reading starts with the book and chapter, then the heading, then the verse text; the
        // test expects eight utterances for this chapter.
        assertEquals("Psalms 23", spoken.get(0));
        assertEquals("The Lord is my shepherd", spoken.get(1));
        assertEquals("The LORD is my shepherd; I shall not want.", spoken.get(2));
        assertEquals(8, spoken.size());
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt("rate"));
        assertEquals(50, params.getInt("pitch"));

        // the engine reports an error on its own thread: the message still shows
        Throwable[] failure = new Throwable[1];
        // onError is called from a separate thread, as an engine would call it. Any exception it
        // throws is caught by the handler and fails the test, so the reader must pass the message
        // to the main thread.
        Thread engine = new Thread(() -> shadowOf(tts).getUtteranceProgressListener().onError("Chapter"));
        engine.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        engine.start();
        engine.join();
        assertNull(failure[0]);
        settle();
        // After the main looper runs, the toast shows the first string of the error message array.
        assertEquals(a.getResources().getStringArray(R.array.jdestrProstra)[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenItemReadsOneVerse() {
        EmbriaSerao a = open(19, 23, 150, "Psalms", 0, 0);
        choose(row(a, 0), R.id.listen);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // A single verse is introduced with its book, chapter and verse number, followed by its
        // heading and text.
        assertEquals("Psalms 23 1", spoken.get(0));
        assertEquals("The Lord is my shepherd", spoken.get(1));
        assertEquals("The LORD is my shepherd; I shall not want.", spoken.get(2));
    }
}
