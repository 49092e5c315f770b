package jfa.biblia.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import helpers.ActionHelper;
import jfa.biblia.offline.pedreirfaze.OuvidTrombet;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void probe() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("PROBE real=" + System.currentTimeMillis());
        ActionHelper.INSTANCE.scheduleDailyVerse(app);
        System.out.println("PROBE next=" + ActionHelper.INSTANCE.getPreferences(app).getLong("nextDailyVerse", 0));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            System.out.println("PROBE alarm " + a.triggerAtTime + " " + shadowOf(a.operation).getSavedIntent());
        Cursor c = app.getContentResolver().query(Uri.parse("content://jfa.biblia.offline/books"), null, null, null, null);
        System.out.println("PROBE cursor " + (c == null ? null : c.getCount()));
        OuvidTrombet s = Robolectric.buildService(OuvidTrombet.class, new Intent(app, OuvidTrombet.class)).create().startCommand(0, 1).get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        System.out.println("PROBE fg " + shadowOf(s).getLastForegroundNotificationId() + " " + n);
        View v = n.contentView.apply(app, null);
        v.findViewById(R.id.ksonheiAcampar).performClick();
        System.out.println("PROBE started " + shadowOf(app).getNextStartedService());
    }
}
