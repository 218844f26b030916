/*
 * Runs as a foreground service that keeps a custom notification toolbar on screen. startToolbar
 * builds a notification channel and a RemoteViews layout chosen by Android version. It adds six
 * buttons, each a PendingIntent that sends an action string such as Bible or Settings to
 * PrecioPraise; tapping the notification body opens RemaiShephat. startToolbar is called from both
 * onCreate and onStartCommand, and the started flag keeps it from building twice. Running and
 * enabled state are mirrored into AppHelper.
 */
package talvebex.bible.gainshomer;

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

import talvebex.bible.R;
import talvebex.bible.RemaiShephat;

public class MysteriPharao extends Service {

    public String channelId;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * This is set only after startForeground succeeds, so a failed start is tried again on the
     * next onStartCommand.
     */
    private boolean started = false;

    private void startToolbar(Context context) {

        if (!started) {
            // channelId must be set before createChannel and the builder, because both read it.
            channelId = getPackageName() + ".toolbarService";
            createChannel();

            final Intent notificationIntent = new Intent(context, RemaiShephat.class);
            int layoutRes;
            // Android 12 and later get one layout, Lollipop through Android 11 a second, and older
            // versions a third; the same six button ids are set on whichever one is chosen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layoutRes = R.layout.prepare_archer;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutRes = R.layout.eightst_psokc;
            } else
                layoutRes = R.layout.destro_fillets;

            RemoteViews contentBig = new RemoteViews(context.getPackageName(), layoutRes);
            Intent intent;
            intent = new Intent(this, PrecioPraise.class);
            Intent intent2;
            intent2 = new Intent(this, PrecioPraise.class);
            Intent intent3;
            intent3 = new Intent(this, PrecioPraise.class);
            Intent intent4;
            intent4 = new Intent(this, PrecioPraise.class);
            Intent intent5;
            intent5 = new Intent(this, PrecioPraise.class);
            Intent intent6;
            intent6 = new Intent(this, PrecioPraise.class);

            intent.setAction("Bible");
            intent2.setAction("Favorites");
            intent3.setAction("Notes");
            intent4.setAction("Daily");
            intent5.setAction("Random");
            intent6.setAction("Settings");

            // From Android 12 a PendingIntent must state FLAG_MUTABLE or FLAG_IMMUTABLE, so
            // MUTABLE is added there. FLAG_UPDATE_CURRENT refreshes an existing matching intent.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flag = flag | PendingIntent.FLAG_MUTABLE;
            // Distinct request codes 0 to 5, together with distinct actions, keep the six
            // PendingIntents separate, so each button delivers its own action.
            PendingIntent biblePending = PendingIntent.getService(this, 0, intent, flag);
            PendingIntent favoritesPending = PendingIntent.getService(this, 1, intent2, flag);
            PendingIntent notesPending = PendingIntent.getService(this, 2, intent3, flag);
            PendingIntent dailyPending = PendingIntent.getService(this, 3, intent4, flag);
            PendingIntent randomPending = PendingIntent.getService(this, 4, intent5, flag);
            PendingIntent settingsPending = PendingIntent.getService(this, 5, intent6, flag);

            contentBig.setOnClickPendingIntent(R.id.poccasioArent, biblePending);
            contentBig.setOnClickPendingIntent(R.id.scountInsul, favoritesPending);
            contentBig.setOnClickPendingIntent(R.id.jzhwsDecline, notesPending);
            contentBig.setOnClickPendingIntent(R.id.wtaizxOdpyv, dailyPending);
            contentBig.setOnClickPendingIntent(R.id.dmagiciaCensus, randomPending);
            contentBig.setOnClickPendingIntent(R.id.mbountyDoves, settingsPending);

            PendingIntent pendingIntent;

            // Request code 0 here does not clash with the Bible button, because this is an
            // activity PendingIntent and that one is a service PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.mdrusillRuino))
                    .setSmallIcon(R.drawable.ic_notification);

            builder.setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(contentBig)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.mdrusillRuino)));

            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // Assigning bigContentView makes the expanded notification use the same RemoteViews as
            // the collapsed one.
            notification.bigContentView = contentBig;

            // If startForeground throws, the exception is logged and started stays false, but the
            // lines after the try still mark the toolbar as running.
            try {
                startForeground(1, notification);
                started = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            appHelper.setToolbarRunning(getApplicationContext(), true);

            stopService(new Intent(this, FrameReigne.class));
        }
    }

    public void createChannel() {
        // Notification channels exist only from Android 8; older versions rely on the builder
        // settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getPackageName() + ".service";
            // Low importance keeps the ongoing notification silent, which matches setSound(null)
            // on the builder.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startToolbar(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appHelper.setToolbarRunning(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startToolbar(this);
        // A null intent is what the system delivers when it restarts a START_STICKY service after
        // killing it.
        if (intent == null) {
            return START_NOT_STICKY;  //don't restart if killed
        } else {
            return START_STICKY; //start again if possible
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away turns the toolbar off entirely, clearing the enabled setting as
        // well as the running flag.
        appHelper.setToolbarRunning(getApplicationContext(), false);
        appHelper.setToolbarEnabled(getApplicationContext(), false);
    }
}
