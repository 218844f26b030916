/*
 * Settings activity: shows SettingsFragment full screen, finishes on Up, and resets the stored
 * "ExtraData" value each time it resumes.
 */
package talvebex.bible.gainshomer;

import android.os.Bundle;

import app.onboarding.permission.SettingsFragment;
import talvebex.bible.BaseActivity;

/**
 * Settings screen: hosts SettingsFragment, with Up back to the previous screen.
 */
public class UphelMighty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment already there, so adding it
        // again would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including a return from another screen, so the value is
        // overwritten with an empty string each time.
        prefs.edit().putString("ExtraData", "").apply();
    }
}
