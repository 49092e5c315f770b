/*
 * Robolectric tests follow the daily-verse and reading-reminder alarms from arming to notification
 * to tap. Alarms are found among the AlarmManager shadow's scheduled alarms by their TaosomFalar
 * action, with "1" for the daily verse and "3" for the reminder. A saved alarm intent is broadcast
 * to the manifest receivers, and the posted notification and the stored "dailyVerse" or
 * "rememberVerse" entries are checked. A tap is replayed screen by screen: ConvoLivrano, then
 * AfagarAltur, then the target. Each test first finishes the intro, which also clears its started
 * intent, so that later getNextStartedActivity calls see only what the test triggers.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import helpers.ActionHelper;
import jfa.biblia.offline.desfarasabed.ConvoLivrano;
import jfa.biblia.offline.desfarasabed.DesprezDissel;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.pedreirfaze.EotgdFarise;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;
import jfa.biblia.offline.profumfeh.TaosomFalar;

/** Daily-verse and reading-reminder notifications, their alarms and their taps. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes "dailyVerse" and "rememberVerse" into, read back
     * here to check the notifications.
     */
    private final SharedPreferences b = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The helper's alarm that fires TaosomFalar with this action, or null. */
    private ScheduledAlarm alarm(String action) {
        // Matches on both the target class and the action, since the helper arms several
        // TaosomFalar alarms that differ only by action.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (TaosomFalar.class.getName().equals(i.getComponent().getClassName()) && action.equals(i.getAction())) return a;
        }
        return null;
    }

    /** The intro's Finish, as the user taps it on the first run. */
    private void finishIntro() {
        ActionHelper.INSTANCE.finishScreen(app, "IntroActivity");
        // Reading the started intent also removes it, so later started-intent checks do not see
        // the intro's.
        assertEquals(AfagarAltur.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sends the broadcast; the system hands it to the manifest receivers that take it. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so it is drained before checking their results.
        idle();
    }

    /** Starts the screen for this intent and returns the intent of the screen it starts. */
    private Intent open(Class<? extends Activity> screen, Intent intent) {
        // setup runs create, start and resume, where these screens start their next screen.
        Robolectric.buildActivity(screen, intent).setup();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The notification's tap as the user gets it: launcher entry, then home, then the screen it routes to. */
    private Intent tap(Notification n, String action) {
        Intent entry = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConvoLivrano.class.getName(), entry.getComponent().getClassName());
        assertEquals(action, entry.getStringExtra("Action"));
        // The entry screen forwards to AfagarAltur, which routes by the "Action" extra to the
        // final screen.
        Intent home = open(ConvoLivrano.class, entry);
        assertEquals(AfagarAltur.class.getName(), home.getComponent().getClassName());
        return open(AfagarAltur.class, home);
    }

    @Test
    public void dailyVerseAlarmPostsTheVerseAndItsTapOpensIt() throws Exception {
        finishIntro();
        ActionHelper.INSTANCE.init((HabitTenda) app);
        // The reminder alarm is removed first, so its presence later proves the daily receiver
        // armed it again.
        am.cancel(alarm("3").operation);
        PendingIntent daily = alarm("1").operation;
        // a fresh install: the receiver's own opening of the repository builds the verses it picks from
        broadcast(shadowOf(daily).getSavedIntent());
        Notification n = shadowOf(nm).getNotification(3010);
        // The limit of 8 keeps any '|' inside the verse text in s[7]. s[0] is the book id, s[2]
        // the chapter, s[3] the verse, s[4] the background, s[5] the chapter count, s[6] the book
        // name and s[7] the text.
        String[] s = b.getString("dailyVerse", "").split("\\|", 8);
        assertEquals("Bible", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(s[6] + " " + s[2] + ":" + s[3] + " \"" + s[7] + "\"", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The verse URI takes the chapter as selection and the book id as sort order, as
        // ProviderTest shows.
        Cursor c = app.getContentResolver().query(Uri.parse("content://jfa.biblia.offline/vers"), null, s[2], null, s[0]);
        // Rows come in verse order from position 0, so for example verse 16 sits at position 15.
        c.moveToPosition(Integer.parseInt(s[3]) - 1);
        assertEquals("the stored verse is the database's", s[7], c.getString(c.getColumnIndexOrThrow("texto")));
        c.close();
        assertNotNull("the reminder is re-armed", alarm("3"));
        // The notification's first action goes to EotgdFarise.
        assertEquals(EotgdFarise.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());

        Intent verse = tap(n, "Daily");
        assertEquals(DesprezDissel.class.getName(), verse.getComponent().getClassName());
        assertEquals("Daily", verse.getStringExtra("aautoriArrepe"));
        assertEquals(s[7], verse.getStringExtra("v_text"));
        assertEquals(s[6], verse.getStringExtra("b_name"));
        assertEquals(Integer.parseInt(s[0]), verse.getIntExtra("b_id", 0));
        assertEquals(Integer.parseInt(s[2]), verse.getIntExtra("c_number", 0));
        assertEquals(Integer.parseInt(s[3]), verse.getIntExtra("v_number", 0));
        assertEquals(Integer.parseInt(s[5]), verse.getIntExtra("ChapQuant", 0));
        assertEquals(Integer.parseInt(s[4]), verse.getIntExtra("imgBg", -1));
    }

    @Test
    public void reminderAlarmPostsTheLastChapterAndItsTapOpensTheReader() throws Exception {
        finishIntro();
        ActionHelper.INSTANCE.init((HabitTenda) app);
        Intent reminder = shadowOf(alarm("3").operation).getSavedIntent();
        broadcast(reminder);
        // With no chapter read yet, the reminder posts nothing.
        assertNull("nothing before a chapter was read", shadowOf(nm).getNotification(107));

        // the reader in daily mode remembers the chapter the reminder offers
        Robolectric.buildActivity(EmbriaSerao.class, new Intent(app, EmbriaSerao.class).putExtra("Book", 43).putExtra("Chap", 3)
                .putExtra("ChapQuant", 21).putExtra("BookName", "John").putExtra("Daily", 1)).setup();
        // The daily alarm is removed so the later check shows the reminder receiver armed it
        // again.
        am.cancel(alarm("1").operation);
        broadcast(reminder);

        Notification n = shadowOf(nm).getNotification(107);
        assertEquals("Reading reminder", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Continue reading John 3, Bible", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The same '|' layout as "dailyVerse": book 43, chapter 3, verse 1, an empty background
        // field, 21 chapters, "John", and a blank text.
        assertEquals("43|43|3|1||21|John| ", b.getString("rememberVerse", null));
        assertNotNull("the daily verse is re-armed", alarm("1"));

        Intent reader = tap(n, "Remember");
        assertEquals(EmbriaSerao.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        // The reminder reopens the chapter at its first verse, from the stored verse field 1.
        assertEquals(1, reader.getIntExtra("Ver", 0));
        assertEquals(21, reader.getIntExtra("ChapQuant", 0));
        assertEquals("John", reader.getStringExtra("BookName"));
    }

    @Test
    public void alarmsArmedAtBootTimeChangeAndRearmCancelledWhenOff() throws Exception {
        Intent[] triggers = {new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_TIME_CHANGED),
                new Intent(app, TaosomFalar.class).setAction("2")};
        for (Intent trigger : triggers) {
            // Clearing every alarm before each trigger shows that this trigger alone armed both.
            for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) am.cancel(a.operation);
            broadcast(trigger);
            // The trigger's action is the failure message, so a failure names which trigger
            // missed.
            assertEquals(trigger.getAction(), AlarmManager.RTC_WAKEUP, alarm("1").type);
            assertNotNull(trigger.getAction(), alarm("3"));
        }

        // the settings switch turns the daily verse off: its alarm goes, the reminder's stays
        MentinDesemb settings = Robolectric.buildActivity(MentinDesemb.class).setup().get();
        idle();
        // The settings screen hosts its preference fragment in the window's content view.
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((SwitchPreferenceCompat) f.findPreference("pref_daily_verse")).performClick();
        idle();
        assertNull(alarm("1"));
        assertNotNull(alarm("3"));
    }
}
