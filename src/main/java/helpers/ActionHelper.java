/*
 * Gathers the work shared by screens, services and receivers, keeping most state in the
 * "BiblePreferences" store so every process sees it. Scheduling runs as a loop: init arms the
 * daily-verse and reminder alarms and records each fire time, and isInitialized compares those
 * times with now. A passed time sends the caller back to init. Dialogs opened here are tracked in
 * a list until they are dismissed or cleanup drops them for a closing screen. The two volatile
 * flags live only in the current process, while preference flags survive restarts.
 */
package helpers;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import ads.AdManager;
import billing.BillingHelper;
import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.R;
import jfa.biblia.offline.desfarasabed.DesprezDissel;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;
import jfa.biblia.offline.pedreirfaze.OuvidTrombet;
import jfa.biblia.offline.profumfeh.TaosomFalar;

/**
 * The app's shared helper: preferences, alarms, navigation, window and text styling, messages and
 * dialogs, mark colours, sharing, backgrounds and the ad glue. One instance serves the screens
 * (fields actionHelper / helper / utils), the services and the receivers (INSTANCE). Where the files call one job by several names, one method does the job and the other
 * names call it.
 */
public class ActionHelper {

    /**
     * A single shared instance, so the volatile flags and the dialog list below are shared by
     * every screen in the process.
     */
    public static final ActionHelper INSTANCE = new ActionHelper();

    private static final String TAG = "ActionHelper";

    /** The preference store, shared with BaseActivity's fields. */
    private static final String PREFS_NAME = "BiblePreferences";

    // Alarm actions and request codes understood by TaosomFalar.
    private static final String ACTION_DAILY = "1";
    /**
     * Each alarm kind has its own action and request code, so the two PendingIntents stay distinct
     * and cancelling one leaves the other armed.
     */
    private static final String ACTION_REMINDER = "3";
    private static final int RC_DAILY = 1;
    private static final int RC_REMINDER = 3;
    /**
     * Used when "remTime" is absent or cannot be parsed.
     */
    private static final String DEFAULT_REMINDER_TIME = "20:00";

    /**
     * Mark colour names in code order: the code stored in the "mark" column is the index + 1, so
     * 0 stays "no mark". gray, blue, pink, skyblue, marineblue, yellow, orange, violet, green, brown.
     */
    private static final String[] MARK_NAMES = {"dmetereiCadave", "ssujeitAmados", "qpregadoDebaixo",
            "kmiriaIrfes", "hpatriNbvp", "equinereRobus", "cromperQgpvc", "knaquelaTurbe",
            "tproprieEndure", "lesquecPararei"};

    /** Verse backgrounds; an index is 1..BACKGROUNDS.length. */
    private static final int[] BACKGROUNDS = {R.drawable.helper_bg_1, R.drawable.helper_bg_2,
            R.drawable.helper_bg_3, R.drawable.helper_bg_4, R.drawable.helper_bg_5,
            R.drawable.helper_bg_6, R.drawable.helper_bg_7, R.drawable.helper_bg_8};

    /** Snackbar colour per message kind: 0 info/copy, 1 favourite, 2 note, 3 mark, 4 audio. */
    private static final int[] MESSAGE_COLORS = {R.color.helper_snack_info, R.color.helper_snack_favorite,
            R.color.helper_snack_note, R.color.helper_snack_mark, R.color.helper_snack_audio};

    /**
     * isFacebookAvailable checks these in order; any one installed is enough.
     */
    private static final String[] FACEBOOK_PACKAGES = {"com.facebook.katana", "com.facebook.orca",
            "com.facebook.android", "com.facebook.lite"};

    /** Where share images are written (see res/xml/helper_paths.xml). */
    private static final String SHARE_DIR = "helper_share";

    /** The toolbar service runs in this process (set by the service itself). */
    private volatile boolean toolbarRunning;
    /** Set once init has run in this process. */
    private volatile boolean initialized;

    /**
     * One generator reused for every random background pick.
     */
    private final Random random = new Random();
    /** Dialogs shown by this helper, dismissed by cleanup when their screen goes. */
    private final ArrayList<Dialog> dialogs = new ArrayList<>();

    // ------------------------------------------------------------------------------------------
    // Preferences
    // ------------------------------------------------------------------------------------------

    /** "BiblePreferences": the one store of the screens, the services and the receivers. */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /** The settings screen's default preferences. */
    private SharedPreferences getSettings(Context context) {
        // Separate from getPreferences: the settings keys (pref_*, verTime, remTime) live in the
        // default store, not in "BiblePreferences".
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored verse under key ("dailyVerse" / "rememberVerse"). It is stored as
     * book|alt|chapter|verse|bg|chapCount|name|text and returned in the readers' order
     * [chapCount, text, book, name, verse, chapter, alt, bg]. Empty when absent or incomplete.
     */
    public ArrayList<String> getVerseData(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        // A null or empty value means no verse was saved under the key.
        String stored = getPreferences(context).getString(key, null);
        if (stored == null || stored.isEmpty()) return list;
        // The limit keeps a "|" inside the text and keeps empty fields.
        String[] s = stored.split("\\|", 8);
        // Fewer than eight fields returns an empty list rather than a partial one, so readers can
        // rely on all eight positions. Example: "a|b|c|d|e|f|g|x|y" splits into eight fields, with
        // "x|y" as the text.
        if (s.length < 8) return list;
        // Reorders by position: result index 0 is stored field 5 (chapCount), index 1 is field 7
        // (text), and so on in the order given above.
        list.add(s[5]);
        list.add(s[7]);
        list.add(s[0]);
        list.add(s[6]);
        list.add(s[3]);
        list.add(s[2]);
        list.add(s[1]);
        list.add(s[4]);
        return list;
    }

    public ArrayList<String> getStringList(Context context, String key) {
        return getVerseData(context, key);
    }

    public ArrayList<String> loadStringList(Context context, String key) {
        return getVerseData(context, key);
    }

    /** The last chapter read in the book ("last" + name), or null when none is stored. */
    public String getLastChapter(Context context, String bookName) {
        // The key is built from the book name, so each book keeps its own last chapter under its
        // name.
        return getPreferences(context).getString("last" + bookName, null);
    }

    public boolean getMainFlag(Context context) {
        return getPreferences(context).getBoolean("mainFlag", false);
    }

    public void setMainFlag(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean("mainFlag", flag).apply();
    }

    /** The app-running flag: set by initialize when home starts, cleared by the exit dialogs. */
    public void setActive(Context context, boolean active) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        getPreferences(context).edit().putBoolean("appRunning", active).apply();
    }

    public void setAppRunning(Context context, boolean running) {
        setActive(context, running);
    }

    private boolean isActive(Context context) {
        return getPreferences(context).getBoolean("appRunning", false);
    }

    /** True when the user left through an exit dialog, so a home screen still around must close. */
    public boolean shouldFinish(Activity activity) {
        // With nothing stored, the default false makes this true.
        return !isActive(activity);
    }

    /** The app was entered this session (no lock screen exists; see isLockEnabled). */
    public boolean isUnlocked(Context context) {
        // The same flag as shouldFinish, read the other way round.
        return isActive(context);
    }

    /** Whether taps on the toolbar must pass the launcher first (pref "lockEnabled", off). */
    public boolean isLockEnabled(Context context) {
        return getPreferences(context).getBoolean("lockEnabled", false);
    }

    /** The "tap again to stop" hint of the read-aloud shows on the first three readings. */
    public boolean isTtsHintEnabled(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Counts how often the hint was shown. Each true answer also bumps the counter, so calls 1
        // to 3 return true and the fourth and later return false.
        int shown = prefs.getInt("ttsHint", 0);
        if (shown >= 3) return false;
        prefs.edit().putInt("ttsHint", shown + 1).apply();
        return true;
    }

    /** Default daily-verse time (pref "verTime"). */
    public String getDefaultTime() {
        // Also the fallback when a stored "verTime" cannot be parsed.
        return "08:00";
    }

    // ------------------------------------------------------------------------------------------
    // Schedules
    // ------------------------------------------------------------------------------------------

    /**
     * One-time setup in a process: arms the daily-verse and reminder alarms as the settings say
     * and starts the toolbar notification when it is on and not running.
     */
    public void init(HabitTenda app) {
        // Returns quietly on null, so callers can pass an application that may be missing.
        if (app == null) return;
        // The remove-ads screen offers Subscribe only when billing can be reached.
        getPreferences(app).edit().putInt("canbuy", BillingHelper.isServiceAvailable(app) ? 1 : 0).apply();
        // Each schedule call re-arms or cancels from scratch, so init can safely run again after
        // an alarm has fired.
        scheduleDailyVerse(app);
        // A missing "isRemember" counts as 0, that is false.
        scheduleReminder(app, getPreferences(app).getInt("isRemember", 0) != 0);
        // The running flag is held in memory, so in a fresh process it stays false until the
        // service sets it. Starting a service that is already running only delivers another start
        // command to it.
        if (isToolbarEnabled(app) && !isToolbarRunning(app)) {
            try {
                ContextCompat.startForegroundService(app, new Intent(app, OuvidTrombet.class));
            } catch (IllegalStateException e) {
                // Android 12+ refuses foreground starts from the background; the next start of
                // the app starts it.
                Log.w(TAG, "Toolbar not started: " + e);
            }
        }
        // Set even when the toolbar start failed, so isInitialized looks only at the alarms.
        initialized = true;
    }

    /** Home screen start: marks the app running, then init. */
    public void initialize(HabitTenda app) {
        if (app == null) return;
        setActive(app, true);
        init(app);
    }

    /**
     * True when init ran in this process and every enabled alarm is still ahead. An alarm that
     * has fired leaves its time behind, so the next receiver call re-arms everything.
     */
    public boolean isInitialized(Context context) {
        // A new process starts with this flag false, so its first check always asks for init.
        if (!initialized) return false;
        long now = System.currentTimeMillis();
        SharedPreferences prefs = getPreferences(context);
        // A missing stored time reads as 0, always in the past, so an enabled alarm with no record
        // counts as not armed.
        if (isDailyVerseEnabled(context) && prefs.getLong("nextDailyVerse", 0) <= now) return false;
        // A disabled reminder never blocks; an enabled one must still lie ahead.
        return !isReminderEnabled(context) || prefs.getLong("nextReminder", 0) > now;
    }

    public boolean isDailyVerseEnabled(Context context) {
        // Both alarms default to on when the settings screen has never written them.
        return getSettings(context).getBoolean("pref_daily_verse", true);
    }

    public boolean isReminderEnabled(Context context) {
        return getSettings(context).getBoolean("pref_reminder", true);
    }

    public boolean isToolbarEnabled(Context context) {
        // Off by default, unlike the two alarms.
        return getSettings(context).getBoolean("pref_toolbar", false);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        getSettings(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public boolean isToolbarRunning(Context context) {
        return toolbarRunning;
    }

    public void setToolbarRunning(Context context, boolean running) {
        toolbarRunning = running;
    }

    /** Daily verse on: alarm (action "1") at the next "verTime"; off: the alarm is cancelled. */
    public void scheduleDailyVerse(Context context) {
        if (isDailyVerseEnabled(context)) {
            // verTime comes from the settings store; an unparsable value falls back to the default
            // inside nextOccurrence.
            String time = getSettings(context).getString("verTime", getDefaultTime());
            setAlarm(context, ACTION_DAILY, RC_DAILY, "nextDailyVerse", time, getDefaultTime());
        } else {
            // Cancelling also removes "nextDailyVerse", so isInitialized stops waiting for it.
            cancelAlarm(context, ACTION_DAILY, RC_DAILY, "nextDailyVerse");
        }
    }

    /**
     * Reading reminder on: alarm (action "3") at the next "remTime"; off: cancelled. The flag is
     * the stored "isRemember" that the callers pass; the alarm does not depend on it.
     */
    public void scheduleReminder(Context context, boolean isRemember) {
        if (isReminderEnabled(context)) {
            String time = getSettings(context).getString("remTime", DEFAULT_REMINDER_TIME);
            setAlarm(context, ACTION_REMINDER, RC_REMINDER, "nextReminder", time, DEFAULT_REMINDER_TIME);
        } else {
            cancelAlarm(context, ACTION_REMINDER, RC_REMINDER, "nextReminder");
        }
    }

    private PendingIntent alarmIntent(Context context, String action, int requestCode) {
        // The action tells the receiver which job fired. The same target class, action and request
        // code make PendingIntent.getBroadcast return the same token, which is how cancelAlarm
        // finds the armed alarm.
        Intent intent = new Intent(context, TaosomFalar.class).setAction(action);
        // FLAG_UPDATE_CURRENT keeps one token per alarm kind and updates it instead of creating a
        // second one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23. Apps targeting Android 12 or later must state
        // mutability, or getBroadcast throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    private void setAlarm(Context context, String action, int requestCode, String key, String time, String fallback) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the service nothing is armed and no time is stored, so isInitialized keeps
        // reporting false.
        if (alarmManager == null) return;
        // Example: at 21:30 with time "20:00", the alarm is set for 20:00 the next day.
        long at = nextOccurrence(time, fallback);
        PendingIntent pendingIntent = alarmIntent(context, action, requestCode);
        // Exact alarms need the user's consent on Android 12+; without it the alarm is inexact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // set lets the system defer delivery, so the alarm may fire some time after "at".
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, at, pendingIntent);
        }
        // Saved after arming, so once this time has passed isInitialized knows the alarm has fired
        // and needs re-arming.
        getPreferences(context).edit().putLong(key, at).apply();
    }

    private void cancelAlarm(Context context, String action, int requestCode, String key) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Building the intent the same way yields the token that matches the armed alarm.
        PendingIntent pendingIntent = alarmIntent(context, action, requestCode);
        if (alarmManager != null) alarmManager.cancel(pendingIntent);
        // Cancelling the token itself means a later getBroadcast creates a fresh one.
        pendingIntent.cancel();
        getPreferences(context).edit().remove(key).apply();
    }

    /** The next moment (today or tomorrow) at "HH:mm"; a malformed time uses the fallback. */
    private long nextOccurrence(String time, String fallback) {
        int[] hm = parseTime(time);
        // The fallback is always one of the fixed default times, so it parses.
        if (hm == null) hm = parseTime(fallback);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hm[0]);
        calendar.set(Calendar.MINUTE, hm[1]);
        // Seconds and milliseconds are zeroed so the alarm lands exactly on the minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed, so the result is always in the future. At exactly
        // 08:00 with "08:00", the result is 08:00 tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // DAY_OF_YEAR rolls over into the next year after the last day of December.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    private int[] parseTime(String time) {
        if (time == null) return null;
        // Exactly one colon is required. " 7 : 05 " parses as 7 and 5 because each part is
        // trimmed, while "7:05:00" has three parts and is rejected.
        String[] parts = time.trim().split(":");
        if (parts.length != 2) return null;
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            // Out-of-range values such as "24:00" or "12:60" are rejected just like non-numbers.
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) return null;
            return new int[]{hour, minute};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Navigation
    // ------------------------------------------------------------------------------------------

    private void start(Context context, Intent intent) {
        // A service, receiver or application context has no task to join. Without
        // FLAG_ACTIVITY_NEW_TASK, startActivity throws from such contexts.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the reader at a chapter, scrolled to verse; daily 1 highlights that verse. */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse,
                            int chapterCount, int daily, String source) {
        Intent intent = new Intent(context, EmbriaSerao.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        // The same "aautoriArrepe" extra carries the caller's source on every screen this helper
        // opens.
        intent.putExtra("aautoriArrepe", source);
        start(context, intent);
    }

    public void openVerse(Context context, String bookName, int chapter, int bookId, int verse,
                          int chapterCount, int daily, String source) {
        openChapter(context, bookName, chapter, bookId, verse, chapterCount, daily, source);
    }

    /** Opens the single-verse screen with this verse over background bg; source tells who opened it. */
    public void openDailyVerse(Context context, String source, int chapterCount, String text, String bookName,
                               String verseNumber, int chapter, int bookId, int background) {
        Intent intent = new Intent(context, DesprezDissel.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        // verseNumber must hold an integer, with spaces around it allowed; otherwise parseInt
        // throws NumberFormatException, which reaches the caller.
        intent.putExtra("v_number", Integer.parseInt(verseNumber.trim()));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", background);
        intent.putExtra("aautoriArrepe", source);
        start(context, intent);
    }

    public void openVerse(Context context, String source, int chapterCount, String text, String bookName,
                          String verseNumber, int chapter, int bookId, int background) {
        openDailyVerse(context, source, chapterCount, text, bookName, verseNumber, chapter, bookId, background);
    }

    /** Share as image: the verse screen renders the verse over its background and shares it. */
    public void shareAsImage(Context context, String source, int chapterCount, String text, String bookName,
                             String verseNumber, int chapter, int bookId, int style) {
        // The style goes into the background slot. getImageStyle returns a background index, so
        // both are the same kind of value.
        openDailyVerse(context, source, chapterCount, text, bookName, verseNumber, chapter, bookId, style);
    }

    /** The URL of section "str" (store) or "vid" (video); empty when the section is off. */
    private String getSectionUrl(Context context, String key) {
        // Both URLs come from string resources; an empty resource switches its section off
        // wherever isAvailable is asked.
        if ("str".equals(key)) return context.getString(R.string.helper_section_str);
        if ("vid".equals(key)) return context.getString(R.string.helper_section_vid);
        // Any other key has no section.
        return "";
    }

    public boolean isAvailable(Context context, String key) {
        return !getSectionUrl(context, key).isEmpty();
    }

    public boolean isFeatureEnabled(Context context, String key) {
        return isAvailable(context, key);
    }

    public boolean isSectionEnabled(Context context, String key) {
        return isAvailable(context, key);
    }

    public void open(Context context, String key) {
        String url = getSectionUrl(context, key);
        // An empty URL does nothing, so callers need not check isAvailable first.
        if (!url.isEmpty()) openUrl(context, url);
    }

    public void openFeature(Context context, String key) {
        open(context, key);
    }

    public void openSection(Context context, String key) {
        open(context, key);
    }

    /** Leaves the intro: records it as done ("introDone") and opens home with the source. */
    public void finishScreen(Context context, String source) {
        // Written before home starts, so home already sees the intro as done.
        getPreferences(context).edit().putBoolean("introDone", true).apply();
        Intent intent = new Intent(context, AfagarAltur.class);
        intent.putExtra("aautoriArrepe", source);
        start(context, intent);
        // Finishing the intro stops back from returning to it.
        if (context instanceof Activity) ((Activity) context).finish();
    }

    /** After back on a screen opened alone (the daily verse): home opens when it was the task root. */
    public void handleExit(Context context, String screen) {
        // When other screens of the app lie under this one, back already returns to them, so home
        // starts only for a lone screen.
        if (context instanceof Activity && ((Activity) context).isTaskRoot()) {
            Intent intent = new Intent(context, AfagarAltur.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens a link in the browser or the store. */
    public void openUrl(Context context, String url) {
        try {
            // start throws ActivityNotFoundException when no app handles the link; the error is
            // logged and ignored.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app for " + url);
        }
    }

    /** This app's store page: the store app, else the web page. */
    public void rateApp(Context context) {
        String pkg = context.getPackageName();
        try {
            // A store app handles the market: scheme. When none is installed, the web page opens
            // instead.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    public int getShortcutVersion(Context context) {
        return context.getResources().getInteger(R.integer.helper_shortcut_version);
    }

    public boolean canAddShortcut(Context context) {
        // False on launchers that cannot pin shortcuts; addShortcut then gets no successful
        // request.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Asks the launcher to pin a shortcut to the app; the version is stored ("ShorcutInstalled"). */
    public void addShortcut(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // No launch intent, meaning no launcher activity, means no shortcut.
        if (launch == null) return;
        // Pinned shortcut intents must carry an action, so ACTION_MAIN is set explicitly.
        launch.setAction(Intent.ACTION_MAIN);
        // The id "home" is fixed, so a repeated request refers to the same shortcut.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        // True means the request reached the launcher, not that the user confirmed it, so the
        // stored version records an attempt.
        if (ShortcutManagerCompat.requestPinShortcut(context, info, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Window, text size, messages, dialogs
    // ------------------------------------------------------------------------------------------

    /** Status and navigation bars take the theme's dark primary colour. */
    public void setupWindow(Context context, Window window) {
        // setStatusBarColor exists from API 21, so older versions keep their default bars.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        TypedValue value = new TypedValue();
        // resolveRefs true follows attribute references. When the theme lacks the attribute, the
        // bars are left alone.
        if (!context.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)) return;
        // A reference to a colour resource fills resourceId; a literal colour in the theme fills
        // only data.
        int color = value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
        // The bar colours show only when the translucent flag is off and the window draws the
        // system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    public void styleWindow(Context context, Window window) {
        setupWindow(context, window);
    }

    public void applyWindowStyle(Context context, Window window) {
        setupWindow(context, window);
    }

    public void applyTheme(Context context, Window window) {
        setupWindow(context, window);
    }

    /** Sets the font scale of the activity's resources (scale 1.2 = text 20% larger). */
    @SuppressWarnings("deprecation")
    public void applyFontScale(Activity activity, Configuration configuration, float scale) {
        // An unchanged scale is skipped, which avoids a needless resource update.
        if (configuration.fontScale == scale) return;
        Resources resources = activity.getResources();
        // Works on a copy, so the configuration passed in is left unchanged.
        Configuration changed = new Configuration(configuration);
        changed.fontScale = scale;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // sp units use scaledDensity, so it is set by hand: density 3.0 with scale 1.2 gives 3.6
        // px per sp.
        metrics.scaledDensity = changed.fontScale * metrics.density;
        // Changes this activity's resources; views inflated afterwards pick up the new scale.
        resources.updateConfiguration(changed, metrics);
    }

    public void setFontScale(Activity activity, Configuration configuration, float scale) {
        applyFontScale(activity, configuration, scale);
    }

    /**
     * A message at the bottom of root: length "LONG" or "SHORT"; kind 0 info/copy, 1 favourite,
     * 2 note, 3 mark, 4 audio sets its colour. Without a root it is a toast.
     */
    public void showSnackbar(Context context, ViewGroup root, String message, String length, int kind) {
        // Any length other than "LONG", null included, is short.
        boolean isLong = "LONG".equals(length);
        if (root == null) {
            // Without a root there is nothing to anchor a snackbar to, so the colour kind is
            // dropped.
            Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        Snackbar snackbar = Snackbar.make(root, message, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        // An out-of-range kind uses the info colour instead of throwing: kind 7 gives index 0.
        int color = MESSAGE_COLORS[kind >= 0 && kind < MESSAGE_COLORS.length ? kind : 0];
        snackbar.setBackgroundTint(ContextCompat.getColor(context, color));
        snackbar.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void showMessage(Context context, ViewGroup root, String message, String length, int kind) {
        showSnackbar(context, root, message, length, kind);
    }

    private Dialog show(Context context, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // A finishing activity cannot show a window. The dialog is then returned unshown and
        // untracked.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // The dialog removes itself when dismissed from anywhere, so the list holds
                    // only open dialogs.
                    dialogs.remove(d);
                }
            });
            dialog.show();
            // Added after show, so cleanup finds it later.
            dialogs.add(dialog);
        }
        return dialog;
    }

    /** The start dialog shows once, on the first start of the home screen. */
    public boolean shouldShowStartDialog(Context context) {
        // Any value other than 0 means the dialog was already shown.
        return getPreferences(context).getInt("startDialog", 0) == 0;
    }

    /** Tells about the daily verse, the reminder and Settings; marks the dialog as shown. */
    public void showStartDialog(Context context) {
        // Marked as shown before display, so a screen closed before the user answers does not show
        // it again.
        getPreferences(context).edit().putInt("startDialog", 1).apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.olivraiFadiga)
                .setMessage(R.string.helper_start_message)
                .setPositiveButton(R.string.helper_ok, null)
                .setNeutralButton(R.string.res_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // start adds NEW_TASK when the context is not an activity.
                        start(context, new Intent(context, MentinDesemb.class));
                    }
                });
        show(context, builder);
    }

    /**
     * Asks for a rating. kind "tool" (home) answers into "rateMeTool", "dial" (chapters) into
     * "rateMeCall": rating or refusing stores 1 and the callers stop asking; "Later" stores nothing.
     */
    public Dialog showRateDialog(Context context, String kind) {
        // Any kind other than "tool", null included, answers into "rateMeCall".
        final String key = "tool".equals(kind) ? "rateMeTool" : "rateMeCall";
        // The same context hosts the dialog and stores the answer.
        return showRate(context, context, R.string.helper_rate_message, key);
    }

    /** Rate-now prompt when online. */
    public boolean canShowRateNow(Context context) {
        return isOnline(context);
    }

    /** Asks for a rating now; rating or refusing stores "rateMeNow" = 1. */
    public Dialog showRateNowDialog(Context context, AppCompatActivity activity) {
        // The activity hosts the dialog window; the context stores the answer and opens the store
        // page.
        return showRate(activity, context, R.string.helper_rate_now_message, "rateMeNow");
    }

    private Dialog showRate(Context dialogContext, Context context, int message, final String key) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.helper_rate_title)
                .setMessage(message)
                .setPositiveButton(R.string.helper_rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the store opens, so the prompt stops even when no store
                        // app can be started.
                        getPreferences(context).edit().putInt(key, 1).apply();
                        rateApp(context);
                    }
                })
                .setNeutralButton(R.string.helper_rate_later, null)
                .setNegativeButton(R.string.helper_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing stores the same 1 as rating, so callers cannot tell the two
                        // apart.
                        getPreferences(context).edit().putInt(key, 1).apply();
                    }
                });
        return show(dialogContext, builder);
    }

    /**
     * Releases what the helper holds for this screen: its open dialogs. With clearImages the
     * share images in the cache are deleted too.
     */
    public void cleanup(boolean clearImages, Activity activity) {
        // Iterates a copy: dismissing fires the listener that removes from dialogs, which would
        // break an iteration over the list itself.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            Activity owner = dialog.getOwnerActivity();
            // Dialogs of another live screen stay. Those with no owner, owned by this screen, or
            // owned by a finishing screen are closed.
            if (owner == null || owner == activity || owner.isFinishing()) {
                dialogs.remove(dialog);
                // Already removed, so the dismiss listener's remove finds nothing to do.
                if (dialog.isShowing()) dialog.dismiss();
            }
        }
        if (clearImages) {
            // listFiles returns null when the folder does not exist.
            File[] files = new File(activity.getCacheDir(), SHARE_DIR).listFiles();
            if (files != null) for (File file : files) file.delete();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Animations and sizes
    // ------------------------------------------------------------------------------------------

    /** The grid's or list's items fade and slide in, one after another, within ms. */
    public void animateView(AbsListView view, int ms) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(ms);
        set.addAnimation(alpha);
        // Each item starts 24 dp below its place and moves up while fading in.
        TranslateAnimation slide = new TranslateAnimation(0, 0, dpToPx(view.getContext(), 24f), 0);
        slide.setDuration(ms);
        set.addAnimation(slide);
        // A delay of 0.1 staggers items by a tenth of the duration: with ms 300, each item starts
        // 30 ms after the one before.
        view.setLayoutAnimation(new LayoutAnimationController(set, 0.1f));
        // The animation plays on the view's next layout.
        view.scheduleLayoutAnimation();
    }

    public void animateList(ListView view, int ms) {
        animateView(view, ms);
    }

    /**
     * The row's background moves from one colour to another in ms. The row may be null (off
     * screen): then nothing happens. The last argument is the caller's daily-mode flag; the
     * animation is the same either way.
     */
    public void animateBackground(Context context, final View view, int fromColor, int toColor, int ms, int daily) {
        if (view == null) return;
        // ArgbEvaluator blends each colour channel separately; interpolating the plain ints would
        // pass through unrelated colours.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The listener holds the view until the animation ends.
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: density 2.625 turns 24 dp into 63 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // The inverse, also rounded: 63 px at density 2.625 gives 24 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Height of the system navigation bar in px (0 when the system has none). */
    public int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system declares no such dimension.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The band size (sp) fits a verse of about 100 characters; longer text gets smaller, shorter
     * text somewhat larger (between 45% and 125% of the band).
     */
    public float fitTextSize(int bandSize, String text) {
        int length = text == null ? 0 : text.length();
        // The factor is the square root of 100/length: 400 characters give 0.5, and 25 characters
        // give 2.0 before clamping.
        float factor = length == 0 ? 1.25f : (float) Math.sqrt(100.0 / length);
        factor = Math.max(0.45f, Math.min(1.25f, factor));
        // Example: band 20 with 400 characters gives 10 sp. With 25 characters, the factor 2.0 is
        // clamped to 1.25, giving 25 sp.
        return bandSize * factor;
    }

    /**
     * The row view at a list position (header rows count), or null when that row is off screen
     * (the callers then skip the animation; the reload redraws the row).
     */
    public View getViewAt(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        // Children hold only the visible rows. With first 10 and 5 children, positions 10 to 14
        // are covered, and position 12 is child 2.
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) return null;
        return listView.getChildAt(position - first);
    }

    public View getViewByPosition(int position, ListView listView) {
        return getViewAt(position, listView);
    }

    public View getListItemView(int position, ListView listView) {
        return getViewAt(position, listView);
    }

    // ------------------------------------------------------------------------------------------
    // Text and mark colours
    // ------------------------------------------------------------------------------------------

    /** Verse text for Html.fromHtml in the text mode ("DEFAULT"): line breaks are kept. */
    public String formatText(String text, String textMode) {
        if (text == null) return "";
        // Only newline characters change; other text, markup included, passes through as it is.
        return text.replace("\n", "<br>");
    }

    public String applyTextMode(String text, String textMode) {
        return formatText(text, textMode);
    }

    /** Mark colour name -> code stored in the "mark" column (1..10; 0 for an unknown name). */
    public int getColorCode(String name) {
        for (int i = 0; i < MARK_NAMES.length; i++) {
            // An exact, case-sensitive match; the first name gives 1 and the tenth gives 10.
            if (MARK_NAMES[i].equals(name)) return i + 1;
        }
        return 0;
    }

    public int getMarkId(String name) {
        return getColorCode(name);
    }

    public int getMarkIndex(String name) {
        return getColorCode(name);
    }

    /** Mark code -> colour name; null for 0 (no mark) or an unknown code. */
    public String getColorName(int code) {
        // Reverses getColorCode: code 1 is the first name and code 10 the last.
        return code >= 1 && code <= MARK_NAMES.length ? MARK_NAMES[code - 1] : null;
    }

    public String getMarkKey(int code) {
        return getColorName(code);
    }

    public String getMarkName(int code) {
        return getColorName(code);
    }

    /** Mark code -> colour name (the marked-verses screen's name for getColorName). */
    public String getMarkColor(int code) {
        return getColorName(code);
    }

    /** Colour resource by name (R.color.<name>); no name gives the unmarked row colour. */
    public int getColorByName(Context context, String name) {
        // The name is looked up among the app's colour resources. A null name or an unknown one
        // (id 0) falls back to the unmarked colour.
        int id = name == null ? 0 : context.getResources().getIdentifier(name, "color", context.getPackageName());
        return ContextCompat.getColor(context, id != 0 ? id : R.color.flancateInstan);
    }

    public int getMarkColor(Context context, String name) {
        return getColorByName(context, name);
    }

    public int resolveColor(Context context, String name) {
        return getColorByName(context, name);
    }

    // ------------------------------------------------------------------------------------------
    // Sharing and installed apps
    // ------------------------------------------------------------------------------------------

    /**
     * Share text of a verse for target "FB" (quote: text and reference; the link goes with the
     * post), "WA" (bold reference, text, app link) or "Other" (text, reference, app link).
     */
    @SuppressWarnings("deprecation")
    public String buildShareText(Context context, String target, String bookName, String chapter, String verse, String text) {
        // fromHtml strips markup and decodes entities. API 24 and later take the mode flag; older
        // versions use only the one-argument form.
        String plain = text == null ? "" : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text)).toString().trim();
        // The reference reads "B 3:16" with a verse and "B 3" without one. Numbers arrive as
        // strings and are used as given.
        String reference = bookName + " " + chapter + (verse == null || verse.isEmpty() ? "" : ":" + verse);
        String link = context.getString(R.string.app_name) + ": https://play.google.com/store/apps/details?id="
                + context.getPackageName();
        // The FB text carries no link.
        if ("FB".equals(target)) return "\"" + plain + "\" " + reference;
        // Asterisks make the reference bold. For "B", "3", "16", "x", the text is *B 3:16*, then a
        // line with "x", a blank line, and the app link.
        if ("WA".equals(target)) return "*" + reference + "*\n\"" + plain + "\"\n\n" + link;
        // Any other target, null included, gets this plain layout.
        return "\"" + plain + "\"\n" + reference + "\n\n" + link;
    }

    /** The view drawn into a bitmap (white under transparent parts, as JPEG has no alpha). */
    public Bitmap captureBitmap(View view) {
        int width = view.getWidth(), height = view.getHeight();
        // A view not yet laid out has size 0, so it is measured at its natural size and laid out
        // to give draw some bounds.
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        // A view that still measures to nothing gives null, since createBitmap rejects zero sizes.
        if (width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill goes first so transparent areas do not turn black in the JPEG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG "fileKey.jpg" in the cache (folder under the share directory) and
     * returns its content Uri for the share intent, or null when it cannot be written. With
     * replace false an image already saved under that key is reused. The title and text name the
     * share in the callers' words; the file carries no metadata, and no permission is needed.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean userInitiated, String title, String text,
                              String fileKey, String folder, boolean replace) {
        // A folder name puts the file one level deeper. Null or empty uses the share directory
        // itself, which cleanup empties.
        File dir = new File(context.getCacheDir(), folder == null || folder.isEmpty() ? SHARE_DIR : SHARE_DIR + "/" + folder);
        // mkdirs also creates the share directory when a subfolder is requested.
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File file = new File(dir, fileKey + ".jpg");
        // With replace false and the file present, nothing is written, so the bitmap may be null
        // in that case.
        if (replace || !file.exists()) {
            if (bitmap == null) return null;
            try (FileOutputStream out = new FileOutputStream(file)) {
                // compress returns false when encoding fails; quality is 90 out of 100.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
            } catch (IOException e) {
                Log.w(TAG, "Share image not saved: " + e);
                return null;
            }
        }
        try {
            // The authority is the package name plus ".helper.fileprovider". getUriForFile throws
            // IllegalArgumentException when no provider has that authority or the file lies
            // outside the provider's paths.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".helper.fileprovider", file);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Share image not shareable: " + e);
            return null;
        }
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra info, since only existence matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isWhatsAppAvailable(Context context) {
        return isWhatsAppInstalled(context);
    }

    public boolean isWhatsappAvailable(Context context) {
        return isWhatsAppInstalled(context);
    }

    public boolean canShareToWhatsApp(Context context) {
        return isWhatsAppInstalled(context);
    }

    public boolean isInstagramAvailable(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /** A Facebook app is installed: the share target and the Facebook ad network both need one. */
    public boolean isFacebookAvailable(Context context) {
        for (String pkg : FACEBOOK_PACKAGES) {
            // Stops at the first installed package.
            if (isPackageInstalled(context, pkg)) return true;
        }
        return false;
    }

    public boolean isFacebookAdsEnabled(Context context) {
        return isFacebookAvailable(context);
    }

    // ------------------------------------------------------------------------------------------
    // Backgrounds, notification icon, strings
    // ------------------------------------------------------------------------------------------

    /** A random background index (1..n), not the last one used; it becomes the last one. */
    public int getRandomBackground(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // 0 means no background has been picked yet, so any index may come up.
        int last = prefs.getInt("lastBackground", 0);
        int index = 1 + random.nextInt(BACKGROUNDS.length);
        // A repeat moves one step on and wraps: with 8 backgrounds, a repeat of 3 gives 4 and a
        // repeat of 8 gives 1.
        if (index == last) index = index % BACKGROUNDS.length + 1;
        // Stored so the next pick and getImageStyle know it.
        prefs.edit().putInt("lastBackground", index).apply();
        return index;
    }

    public int getBackgroundIndex(Context context) {
        return getRandomBackground(context);
    }

    /** The background of an index; any int maps onto the available ones. */
    public Drawable getBackgroundDrawable(Context context, int index) {
        // The double modulo keeps every int in range: index 1 gives slot 0, 9 wraps to slot 0, 0
        // gives slot 7 (the last) and -1 gives slot 6.
        int i = ((index - 1) % BACKGROUNDS.length + BACKGROUNDS.length) % BACKGROUNDS.length;
        return ContextCompat.getDrawable(context, BACKGROUNDS[i]);
    }

    public Drawable getBackgroundImage(Context context, int index) {
        return getBackgroundDrawable(context, index);
    }

    /** The image style for share-as-image: the last background shown (a new one if none). */
    public int getImageStyle(Context context) {
        int last = getPreferences(context).getInt("lastBackground", 0);
        // getRandomBackground stores its pick, so later calls return the same style until a new
        // background is drawn.
        return last != 0 ? last : getRandomBackground(context);
    }

    public int getShareTheme(Context context) {
        return getImageStyle(context);
    }

    /** The drawable as a bitmap at most 480 px wide, small enough for a notification view. */
    public Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            // A bitmap up to 480 px wide is returned as is: the same object the drawable holds.
            if (source.getWidth() <= 480) return source;
            // Keeps the aspect ratio, so 1080x720 becomes 480x320; the height is at least 1 px.
            int height = Math.max(1, source.getHeight() * 480 / source.getWidth());
            return Bitmap.createScaledBitmap(source, 480, height, true);
        }
        // Drawables with no intrinsic size report -1 and are drawn at 480x240. Other drawables are
        // capped at 480 on each side separately, so a 600x300 drawable is drawn at 480x300.
        int width = drawable.getIntrinsicWidth() > 0 ? Math.min(480, drawable.getIntrinsicWidth()) : 480;
        int height = drawable.getIntrinsicHeight() > 0 ? Math.min(480, drawable.getIntrinsicHeight()) : 240;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The small icon of the reminder notification. */
    public int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /** A string resource by name; "" when there is none. */
    public String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name.
        return id != 0 ? context.getString(id) : "";
    }

    // ------------------------------------------------------------------------------------------
    // Ads
    // ------------------------------------------------------------------------------------------

    /** A network connection is up. */
    @SuppressWarnings("deprecation")
    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        // getActiveNetworkInfo is null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Ads need a connection (purchase and "noBanner" are the screens' own checks). */
    public boolean canShowAds(Context context) {
        return isOnline(context);
    }

    /** First ad source: 0 none, 1 Facebook native, 2 AdMob native, 3 web banner, 4 AdMob banner. */
    public int getBannerType(Context context) {
        // Read from an integer resource, so the ad source is fixed per build, not chosen per user.
        return context.getResources().getInteger(R.integer.helper_ad_type);
    }

    public int getAdType(Context context) {
        return getBannerType(context);
    }

    /** 1: the AdMob slot asks for a native ad; anything else: a banner. */
    public int getNativeAdType(Context context) {
        return context.getResources().getInteger(R.integer.helper_native_ad_type);
    }

    public int getNativeAdMode(Context context) {
        return getNativeAdType(context);
    }

    /** The web banner may open windows (they go to the browser through openUrl). */
    public boolean isPopupAllowed(Context context) {
        return context.getResources().getBoolean(R.bool.helper_allow_popups);
    }

    public boolean allowsPopupWindows(Context context) {
        return isPopupAllowed(context);
    }

    /** A banner as wide as the screen (dp) with automatic height. */
    public AdSize getAdSize(Context context, AppCompatActivity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Truncated to whole dp: 1080 px at density 2.75 gives 392 dp.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        // -2 = AdSize.AUTO_HEIGHT
        return new AdSize(widthDp, -2);
    }

    /** Starts the Google Mobile Ads SDK. */
    public void initAds(Context context) {
        MobileAds.initialize(context);
    }

    /** Starts the other ad network (Facebook Audience Network). */
    public void initAdNetworks(Context context) {
        com.facebook.ads.AudienceNetworkAds.initialize(context);
    }

    /** An interstitial through the app's interstitial manager, unless purchased. */
    public void showInterstitial(Context context, AppCompatActivity activity) {
        // A purchased app shows no interstitial; "isPurchased" defaults to false.
        if (getPreferences(context).getBoolean("isPurchased", false)) return;
        AdManager.instance.show(activity, 0);
    }

    /**
     * Fills an AdMob native ad layout: headline (tdeclivVermelh), body (tperfeiAdvert), call to
     * action (wcesareiConte), icon (zcastiEncont, an ImageView) and, when withMedia, the media
     * (native_ad_media, a MediaView); missing views are skipped. Then the ad is bound to the view.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean withMedia) {
        View headline = adView.findViewById(R.id.tdeclivVermelh);
        // instanceof is also false for a missing view (null), so a layout without one of these ids
        // still works.
        if (headline instanceof TextView) {
            ((TextView) headline).setText(nativeAd.getHeadline());
            // Each asset view is registered with the ad view, so the SDK can attribute clicks on
            // it to the ad.
            adView.setHeadlineView(headline);
        }
        View body = adView.findViewById(R.id.tperfeiAdvert);
        if (body instanceof TextView) {
            String text = nativeAd.getBody();
            // A missing body becomes INVISIBLE and keeps its space, so the layout does not shift.
            // A missing icon below becomes GONE and frees its space.
            body.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
            ((TextView) body).setText(text);
            adView.setBodyView(body);
        }
        View action = adView.findViewById(R.id.wcesareiConte);
        if (action instanceof TextView) {
            String text = nativeAd.getCallToAction();
            action.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
            ((TextView) action).setText(text);
            adView.setCallToActionView(action);
        }
        View icon = adView.findViewById(R.id.zcastiEncont);
        if (icon instanceof ImageView) {
            NativeAd.Image image = nativeAd.getIcon();
            icon.setVisibility(image == null ? View.GONE : View.VISIBLE);
            if (image != null) ((ImageView) icon).setImageDrawable(image.getDrawable());
            adView.setIconView(icon);
        }
        View media = adView.findViewById(R.id.native_ad_media);
        if (media instanceof MediaView) {
            // Without media content, or with withMedia false, the MediaView is hidden and not
            // registered.
            if (withMedia && nativeAd.getMediaContent() != null) {
                media.setVisibility(View.VISIBLE);
                ((MediaView) media).setMediaContent(nativeAd.getMediaContent());
                adView.setMediaView((MediaView) media);
            } else {
                media.setVisibility(View.GONE);
            }
        }
        // Called last, after every asset view is registered, as the SDK expects.
        adView.setNativeAd(nativeAd);
    }

    // ------------------------------------------------------------------------------------------
    // Device and purchase record
    // ------------------------------------------------------------------------------------------

    /** The device's ANDROID_ID ("" when unknown). */
    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes empty, so encrypt can fall back to its fixed key.
        return id != null ? id : "";
    }

    /**
     * Encodes the stored purchase record: its UTF-8 bytes XOR the device id, in Base64. Reversible
     * with the same id; it keeps the record from being read as plain text, nothing more.
     */
    public String encrypt(String value) {
        HabitTenda app = HabitTenda.getInstance();
        // Without an application instance the id is empty, and the fixed key below is used.
        String deviceId = app != null ? getDeviceId(app) : "";
        byte[] key = (deviceId.isEmpty() ? "jfa.biblia.offline" : deviceId).getBytes(StandardCharsets.UTF_8);
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        // The key repeats over the data: with a 16-byte key, data byte 16 uses key byte 0 again.
        // XOR with the same key restores the bytes, so decoding is this same loop run after Base64
        // decoding.
        for (int i = 0; i < data.length; i++) data[i] ^= key[i % key.length];
        // NO_WRAP leaves out line breaks, so the result fits in a single preference string.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
