package jfa.biblia.offline;

import android.app.Application;

/**
 * The Application. Holds the running instance (used as a Context by the provider, the receivers
 * and the helper's init) and the state the screens share through static fields.
 */
public class HabitTenda extends Application {

    private static HabitTenda instance;

    // Loaded from the "aqueimouObedece" preference.
    public static String textMode;

    // Ad networks in the fallback chain; nothing turns them off, the stand-ins report no fill.
    public static boolean admobEnabled = true, facebookEnabled = true;

    // Per-screen counters, reset to 0 when a screen is created.
    public static int actionCounter, screenCounter, viewMode, screenState;

    public static int backPressCount, lastOrientation, openCount;
    public static boolean activityVisible, openedFromReminder, dailyOpened;

    public static HabitTenda getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
