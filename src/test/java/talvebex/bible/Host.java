package talvebex.bible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.RuntimeEnvironment;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import app.selvera.BibleDatabase;

/**
 * What the device does for the app before and around its code: a fresh install (no database file, no
 * process-wide state left from another test in this JVM) and the SDK init providers, which Robolectric
 * does not start.
 */
public final class Host {

    private Host() {
    }

    /** A first start: no copied database, statics at their defaults, SDKs initialised as on a device. */
    public static Application freshInstall() throws Exception {
        delete(new File("data/data/talvebex.bible"));
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        resetStatics(OverwhDaniel.class);
        // Screens an earlier test left alive would be recreated here by the next night-mode change.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        FacebookSdk.sdkInitialize(app);
        return app;
    }

    /** Runs the main looper (its clock too) and waits for background work until the condition holds. */
    public static void await(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis * 4;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
    }

    private static void resetStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && !Modifier.isFinal(modifiers)) {
                Class<?> t = field.getType();
                Object zero = null;
                if (t == boolean.class) {
                    zero = false;
                } else if (t == int.class) {
                    zero = 0;
                }
                field.set(null, zero);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
