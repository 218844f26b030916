/*
 * Builds the first-run intro slider: it reads permission and device flags from the launching
 * intent and settings from preferences, picks which pages to show, and hands their ids to the
 * pager adapter. The first and last pages are always added; the others appear only when their
 * setting is on and the permission is not yet granted, or when the device flag is set and its
 * permission is missing. A next button walks through the pages, its label switches on the final
 * page, and a tap there marks the intro as completed. The stored font size sets the font scale
 * each time the screen resumes.
 */
package talvebex.bible.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapter.IntroPagerAdapter;

import talvebex.bible.BaseActivity;
import talvebex.bible.R;

public class IntroActivity extends BaseActivity {

    private ViewPager pager;
    private Button nextButton;

    /**
     * Both stay false unless the launching intent's extras set them, which keeps the two
     * device-specific pages out.
     */
    private boolean isChinese = false;
    private boolean isXiaomi = false;

    /**
     * Each perm flag is false unless the intent sets it true, and a false flag lets its page be
     * added.
     */
    private boolean permLocation;
    private boolean permState;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean permXiaomi;

    /**
     * These stay 0 when no preferences object exists, so the location page and both state pages
     * are skipped and the font scale works out to 1.0.
     */
    private int findMode;
    private int stateValue;
    private int fontSize;
    private int pageCount;

    /**
     * Filled once in onCreate; it always starts with id 0 and ends with id 6, so it holds between
     * two and seven entries.
     */
    private List<Integer> pageIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.delight_loosen);

        appHelper.setupWindow(this.context, this.getWindow());

        // Analytics
        if (this.analytics != null) {
            this.analytics.logScreen(this, "Intro");
        }
        // Intent check if any
        Bundle bundle = this.getIntent().getExtras();
        // With no extras every flag stays false, so pages 4 and 5 are skipped and pages 1 to 3
        // depend only on the stored settings.
        if (bundle != null && !bundle.isEmpty()) {
            this.permLocation = bundle.getBoolean("Perm_Location");
            this.permState = bundle.getBoolean("Perm_State");
            this.permOverlay = bundle.getBoolean("Perm_Overlay");
            this.permChinese = bundle.getBoolean("Perm_Chinese");
            this.permXiaomi = bundle.getBoolean("Perm_Xiaomi");
            this.isChinese = bundle.getBoolean("Is_Chinese");
            this.isXiaomi = bundle.getBoolean("Is_Xiaomi");
        }

        // Preferences
        if (this.prefs != null) {
            // The defaults come from string resources parsed as ints, so those resources must hold
            // plain digits or parseInt throws.
            this.findMode = this.prefs.getInt("find", Integer.parseInt(this.getString(R.string.uisqwjJgcd)));
            this.stateValue = this.prefs.getInt("state", Integer.parseInt(this.getString(R.string.ftellQuiete)));
            this.fontSize = this.prefs.getInt("fontSize", 0);
        }

        // Add page nr1
        this.pageIds.add(0);

        // Add page nr2 with permission
        if (!this.permLocation && this.findMode == 1) {
            // Optional ids are added in order, so the list stays sorted with gaps; e.g. findMode 1
            // without location permission, with every other condition false, gives ids 0, 1, 6.
            this.pageIds.add(1);
        }

        // Add page nr3 with permission
        if (!this.permState && this.stateValue == 1) {
            // Ids 2 and 3 share the same stateValue check, so when it is 1 both appear unless
            // their own permission is already granted.
            this.pageIds.add(2);
        }

        // Add page nr4 with permission
        if (!this.permOverlay && this.stateValue == 1) {
            this.pageIds.add(3);
        }

        // Add page nr5 with permission
        if (this.isChinese && !this.permChinese) {
            this.pageIds.add(4);
        }

        // Add page nr6 with permission
        if (this.isXiaomi && !this.permXiaomi) {
            this.pageIds.add(5);
        }

        // Add page nrx without permission
        this.pageIds.add(6);

        // Show slider
        this.pager = findViewById(R.id.ddispleaPursue);
        TabLayout tabLayout = findViewById(R.id.tabs);
        this.nextButton = findViewById(R.id.button);
        // The page ids decide which page sits at each position.
        IntroPagerAdapter adapter = new IntroPagerAdapter(this.getSupportFragmentManager(), IntroPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this.pageIds);
        this.pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(this.pager);
        // Cached once here; both listeners below compare pager positions against it.
        this.pageCount = adapter.getCount();

        // Button next
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check if user is on last slide
                if (IntroActivity.this.nextButton.getText().toString().equals(IntroActivity.this.getResources().getString(R.string.crescueAngel)) && IntroActivity.this.pager.getCurrentItem() + 1 == IntroActivity.this.pageCount) {
                    // User clicked the last button
                    IntroActivity.this.appHelper.completeScreen(IntroActivity.this.context, "IntroActivity");
                }

                // Slide to next page
                if (IntroActivity.this.pager.getCurrentItem() < IntroActivity.this.pageCount) {
                    // The bound check is also true on the final page, so this line still runs
                    // there after completeScreen.
                    IntroActivity.this.pager.setCurrentItem(IntroActivity.this.pager.getCurrentItem() + 1);
                }
            }
        });

        // Button status
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The label follows the position: with pageCount 4, position 3 gets the last-page
                // text and positions 0 to 2 the other text, which the click handler's text check
                // relies on.
                if (position == IntroActivity.this.pageCount - 1) {
                    IntroActivity.this.nextButton.setText(R.string.crescueAngel);
                } else {
                    IntroActivity.this.nextButton.setText(R.string.tboughsUngodl);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // fontSize becomes the digits after "1.", e.g. 0 gives "1.0f" = 1.0, 2 gives 1.2 and 15
        // gives 1.15; parseFloat accepts the trailing f.
        String fontScaleStr = "1." + this.fontSize + "f";
        float fontScale = Float.parseFloat(fontScaleStr);
        appHelper.applyFontScale(this, this.getResources().getConfiguration(), fontScale);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
