/*
 * keepWeak creates a WeakReference to the given activity.
 */
package talvebex.bible.gainshomer;

import java.lang.ref.WeakReference;

import androidx.appcompat.app.AppCompatActivity;

public enum WeakHolder {

    INSTANCE;

    public void keepWeak(AppCompatActivity thisAct) {
        new WeakReference<>(thisAct);
    }
}
