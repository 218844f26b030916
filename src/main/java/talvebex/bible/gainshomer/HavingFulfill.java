/*
 * A Preference subclass that adds no behaviour. Its three constructors pass straight to
 * Preference, so it can be built in code or inflated from XML with attributes and a default style.
 */
package talvebex.bible.gainshomer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class HavingFulfill extends Preference {

    public HavingFulfill(Context context) {
        super(context);
    }

    public HavingFulfill(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HavingFulfill(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
