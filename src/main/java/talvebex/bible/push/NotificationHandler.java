/*
 * Turns an incoming push message into an action: handleMessage dispatches on the message type to
 * reschedule a reminder alarm, open a link, run a forced-message handler, or, for any other type,
 * show a system notification. For that last case fetchImageAndShow first downloads an optional
 * image with Volley and then calls showNotification with or without the bitmap. handleMessage
 * stores the preferences and notification manager in fields that showNotification reads later,
 * possibly after the image download finishes, so handleMessage must run first. The enum's single
 * value holds this state for every message.
 */
package talvebex.bible.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.splash.SplashActivity;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.gainshomer.Analytics;

public enum NotificationHandler {

    INSTANCE;

    /**
     * Static and reassigned on each handleMessage call that passes the null check;
     * showNotification uses whichever manager was stored last.
     */
    private static NotificationManager notificationManager;
    private final AppHelper settings = AppHelper.INSTANCE;
    private final Analytics tracker = Analytics.INSTANCE;
    /**
     * Set at the start of each handleMessage call and read by showNotification to check the stored
     * verse time.
     */
    private SharedPreferences preferences;
    private RequestQueue imageQueue;

    /**
     * An empty imgURL skips the network and shows the text notification at once; otherwise the
     * notification waits until the download succeeds or fails.
     */
    private void fetchImageAndShow(final Context context, final String link, final String title, final String desc, final String extra, final String imgURL) {

        // Has image
        if (!imgURL.equals("")) {
            // A max width and height of 0 ask Volley not to scale the image down, and RGB_565 uses
            // two bytes per pixel; both listeners end in showNotification, so a failed download
            // still shows the text.
            Request<Bitmap> request = new ImageRequest(imgURL, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap response) {
                    NotificationHandler.this.showNotification(context, link, title, desc, extra, response);
                }
            }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NotificationHandler.this.showNotification(context, link, title, desc, extra, null);
                }
            });
            // Tagging with the enum value lets every pending image request be cancelled together
            // through the queue's cancel-by-tag call.
            request.setTag(this);
            // One request queue, made on the first image, serves every image.
            if (imageQueue == null) {
                imageQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            imageQueue.add(request);
        }
        // No image
        else {
            this.showNotification(context, link, title, desc, extra, null);
        }
    }

    /**
     * Builds and posts one notification: a tap opens the link in a viewer when one is given,
     * otherwise the splash screen, and the expanded view shows either the full text or the
     * picture.
     */
    private void showNotification(Context context, String link, String title, String desc, String extra, Bitmap image) {

        // Icon
        int iconID = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_launcher : R.drawable.corps_godlin;

        // Intent
        Intent showFullIntent;

        // Web Link
        if (link != null && !link.equals("")) {
            // Any non-empty link is parsed as given and handed to whatever app handles ACTION_VIEW
            // for that URI.
            Uri uri = Uri.parse(link);
            showFullIntent = new Intent(Intent.ACTION_VIEW, uri);
        }
        // App Link
        else {
            showFullIntent = new Intent().setClass(context, SplashActivity.class);
        }

        // Notification intent
        showFullIntent.putExtra("extranptificationmsg", title);

        // Pending intent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, showFullIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the notification ringtone
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Bitmap large
        Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), iconID);

        // Decode
        Spanned messageSpanned = Html.fromHtml(desc);

        // Builder
        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(iconID)
                .setLargeIcon(largeBitmap)
                .setAutoCancel(true)
                .setSound(uri)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(messageSpanned))
                .setContentText(messageSpanned);

        // Builder: Add image
        if (image != null) {
            // This replaces the BigTextStyle set above, so with an image the expanded view shows
            // the picture instead of the long description.
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(image));
        }

        // Notification Channel (for O+ versions)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = context.getResources().getString(R.string.rkindnLips);
            // The channel is named after the package; creating a channel whose id already exists
            // does not add a second one, so this can run for every message.
            NotificationChannel channel = new NotificationChannel(channelID, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channelID);
        }

        // Only notify when extra is set or no verse time is stored
        String verTime = this.preferences.getString("verTime", "9:99");
        if ((extra != null && !extra.equals("")) || verTime.equals("9:99")) {
            // The fixed id makes each new notification replace the one already shown instead of
            // stacking.
            notificationManager.notify(236896, builder.build());
        }

    }

    /**
     * Handles an incoming push message according to its type.
     */
    public void handleMessage(final Context context, String type, String desc, String link, String extra, String imgURL) {

        // Preferences
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Null check
        if (type == null || desc == null) {
            // Preferences are already refreshed even when the message is dropped;
            // PushMessagingService passes empty strings for missing keys, so from that path
            // neither value is null.
            return;
        }

        // Notification Manager
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Switch type
        switch (type) {
            // type is the push data's Title value as PushMessagingService passes it, so a message
            // titled ALA reschedules the reminder with the stored time and frequency, falling back
            // to the helper's default time and "day".
            case "ALA":
                String verTime = this.preferences.getString("verTime", this.settings.getDefaultTime());
                String verFreq = this.preferences.getString("verFreq", "day");
                this.settings.scheduleAlarm(1, verTime, context, verFreq, "jgwmkyz.DeserviUprig", 1, "verTime");
                break;
            case "WEB": // Open the link passed as third parameter with a view intent
                // Both link types do nothing, and log nothing, when the helper reports that links
                // cannot be opened.
                if (!this.settings.canOpenLinks(context)) {
                    break;
                }
                this.tracker.logEvent(context, "Notification", "Received", type + " : " + link);
                Uri uri = Uri.parse(link);
                Intent showFullIntent = new Intent(Intent.ACTION_VIEW, uri);
                // From PushMessagingService the context is a service, and starting an activity
                // from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                showFullIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(showFullIntent);
                break;
            case "URI": // Open the link passed as third parameter in the app
                if (!this.settings.canOpenLinks(context)) {
                    break;
                }
                this.tracker.logEvent(context, "Notification", "Received", type + " : " + link);
                this.settings.openUri(context, link);
                break;
            case "FOR":
                // Uses the application context from OverwhDaniel rather than the context passed
                // in.
                this.settings.handleForceMessage(OverwhDaniel.getAppContext());
                break;
            default:
                // Any other type is logged and shown; note the argument order below puts link
                // first and passes type into the title slot.
                this.tracker.logEvent(context, "Notification", "Received", type);
                this.fetchImageAndShow(context, link, type, desc, extra, imgURL);
        }
    }

}
