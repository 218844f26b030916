package app.selvera;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Movement method that makes the links in commentary text clickable.
 */
public class VerseLinkMovement {

    public static MovementMethod create() {
        // Every caller gets the same shared instance.
        return LinkMovementMethod.getInstance();
    }
}
