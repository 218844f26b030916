/*
 * Opens from a notification as a pass-through screen. It applies the saved night mode, logs the
 * open, starts UphelMighty without history and finishes itself; back also just finishes.
 */
package talvebex.bible.gainshomer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import talvebex.bible.BaseActivity;

public class GreatlyJoining extends BaseActivity {

    int modType;
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 1, which is AppCompatDelegate.MODE_NIGHT_NO, when nothing is saved.
        modType = prefs.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);

        // log statistics
        Analytics.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent intent2 = new Intent(this, UphelMighty.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent2);
        // Nothing to show here once settings is open.
        finish();
    }
}
