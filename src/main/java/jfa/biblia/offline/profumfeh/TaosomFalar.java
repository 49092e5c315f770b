/*
 * Handles the alarm broadcasts that drive notifications, branching on the intent action: "1" posts
 * the daily-verse notification when the isUpgraded preference is set, "2" only reschedules, and
 * "3" posts a reading reminder built from the last book and chapter read. Verse data comes from
 * VerseRepository, while settings and scheduling come from ActionHelper. Each posted verse is also
 * saved to preferences as a pipe-separated string. After "1" or "2" the reminder is rescheduled
 * when enabled, whereas "3" reschedules only the daily verse and returns.
 */
package jfa.biblia.offline.profumfeh;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.R;
import jfa.biblia.offline.desfarasabed.ConvoLivrano;
import jfa.biblia.offline.pedreirfaze.EotgdFarise;

import helpers.ActionHelper;
import helpers.VerseRepository;

public class TaosomFalar extends BroadcastReceiver {
    /**
     * Filled on each broadcast before use: channelId and notificationIdText are slices of idSeed,
     * and the latter is parsed as the int notification id. idSeed therefore needs at least seven
     * characters, with digits wherever an id slice falls (positions 2 to 6).
     */
    public String idSeed, channelId, notificationIdText;
    /**
     * Expanded daily-verse layout, assigned only on API 21 and up; it is handed to the builder on
     * N and later, or set on the built notification on 21 to 23.
     */
    private RemoteViews bigView;

    @Override
    public void onReceive(Context context, Intent intent) {
        String ac = intent.getAction();
        // A missing or empty action is ignored outright, and nothing is rescheduled.
        if (ac != null && !ac.equals("")) {
            idSeed = context.getResources().getString(R.string.hespantoMancha);
            SharedPreferences sp = ActionHelper.INSTANCE.getPreferences(context);
            // Any nonzero stored int means true; this flag reaches scheduleReminder only at the
            // end of the "1" and "2" paths.
            boolean isRemember = sp.getInt("isRemember", 0) != 0;
            VerseRepository repository = VerseRepository.getInstance(context);
            repository.open();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The same background index is drawn into both layouts, passed as the imgBg extra and
            // stored with the daily verse, so the notification and the opened screen match.
            int backgroundIndex = ActionHelper.INSTANCE.getBackgroundIndex(context);
            Bitmap bitmap = ActionHelper.INSTANCE.toBitmap(ActionHelper.INSTANCE.getBackgroundImage(context, backgroundIndex));
            int sdkVersion = Build.VERSION.SDK_INT;
            int layoutId, iconId;
            // Android 12 and later get their own layout and icon; 21 to 30 share one layout, older
            // versions another, and every pre-12 version uses the launcher icon.
            if (sdkVersion >= Build.VERSION_CODES.S) {
                layoutId = R.layout.decorri_geracao;
                iconId = R.drawable.elevar_chamo;
            } else {
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) layoutId = R.layout.respon_enverg;
                else layoutId = R.layout.correta_cessara;
                iconId = R.drawable.ic_launcher;
            }
            // Target of the settings button on the daily-verse notification; NO_HISTORY keeps that
            // activity off the back stack once the user leaves it.
            Intent goToIntent = new Intent(context, EotgdFarise.class);
            goToIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            boolean bl = sp.getBoolean("isUpgraded", false);
            // Initialises the helper only if needed, while the "2" path re-initialises
            // unconditionally.
            if (!ActionHelper.INSTANCE.isInitialized(context)) {
                ActionHelper.INSTANCE.init(HabitTenda.getInstance());
            }

            // "1": daily verse, "2": reschedule, "3": reading reminder
            if (ac.equals("1") && bl) {
                // If the action is "1" but isUpgraded is false, no branch matches and the final
                // else returns without posting or rescheduling. Here characters 0 to 3 of idSeed
                // name the channel and 2 to 5 form the fixed notification id, so each new daily
                // verse replaces the previous one.
                channelId = idSeed.substring(0, 4);
                notificationIdText = idSeed.substring(2, 6);
                // List order as read below: 0 verse number, 1 book id, 2 chapter number, 3 book
                // name, 4 verse text; the numeric fields go through Integer.parseInt.
                ArrayList<String> dailyVerse = repository.getDailyVerse();

                if (dailyVerse.size() > 0) {
                    String verse_text = dailyVerse.get(4);
                    String book_name = dailyVerse.get(3);
                    int verseNumber = Integer.parseInt(dailyVerse.get(0));
                    int chapterNumber = Integer.parseInt(dailyVerse.get(2));
                    int bookId = Integer.parseInt(dailyVerse.get(1));
                    int chapterCount = repository.getChapterCount(bookId);
                    int idAlt = repository.getAltBookId(bookId);
                    // For book "John", chapter 3, verse 16 this gives the subject "John 3:16", and
                    // ntContent becomes John 3:16 followed by the quoted verse.
                    String subject = book_name + " " + chapterNumber + ":" + verseNumber;
                    String bodyV = "\"" + verse_text + "\"";
                    String ntContent = subject + " " + bodyV;

                    // Field order is book id, alt id, chapter, verse, background index, chapter
                    // count, name, text, e.g. 43|4|3|16|2|21|John|For God so loved…; the verse
                    // text goes last, so any pipe inside it stays in the final field.
                    String storedVerse = bookId + "|" + idAlt + "|" + chapterNumber + "|" + verseNumber + "|"
                            + backgroundIndex + "|" + chapterCount + "|" + book_name + "|" + verse_text;
                    sp.edit().putString("dailyVerse", storedVerse).apply();


                    Intent ntMain = new Intent(context, ConvoLivrano.class);
                    ntMain.putExtra("Action", "Daily");
                    ntMain.putExtra("ChapQuant", chapterCount);
                    ntMain.putExtra("v_text", verse_text);
                    ntMain.putExtra("b_name", book_name);
                    ntMain.putExtra("v_number", verseNumber);
                    ntMain.putExtra("c_number", chapterNumber);
                    ntMain.putExtra("b_id", bookId);
                    ntMain.putExtra("imgBg", backgroundIndex);
                    ntMain.putExtra("aautoriArrepe", "Daily");
                    // A per-broadcast action makes this intent unequal under Intent.filterEquals
                    // to earlier ones, so the PendingIntent carries these extras rather than
                    // matching an older one.
                    ntMain.setAction(Long.toString(System.currentTimeMillis()));
                    goToIntent.putExtra("Daily", 1);

                    int requestCode;
                    int pendingFlags;
                    if (sdkVersion >= Build.VERSION_CODES.S) {
                        // Both branches use the current time truncated to int as the request code;
                        // only the flags differ, with FLAG_IMMUTABLE added on Android 12 and
                        // later, where PendingIntents must declare mutability.
                        requestCode = (int) System.currentTimeMillis();
                        pendingFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
                    } else {
                        requestCode = (int) System.currentTimeMillis();
                        pendingFlags = PendingIntent.FLAG_ONE_SHOT;
                    }
                    PendingIntent pendIntent = PendingIntent.getActivity(context, requestCode, ntMain, pendingFlags);
                    // The settings button takes the same flags but its own timestamp request code.
                    PendingIntent settingsIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), goToIntent, pendingFlags);

                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        bigView = new RemoteViews(context.getPackageName(), R.layout.princ_congre);
                        bigView.setTextViewText(R.id.nfossemQuint, "\"" + verse_text + "\"");
                        bigView.setTextViewText(R.id.zsabemosAbiez, book_name + " " + chapterNumber + ":" + verseNumber);
                        bigView.setImageViewBitmap(R.id.cespalhBendit, bitmap);
                    }

                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
                    // Only the collapsed layout appends (+) after the quoted verse.
                    remoteViews.setTextViewText(R.id.nfossemQuint, "\"" + verse_text + "\" (+)");
                    remoteViews.setTextViewText(R.id.zsabemosAbiez, book_name + " "
                            + chapterNumber + ":" + verseNumber);
                    remoteViews.setImageViewBitmap(R.id.cespalhBendit, bitmap);

                    NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(iconId)
                            .setContentTitle(context.getResources().getString(R.string.olivraiFadiga))
                            .setContentText(ntContent)
                            .setAutoCancel(true)
                            .setContent(remoteViews)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSound(soundUri);
                    if (sdkVersion >= Build.VERSION_CODES.N) {
                        nBuilder.setCustomBigContentView(bigView);
                    }

                    nBuilder.setContentIntent(pendIntent);
                    nBuilder.addAction(iconId, context.getString(R.string.res_settings), settingsIntent);


                    // From O on, a notification needs a channel, so it is created on every post;
                    // recreating an existing id leaves the channel's importance as the user set
                    // it.
                    if (sdkVersion >= Build.VERSION_CODES.O) {
                        NotificationChannel nChannel = new NotificationChannel(channelId, context.getPackageName(),
                                NotificationManager.IMPORTANCE_HIGH);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(nChannel);
                        }
                        nBuilder.setChannelId(channelId);
                    }


                    Notification notification = nBuilder.build();
                    // On API 21 to 23 the expanded layout is set directly on the built
                    // notification.
                    if (sdkVersion < Build.VERSION_CODES.N && sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        notification.bigContentView = bigView;
                    }

                    if (notificationManager != null) {
                        int notificationId = Integer.parseInt(notificationIdText);
                        notificationManager.notify(notificationId, notification);
                    }

                }

                // Whether or not a verse was posted, the reminder is rescheduled below only when
                // it is enabled.
                if (!ActionHelper.INSTANCE.isReminderEnabled(context)) {
                    return;
                }
            } else if (ac.equals("2")) {
                // The "2" action posts nothing; it re-arms the daily verse if enabled and then
                // falls through to reschedule the reminder.
                ActionHelper.INSTANCE.init(HabitTenda.getInstance());
                if (ActionHelper.INSTANCE.isDailyVerseEnabled(context)) ActionHelper.INSTANCE.scheduleDailyVerse(context);
                if (!ActionHelper.INSTANCE.isReminderEnabled(context)) {
                    return;
                }
            } else if (ac.equals("3")) {
                // With reminders disabled, this path returns before posting or rescheduling
                // anything.
                if (!ActionHelper.INSTANCE.isReminderEnabled(context))
                    return;

                // Reminder ids are shifted by one character from the daily ones: channel from
                // characters 1 to 4, id from 3 to 6.
                channelId = idSeed.substring(1, 5);
                notificationIdText = idSeed.substring(3, 7);
                // From API 22 the helper may supply the icon, and a thrown exception keeps
                // elevar_chamo; API 21 and below keep the launcher icon chosen earlier.
                if (sdkVersion > Build.VERSION_CODES.LOLLIPOP) {
                    iconId = R.drawable.elevar_chamo;
                    try {
                        iconId = ActionHelper.INSTANCE.getNotificationIcon();
                    } catch (Exception e) {
                    }
                }

                // A stored 0 means no book has been read yet, so no reminder is posted, though the
                // daily verse is still rescheduled below.
                int rBook = sp.getInt("lastBook", 0);
                if (rBook != 0) {
                    String rName = repository.getBookName(rBook);
                    if (rName != null && !rName.equals("")) {
                        // The last chapter is kept per book name under "last" plus the name, e.g.
                        // "lastPsalms"; it must be numeric because it is parsed for the Chap
                        // extra.
                        String rChap = sp.getString("last" + rName, null);
                        if (rChap != null && !rChap.equals("")) {
                            // Same layout as the daily verse, but the verse is fixed at 1, the
                            // background is empty and the text is a single space, e.g.
                            // 19|a|23|1||c|Psalms| where a and c are the alt id and chapter count.
                            String storedVerse = rBook + "|" + repository.getAltBookId(rBook) + "|" + rChap + "|" + 1 + "|"
                                    + "" + "|" + repository.getChapterCount(rBook) + "|" + rName + "| ";

                            sp.edit().putString("rememberVerse", storedVerse).apply();
                            int requestCode;

                            Intent ntMain = new Intent(context, ConvoLivrano.class);
                            ntMain.putExtra("Action", "Remember");
                            ntMain.putExtra("Book", rBook);
                            ntMain.putExtra("Chap", Integer.parseInt(rChap));
                            ntMain.putExtra("ChapQuant", repository.getChapterCount(rBook));
                            ntMain.putExtra("BookName", rName);
                            ntMain.putExtra("aautoriArrepe", "Remember");

                            int pendingFlags = 0;
                            if (sdkVersion >= Build.VERSION_CODES.S) {
                                pendingFlags = PendingIntent.FLAG_IMMUTABLE;
                                requestCode = (int) System.currentTimeMillis();
                            } else requestCode = (int) System.currentTimeMillis();

                            // FLAG_ONE_SHOT is always set, and Android 12 and later add
                            // FLAG_IMMUTABLE.
                            PendingIntent pendIntent = PendingIntent.getActivity(context, requestCode,
                                    ntMain, (PendingIntent.FLAG_ONE_SHOT | pendingFlags));

                            // Title and prefix are looked up by resource name through the helper
                            // rather than by R id.
                            String title = ActionHelper.INSTANCE.getStringByName(context, "bgregoVossa") + " "
                                    + ActionHelper.INSTANCE.getStringByName(context, "labandonEncon");
                            String ntPrefix = ActionHelper.INSTANCE.getStringByName(context, "mhananEscrit");
                            String reminderText = ntPrefix + " " + rName + " "
                                    + rChap;

                            String contentText = reminderText + ", " + context.getResources().getString(R.string.olivraiFadiga);

                            // Bold everything after the leading text
                            Spannable wordtoSpan = new SpannableString(contentText);
                            // Bolds from the end of the prefix to the end of the text: with an
                            // eight-character prefix, indices 8 onward are bold, covering the
                            // book, chapter and trailing text.
                            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), ntPrefix.length(), contentText.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                            // Covers a helper-supplied icon of 0, which cannot serve as a small
                            // icon.
                            if (iconId == 0) iconId = R.drawable.elevar_chamo;
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                                    .setSmallIcon(iconId)
                                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                            R.drawable.ic_launcher))
                                    .setContentTitle(title)
                                    .setContentText(wordtoSpan)
                                    .setAutoCancel(true)
                                    .setContentIntent(pendIntent)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(wordtoSpan))
                                    .setSound(soundUri);


                            if (sdkVersion >= Build.VERSION_CODES.O) {
                                NotificationChannel mChannel = new NotificationChannel(channelId, context.getPackageName(),
                                        NotificationManager.IMPORTANCE_HIGH);
                                if (notificationManager != null) {
                                    notificationManager.createNotificationChannel(mChannel);
                                }
                                builder.setChannelId(channelId);
                            }


                            Notification notification = builder.build();
                            if (notificationManager != null) {
                                int notificationId = Integer.parseInt(notificationIdText);
                                notificationManager.notify(notificationId, notification);
                            }
                        }
                    }
                }

                // The reminder path ends here without calling scheduleReminder, rescheduling only
                // the daily verse.
                if (ActionHelper.INSTANCE.isDailyVerseEnabled(context)) ActionHelper.INSTANCE.scheduleDailyVerse(context);
                return;
            } else return;

            // Reached only from the upgraded "1" path and the "2" path when reminders are enabled.
            ActionHelper.INSTANCE.scheduleReminder(context, isRemember);
        }
    }

}
