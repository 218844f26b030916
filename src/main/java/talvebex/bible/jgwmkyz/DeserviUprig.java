/*
 * Receives the daily-verse alarm and turns AppHelper's verse list into a notification. The list's
 * fields give a "Book chapter:verse" title, the HTML-rendered text and the extras of a
 * PendingIntent that opens BzrfwLeprous on that verse with "Daily" set. On Android O and later it
 * first creates a high-importance channel, whose id comes from a string resource. The notification
 * is posted under a fixed id, so each alarm replaces the previous verse.
 */
package talvebex.bible.jgwmkyz;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import talvebex.bible.R;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.kqxffuthx.BzrfwLeprous;

/**
 * Daily-verse alarm: posts notification 3010 with the day's verse; its tap opens the reader on
 * that verse.
 */
public class DeserviUprig extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppHelper appHelper = AppHelper.INSTANCE;

        // [0 chapter count, 1 text, 2 book _id, 3 book name, 4 verse, 5 chapter, 6 day, 7 image]
        ArrayList<String> verse = appHelper.getDailyVerse(context);
        // An empty list means there is no verse to show, so nothing is posted.
        if (verse.isEmpty()) {
            return;
        }
        String bookName = verse.get(3);
        // For example, a book name of "John", a chapter of "3" and a verse of "16" give the title
        // "John 3:16".
        String title = bookName + " " + verse.get(5) + ":" + verse.get(4);
        Spanned text = Html.fromHtml(verse.get(1));

        Intent readIntent = new Intent(context, BzrfwLeprous.class);
        // A broadcast receiver has no activity task of its own, so the activity must start in a
        // new task.
        readIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // parseInt throws NumberFormatException if any of these fields is not a plain integer, and
        // then no notification is posted.
        readIntent.putExtra("Book", Integer.parseInt(verse.get(2)));
        readIntent.putExtra("Chap", Integer.parseInt(verse.get(5)));
        readIntent.putExtra("Ver", Integer.parseInt(verse.get(4)));
        readIntent.putExtra("ChapQuant", Integer.parseInt(verse.get(0)));
        readIntent.putExtra("BookName", bookName);
        readIntent.putExtra("Daily", 1);
        // FLAG_IMMUTABLE exists only from API 23. With FLAG_UPDATE_CURRENT, a PendingIntent kept
        // under request code 3010 gets the new day's extras instead of the old ones.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 3010, readIntent, flags);

        String channelId = context.getResources().getString(R.string.rkindnLips);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from O. Creating one with an id already registered does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The channel id is ignored below O. BigTextStyle shows the whole verse when expanded, and
        // auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Id 3010 is the one the reader cancels when opened from it.
        notificationManager.notify(3010, builder.build());
    }
}
