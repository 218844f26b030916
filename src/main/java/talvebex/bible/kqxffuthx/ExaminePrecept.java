/*
 * Shows the chapters of one book as a grid and opens the chosen chapter in the reader activity.
 * onCreate reads the book from the launching intent's extras and starts a loader; onLoadFinished
 * hands the resulting cursor to the grid adapter. The adapter draws the cell that matches the
 * saved last chapter with a highlight. A tap stores that chapter in preferences and starts the
 * reader with the book id, chapter, chapter count and book name. The options menu opens other
 * screens or toggles night mode, and lifecycle methods release the cursor, dialog and book picker
 * session.
 */
package talvebex.bible.kqxffuthx;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;

import adapters.CursorGridAdapter;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.activity.HighlightsActivity;
import talvebex.bible.gainshomer.BroughtIndigna;
import talvebex.bible.gainshomer.UphelMighty;
import session.BookSession;

/**
 * Also serves as its own loader callback: onCreateLoader builds the query, and onLoadFinished and
 * onLoaderReset move cursors into and out of the adapter.
 */
public class ExaminePrecept extends talvebex.bible.BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    private CursorGridAdapter  adapter;

    private GridView chapterGrid;
    private CursorGridAdapter.ViewHolder holder;
    private TextView titleView, selectedView;
    /**
     * bookId, bookName and daily come from the intent extras; chapterCount is the row count of the
     * most recently loaded cursor and stays null until the first load finishes.
     */
    private Integer bookId, chapterCount, daily;
    /**
     * lastChapter is the saved chapter for this book as text; getView compares it against cell
     * text to highlight a cell, and onCreate parses it to scroll the grid.
     */
    private String bookName, lastChapter;
    /**
     * Set once the title is tapped; onStop and onDestroy use it so the shared book session is
     * closed only if this screen opened it.
     */
    private boolean bookPickerOpen;
    /**
     * modType 2 marks night mode; it is read from preferences in onCreate and toggled from the
     * menu. fontSize is the digit appended after "1." to form the font scale in onResume.
     */
    private int modType, fontSize;
    /**
     * Parallel arrays for the adapter: the "capitulo" column of each row is bound into the view
     * with id vgxjFall in each cell.
     */
    String columnNames[] = new String[] { "capitulo" };
    int[]     viewIds = new int[] { R.id.vgxjFall };
    /**
     * Kept so onDestroy can dismiss a rating prompt that is still showing when the activity goes
     * away.
     */
    private Dialog rateDialog;

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader)
    {
        if (adapter != null)
        {
            // Swapping in null detaches the old cursor from the adapter before it is closed, so
            // the grid never reads a closed cursor.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null)
                oldCursor.close();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data)
    {
        // A null or already closed cursor is ignored, which leaves the previous data and
        // chapterCount in place.
        if (null != data && !data.isClosed())
        {
            adapter.swapCursor(data);
            // This row count is what a tap later sends to the reader as ChapQuant.
            chapterCount = data.getCount();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donkeys_withi);
        appHelper.setupWindow(context, getWindow());
        // Resets the shared static page counter to 0 each time this screen is created.
        OverwhDaniel.lastPage = 0;

        final ActionBar actionBar = getSupportActionBar();

        if (analytics != null)
            analytics.logScreen(this, "Chapters");

        // Without extras nothing below inside this block runs, so titleView and chapterGrid stay
        // null; the title listener after the block is then skipped.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");

            // Loader id 112 routes back to onCreateLoader here; forceLoad makes it run a new query
            // even when initLoader returns an existing loader.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

            // Read before the adapter is built, since getView compares every cell against this
            // value.
            lastChapter = appHelper.getLastChapter(context, bookName);

            modType = prefs.getInt("modType", 1);
            fontSize = prefs.getInt("fontSize", 0);

            int shorcutStatus = prefs.getInt("ShorcutInstalled", 0);
            int numRun =  prefs.getInt("numRun", 0);
            int rateCall = prefs.getInt("rateMeCall", 0);

            // Prompts only from the second run on. On even run counts with no rate call recorded,
            // the rating prompt is shown. Otherwise, for example with numRun 3, a shortcut is
            // installed if the stored shortcut status differs from the current count and
            // installing is allowed.
            if (numRun >= 2)
            {
                if (numRun % 2 == 0 && rateCall == 0)
                    rateDialog = appHelper.showPromptDialog(context, "dial");
                else if (shorcutStatus != appHelper.shortcutCount(context) && appHelper.canInstallShortcut(context))
                    appHelper.installShortcut(context);
            }

            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // The book name goes into a custom title view so that it can take the tap listener
                // that opens the book picker.
                View customView = LayoutInflater.from(this).inflate(R.layout.knowled_there, null);
                titleView = customView.findViewById(R.id.hcaptivNyqws);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);
                titleView.setText(bookName);
            }

            chapterGrid = findViewById(R.id.xavengerProgre);
            // Single choice mode is what lets getView mark the last-read chapter as the checked
            // item.
            chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            adapter = new CursorGridAdapter(this, R.layout.gfwqp_sound, null,
                    columnNames, viewIds, CursorGridAdapter.FLAG_REGISTER_CONTENT_OBSERVER)
            {
                @Override
                public View getView (final int position, View convertView, ViewGroup parent)
                {
                    // The base adapter binds the chapter number into the cell first, so the text
                    // read below belongs to this position.
                    convertView = super.getView(position, convertView, parent);
                    // holder is a field, so it only ever keeps the tag of the most recently drawn
                    // cell; onDestroy clears it.
                    holder = (CursorGridAdapter.ViewHolder) convertView.getTag();

                    if ( null != holder )
                    {
                        TextView textView = holder.textView;
                        String cellText = textView.getText().toString();

                        // Plain string comparison: with lastChapter "12", only the cell reading
                        // "12" gets the highlighted drawable and white text. Every other cell is
                        // set back to the normal look, because recycled views may still carry the
                        // highlight.
                        if ( cellText.equals(lastChapter) )
                        {
                            chapterGrid.setItemChecked(position, true);
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.sennach_blessed));
                            textView.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else
                        {
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.selah_bethel));
                            textView.setTextColor(getResources().getColor(R.color.ggnseVibg));
                        }
                    }
                    return convertView;
                }
            };

            chapterGrid.setAdapter(adapter);

            chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    selectedView = view.findViewById(R.id.vgxjFall);
                    // The chapter is parsed from the tapped cell's text rather than taken from the
                    // position, so it matches what the user saw.
                    Integer chapterNumber = Integer.valueOf(selectedView.getText().toString());

                    view.setSelected(true);

                    selectedView.setBackgroundResource(R.drawable.gideon_wuznx);
                    selectedView.setTextColor(getResources().getColor(android.R.color.white));

                    SharedPreferences.Editor prefEditor = prefs.edit();
                    // Saved under "last" plus the book name, so each book keeps its own last
                    // chapter.
                    prefEditor.putString("last" + bookName, String.valueOf(chapterNumber));
                    prefEditor.apply();

                    Intent intent = new Intent(ExaminePrecept.this, BzrfwLeprous.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);

                    // When opened from the daily flow, this screen finishes itself first so it
                    // does not stay on the back stack behind the reader.
                    if (daily != 0)
                        finish();

                    startActivity(intent);
                }
            });
        }

        if (titleView != null)
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Opens the shared book picker for the current book and records that this
                    // screen must close it later.
                    BookSession.INSTANCE.open(context, bookId);
                    bookPickerOpen = true;
                }
            });

        // Scrolling is posted so it runs after the grid has been laid out; setSelection takes a
        // position, so chapter n scrolls to the cell at index n - 1.
        if(lastChapter != null)
        {
            // lastChapter is only assigned inside the extras block, so chapterGrid has been found
            // whenever this runs.
            chapterGrid.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // For lastChapter "5", setSelection(4) brings the fifth cell into view; the
                    // saved text must parse as an integer.
                    chapterGrid.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.anoint_encampe, menu);

        MenuItem itemNightMode = menu.findItem(R.id.menu_night);
        MenuItem itemHome = menu.findItem(R.id.menu_home);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        itemHome.setVisible(true);

        // Store and video items stay visible only when their features are enabled, using the same
        // "str" and "vid" keys that the menu handler passes to openFeature.
        if (!appHelper.isFeatureEnabled(context, "str"))
            menuStore.setVisible(false);

        if (!appHelper.isFeatureEnabled(context, "vid"))
            menuVideo.setVisible(false);

        // In night mode the night item gets a different title string.
        if (modType == 2)
            itemNightMode.setTitle(getResources().getString(R.string.mzgctaNeedful));

        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Detaches the cursor and then the adapter so the grid no longer holds them after
        // destruction.
        if (adapter != null)
            adapter.swapCursor(null);

        if (chapterGrid != null)
            chapterGrid.setAdapter(null);

        if (holder != null)
            holder = null;

        // Closes the book session only if this screen opened it from the title view.
        if (bookPickerOpen)
            BookSession.INSTANCE.close();

        // Dismisses a rating prompt still on screen so the dialog does not outlive the activity.
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Some branches act themselves and return true at once. The others set callApp, and the
        // shared code at the end starts it.
        Intent callApp = null;
        int menuId = item.getItemId();

        if (menuId == R.id.menu_home)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Home");

            callApp = new Intent(ExaminePrecept.this, RemaiShephat.class);
        }
        else if (menuId == R.id.menu_fav)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Favorites");

            callApp = new Intent(ExaminePrecept.this, PeopleAccepte.class);
        }
        else if (menuId == R.id.menu_notes)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Notes");

            callApp = new Intent(ExaminePrecept.this, NotesActivity.class);
        }
        else if (menuId == R.id.menu_high)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Marked");

            callApp = new Intent(ExaminePrecept.this, HighlightsActivity.class);
        }
        else if (menuId == R.id.menu_daily)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");

            callApp = new Intent(ExaminePrecept.this, ChoiceSpread.class);
            // Fields come back as strings at fixed indexes: 0 chapter count, 1 verse text, 2 book
            // id, 3 book name, 4 verse number, 5 chapter number, 7 background id; index 6 is not
            // read. An empty list opens the screen without extras.
            ArrayList<String> verse = appHelper.getDailyVerse(context);

            if (verse.size() > 0)
            {
                int chapterCount = Integer.parseInt(verse.get(0));
                String verseText = verse.get(1);
                int bookId = Integer.parseInt(verse.get(2));
                String bookName = verse.get(3);
                int verseNumber = Integer.parseInt(verse.get(4));
                int chapNumber = Integer.parseInt(verse.get(5));
                int backgroundId = Integer.parseInt(verse.get(7));

                callApp.putExtra("ChapQuant", chapterCount);
                callApp.putExtra("v_text", verseText);
                callApp.putExtra("b_name", bookName);
                callApp.putExtra("v_number", verseNumber);
                callApp.putExtra("c_number", chapNumber);
                callApp.putExtra("b_id", bookId);
                callApp.putExtra("imgBg", backgroundId);
                callApp.putExtra("from", "daily");
            }
        }
        else if (menuId == R.id.menu_random)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Random");

            callApp = new Intent(ExaminePrecept.this, ChoiceSpread.class);
        }
        else if (menuId == R.id.menu_night)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Night");

            // Any stored value other than 1 switches to day mode and stores 1; only a value of 1
            // switches to night mode and stores 2.
            if (modType == 2 || modType != 1 )
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            }
            else
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putInt("modType", modType).apply();

            // Recreating applies the new mode, and the rebuilt menu takes its night item title
            // from the updated modType.
            recreate();
            return true;
        }
        else if (menuId == R.id.menu_rateus)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");

            appHelper.openRatePage(context);
            return true;
        }
        else if (menuId == R.id.menu_more)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "More apps");

            callApp = new Intent(Intent.ACTION_VIEW);
            callApp.setData(Uri.parse(getResources().getString(R.string.umessiaHearing)));
        }
        else if (menuId == R.id.menu_feedback)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Feedback");

            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.krefineGemcs)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sconsecrImmers) + ": " + getPackageName());
            i.setType("message/rfc822");
            callApp = Intent.createChooser(i, getResources().getString(R.string.rwatersHeritag));
        }
        else if (menuId == R.id.menu_settings)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Settings");

            callApp = new Intent(ExaminePrecept.this, UphelMighty.class);
        }
        else if (menuId == R.id.menu_ads)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");

            // The screen opens only when both string resources are non-empty; otherwise the click
            // is consumed with no action.
            if (!context.getResources().getString(R.string.jsubvertPassing).equals("") && !context.getResources().getString(R.string.jsnzcrBuckle).equals(""))
                callApp = new Intent(ExaminePrecept.this, BlessBecau.class);
            else
                return true;
        }
        else if (menuId == R.id.menu_share)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Share app");

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.kiojqgEretz));
            // The share text ends with a store page address built from this app's package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.kharshaFeeding )  + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            sendIntent.setType("text/plain");
            callApp = Intent.createChooser(sendIntent,getResources().getString(R.string.luncoveVoice));
        }
        else
        if (menuId == R.id.menu_store)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Store");

            appHelper.openFeature(context, "str");
            return true;
        }
        else
        if (menuId == R.id.menu_video)
        {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Video");

            appHelper.openFeature(context, "vid");
            return true;
        }
        else
        if (menuId == android.R.id.home)
        {
            // Home acts like the back key; callApp stays null, so the call then falls through to
            // the superclass.
            onBackPressed();
        }

        if (callApp != null)
        {
            startActivity(callApp);
            return true;
        }

        // Reached for ids that no branch handles and for the home button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this activity after it was stopped finishes it and starts it again with the
        // same intent, so the loader, saved chapter and prompt logic all run afresh.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // fontSize 0 gives "1.0f", parsed as 1.0; fontSize 3 gives 1.3; a two-digit value such as
        // 10 gives "1.10f", which parses to 1.1.
        String fontScale = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();

        // Closes the book session when leaving the screen, but only if the title was tapped to
        // open it.
        if (bookPickerOpen)
            BookSession.INSTANCE.close();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Queries the chapters URI with no projection or selection; the book id is the only
        // book-specific value and is passed in the sort-order argument.
        Uri baseUri = BroughtIndigna.getInstance().chapsUri;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = String.valueOf(bookId);
        return new CursorLoader(this, baseUri, null, selection, selectionArgs, sortOrder);
    }
}
