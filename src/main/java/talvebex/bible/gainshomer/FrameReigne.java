/*
 * Starts MysteriPharao when AppHelper reports the toolbar enabled, and otherwise stops itself at
 * once. It binds to nothing.
 */
package talvebex.bible.gainshomer;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Starts the toolbar service when the toolbar is switched on; MysteriPharao then stops this
 * service.
 */
public class FrameReigne extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppHelper.INSTANCE.isToolbarEnabled(this)) {
            Intent toolbar = new Intent(this, MysteriPharao.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, a background start must use startForegroundService, and the
                // started service then has to call startForeground promptly.
                startForegroundService(toolbar);
            } else {
                startService(toolbar);
            }
        } else {
            stopSelf();
        }
        // If the process is killed, the system does not recreate this service to replay the
        // command.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
