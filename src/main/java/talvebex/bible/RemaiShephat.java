/*
 * This activity is a home screen that shows a grid of names loaded from one of three content URIs
 * and lets the user open an item, switch lists, or reach other screens from the menu. Three tab
 * views choose the URI through selectTab, which also stores it in currentUri and queues a scroll
 * toward the saved lastBook. Loader 112 then builds a CursorLoader for currentUri, and the
 * callbacks swap the cursor into the grid adapter. Tab clicks and horizontal swipes both end in
 * selectTab followed by restartLoader. The last tab, last item, night mode, launch count and a
 * pending ExtraData shortcut are kept in SharedPreferences between runs.
 */
package talvebex.bible;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import adapters.CursorGridAdapter;
import talvebex.bible.gainshomer.BroughtIndigna;
import talvebex.bible.gainshomer.UphelMighty;
import app.selvera.SwipeTouchListener;
import talvebex.bible.activity.HighlightsActivity;
import talvebex.bible.kqxffuthx.BlessBecau;
import talvebex.bible.kqxffuthx.ChoiceSpread;
import talvebex.bible.kqxffuthx.ExaminePrecept;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.kqxffuthx.PeopleAccepte;

import pub.devrel.easypermissions.EasyPermissions;

public class RemaiShephat extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Holds the most recently posted scroll task so onPause and onDestroy can remove it from the
     * grid's queue before it runs.
     */
    private Runnable scrollRunnable;
    /**
     * Records how the activity was started, taken from the "Ref" extra. "nulo" stands for no
     * caller, and "Splash" or "IntroActivity" trigger the launch counting in onCreate.
     */
    private String ref = "nulo";
    /**
     * Always one of the three URI fields of BroughtIndigna once selectTab has run. navigateTab
     * compares it by reference, so it must hold those exact objects.
     */
    private Uri currentUri;
    private TextView titleView;
    private TextView selectedBookView;
    private SharedPreferences.Editor prefsEditor;
    private int lastBook;
    private CursorGridAdapter adapter;
    /**
     * Paired by index with viewIds: the cursor column "nombre" is bound to the text view
     * R.id.usalvatCursed in each grid cell.
     */
    private final String[] columnNames = { "nombre" };
    private final int[] viewIds = { R.id.usalvatCursed };
    /**
     * Static, and set from a string resource in onCreate. It is the item count that splits
     * lastBook between the second and third tabs in selectTab.
     */
    public static int pageSize;
    private int fontSize;
    /**
     * Holds 1 for light mode and 2 for night mode, which match the AppCompatDelegate MODE_NIGHT_NO
     * and MODE_NIGHT_YES values passed to setDefaultNightMode.
     */
    private int modType;
    private GridView gridView;
    /**
     * Holds a pending shortcut key read from prefs, such as "Daily" or "Notes". onResume opens the
     * matching screen once and then clears it.
     */
    private String extraData;
    private AppCompatActivity activity;
    private TextView firstTabView;
    private TextView secondTabView;
    private TextView thirdTabView;
    private CursorGridAdapter.Listener cursorListener;
    /**
     * The dialogs are kept in fields so onDestroy can dismiss any that are still open when the
     * activity goes away.
     */
    private Dialog exitDialog;
    private Dialog rateDialog;
    private Dialog toolDialog;


    /**
     * Called when the loader's data is about to become invalid. The adapter is detached from the
     * cursor first, and the cursor it returns is closed here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.adapter != null) {
            Cursor oldCursor = this.adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Null or already closed cursors are ignored, so the grid keeps showing whatever it had
     * before. onCreate creates the adapter right after initLoader, before the loader can deliver.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return;
        this.adapter.swapCursor(cursor);
    }

    /**
     * Scrolls the grid with a delay of 500 ms, so the grid has had a chance to lay out and receive
     * the new cursor. A null grid posts nothing.
     */
    public void scrollToSelection(final GridView gridView, final int position) {
        if (gridView != null) {
            this.scrollRunnable = new Runnable() {
                public void run() {
                    // Position 0 or below does nothing, which is how selectTab asks for no scroll.
                    // For position 5, item 4 is selected and the grid glides to item 3 at the top
                    // over 120 ms.
                    if (position > 0) {
                        gridView.setSelection(position - 1);
                        gridView.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };

            // Only the latest runnable is kept in the field. Posting through the grid ties the
            // task to the view's handler, so removeCallbacks can find it.
            gridView.postDelayed(this.scrollRunnable, 500L);
        }
    }

    /**
     * Maps a stored tab key to its highlight, its data URI and its scroll target. "frepentForeign"
     * selects the second view and booksOldUri. "cunveileServic" selects the third view and
     * booksNewUri. "yrecordNqim" and any unknown key fall to the default: the first view and
     * booksUri. A null key throws.
     */
    public void selectTab(final String tab, final GridView gridView) {
        // The key is turned into an index first: 2 for the first tab, 1 for the third tab, 0 for
        // the second tab. Any other key leaves -1, and both 2 and -1 reach the default branch.
        int tabIndex = -1;
        switch(tab) {
            case "yrecordNqim":
                tabIndex = 2;
                break;
            case "cunveileServic":
                tabIndex = 1;
                break;
            case "frepentForeign":
                tabIndex = 0;
        }

        switch(tabIndex) {
            case 0:
                this.secondTabView.setBackgroundResource(R.drawable.restore_break);
                this.thirdTabView.setBackgroundResource(0);
                this.firstTabView.setBackgroundResource(0);
                this.firstTabView.setTextColor(Color.WHITE);
                this.thirdTabView.setTextColor(Color.WHITE);
                this.secondTabView.setTextColor(this.getResources().getColor(R.color.dhastenSummer));
                this.currentUri = BroughtIndigna.getInstance().booksOldUri;
                int position = this.lastBook;

                // For the second list, lastBook counts directly as a grid position. With pageSize
                // 39, lastBook 10 scrolls to 10, and lastBook 45 passes 0, so no scroll happens.
                // The return here ends the method just as break would.
                if (position > pageSize) {
                    this.scrollToSelection(gridView, 0);
                    return;
                } else {
                    this.scrollToSelection(gridView, this.lastBook);
                    break;
                }
            case 1:
                this.thirdTabView.setBackgroundResource(R.drawable.restore_break);
                this.firstTabView.setBackgroundResource(0);
                this.secondTabView.setBackgroundResource(0);
                this.firstTabView.setTextColor(Color.WHITE);
                this.thirdTabView.setTextColor(this.getResources().getColor(R.color.dhastenSummer));
                this.secondTabView.setTextColor(Color.WHITE);
                this.currentUri = BroughtIndigna.getInstance().booksNewUri;
                // For the third list, lastBook is offset by pageSize. With pageSize 39, lastBook
                // 45 gives 45 - 39 = 6, so item 5 is selected and the grid scrolls to 4. lastBook
                // 10 gives 0, so no scroll happens.
                if (this.lastBook < pageSize) {
                    this.scrollToSelection(gridView, 0);
                } else {
                    this.scrollToSelection(gridView, this.lastBook - pageSize);
                }
                break;
            default:
                this.firstTabView.setBackgroundResource(R.drawable.restore_break);
                this.thirdTabView.setBackgroundResource(0);
                this.secondTabView.setBackgroundResource(0);
                this.firstTabView.setTextColor(this.getResources().getColor(R.color.dhastenSummer));
                this.thirdTabView.setTextColor(Color.WHITE);
                this.secondTabView.setTextColor(Color.WHITE);
                this.currentUri = BroughtIndigna.getInstance().booksUri;
                // The full list uses lastBook unchanged. A lastBook of 0, the pref default, leads
                // to no scroll.
                this.scrollToSelection(gridView, this.lastBook);
        }

    }

    // Moves to the neighbouring tab, wrapping around at either end.
    public void navigateTab(String direction) {

        // Each step uses performClick, so the target tab's listener saves lastTab, runs selectTab
        // and restarts the loader. That listener also fixes the new order after the switch. A
        // direction other than "next" or "prev", or a currentUri matching none of the three
        // fields, does nothing.
        switch (direction) {
            case "next":
                if (this.currentUri == BroughtIndigna.getInstance().booksUri) {
                    this.secondTabView.performClick();
                    return;
                }

                if (this.currentUri == BroughtIndigna.getInstance().booksOldUri) {
                    this.thirdTabView.performClick();
                    return;
                }

                if (this.currentUri == BroughtIndigna.getInstance().booksNewUri) {
                    this.firstTabView.performClick();
                    return;
                }
                break;
            case "prev":
                if (this.currentUri == BroughtIndigna.getInstance().booksUri) {
                    this.thirdTabView.performClick();
                    return;
                }

                if (this.currentUri == BroughtIndigna.getInstance().booksOldUri) {
                    this.firstTabView.performClick();
                    return;
                }

                if (this.currentUri == BroughtIndigna.getInstance().booksNewUri) {
                    this.secondTabView.performClick();
                    return;
                }
        }

    }

    /**
     * Back never closes the activity directly, because super is not called. It builds an exit
     * dialog with four controls, and only the yes and more buttons leave the app.
     */
    @Override
    public void onBackPressed() {
        this.exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        // The window title has to be removed before setContentView or the dialog throws.
        this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.exitDialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.posses_worshi, null);
        Button yesButton = (Button)layout.findViewById(R.id.yes);
        Button moreButton = (Button)layout.findViewById(R.id.more);
        Button noButton = (Button)layout.findViewById(R.id.no);
        ImageView noDialog = (ImageView)layout.findViewById(R.id.cruz_de_salir);
        this.exitDialog.setContentView(layout);
        // The dialog is shown only while the activity is alive and not finishing. The listeners
        // below are still attached either way.
        if (this.activity != null && !this.activity.isFinishing()) {
            this.exitDialog.show();
        }

        yesButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // The running flag is cleared before finishAffinity closes this activity and the
                // ones below it in the same task affinity.
                appHelper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        moreButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                if (analytics != null)
                    analytics.logEvent(context, "Exit menu", "Button", "More");
                // Opens the URI held in R.string.umessiaHearing with a VIEW intent, then clears
                // the running flag and closes the task's activities just like the yes button.
                Intent moreIntent = new Intent("android.intent.action.VIEW");
                moreIntent.setData(Uri.parse(getString(R.string.umessiaHearing)));
                startActivity(moreIntent);
                appHelper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        noButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        noDialog.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }

            }
        });
    }

    /**
     * Sets up the home screen. First come billing and ads, then the window and tabs. Prefs and
     * permission flags are read next, and launch-count prompts run when the caller is the splash
     * or intro screen. The action bar, loader, adapter and listeners are wired last.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.riches_decrea);
        this.activity = this;
        // Billing and ads start only when not started yet and the device is online. Otherwise they
        // are skipped for this creation.
        if (!OverwhDaniel.billingInitialized && appHelper.isOnline(this.context))
            appHelper.initBilling(this.context.getApplicationContext());
        if (!OverwhDaniel.adsInitialized && appHelper.isOnline(this.context))
            appHelper.initAds(this.context.getApplicationContext());
        appHelper.setupWindow(this.context, this.getWindow());
        this.firstTabView = this.findViewById(R.id.yrecordNqim);
        this.secondTabView = this.findViewById(R.id.frepentForeign);
        this.thirdTabView = this.findViewById(R.id.cunveileServic);
        // The resource must hold a plain integer, because Integer.parseInt throws
        // NumberFormatException on anything else.
        pageSize = Integer.parseInt(this.context.getString(R.string.lmiddleBeautif));
        LinearLayout topLLayout = this.findViewById(R.id.rjeroboMarria);
        // A pageSize below 30 hides the top layout.
        if (pageSize < 30) {
            topLLayout.setVisibility(View.GONE);
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These values are read from this.prefs, the activity's own preference file. verTime is
        // read from the default preferences instead.
        OverwhDaniel.CURRENTCIPHER = this.prefs.getString("dupwardPriso", "DEFAULT");
        this.fontSize = this.prefs.getInt("fontSize", 0);
        this.lastBook = this.prefs.getInt("lastBook", 0);
        String lastTab = this.prefs.getString("lastTab", "yrecordNqim");
        int numRun = this.prefs.getInt("numRun", 0);
        int isAlarm = this.prefs.getInt("isAlarm", 0);
        this.modType = this.prefs.getInt("modType", 1);
        String verTime = defaultPrefs.getString("verTime", appHelper.getDefaultTime());
        this.extraData = this.prefs.getString("ExtraData", "");
        int rateMeNow = this.prefs.getInt("rateMeNow", 0);
        int rateMeTool = this.prefs.getInt("rateMeTool", 0);
        // The current grant state of location, phone state and overlay is copied into default
        // prefs on every creation. The overlay check needs API 23, so older devices always store
        // false.
        boolean location = EasyPermissions.hasPermissions(this.activity.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
        boolean state = EasyPermissions.hasPermissions(this.activity.getApplicationContext(), "android.permission.READ_PHONE_STATE");
        boolean overlay = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlay = Settings.canDrawOverlays(this.context);
        }

        defaultPrefs.edit().putBoolean("pref_perm_location", location).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", state).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", overlay).apply();
        // With readAgain false, default values from R.xml.pref are written only if they were never
        // applied before.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        this.prefsEditor = this.prefs.edit();
        AppCompatDelegate.setDefaultNightMode(this.modType);
        Bundle extras = this.getIntent().getExtras();
        // A missing "Ref" extra returns null, and the check below turns both null and empty into
        // "nulo". That keeps the equals calls that follow from failing.
        if (extras != null && !extras.isEmpty()) {
            this.ref = extras.getString("Ref");
        }

        if (this.ref == null || this.ref.isEmpty()) {
            this.ref = "nulo";
        }

        if (this.analytics != null) {
            this.analytics.logScreen(this, "Home");
        }

        // Launches that come from the splash or intro screen count as a run. numRun is raised and
        // saved at once, so the run checks below see the new value.
        if (this.ref.equals("Splash") || this.ref.equals("IntroActivity")) {
            ++numRun;
            this.prefs.edit().putInt("numRun", numRun).apply();
            if (isAlarm == 0 && this.getResources().getString(R.string.vxpaijPreme).equals("1")) {
                // verTime must be in "hour:minute" form. For "07:05", hour becomes 7 and minute 5,
                // which are passed on as "7:5". isAlarm is set to 1 afterwards, so this runs only
                // on the first qualifying launch.
                String[] timeParts = verTime.split(":");
                int minute = Integer.parseInt(timeParts[1]);
                int hour = Integer.parseInt(timeParts[0]);
                appHelper.scheduleAlarm(1, hour + ":" + minute, this.context, "day", "jgwmkyz.DeserviUprig", 1, "verTime");
                this.prefs.edit().putInt("isAlarm", 1).apply();
            }

            // The tool prompt appears on even runs such as 2, 4 and 6, until rateMeTool becomes
            // nonzero.
            if (rateMeTool == 0 && numRun >= 2 && numRun % 2 == 0) {
                this.toolDialog = appHelper.showPromptDialog(this.context, "tool");
            }

            // The rate dialog fires only on the odd run counts listed, so it never coincides with
            // the even-run tool prompt. It also needs rateMeNow at 0, a connection and non-null
            // analytics.
            if (rateMeNow == 0 && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45) && appHelper.isOnline(this.context) && this.ref != null && this.analytics != null) {
                this.rateDialog = appHelper.showRateDialog(this.context, this);
            }
        }

        // The title view is created only when an action bar exists. The title click listener set
        // further down depends on it.
        ActionBar aSupportBar = this.getSupportActionBar();
        if (aSupportBar != null) {
            View mCustomView = LayoutInflater.from(this).inflate(R.layout.knowled_there, null);
            this.titleView = mCustomView.findViewById(R.id.hcaptivNyqws);
            aSupportBar.setDisplayShowTitleEnabled(false);
            aSupportBar.setCustomView(mCustomView);
            aSupportBar.setDisplayShowCustomEnabled(true);
            aSupportBar.setElevation(0.0F);
            this.titleView.setText(this.getResources().getString(R.string.mdrusillRuino));
        }

        this.gridView = this.findViewById(R.id.jcounteJoash);
        this.gridView.setTextFilterEnabled(true);
        this.gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // selectTab has to run before initLoader, because onCreateLoader reads currentUri to
        // choose the data source.
        this.selectTab(lastTab, this.gridView);
        // Loader id 112 is shared with every restartLoader call in the tab listeners.
        LoaderManager.getInstance(this.activity).initLoader(112, null, this);
        // The adapter starts with no cursor. FLAG_REGISTER_CONTENT_OBSERVER asks it to watch the
        // cursor it is later given for changes.
        this.adapter = new CursorGridAdapter(this.context, R.layout.desert_rmiba, null, this.columnNames, this.viewIds, CursorGridAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };
        this.gridView.setAdapter(this.adapter);
        // Each tab listener follows the same order: animate, save the key to lastTab, update the
        // tab styling and currentUri, then restart loader 112. The restart comes last so
        // onCreateLoader sees the new URI.
        this.firstTabView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                RemaiShephat.this.appHelper.animateView(RemaiShephat.this.gridView, 1000);
                RemaiShephat.this.prefsEditor.putString("lastTab", "yrecordNqim").apply();
                selectTab("yrecordNqim", RemaiShephat.this.gridView);
                LoaderManager.getInstance(RemaiShephat.this.activity).restartLoader(112, null, RemaiShephat.this);
            }
        });
        this.secondTabView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                RemaiShephat.this.appHelper.animateView(RemaiShephat.this.gridView, 1000);
                RemaiShephat.this.prefsEditor.putString("lastTab", "frepentForeign").apply();
                selectTab("frepentForeign", RemaiShephat.this.gridView);
                LoaderManager.getInstance(RemaiShephat.this.activity).restartLoader(112, null, RemaiShephat.this);
            }
        });
        this.thirdTabView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                RemaiShephat.this.appHelper.animateView(RemaiShephat.this.gridView, 1000);
                RemaiShephat.this.prefsEditor.putString("lastTab", "cunveileServic").apply();
                selectTab("cunveileServic", RemaiShephat.this.gridView);
                LoaderManager.getInstance(RemaiShephat.this.activity).restartLoader(112, null, RemaiShephat.this);
            }
        });
        // The cell's text becomes the book name. The row id, not the grid position, is saved as
        // lastBook and sent as the "Book" extra to ExaminePrecept.
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                RemaiShephat.this.selectedBookView = itemView.findViewById(R.id.usalvatCursed);
                String bookName = RemaiShephat.this.selectedBookView.getText().toString();
                // The (int) cast keeps only the low 32 bits of the long row id.
                RemaiShephat.this.prefsEditor.putInt("lastBook", (int)id);
                RemaiShephat.this.prefsEditor.apply();
                itemView.setSelected(true);
                Intent chapIntent = new Intent(RemaiShephat.this, ExaminePrecept.class);
                chapIntent.putExtra("Book", (int)id);
                chapIntent.putExtra("BookName", bookName);
                RemaiShephat.this.startActivity(chapIntent);
            }
        });
        // A title tap shows the rate dialog only when analytics is available.
        this.titleView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home title", "Click", "Play");
                    rateDialog = appHelper.showRateDialog(context, RemaiShephat.this);
                }

            }
        });
        // A right swipe moves to the previous tab and a left swipe to the next, both through
        // navigateTab.
        this.gridView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                RemaiShephat.this.navigateTab("prev");
            }

            @Override
            public void onSwipeLeft() {
                RemaiShephat.this.navigateTab("next");
            }
        });
        // Applies the configuration returned by OverwhDaniel.getConfig() once setup is complete.
        appHelper.applyConfig(OverwhDaniel.getConfig());
    }

    /**
     * The store and video items are hidden when their features are off. In night mode (modType 2),
     * the night item shows the alternate title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        this.getMenuInflater().inflate(R.menu.anoint_encampe, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        // Both lookups assume the inflated menu contains these ids. findItem returns null
        // otherwise, and setVisible would throw.
        if (!appHelper.isFeatureEnabled(this.context, "str")) {
            storeItem.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(this.context, "vid")) {
            videoItem.setVisible(false);
        }

        if (this.modType == 2) {
            nightItem.setTitle(this.getResources().getString(R.string.mzgctaNeedful));
        }

        return true;
    }

    /**
     * Tears down in a fixed order. The adapter is detached from the grid and its cursor, open
     * dialogs are dismissed, and any pending scroll is removed. The shortcut is also cleared in
     * "BiblePreferences".
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.appHelper.setForeground(false, this);
        this.extraData = null;
        if (this.gridView != null) {
            // Setting the adapter to null before swapping in a null cursor stops the grid from
            // drawing rows while the cursor is released.
            this.gridView.setAdapter(null);
        }

        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }

        if (this.cursorListener != null) {
            this.cursorListener = null;
        }

        if (this.exitDialog != null) {
            this.exitDialog.dismiss();
            this.exitDialog.cancel();
        }

        if (this.rateDialog != null) {
            this.rateDialog.dismiss();
            this.rateDialog.cancel();
        }

        if (this.toolDialog != null) {
            this.toolDialog.dismiss();
            this.toolDialog.cancel();
        }
        // Removing the callback keeps a delayed scroll from running on a grid that belongs to a
        // destroyed activity.
        if (this.gridView != null) {
            if (this.scrollRunnable != null) {
                this.gridView.removeCallbacks(this.scrollRunnable);
            }
        }
        // ExtraData is cleared on exit.
        SharedPreferences settings = this.getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        settings.edit().putString("ExtraData", "").apply();
    }

    /**
     * Each case logs a click when analytics exists and then opens a screen or external action. The
     * method returns true for every item, including unknown ones, so super is never consulted.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent modIntent;
        String value;
        switch(item.getItemId()) {
            case R.id.menu_fav:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Favorites");
                }

                Intent favIntent = new Intent(this, PeopleAccepte.class);
                this.startActivity(favIntent);
                break;
            case R.id.menu_notes:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Notes");
                }

                modIntent = new Intent(this, NotesActivity.class);
                this.startActivity(modIntent);
                break;
            case R.id.menu_high:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Marked");
                }

                modIntent = new Intent(this, HighlightsActivity.class);
                this.startActivity(modIntent);
                break;
            case R.id.menu_random:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter menu", "Click", "Random");
                }

                modIntent = new Intent(this, ChoiceSpread.class);
                this.startActivity(modIntent);
                break;
            default:
                break;
            case R.id.menu_night:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Night");
                }

                // Only modType 1 switches to night. Any other stored value, such as 0 or 2,
                // switches to light. For example, 1 becomes 2, and 2 or 0 becomes 1.
                if (this.modType != 2 && this.modType == 1) {
                    this.modType = 2;
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    this.modType = 1;
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

                // The mode is saved before recreate(), because the new instance reads modType from
                // prefs in onCreate.
                this.prefs.edit().putInt("modType", this.modType).apply();
                this.recreate();
                break;
            case R.id.menu_share:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Share app");
                }

                // The shared text is a resource string followed by a Play Store link built from
                // this app's package name.
                value = this.getResources().getString(R.string.kharshaFeeding) + "\n " + "https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName();
                Intent sharingIntent = new Intent();
                sharingIntent.setAction("android.intent.action.SEND");
                sharingIntent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(R.string.kiojqgEretz));
                sharingIntent.putExtra("android.intent.extra.TEXT", value);
                sharingIntent.setType("text/plain");
                this.startActivity(Intent.createChooser(sharingIntent, this.getResources().getString(R.string.luncoveVoice)));
                break;
            case R.id.menu_store:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Store");
                }

                this.appHelper.openFeature(this.context, "str");
                break;
            case R.id.menu_video:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Video");
                }

                this.appHelper.openFeature(this.context, "vid");
                break;
            case R.id.menu_rateus:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Rate Us");
                }

                this.appHelper.openRatePage(this.context);
                break;
            case R.id.menu_ads:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Remove ads");
                }

                // The remove-ads screen opens only when both of these string resources are
                // non-empty. Otherwise the item does nothing.
                if (!this.getResources().getString(R.string.jsubvertPassing).equals("") && !this.getResources().getString(R.string.jsnzcrBuckle).equals("")) {
                    modIntent = new Intent(this, BlessBecau.class);
                    this.startActivity(modIntent);
                }
                break;
            case R.id.menu_more:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "More apps");
                }

                Intent moreIntent = new Intent("android.intent.action.VIEW");
                moreIntent.setData(Uri.parse(this.getResources().getString(R.string.umessiaHearing)));
                this.startActivity(moreIntent);
                break;
            case R.id.menu_feedback:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Feedback");
                }

                Intent emailIntent = new Intent("android.intent.action.SEND");
                emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{this.getResources().getString(R.string.krefineGemcs)});
                emailIntent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(R.string.sconsecrImmers) + ": " + this.getPackageName());
                emailIntent.setType("message/rfc822");
                this.startActivity(Intent.createChooser(emailIntent, this.getResources().getString(R.string.rwatersHeritag)));
                break;
            case R.id.menu_daily:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter menu", "Click", "Daily");
                }

                modIntent = new Intent(this, ChoiceSpread.class);
                // An empty list opens ChoiceSpread without extras, which matches the random item.
                ArrayList<String> mBookChapArrlst = this.appHelper.getDailyVerse(this.context);
                // The list is read by position. Index 0 is the chapter count, 1 the verse text, 2
                // the book id, 3 the book name, 4 the verse number, 5 the chapter number and 7 the
                // background. Index 6 is not used here.
                if (mBookChapArrlst.size() > 0) {
                    int chapQuant = Integer.parseInt(mBookChapArrlst.get(0));
                    String mVerText = mBookChapArrlst.get(1);
                    int mBookId = Integer.parseInt(mBookChapArrlst.get(2));
                    String mBookName = mBookChapArrlst.get(3);
                    int mVerNum = Integer.parseInt(mBookChapArrlst.get(4));
                    int mChapNum = Integer.parseInt(mBookChapArrlst.get(5));
                    // Each numeric entry must parse as an integer, or NumberFormatException is
                    // thrown while the menu is handled.
                    int imgBg = Integer.parseInt(mBookChapArrlst.get(7));
                    modIntent.putExtra("ChapQuant", chapQuant);
                    modIntent.putExtra("v_text", mVerText);
                    modIntent.putExtra("b_name", mBookName);
                    modIntent.putExtra("v_number", mVerNum);
                    modIntent.putExtra("c_number", mChapNum);
                    modIntent.putExtra("b_id", mBookId);
                    modIntent.putExtra("imgBg", imgBg);
                    modIntent.putExtra("from", "daily");
                }

                this.startActivity(modIntent);
                break;
            case R.id.menu_settings:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Home menu", "Click", "Settings");
                }

                modIntent = new Intent(this, UphelMighty.class);
                this.startActivity(modIntent);
        }

        return true;
    }

    /**
     * Removing the pending scroll here stops a scroll queued by a tab switch from running while
     * the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.gridView != null) {
            if (this.scrollRunnable != null) {
                this.gridView.removeCallbacks(this.scrollRunnable);
            }
        }
    }

    /**
     * On resume, the activity may finish, then applies the font scale and opens any pending
     * shortcut from ExtraData.
     */
    @Override
    public void onResume() {
        super.onResume();
        // finish() does not stop this method, so the font scale and shortcut handling below still
        // run in that case.
        if (this.appHelper.shouldFinish(this)) {
            this.finish();
        }

        // fontSize is appended as decimal digits. 0 gives "1.0f" and a scale of 1.0, 2 gives 1.2,
        // and 15 gives "1.15f", which is 1.15. Float.parseFloat accepts the trailing f. The value
        // is the one read in onCreate.
        String scale = "1." + this.fontSize + "f";
        this.appHelper.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(scale));
        // An empty or null extraData means no shortcut is pending.
        if (this.extraData != null && !this.extraData.equals("")) {
            Intent openIntent = null;
            // Keys other than the five cases leave openIntent null. In that case extraData and the
            // stored pref stay unchanged and are checked again on the next resume.
            switch(this.extraData) {
                case "Random":
                    openIntent = new Intent(this.context, ChoiceSpread.class);
                    break;
                case "Daily":
                    openIntent = new Intent(this.context, ChoiceSpread.class);
                    ArrayList<String> mBookChapArrlst = this.appHelper.getDailyVerse(this.context);
                    if (mBookChapArrlst.size() > 0) {
                        int chapQuant = Integer.parseInt(mBookChapArrlst.get(0));
                        String mVerText = mBookChapArrlst.get(1);
                        int mBookId = Integer.parseInt(mBookChapArrlst.get(2));
                        String mBookName = mBookChapArrlst.get(3);
                        int mVerNum = Integer.parseInt(mBookChapArrlst.get(4));
                        int mChapNum = Integer.parseInt(mBookChapArrlst.get(5));
                        int mResult = Integer.parseInt(mBookChapArrlst.get(6));
                        int imgBg = Integer.parseInt(mBookChapArrlst.get(7));
                        openIntent.putExtra("ChapQuant", chapQuant);
                        openIntent.putExtra("v_text", mVerText);
                        openIntent.putExtra("b_name", mBookName);
                        openIntent.putExtra("v_number", mVerNum);
                        openIntent.putExtra("c_number", mChapNum);
                        openIntent.putExtra("b_id", mBookId);
                        openIntent.putExtra("imgBg", imgBg);
                        openIntent.putExtra("from", "daily");
                    }
                    break;
                case "Notes":
                    openIntent = new Intent(this.context, NotesActivity.class);
                    break;
                case "Favorites":
                    openIntent = new Intent(this.context, PeopleAccepte.class);
                    break;
                case "Settings":
                    openIntent = new Intent(this.context, UphelMighty.class);
                    break;
            }

            // The field and the pref are cleared before starting the screen, so a later resume
            // does not open it a second time.
            if (openIntent != null) {
                this.extraData = null;
                this.prefs.edit().putString("ExtraData", "").apply();
                // Each shortcut screen is started with FLAG_ACTIVITY_NEW_TASK added to its intent.
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(openIntent);
            }
        }

    }

    /**
     * Uses the same finish check as onResume, here for when the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.appHelper.shouldFinish(this)) {
            this.finish();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The loader id and args are ignored. If currentUri is still null, the full list URI booksUri
     * is used.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (this.currentUri == null) {
            this.currentUri = BroughtIndigna.getInstance().booksUri;
        }

        // Null projection, selection and sort order ask the provider for all columns and rows in
        // its default order. The adapter needs the "nombre" column to be among them.
        return new CursorLoader(this.activity, this.currentUri, null, null, null, null);
    }
}
