/*
 * Starts RemaiShephat as the splash would and follows the daily-verse alarm it schedules. It
 * checks that the alarm repeats daily at 8:00 and targets DeserviUprig. Sending the alarm's
 * PendingIntent by hand posts notification 3010, titled and worded from AppHelper.getDailyVerse.
 * The notification's tap intent then builds the reader, which clears the notification and tints
 * the verse's row. Finally, a second home start schedules nothing.
 */
package talvebex.bible.jgwmkyz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;

import talvebex.bible.Host;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.kqxffuthx.BzrfwLeprous;

/** The first home start sets the daily alarm; it posts the day's verse, whose tap opens the reader on it. */
@RunWith(RobolectricTestRunner.class)
public class DeserviUprigTest {

    @Test
    public void firstHomeStartSetsAlarmWhoseNotificationOpensTheVerse() throws Exception {
        Application app = Host.installWithDatabase();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        // The "Ref" extra is what the splash sets when it opens home.
        Robolectric.buildActivity(RemaiShephat.class, new Intent(app, RemaiShephat.class).putExtra("Ref", "Splash")).setup();

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Peeking leaves the alarm scheduled, so it can still be cancelled below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Read in the default time zone, the trigger falls at 8:00.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DeserviUprig.class.getName(), fire.getComponent().getClassName());

        // Sending the PendingIntent stands in for the alarm firing; idling then runs the work it
        // posts.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(3010);
        ArrayList<String> verse = AppHelper.INSTANCE.getDailyVerse(app);
        // The title joins the verse list's entries 3, 5 and 4 as "a b:c".
        String reference = verse.get(3) + " " + verse.get(5) + ":" + verse.get(4);
        assertEquals(reference, shadowOf(posted).getContentTitle().toString());
        assertEquals(verse.get(1), shadowOf(posted).getContentText().toString());

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(BzrfwLeprous.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("Daily", 0));
        BzrfwLeprous reader = Robolectric.buildActivity(BzrfwLeprous.class, tap).setup().get();
        // Creating the reader from the tap intent cancels notification 3010.
        assertNull(shadowOf(manager).getNotification(3010));
        ListView list = reader.findViewById(android.R.id.list);
        // Entry 4 is the 1-based verse number, so a value of "3" maps to list row 2.
        int position = Integer.parseInt(verse.get(4)) - 1;
        Host.await(() -> list.getChildCount() > position, 5000);
        // The day's verse row takes the colour zlifteYjusi.
        assertEquals(app.getResources().getColor(R.color.zlifteYjusi), ((ColorDrawable) list.getChildAt(position).getBackground()).getColor());

        // Only the first counted start sets it.
        alarmManager.cancel(alarm.operation);
        Robolectric.buildActivity(RemaiShephat.class, new Intent(app, RemaiShephat.class).putExtra("Ref", "Splash")).setup();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
