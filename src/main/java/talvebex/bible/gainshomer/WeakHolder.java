package talvebex.bible.gainshomer;

import java.lang.ref.WeakReference;

import ui.HostActivity;

public enum WeakHolder {

    INSTANCE;

    /**
     * The reference is not stored anywhere.
     */
    public void keepWeak(HostActivity thisAct) {
        new WeakReference<>(thisAct);
    }
}
