/*
 * Checks contracts that several screens share rather than one screen's behaviour. These cover the
 * pipe-separated stored daily verse and how each entry point turns it into verse-screen extras,
 * the numeric mark codes behind the colour swatches, the share text for each target, and the times
 * alarms are scheduled for. Each test drives receivers, services or activities under Robolectric,
 * then reads back preferences, content provider rows, or the intents and alarms the shadows
 * recorded.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import helpers.ActionHelper;
import helpers.VerseRepository;
import jfa.biblia.offline.desfarasabed.DesprezDissel;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.pedreirfaze.SordiLinhag;
import jfa.biblia.offline.profumfeh.TaosomFalar;
import jfa.biblia.offline.profumfeh.TrezeVivente;

/** The rules that marks, sharing, the verse screen, notifications and the toolbar rest on: stored verse format, mark codes, share texts, alarm times. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file that holds the stored daily verse.
     */
    private final SharedPreferences b = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    /**
     * The shared helper object that maps mark codes to colour names and colours and builds share
     * texts.
     */
    private final ActionHelper helper = ActionHelper.INSTANCE;

    private static void idle() {
        // Runs only the tasks already due on the main looper, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The verse screen was opened with the stored verse book|alt|chapter|verse|bg|chapCount|name|text. */
    private static void assertVerse(Intent screen, String[] s, String source) {
        assertEquals(DesprezDissel.class.getName(), screen.getComponent().getClassName());
        assertEquals(source, screen.getStringExtra("aautoriArrepe"));
        assertEquals(s[7], screen.getStringExtra("v_text"));
        assertEquals(s[6], screen.getStringExtra("b_name"));
        assertEquals(Integer.parseInt(s[0]), screen.getIntExtra("b_id", 0));
        assertEquals(Integer.parseInt(s[2]), screen.getIntExtra("c_number", 0));
        assertEquals(Integer.parseInt(s[3]), screen.getIntExtra("v_number", 0));
        // imgBg defaults to -1, so a missing extra cannot pass for field 4 when that field is 0.
        assertEquals(Integer.parseInt(s[4]), screen.getIntExtra("imgBg", -1));
        assertEquals(Integer.parseInt(s[5]), screen.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void storedDailyVerseReadsBackInEveryReaderWithAPipeInItsText() {
        VerseRepository.getInstance(app).open();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("biblia.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Appends " | Amen" to every verse, so whichever verse the receiver picks carries a pipe
        // inside its text.
        db.execSQL("UPDATE verses SET texto = texto || ?", new Object[]{" | Amen"});
        db.close();
        // The receiver, given action "1", picks the daily verse and stores it under dailyVerse.
        new TaosomFalar().onReceive(app, new Intent(app, TaosomFalar.class).setAction("1"));
        // Splitting with a limit of 8 keeps every pipe after the seventh inside field 7. So a
        // stored "...|John|text | Amen" yields eight fields, with the pipe left in the text.
        String[] s = b.getString("dailyVerse", "").split("\\|", 8);
        assertTrue(s[7], s[7].endsWith(" | Amen"));

        AfagarAltur home = Robolectric.buildActivity(AfagarAltur.class).setup().get();
        idle();
        // Three entry points must open the same stored verse, each with its own source tag: the
        // home menu "Main", the service action "Daily" and the reader menu "Verse".
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        assertVerse(shadowOf(app).getNextStartedActivity(), s, "Main");
        Robolectric.buildIntentService(SordiLinhag.class, new Intent(app, SordiLinhag.class).setAction("Daily")).create().handleIntent();
        assertVerse(shadowOf(app).getNextStartedActivity(), s, "Daily");
        EmbriaSerao reader = Robolectric.buildActivity(EmbriaSerao.class, new Intent(app, EmbriaSerao.class).putExtra("Book", 43)
                .putExtra("Chap", 3).putExtra("ChapQuant", 21).putExtra("BookName", "John")).setup().get();
        shadowOf(reader).clickMenuItem(R.id.menu_daily);
        assertVerse(shadowOf(app).getNextStartedActivity(), s, "Verse");

        // an incomplete stored verse reads as none: the menu opens a random verse
        b.edit().putString("dailyVerse", "43|43|3").commit();
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        Intent random = shadowOf(app).getNextStartedActivity();
        assertEquals(DesprezDissel.class.getName(), random.getComponent().getClassName());
        assertEquals("Random", random.getStringExtra("aautoriArrepe"));
        assertFalse(random.hasExtra("v_text"));
    }

    @Test
    public void markColourChosenInTheReaderIsStoredAsItsCodeAndShownBackInThatColour() {
        Intent chapter = new Intent(app, EmbriaSerao.class).putExtra("Book", 43).putExtra("Chap", 3)
                .putExtra("ChapQuant", 21).putExtra("BookName", "John");
        EmbriaSerao reader = Robolectric.buildActivity(EmbriaSerao.class, chapter).setup().get();
        idle();
        int[] swatches = {R.id.gray, R.id.blue, R.id.pink, R.id.skyblue, R.id.marineblue, R.id.yellow,
                R.id.orange, R.id.violet, R.id.green, R.id.brown};
        // Each swatch is chosen in turn for the same verse. Swatch k is expected to store code k+1
        // (gray 1 through brown 10), read from the first row of the high marks table.
        for (int k = 0; k < swatches.length; k++) {
            reader.showVerseColorSheet("50", 0, Color.WHITE, "1", "There was a man");
            idle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            View swatch = sheet.findViewById(swatches[k]);
            swatch.performClick();
            idle();
            Cursor high = app.getContentResolver().query(Uri.parse("content://jfa.biblia.offline/high"), null, null, null, null);
            assertTrue(high.moveToFirst());
            int code = high.getInt(high.getColumnIndexOrThrow("mark"));
            high.close();
            assertEquals(k + 1, code);
            // The code must round-trip through its colour name back to the swatch's own background
            // colour.
            assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), helper.getColorByName(app, helper.getColorName(code)));
        }
        // 0 is no mark: no name, the unmarked row colour; an unknown name has no code
        assertNull(helper.getColorName(0));
        assertEquals(ContextCompat.getColor(app, R.color.flancateInstan), helper.getColorByName(app, helper.getColorName(0)));
        assertEquals(0, helper.getColorCode("purple"));
    }

    @Test
    public void shareTextHasTheFormatOfItsTarget() {
        String link = "Bible: https://play.google.com/store/apps/details?id=jfa.biblia.offline";
        String text = "For God so <i>loved</i> the world";
        // Tags are stripped from the verse; the FB text is the quoted verse followed by the
        // reference, with no link.
        assertEquals("\"For God so loved the world\" John 3:16", helper.buildShareText(app, "FB", "John", "3", "16", text));
        // WA puts the reference first between asterisks, then the quote, a blank line and the
        // store link.
        assertEquals("*John 3:16*\n\"For God so loved the world\"\n\n" + link, helper.buildShareText(app, "WA", "John", "3", "16", text));
        assertEquals("\"For God so loved the world\"\nJohn 3:16\n\n" + link, helper.buildShareText(app, "Other", "John", "3", "16", text));
        // An empty verse number leaves the reference as the book and chapter only.
        assertEquals("\"For God so loved the world\"\nJohn 3\n\n" + link, helper.buildShareText(app, "Other", "John", "3", "", text));
    }

    private ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Matches on the action of the intent saved in the alarm's PendingIntent; returns null
            // when no alarm has that action.
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    @Test
    public void alarmsRingAtTheNextOccurrenceOfTheirTime() {
        // an hour from now rings in an hour; an hour ago rings in 23 hours, whether or not midnight is between
        Calendar at = Calendar.getInstance();
        // Seconds and milliseconds are zeroed because the stored time has minute precision, so the
        // expected trigger times can match exactly. For example, at 14:30:45 soon is 15:30:00
        // today, pastText is 13:30, and the reminder is expected at 13:30 tomorrow.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.HOUR_OF_DAY, 1);
        long soon = at.getTimeInMillis();
        String soonText = String.format("%tR", at);
        at.add(Calendar.HOUR_OF_DAY, -2);
        String pastText = String.format("%tR", at);
        at.add(Calendar.DAY_OF_MONTH, 1);
        SharedPreferences d = PreferenceManager.getDefaultSharedPreferences(app);
        d.edit().putString("verTime", soonText).putString("remTime", pastText).commit();
        new TrezeVivente().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        // Action "1" is scheduled from verTime and action "3" from remTime.
        assertEquals("later today", soon, alarm("1").triggerAtTime);
        assertEquals("tomorrow", at.getTimeInMillis(), alarm("3").triggerAtTime);

        // a time that is no time falls back to the default 08:00
        long now = System.currentTimeMillis();
        // Hour 25 and minute 99 do not form a valid time, so the default 08:00 is used; it must be
        // the next 08:00, within one day of now.
        d.edit().putString("verTime", "25:99").commit();
        new TrezeVivente().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        long fallback = alarm("1").triggerAtTime;
        assertEquals("08:00", String.format("%tR", fallback));
        assertTrue(fallback > now && fallback <= now + 86400_000L);
    }
}
