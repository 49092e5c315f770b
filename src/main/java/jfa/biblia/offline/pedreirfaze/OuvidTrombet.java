/*
 * A foreground service whose persistent notification acts as a toolbar: a custom RemoteViews
 * layout whose six buttons each send their own action to SordiLinhag, while a tap on the body
 * opens AfagarAltur. startToolbar runs from both onCreate and onStartCommand, and the started flag
 * stops it from rebuilding once it has succeeded. The running state kept by ActionHelper becomes
 * true only after startForeground succeeds and is cleared on destroy or task removal; task removal
 * also disables the toolbar.
 */
package jfa.biblia.offline.pedreirfaze;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.R;

import helpers.ActionHelper;
import helpers.Tracker;

public class OuvidTrombet extends Service {

    /**
     * Set inside startToolbar before createChannel runs, because createChannel uses it as the
     * channel id.
     */
    public String channelId;
    private final ActionHelper helper = ActionHelper.INSTANCE;
    private final Tracker analytics = Tracker.INSTANCE;

    /**
     * Becomes true only when startForeground succeeds, so after a failure a later onStartCommand
     * tries the whole setup again.
     */
    private boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
        startToolbar(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void startToolbar(Context context) {

        if (started) return;

        channelId = getPackageName() + ".toolbarService";
        createChannel();

        Intent mainIntent = new Intent(context, AfagarAltur.class);

        final int versionSdk = Build.VERSION.SDK_INT;
        int layout;
        // Picks the layout by API level: one for S and newer, one from Lollipop up to S, and one
        // for older versions.
        if (versionSdk >= Build.VERSION_CODES.S) {
            layout = R.layout.balsam_inter;
        } else if (versionSdk >= Build.VERSION_CODES.LOLLIPOP) {
            layout = R.layout.propria_preocup;
        } else {
            layout = R.layout.reina_desenfr;
        }

        // Gets the layout for the notification
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), layout);

        // NOTIFICATION BUTTONS INTENTS
        Intent bibleIntent = new Intent(this, SordiLinhag.class);
        Intent favoritesIntent = new Intent(this, SordiLinhag.class);
        Intent notesIntent = new Intent(this, SordiLinhag.class);
        Intent dailyIntent = new Intent(this, SordiLinhag.class);
        Intent randomIntent = new Intent(this, SordiLinhag.class);
        Intent settingsIntent = new Intent(this, SordiLinhag.class);

        // SordiLinhag reads only the action to decide which screen to open, so each button needs
        // its own action string.
        bibleIntent.setAction("Bible");
        favoritesIntent.setAction("Favorites");
        notesIntent.setAction("Notes");
        dailyIntent.setAction("Daily");
        randomIntent.setAction("Random");
        settingsIntent.setAction("Settings");

        PendingIntent bibleAction;
        PendingIntent favoritesAction;
        PendingIntent notesAction;
        PendingIntent dailyAction;
        PendingIntent randomAction;
        PendingIntent settingsAction;

        // From Android S a PendingIntent must state its mutability; FLAG_UPDATE_CURRENT replaces
        // the extras of a matching existing PendingIntent instead of keeping the old ones.
        int flags;
        if (versionSdk >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Each button gets its own request code (0 to 5) and action, so the system keeps six
        // separate PendingIntents instead of reusing one.
        bibleAction = PendingIntent.getService(this, 0, bibleIntent, flags);
        favoritesAction = PendingIntent.getService(this, 1, favoritesIntent, flags);
        notesAction = PendingIntent.getService(this, 2, notesIntent, flags);
        dailyAction = PendingIntent.getService(this, 3, dailyIntent, flags);
        randomAction = PendingIntent.getService(this, 4, randomIntent, flags);
        settingsAction = PendingIntent.getService(this, 5, settingsIntent, flags);


        notificationView.setOnClickPendingIntent(R.id.oseparoDetenha, bibleAction);
        notificationView.setOnClickPendingIntent(R.id.pmilagroVspx, favoritesAction);
        notificationView.setOnClickPendingIntent(R.id.umonteseSaudavo, notesAction);
        notificationView.setOnClickPendingIntent(R.id.ksonheiAcampar, dailyAction);
        notificationView.setOnClickPendingIntent(R.id.ndespediTemos, randomAction);
        notificationView.setOnClickPendingIntent(R.id.vafetosAvanc, settingsAction);

        PendingIntent pendingIntent;
        // Below S no flags are passed; from S a mutability flag is required.
        if (versionSdk >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        }

        //Creates the notification
        Notification toolbarNotification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(getResources().getString(R.string.olivraiFadiga))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setSound(null)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContent(notificationView)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.olivraiFadiga)))
                .setContentIntent(pendingIntent)
                .build();


        // Uses the same view for the expanded notification so the buttons are still shown when it
        // is expanded.
        toolbarNotification.bigContentView = notificationView;

        try {
            // startForeground needs a non-zero notification id; any exception is logged and leaves
            // started false.
            startForeground(1, toolbarNotification);
            started = true;
        } catch (Exception ex) {
            analytics.logEvent(context, "Tool service", "User country", "Error: " + ex);
        }

        // A failed startForeground leaves the toolbar recorded as not running.
        helper.setToolbarRunning(getApplicationContext(), started);
        // Stops RenovarSubver whether or not the foreground start succeeded.
        Intent removeIntent = new Intent(this, RenovarSubver.class);
        stopService(removeIntent);

    }

    // Crea el canal de notificaciones
    public void createChannel() {
        // Notification channels exist only from Android O; creating one again with the same id
        // does not add a second channel, and IMPORTANCE_LOW posts it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, getPackageName() + ".service",
                    NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startToolbar(this);

        // A null intent means the system restarted the service after a kill; it then returns
        // START_NOT_STICKY, so it will not be restarted again.
        return (intent == null) ? START_NOT_STICKY : START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Swiping the app away from recents marks the toolbar as not running and also disables it,
        // while onDestroy only clears the running flag.
        helper.setToolbarRunning(getApplicationContext(), false);
        helper.setToolbarEnabled(getApplicationContext(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        helper.setToolbarRunning(getApplicationContext(), false);
    }
}
