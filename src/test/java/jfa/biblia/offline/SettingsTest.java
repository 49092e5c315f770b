/*
 * Drives the preferences screen as a user would and checks what it changes outside itself: values
 * in the default SharedPreferences, alarms held by AlarmManager, and started services or
 * activities. open builds the settings activity and returns its fragment. click performs a
 * preference click and drains the main looper so posted work has run before any assertion. alarm
 * searches the scheduled alarms, and next computes the trigger time a test expects.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import jfa.biblia.offline.pedreirfaze.EotgdFarise;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;
import jfa.biblia.offline.pedreirfaze.OuvidTrombet;
import jfa.biblia.offline.profumfeh.TaosomFalar;

/** The settings screen writes what the helper reads; the toolbar switch; the trampoline. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PreferenceFragmentCompat open() {
        MentinDesemb activity = Robolectric.buildActivity(MentinDesemb.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment must sit directly in android.R.id.content, or this cast fails.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void click(PreferenceFragmentCompat screen, String key) {
        screen.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** When the alarm for TaosomFalar with this action goes off, or null when none is set. */
    private Long alarm(String action) {
        // Only the first alarm whose PendingIntent targets TaosomFalar with the given action is
        // returned; alarms for other receivers or actions are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (TaosomFalar.class.getName().equals(intent.getComponent().getClassName()) && action.equals(intent.getAction())) {
                return alarm.getTriggerAtMs();
            }
        }
        return null;
    }

    /**
     * Returns the next wall-clock occurrence of hour:minute in the default time zone. Example: at
     * 08:00, next(7, 30) first gives today's 07:30, which has passed, so a day is added and
     * tomorrow's 07:30 is returned. A time exactly equal to now also rolls over, because of the <=
     * check.
     */
    private static long next(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_YEAR, 1);
        return at.getTimeInMillis();
    }

    // 16: a new daily time is stored and arms action "1" then; the switches cancel "1" and "3" and re-arm "3"
    @Test
    public void dailyVerseAndReminderSettingsSetTheAlarms() {
        PreferenceFragmentCompat screen = open();
        click(screen, "verTime");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed time is stored zero-padded as "07:30", and alarm "1" is set for it. Alarm
        // "3" is already set for 20:00 without the test touching it.
        assertEquals("07:30", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
        assertEquals(Long.valueOf(next(7, 30)), alarm("1"));
        assertEquals(Long.valueOf(next(20, 0)), alarm("3"));

        // The daily verse reads as on by default, so this first click turns it off, which must
        // cancel alarm "1".
        click(screen, "pref_daily_verse");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_daily_verse", true));
        assertNull(alarm("1"));
        click(screen, "pref_reminder");
        assertNull(alarm("3"));
        // Turning the reminder back on re-arms only "3"; "1" stays cancelled because the daily
        // verse is still off.
        click(screen, "pref_reminder");
        assertEquals(Long.valueOf(next(20, 0)), alarm("3"));
        assertNull(alarm("1"));
    }

    // 16: the toolbar switch starts the toolbar service and stops it again
    @Test
    public void toolbarSwitchStartsAndStopsTheService() {
        PreferenceFragmentCompat screen = open();
        // The toggle starts off, so the first click enables it and must start OuvidTrombet. The
        // second click disables it and must stop that same service.
        click(screen, "pref_toolbar");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_toolbar", false));
        assertEquals(OuvidTrombet.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        click(screen, "pref_toolbar");
        assertEquals(OuvidTrombet.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    // 16: the notification trampoline opens the settings screen and closes; both stay out of the back stack
    @Test
    public void trampolineOpensSettings() {
        EotgdFarise trampoline = Robolectric.buildActivity(EotgdFarise.class).setup().get();
        Intent settings = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(MentinDesemb.class.getName(), settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertTrue(trampoline.isFinishing()); // leaving settings does not come back to an empty screen
    }
}
