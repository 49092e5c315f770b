/*
 * Robolectric tests of ChaptersActivity for John, book 43. The chapters helper starts the screen
 * with an origin string in "aautoriArrepe" and a Daily flag. grid polls until the background
 * loader fills the adapter, and cell builds a fresh view for one position. The tests cover the
 * highlighted last chapter, the intent a tap produces, finishing in daily mode, back navigation by
 * origin, and the night and home menu items. All of them go through the shared "BiblePreferences"
 * store.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import jfa.biblia.offline.activities.ChaptersActivity;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;

/** The chapter grid of a book, the last chapter marked, a tap opens the reader; night mode from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same file name the screens write to, so values they store, such as lastJohn and modType, can
     * be asserted here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);

    private ActivityController<ChaptersActivity> chapters(String origin, int daily) {
        Intent intent = new Intent(app, ChaptersActivity.class).putExtra("Book", 43).putExtra("BookName", "John")
                .putExtra("aautoriArrepe", origin).putExtra("Daily", daily);
        ActivityController<ChaptersActivity> controller = Robolectric.buildActivity(ChaptersActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Waits for the chapter loader (background thread) to fill the grid. */
    private static GridView grid(ChaptersActivity screen) throws InterruptedException {
        GridView grid = screen.findViewById(R.id.chapters_grid);
        // At most 300 rounds of 10ms, about three seconds, each also running posted main-thread
        // work. The grid is then returned even if it is still empty, so the count assertion fails.
        for (int i = 0; i < 300 && grid.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    private static TextView cell(GridView grid, int position) {
        // A null convertView makes the adapter build a new cell, so its colours reflect the
        // adapter's current choice for that position.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.chapter_number);
    }

    @Test
    public void gridShowsTheBooksChapters_marksTheLastRead_tapOpensTheReader() throws Exception {
        // the reader in daily mode remembers John 3 as the last chapter read
        Robolectric.buildActivity(EmbriaSerao.class, new Intent(app, EmbriaSerao.class).putExtra("Book", 43).putExtra("Chap", 3)
                .putExtra("ChapQuant", 21).putExtra("BookName", "John").putExtra("Daily", 1)).setup();
        // Origin "Main" with Daily 0 is the ordinary path from the home grid.
        ChaptersActivity screen = chapters("Main", 0).get();
        GridView grid = grid(screen);
        assertEquals(21, grid.getCount());
        assertEquals("21", cell(grid, 20).getText().toString());
        // Index 2 is chapter 3: it is drawn white and is the checked item. Index 3 keeps the
        // normal chapter_text colour.
        assertEquals(Color.WHITE, cell(grid, 2).getCurrentTextColor());
        assertEquals(2, grid.getCheckedItemPosition());
        assertEquals(screen.getResources().getColor(R.color.chapter_text), cell(grid, 3).getCurrentTextColor());

        View five = grid.getAdapter().getView(4, null, grid);
        // Position 4 is chapter 5. The tap must start the reader with the book's extras and origin
        // "Chap", and store "5" under lastJohn.
        grid.performItemClick(five, 4, grid.getItemIdAtPosition(4));
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(EmbriaSerao.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(5, reader.getIntExtra("Chap", 0));
        assertEquals(21, reader.getIntExtra("ChapQuant", 0));
        assertEquals("John", reader.getStringExtra("BookName"));
        assertEquals("Chap", reader.getStringExtra("aautoriArrepe"));
        assertEquals("5", prefs.getString("lastJohn", null));
        // Outside daily mode the chapters screen stays in place behind the reader.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void noLastChapterMarksNone_dailyClosesBeforeTheReader_rememberBackGoesHome() throws Exception {
        ChaptersActivity daily = chapters("Remember", 1).get();
        GridView grid = grid(daily);
        // Nothing has stored a last chapter for John in this test, so no position is checked.
        assertEquals(ListView.INVALID_POSITION, grid.getCheckedItemPosition());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getItemIdAtPosition(0));
        // In daily mode the screen finishes as it starts the reader, here for chapter 1.
        assertTrue(daily.isFinishing());
        assertEquals(1, shadowOf(daily).getNextStartedActivity().getIntExtra("Chap", 0));

        ChaptersActivity remember = chapters("Remember", 0).get();
        // Back from a "Remember" origin starts AfagarAltur and passes that origin along. Back from
        // "Main" starts nothing.
        remember.onBackPressed();
        Intent home = shadowOf(remember).getNextStartedActivity();
        assertEquals(AfagarAltur.class.getName(), home.getComponent().getClassName());
        assertEquals("Remember", home.getStringExtra("aautoriArrepe"));
        ChaptersActivity main = chapters("Main", 0).get();
        main.onBackPressed();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void nightModeFromTheChaptersMenu_andHomeItem() {
        ActivityController<ChaptersActivity> controller = chapters("Main", 0);
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        shadowOf(Looper.getMainLooper()).idle();
        // The first toggle stores modType 2 and the menu title becomes "Day mode". The second
        // toggle stores 1 and the title changes back.
        assertEquals(2, prefs.getInt("modType", 0));
        // The activity is fetched from the controller again because the toggle can recreate it.
        ChaptersActivity screen = controller.get();
        assertEquals("Day mode", HomeTest.menu(screen).findItem(R.id.menu_night).getTitle().toString());
        assertTrue(HomeTest.menu(screen).findItem(R.id.menu_home).isVisible());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("modType", 0));
        assertFalse("Day mode".equals(HomeTest.menu(controller.get()).findItem(R.id.menu_night).getTitle().toString()));

        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_home));
        // The home item starts AfagarAltur.
        assertEquals(AfagarAltur.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
