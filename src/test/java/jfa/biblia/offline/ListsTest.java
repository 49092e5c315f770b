/*
 * Robolectric tests drive the three verse list screens (RevelaCairam, PosteriPerant, FizerCandel)
 * after putting favourites, marks and notes into the shared VerseRepository. Each test starts an
 * activity and waits through await until the adapter count reaches the expected rows, header
 * included. It then reads freshly built row views, picks context items through choose, and checks
 * the repository, started intents, the clipboard or the visible text. The static helpers keep no
 * state and NoteEditorTest reuses them. Every wait and every pick drains the main looper, so
 * reloads and messages posted by the screens are in place before anything is asserted.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import helpers.ActionHelper;
import helpers.VerseRepository;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.desfarasabed.FizerCandel;
import jfa.biblia.offline.desfarasabed.PosteriPerant;
import jfa.biblia.offline.desfarasabed.RevelaCairam;

/** The marked verses list, the favourites list and the list rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Kept as a String because toggleFavorite and setMark take string ids, while saveNote takes
     * the same verse as the int 65.
     */
    static final String JOHN_3_16 = "65"; // verses._id of John 3:16
    private VerseRepository repo;

    @Before
    public void setUp() {
        // Tests open screens that read from this same repository instance, so rows they expect are
        // written here before the activity is built.
        repo = VerseRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void markedListShowsColouredVerseAndUnmarkRemovesRow() {
        // as the reader's colour sheet marks a verse blue
        repo.setMark("1", ActionHelper.INSTANCE.getColorCode("ssujeitAmados"));
        // Verse id "2" gets a second mark, so after the first is removed one row is left to show
        // the list reloaded rather than emptied.
        repo.setMark("2", ActionHelper.INSTANCE.getColorCode("equinereRobus"));
        // Three entries means the header plus the two marked verses.
        PosteriPerant a = open(PosteriPerant.class, 3);
        View row = row(a, 1);
        assertEquals("Genesis 1: 1", text(row, R.id.ui_book) + " " + text(row, R.id.ipnqhzMajesta) + " " + text(row, R.id.eabatiaPobre));
        assertEquals("In the beginning God created the heaven and the earth.", text(row, R.id.iantesPesco));
        // The row background carries the mark colour: the code from getColorCode("ssujeitAmados")
        // maps back to the colour resource of the same name.
        assertEquals(ContextCompat.getColor(a, R.color.ssujeitAmados), ((ColorDrawable) row.getBackground()).getColor());

        // On the marked list the mark item clears the mark of row 1 and does not open the colour
        // sheet.
        assertTrue(choose(a, R.id.mark, 1));
        await(() -> count(a) == 2);
        await(() -> shown(a).contains("Mark removed"));
        // row builds a fresh view, so it is called again to see the reloaded adapter; the
        // remaining row is verse id 2, Genesis 1:2.
        assertTrue(text(row(a, 1), R.id.iantesPesco).startsWith("And the earth was without form"));
        assertEquals(1, marked());
    }

    @Test
    public void favouritesListShowsVerseAndRemoveDropsIt() {
        repo.toggleFavorite(JOHN_3_16); // as the reader's context item R.id.fav does
        repo.toggleFavorite("1");
        RevelaCairam a = open(RevelaCairam.class, 3);
        View row = row(a, 2); // canonical order: Genesis 1:1 first
        assertEquals("John 3: 16", text(row, R.id.ui_book) + " " + text(row, R.id.ipnqhzMajesta) + " " + text(row, R.id.eabatiaPobre));
        assertTrue(text(row, R.id.iantesPesco).startsWith("For God so loved the world"));

        // Picking the favourite item on a favourite row toggles it off.
        assertTrue(choose(a, R.id.fav, 2));
        await(() -> count(a) == 2);
        await(() -> shown(a).contains("Removed from favorites"));
        assertFalse(repo.isFavorite(JOHN_3_16));
    }

    @Test
    public void favouritesMarkItemOpensColourSheetThatMarksTheVerse() {
        repo.toggleFavorite(JOHN_3_16);
        RevelaCairam a = open(RevelaCairam.class, 2);
        assertTrue(choose(a, R.id.mark, 1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.blue).performClick(); // android:onClick="vtalmoEntrava"
        int blue = ContextCompat.getColor(a, R.color.ssujeitAmados);
        // Polls freshly built rows until the reloaded list paints the row with the blue mark
        // colour.
        await(() -> ((ColorDrawable) row(a, 1).getBackground()).getColor() == blue);
        assertFalse(sheet.isShowing());
        await(() -> shown(a).contains("Verse marked"));
        assertEquals(1, marked());
    }

    @Test
    public void rowTapOpensReaderAtThatVerseFromEachList() {
        repo.toggleFavorite(JOHN_3_16);
        // The verse is put in all three lists, so each screen has exactly one row pointing at John
        // 3:16.
        repo.setMark(JOHN_3_16, 2);
        repo.saveNote(65, "Love");
        Class<?>[] screens = {RevelaCairam.class, PosteriPerant.class, FizerCandel.class};
        String[] sources = {"Fav", "Mark", "Note"};
        for (int i = 0; i < screens.length; i++) {
            Activity a = open(screens[i].asSubclass(Activity.class), 2);
            row(a, 1).performClick();
            Intent reader = shadowOf(a).getNextStartedActivity();
            assertEquals(EmbriaSerao.class.getName(), reader.getComponent().getClassName());
            // Worked example: John is book 43, the verse is chapter 3 verse 16, and ChapQuant
            // carries John's 21 chapters.
            assertEquals(43, reader.getIntExtra("Book", 0));
            assertEquals(3, reader.getIntExtra("Chap", 0));
            assertEquals(16, reader.getIntExtra("Ver", 0));
            assertEquals(21, reader.getIntExtra("ChapQuant", 0));
            assertEquals("John", reader.getStringExtra("BookName"));
            // "aautoriArrepe" tags which list the reader was opened from, one value per screen in
            // the same order as screens.
            assertEquals(sources[i], reader.getStringExtra("aautoriArrepe"));
        }
    }

    @Test
    public void emptyListsSayTheyAreEmpty() {
        Class<?>[] screens = {RevelaCairam.class, PosteriPerant.class, FizerCandel.class};
        int[] messages = {R.string.aimohAndem, R.string.slevavamKzjyr, R.string.ftributoAnciaos};
        for (int i = 0; i < screens.length; i++) {
            // Built without open, because open would wait for a row count and an empty list only
            // ever reaches one.
            Activity a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            String message = a.getString(messages[i]);
            await(() -> shown(a).contains(message));
            assertEquals(1, count(a)); // the header alone
        }
    }

    @Test
    public void contextMenuNamesTheRowsStateAndCopyShareCarryTheReference() {
        repo.toggleFavorite(JOHN_3_16);
        repo.setMark(JOHN_3_16, 2);
        // The note holds a '|' so the copy below shows that only the part before it, "Love", is
        // copied.
        repo.saveNote(65, "Love|x");
        RevelaCairam a = open(RevelaCairam.class, 2);
        ContextMenu menu = new ContextMenuBuilder(a);
        // The row info is passed directly because the activity builds the menu from the row's
        // state: favourite, marked and noted titles change, and the listen item is hidden here.
        a.onCreateContextMenu(menu, list(a), info(a, 1));
        assertEquals(a.getString(R.string.wpregaraServas), menu.findItem(R.id.fav).getTitle().toString());
        assertEquals(a.getString(R.string.pmandeiEsponta), menu.findItem(R.id.mark).getTitle().toString());
        assertEquals(a.getString(R.string.rgzinAdorarm), menu.findItem(R.id.note).getTitle().toString());
        assertEquals(a.getString(R.string.dalcancComprad), menu.findItem(7777).getTitle().toString());
        assertFalse(menu.findItem(R.id.listen).isVisible());

        // copy: the verse with its reference "John 3:16" (the list reads them back from the row)
        assertTrue(choose(a, R.id.copy, 1));
        String clip = clipboard(a);
        // The clip itself is the failure message, so a mismatch shows what was copied.
        assertTrue(clip, clip.startsWith("\"For God so loved the world") && clip.contains("\nJohn 3:16\n"));
        // Item 7777 is only added when the row has a note, as the recycled-row test checks.
        assertTrue(choose(a, 7777, 1));
        assertEquals("Love", clipboard(a));

        // share on the marked list: a chooser around a plain-text send with the reference
        PosteriPerant m = open(PosteriPerant.class, 2);
        assertTrue(choose(m, R.id.share, 1));
        // Share starts a chooser whose EXTRA_INTENT is the real send intent.
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\nJohn 3:16\n"));
    }

    @Test
    public void recycledRowOfAVerseWithoutNoteOffersNoNoteCopy() { // scrolling reuses rows
        repo.toggleFavorite("1");
        repo.toggleFavorite(JOHN_3_16);
        repo.setMark("1", 2);
        repo.setMark(JOHN_3_16, 2);
        repo.saveNote(1, "Mine");
        for (Class<?> screen : new Class<?>[]{RevelaCairam.class, PosteriPerant.class}) {
            Activity a = open(screen.asSubclass(Activity.class), 3);
            ListAdapter adapter = list(a).getAdapter();
            // Position 2 (John 3:16, no note) is rendered into the view first built for position 1
            // (Genesis 1:1, note "Mine"), so any note state left on the reused view would wrongly
            // add item 7777.
            View recycled = adapter.getView(2, row(a, 1), list(a)); // John 3:16 in Genesis 1:1's row
            ContextMenu menu = new ContextMenuBuilder(a);
            a.onCreateContextMenu(menu, list(a), new AdapterView.AdapterContextMenuInfo(recycled, 2, adapter.getItemId(2)));
            // The screen name is the failure message, since the loop runs over both lists.
            assertNull(screen.getSimpleName(), menu.findItem(7777));
        }
    }

    private int marked() {
        // try-with-resources closes the cursor even when getCount throws.
        try (Cursor c = repo.getHighlights()) {
            return c.getCount();
        }
    }

    // ---- helpers (also used by NoteEditorTest)

    /** Starts the screen and waits until its list shows rows list entries (header included). */
    static <T extends Activity> T open(Class<T> cls, int rows) {
        T a = Robolectric.buildActivity(cls).setup().get();
        // rows counts the header; for example, two favourites give 3.
        await(() -> count(a) == rows);
        return a;
    }

    /** Runs the main looper, 10 ms of its clock at a time (a message waits out the one before it). */
    static void await(BooleanSupplier done) {
        // Bounded at 300 rounds, about three seconds of looper time. The real sleep lets work
        // running on other threads move on between rounds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of looping on.
                throw new AssertionError(e);
            }
        }
        // One last drain runs anything already posted before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", done.getAsBoolean());
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.mselosSinagog);
    }

    static int count(Activity a) {
        return list(a).getAdapter().getCount();
    }

    /** The row the list's adapter builds for list position pos (0 is the header). */
    static View row(Activity a, int pos) {
        // A null convertView makes the adapter inflate a new row every call, so the returned view
        // is never the one on screen and must be fetched again after any change.
        return list(a).getAdapter().getView(pos, null, list(a));
    }

    static AdapterView.AdapterContextMenuInfo info(Activity a, int pos) {
        // Mirrors what the ListView would hand to onCreateContextMenu and onContextItemSelected
        // for a long press at pos.
        return new AdapterView.AdapterContextMenuInfo(row(a, pos), pos, list(a).getAdapter().getItemId(pos));
    }

    /** Picks a context-menu item on the row at list position pos. */
    static boolean choose(Activity a, int itemId, int pos) {
        ContextMenu.ContextMenuInfo info = info(a, pos);
        // The activity reads the row from the item's menu info, which a plain RoboMenuItem does
        // not carry, so it is overridden to return the info built above.
        MenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        boolean handled = a.onContextItemSelected(item);
        // Draining the looper lets dialogs, reloads and messages posted by the handler appear
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String clipboard(Activity a) {
        ClipboardManager cm = a.getSystemService(ClipboardManager.class);
        // Throws NullPointerException, failing the test, if nothing has been copied yet.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The visible texts of the screen (snackbars included). */
    static String shown(Activity a) {
        StringBuilder out = new StringBuilder();
        collect(a.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // A hidden or gone view skips its whole subtree, so texts of invisible children never
        // match.
        if (v.getVisibility() != View.VISIBLE) return;
        // The '|' separator keeps texts of neighbouring views from running together into false
        // matches.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
