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

/**
 * Builds the daily-verse and reading-reminder notifications, then reschedules the alarms that fire
 * it.
 */
public class TaosomFalar extends BroadcastReceiver {
    public String idSeed, channelId, notificationIdText;
    private RemoteViews bigView;

    @Override
    public void onReceive(Context context, Intent intent) {
        String ac = intent.getAction();
        // An empty action is treated the same as a missing one, and nothing is done.
        if (ac != null && !ac.equals("")) {
            // The seed must be at least 7 characters long. The slices cut from it for notification
            // ids must be all digits, or parseInt throws.
            idSeed = context.getResources().getString(R.string.hespantoMancha);
            SharedPreferences sp = ActionHelper.INSTANCE.getPreferences(context);
            // Read up front because the scheduleReminder call at the end needs it.
            boolean ret = sp.getInt("isRemember", 0) != 0;
            VerseRepository vR = VerseRepository.getInstance(context);
            vR.open();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri notsom0 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            int imgCandi = ActionHelper.INSTANCE.getBackgroundIndex(context);
            Bitmap bitmap = ActionHelper.INSTANCE.toBitmap(ActionHelper.INSTANCE.getBackgroundImage(context, imgCandi));
            int sdkVersion = Build.VERSION.SDK_INT;
            int layoutId, iconId;
            if (sdkVersion >= 31) {
                layoutId = R.layout.decorri_geracao;
                iconId = R.drawable.elevar_chamo;
            } else {
                if (sdkVersion >= 21) layoutId = R.layout.respon_enverg;
                else layoutId = R.layout.correta_cessara;
                iconId = R.drawable.ic_launcher;
            }
            Intent goToIntent = new Intent(context, EotgdFarise.class);
            goToIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            boolean bl = sp.getBoolean("isUpgraded", false);
            // The helper is initialized here only if it is not already. Branch "2" initializes it
            // again unconditionally.
            if (!ActionHelper.INSTANCE.isInitialized(context)) {
                ActionHelper.INSTANCE.init(HabitTenda.getInstance());
            }

            // "1": daily verse, "2": reschedule, "3": reading reminder
            if (ac.equals("1") && bl) {
                // These slices differ from those used by branch "3", so the two notifications
                // never share a channel or an id.
                channelId = idSeed.substring(0, 4);
                notificationIdText = idSeed.substring(2, 6);
                ArrayList<String> cvA = vR.getDailyVerse();

                // A non-empty row must hold at least 5 entries: verse number, book id, chapter,
                // book name and text, in that order.
                if (cvA.size() > 0) {
                    String verse_text = cvA.get(4);
                    String book_name = cvA.get(3);
                    int verseNumber = Integer.parseInt(cvA.get(0));
                    int chapterNumber = Integer.parseInt(cvA.get(2));
                    int bookId = Integer.parseInt(cvA.get(1));
                    int verCount = vR.getChapterCount(bookId);
                    int idAlt = vR.getAltBookId(bookId);
                    String subject = book_name + " " + chapterNumber + ":" + verseNumber;
                    String bodyV = "\"" + verse_text + "\"";
                    String ntContent = subject + " " + bodyV;

                    // Pipe-separated: book|alt|chapter|verse|background|chapter count|name|text.
                    // For example, "1|40|3|16|2|21|Name|text".
                    String myvv = bookId + "|" + idAlt + "|" + chapterNumber + "|" + verseNumber + "|"
                            + imgCandi + "|" + verCount + "|" + book_name + "|" + verse_text;
                    sp.edit().putString("dailyVerse", myvv).apply();


                    Intent ntMain = new Intent(context, ConvoLivrano.class);
                    ntMain.putExtra("Action", "Daily");
                    ntMain.putExtra("ChapQuant", verCount);
                    ntMain.putExtra("v_text", verse_text);
                    ntMain.putExtra("b_name", book_name);
                    ntMain.putExtra("v_number", verseNumber);
                    ntMain.putExtra("c_number", chapterNumber);
                    ntMain.putExtra("b_id", bookId);
                    ntMain.putExtra("imgBg", imgCandi);
                    ntMain.putExtra("aautoriArrepe", "Daily");
                    // A unique action keeps this intent distinct from any earlier pending intent.
                    ntMain.setAction(Long.toString(System.currentTimeMillis()));
                    goToIntent.putExtra("Daily", 1);

                    int fgoto;
                    int ituSom;
                    if (sdkVersion >= 31) {
                        // Truncating the millisecond clock to int can give a negative value. Any
                        // int is accepted as a request code.
                        fgoto = (int) System.currentTimeMillis();
                        // From API 31 a pending intent must declare its mutability.
                        ituSom = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
                    } else {
                        fgoto = (int) System.currentTimeMillis();
                        ituSom = PendingIntent.FLAG_ONE_SHOT;
                    }
                    PendingIntent pendIntent = PendingIntent.getActivity(context, fgoto, ntMain, ituSom);
                    PendingIntent settingsIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), goToIntent, ituSom);

                    // bigView stays unset below API 21, so none of the uses that follow apply
                    // there.
                    if (sdkVersion >= 21) {
                        bigView = new RemoteViews(context.getPackageName(), R.layout.princ_congre);
                        bigView.setTextViewText(R.id.nfossemQuint, "\"" + verse_text + "\"");
                        bigView.setTextViewText(R.id.zsabemosAbiez, book_name + " " + chapterNumber + ":" + verseNumber);
                        bigView.setImageViewBitmap(R.id.cespalhBendit, bitmap);
                    }

                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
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
                            .setSound(notsom0);
                    // From API 24 the expanded layout goes through the builder.
                    if (sdkVersion >= 24) {
                        nBuilder.setCustomBigContentView(bigView);
                    }

                    nBuilder.setContentIntent(pendIntent);
                    nBuilder.addAction(iconId, context.getString(R.string.res_settings), settingsIntent);


                    // From API 26 a notification is not shown unless its channel exists.
                    if (sdkVersion >= 26) {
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
                    if (sdkVersion < 24 && sdkVersion >= 21) {
                        notification.bigContentView = bigView;
                    }

                    if (notificationManager != null) {
                        int nID = Integer.parseInt(notificationIdText);
                        notificationManager.notify(nID, notification);
                    }

                }

                // With the reminder off, it returns before scheduleReminder. Otherwise control
                // falls through to the call at the end.
                if (!ActionHelper.INSTANCE.isReminderEnabled(context)) {
                    return;
                }
            } else if (ac.equals("2")) {
                ActionHelper.INSTANCE.init(HabitTenda.getInstance());
                if (ActionHelper.INSTANCE.isDailyVerseEnabled(context)) ActionHelper.INSTANCE.scheduleDailyVerse(context);
                if (!ActionHelper.INSTANCE.isReminderEnabled(context)) {
                    return;
                }
            } else if (ac.equals("3")) {
                // Checked before any other work, so a disabled reminder shows nothing.
                if (!ActionHelper.INSTANCE.isReminderEnabled(context))
                    return;

                channelId = idSeed.substring(1, 5);
                notificationIdText = idSeed.substring(3, 7);
                // Up to API 21 the launcher icon chosen above is kept. Above it, any exception
                // from getNotificationIcon leaves elevar_chamo in place.
                if (sdkVersion > 21) {
                    iconId = R.drawable.elevar_chamo;
                    try {
                        iconId = ActionHelper.INSTANCE.getNotificationIcon();
                    } catch (Exception e) {
                    }
                }

                // 0 means no book has been read yet, so no reminder is shown.
                int rBook = sp.getInt("lastBook", 0);
                if (rBook != 0) {
                    String rName = vR.getBookName(rBook);
                    if (rName != null && !rName.equals("")) {
                        String rChap = sp.getString("last" + rName, null);
                        // The stored chapter must be an integer string, because it is parsed for
                        // the "Chap" extra.
                        if (rChap != null && !rChap.equals("")) {
                            // Same field order as the daily verse. The verse is fixed at 1, the
                            // background is left empty, and the text is a single space.
                            String skb = rBook + "|" + vR.getAltBookId(rBook) + "|" + rChap + "|" + 1 + "|"
                                    + "" + "|" + vR.getChapterCount(rBook) + "|" + rName + "| ";

                            sp.edit().putString("rememberVerse", skb).apply();
                            int flagStartPen;

                            Intent ntMain = new Intent(context, ConvoLivrano.class);
                            ntMain.putExtra("Action", "Remember");
                            ntMain.putExtra("Book", rBook);
                            ntMain.putExtra("Chap", Integer.parseInt(rChap));
                            ntMain.putExtra("ChapQuant", vR.getChapterCount(rBook));
                            ntMain.putExtra("BookName", rName);
                            ntMain.putExtra("aautoriArrepe", "Remember");

                            int ituSom = 0;
                            if (sdkVersion >= 31) {
                                ituSom = PendingIntent.FLAG_IMMUTABLE;
                                flagStartPen = (int) System.currentTimeMillis();
                            } else flagStartPen = (int) System.currentTimeMillis();

                            PendingIntent pendIntent = PendingIntent.getActivity(context, flagStartPen,
                                    ntMain, (PendingIntent.FLAG_ONE_SHOT | ituSom));

                            String title = ActionHelper.INSTANCE.getStringByName(context, "bgregoVossa") + " "
                                    + ActionHelper.INSTANCE.getStringByName(context, "labandonEncon");
                            String ntPrefix = ActionHelper.INSTANCE.getStringByName(context, "mhananEscrit");
                            String ntU = ntPrefix + " " + rName + " "
                                    + rChap;

                            String ntU1 = ntU + ", " + context.getResources().getString(R.string.olivraiFadiga);

                            // Bold everything after the leading text
                            Spannable wordtoSpan = new SpannableString(ntU1);
                            // Bolding starts right after the prefix. For example, a 4-character
                            // prefix leaves indices 0–3 plain, and index 4 (the space) through the
                            // end is bold.
                            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), ntPrefix.length(), ntU1.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                            // getNotificationIcon may return 0, which is not a drawable.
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
                                    .setSound(notsom0);


                            if (sdkVersion >= 26) {
                                NotificationChannel mChannel = new NotificationChannel(channelId, context.getPackageName(),
                                        NotificationManager.IMPORTANCE_HIGH);
                                if (notificationManager != null) {
                                    notificationManager.createNotificationChannel(mChannel);
                                }
                                builder.setChannelId(channelId);
                            }


                            Notification conote = builder.build();
                            if (notificationManager != null) {
                                int cNo = Integer.parseInt(notificationIdText);
                                notificationManager.notify(cNo, conote);
                            }
                        }
                    }
                }

                // Only the daily verse is rescheduled here, and the method returns before
                // scheduleReminder.
                if (ActionHelper.INSTANCE.isDailyVerseEnabled(context)) ActionHelper.INSTANCE.scheduleDailyVerse(context);
                return;
            } else return;

            ActionHelper.INSTANCE.scheduleReminder(context, ret);
        }
    }

}
