/*
 * Shows a list of saved verses, loaded through a CursorLoader (id 112) from the URI that
 * BroughtIndigna supplies, with a header title and a loading overlay until the first result
 * arrives. An anonymous VerseCursorAdapter draws each row: it colors the row by its "mark" column,
 * adds commentary and note text from the database, and wires row, more-options and Facebook
 * buttons. Long-pressing a row, or tapping its more button, opens a context menu whose actions
 * toggle saving, share, copy, open notes or change the mark. Choosing a color goes through
 * showMarkSheet, which stores the verse in SharedPreferences and shows a bottom sheet; the sheet's
 * buttons then call gfloggedAlso, which reads those values back. Most actions that change data
 * restart loader 112 so the rows are re-queried and redrawn.
 */
package talvebex.bible.kqxffuthx;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import adapters.VerseCursorAdapter.RowHolder;

import notes.NoteManager;

import talvebex.bible.BaseActivity;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.activity.HighlightsActivity;
import talvebex.bible.gainshomer.BroughtIndigna;
import talvebex.bible.gainshomer.UphelMighty;

/**
 * The LoaderCallbacks for loader 112 arrive here; they use fields that onCreate sets up (adapter,
 * loading overlay, root view), so they depend on onCreate having run first.
 */
public class PeopleAccepte extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate with no cursor and filled in onLoadFinished; onContextItemSelected casts
     * it to SimpleCursorAdapter, so VerseCursorAdapter must stay a subclass of it or that cast
     * fails.
     */
    private VerseCursorAdapter cursorAdapter;
    private ListView listView;
    private ViewGroup rootView;
    /**
     * Read from the "Ver" extra; Bundle.getInt returns 0 when the key is absent, and 0 means the
     * list is not scrolled at all.
     */
    private int verseNumber;

    //Columns for data we are interested in.
    String[] fromColumns = {"texto", "numero", "capitulo"};
    /**
     * Paired with fromColumns by index ("texto" to gtreadsAbomi, "numero" to ver_num, "capitulo"
     * to ver_chap); getView and the context menu later read these views' text back, so the order
     * must stay matched.
     */
    int[] toViewIds = {R.id.gtreadsAbomi, R.id.ver_num, R.id.ver_chap};
    /**
     * Overwritten by getView for every row it draws, so it only ever points at the most recently
     * drawn row; onDestroy clears it.
     */
    private RowHolder holder;
    /**
     * Shared by getView, which resets it to the adapter's cursor on each call, and
     * onContextItemSelected, which moves it to the pressed row; onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Full-screen overlay holding the spinner, laid over the content root in onCreate and made
     * invisible once the loader delivers; it is never removed.
     */
    private RelativeLayout loadingView;


    /**
     * Also the fallback "prior" color in gfloggedAlso and the value onCreateContextMenu compares a
     * row's background against to decide between mark and unmark.
     */
    private int plainColor; //The color used to simulate the "unmark" state
    /**
     * Read once in onCreate; onResume turns it into a scale factor by string concatenation, for
     * example 3 gives "1.3f", which is 1.3, and 0 gives 1.0.
     */
    private int fontSize;
    /**
     * The color-choice sheet built in showMarkSheet; gfloggedAlso, onPause and onDestroy each
     * dismiss it and set it back to null.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Set to this in onCreate and used for LoaderManager.getInstance and for the isFinishing check
     * before the sheet is shown.
     */
    private AppCompatActivity activity;
    /**
     * Becomes true once a note editor is opened from this screen; onDestroy releases NoteManager
     * only in that case.
     */
    private boolean notesChanged;
    /**
     * Assigned only when an action bar exists, yet onCreate sets its text afterwards regardless,
     * so the screen needs a theme that provides an action bar.
     */
    private TextView titleView;

    /**
     * A callback method. Gets called when the found loader is done loading. At this point we can swap out the old cursor.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

        // Hidden before the data is checked, so the spinner goes away even when the loader
        // delivers null or a closed cursor.
        loadingView.setVisibility(View.INVISIBLE);

        //When our loader is done loading we can safely change the old cursor to the new cursor in the adapter.
        if (data != null && !data.isClosed()) {
            // swapCursor, unlike changeCursor, hands back the previous cursor without closing it;
            // the CursorLoader that delivered it handles its own cursors.
            cursorAdapter.swapCursor(data);
            //No favorites left
            if (data.getCount() == 0) {
                // The empty cursor is still swapped in above, so the list clears before the long
                // toast tells the user nothing is left.
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.blistedFeed)), "LONG", 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A callback method. Gets called when the loader resets. At this point the new cursor is about to be invalidated, so we hold on to our existing reference for as little as possible.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            // Detaching first means the adapter stops reading the cursor before it is closed.
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Gets the verse from SharedPreferences rather than from parameters, so it only acts on the
     * right verse after showMarkSheet has stored it; without that, the defaults below ("1", 0,
     * plainColor) are used.
     */
    public void gfloggedAlso(View v) {
        // Any option tapped ends the sheet, and clearing the field stops onPause and onDestroy
        // from dismissing it a second time.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The row id as a string, used as the key for toggleMark, toggleBis and isBis and parsed
        // to an int for openNote.
        String n = prefs.getString("ver_id_color", "1");
        String numberV = prefs.getString("ver_number", "1");
        String textV = prefs.getString("ver_text", "");
        String libroN = prefs.getString("ver_nombre_libro", "");
        // This is the list position from the context menu, which includes the header row;
        // getViewAt uses it to find the row view to animate.
        int position = prefs.getInt("ver_position_color", 0);
        // The row's background color captured when the sheet opened; an animation starts from it
        // when a mark is added and ends at it when one is removed.
        int animFrom = prefs.getInt("ver_prior_color", plainColor);
        int cN = prefs.getInt("ver_capitulo", 0);
        int id = prefs.getInt("ver_id_libro", 0);

        //Find the actual view, designated by the row id (in this case we also use the view id)
        View verseRow = appHelper.getViewAt(position, listView);

        //Share Verse
        final String verse = appHelper.buildShareText(context, "Other", libroN, String.valueOf(cN), numberV, textV);

        // Stays empty for every non-color button, which skips the animation block at the end.
        String verseColor = "";
        boolean marked = false;
        int viewId = v.getId();
        // Each color branch differs only in the name passed to getMarkColor; toggleMark's boolean
        // result tells whether the verse ends up marked and picks the animation direction.
        if (viewId == R.id.gray) {
            verseColor = "SoftGray";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.blue) {
            verseColor = "SoftBlue";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.pink) {
            verseColor = "SoftPink";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.skyblue) {
            verseColor = "SoftSkyblue";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.marineblue) {
            verseColor = "SoftMarineblue";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.yellow) {
            verseColor = "SoftYellow";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.orange) {
            verseColor = "SoftOrange";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.violet) {
            verseColor = "SoftViolet";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.green) {
            verseColor = "SoftGreen";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.brown) {
            verseColor = "SoftBrown";
            marked = database.toggleMark(n, appHelper.getMarkColor(verseColor));
        } else if (viewId == R.id.scountInsul) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            // The two toasts differ only by the boolean toggleBis returns after changing the saved
            // state.
            if (database.toggleBis(n))
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.rservesEscaped)), "SHORT", 1);
            else
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.tknowinJourne)), "SHORT", 1);
        } else if (viewId == R.id.kencouThan) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            // Setting the flag makes onDestroy release NoteManager.
            NoteManager.instance.openNote(context, Integer.parseInt(n), 1);
            notesChanged = true;
        } else if (viewId == R.id.jesptLette) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }
            // Copies only the plain verse text textV, while the context menu's copy item copies
            // the formatted share text.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(this.getResources().getText(R.string.app_name), textV);
                clipboard.setPrimaryClip(clip);
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
            }
        } else if (viewId == R.id.gtrulyNwtjg) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }
            // Generic plain-text share shown through a chooser, so the user picks the receiving
            // app each time.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guvdhTaugh));
            sendIntent.putExtra(Intent.EXTRA_TEXT, verse);
            sendIntent.setType("text/plain");
            // Always use string resources for UI text. This says something like "Share this photo"
            String title = getResources().getString(R.string.khebreweSister);
            // Create intent to show the chooser dialog
            Intent intent = Intent.createChooser(sendIntent, title);
            startActivity(intent);
        } else if (viewId == R.id.pprevaiKpbie) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            // Opens ChoiceSpread with the verse's fields; the action is set to the current time so
            // no two launch intents compare equal under Intent.filterEquals.
            Intent intent = new Intent(context, ChoiceSpread.class);
            intent.putExtra("ChapQuant", database.getChapterCount(id));
            intent.putExtra("v_text", textV);
            intent.putExtra("b_name", libroN);
            // numberV comes from preferences with default "1", so parseInt here gets either the
            // stored verse number or 1.
            intent.putExtra("v_number", Integer.parseInt(numberV));
            intent.putExtra("c_number", cN);
            intent.putExtra("b_id", id);
            intent.putExtra("imgBg", appHelper.getBackgroundId(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        //Animate the color change for a color option; reversed when the mark was removed
        if (!verseColor.isEmpty()) {
            // For example, a sheet opened on a plainColor row and a tap on blue that marks the
            // verse animates from plainColor to the SoftBlue value; if the toggle instead unmarks
            // it, the animation runs from SoftBlue back to the prior color.
            if (marked) {
                appHelper.animateColor(context, verseRow, animFrom, appHelper.getColorValue(context, verseColor), 300, 0);
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                appHelper.animateColor(context, verseRow, appHelper.getColorValue(context, verseColor), animFrom, 300, 0);
            }
        }
        // Marks the tapped button as selected; the sheet itself was already dismissed above.
        v.setSelected(true);
        // Runs after every button, including copy and share, so the list is re-queried and getView
        // recolors rows from the database values.
        LoaderManager.getInstance(activity).restartLoader(112, null, this); //Restart (recreate) the favorites loader
    }

    /**
     * Saves the selected verse into preferences so gfloggedAlso can read it back after the
     * bottom sheet's button is tapped. The sheet's layout views only supply the view that was
     * clicked.
     */
    public void showMarkSheet(final String n, final int position, final int animFrom, final String number, final String text, final String bookName, final int chap, final int id) {
        // runOnUiThread lets this be called from any thread; on the UI thread the Runnable runs at
        // once.
        runOnUiThread(new Runnable() {
            @SuppressLint("InflateParams")
            @Override
            public void run() {
                // apply() writes asynchronously, but the in-memory preferences are updated at
                // once, so the later reads in gfloggedAlso see these values.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", n);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", animFrom);
                editor.putInt("ver_capitulo", chap);
                editor.putInt("ver_id_libro", id);
                editor.putString("ver_number", number);
                editor.putString("ver_text", text);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();

                // Devices below API 21 (LOLLIPOP) get the enters_blessin layout and the rest get
                // silve_ncjpz; both must contain the buttons gfloggedAlso checks for.
                int optionsId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? R.layout.enters_blessin : R.layout.silve_ncjpz;
                View view = getLayoutInflater().inflate(optionsId, null);

                // A new dialog is built on every call and the field is pointed at it.
                bottomSheet = new BottomSheetDialog(PeopleAccepte.this);
                bottomSheet.setContentView(view);
                // The check comes before show(), so no dialog window is opened for an activity
                // that is already finishing.
                if (activity == null || activity.isFinishing())
                    return;
                bottomSheet.show();
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info is an AdapterContextMenuInfo because the menu was registered on the
        // ListView in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int position = info.position;

        //Get a reference to our cursor adapter
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) cursorAdapter;
        //Set the cursor to the position relative to the view clicked.
        cursor = adapter.getCursor();
        // The header view takes list position 0, so list position 1 is cursor row 0; the later
        // reads of "mark" and "libro" rely on this shift.
        cursor.moveToPosition(position - 1);

        if (cursor.getCount() == 0 || cursor == null)
            return super.onContextItemSelected(item);

        // Most verse fields are taken from the row's views as getView left them, not from the
        // cursor.
        LinearLayout targetView = (LinearLayout) info.targetView;
        RowHolder holder = (RowHolder) targetView.getTag();
        TextView verseNumberView = holder.verseNumber;
        TextView text = holder.verseText;
        TextView comment = holder.commentary;
        TextView notes = holder.notes;
        TextView chapterNumberView = holder.chapterNumber;
        TextView bookName = holder.bookName;


        // For a CursorAdapter the item id is the cursor's _id column, which serves as the verse
        // key for every database call below.
        String n = String.valueOf(info.id);
        String numberV = String.valueOf(verseNumberView.getText());
        // The chapter view shows the number with a trailing colon added by getView, for example
        // "12:", which becomes "12" here.
        String chapterNumberStr = String.valueOf(chapterNumberView.getText()).replace(":", "");
        String textV = String.valueOf(text.getText());
        String libroN = String.valueOf(bookName.getText());
        String commentary = String.valueOf(comment.getText());
        String notesTxt = String.valueOf(notes.getText());

        //Share Verse - Facebook
        final String verseFB = appHelper.buildShareText(context, "FB", libroN, chapterNumberStr, numberV, textV);

        //Share Verse - Other
        final String verse = appHelper.buildShareText(context, "Other", libroN, chapterNumberStr, numberV, textV);

        //Share Verse - WA
        final String verseWA = appHelper.buildShareText(context, "WA", libroN, chapterNumberStr, numberV, textV);

        //Handle item selection
        int itemId = item.getItemId();
        // The loader restart makes the list reflect the new saved state straight away.
        if (itemId == R.id.fav) {
            if (database.toggleBis(n))
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.rservesEscaped)), "SHORT", 1);
            else
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.tknowinJourne)), "SHORT", 1);
            //Restart (recreate) the favorites loader
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        }
        if (itemId == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guvdhTaugh));
            sendIntent.putExtra(Intent.EXTRA_TEXT, verse);
            sendIntent.setType("text/plain");
            // Always use string resources for UI text. This says something like "Share this photo with"
            String title = getResources().getString(R.string.khebreweSister);
            // Create intent to show the chooser dialog
            Intent intent = Intent.createChooser(sendIntent, title);
            startActivity(intent);
            return true;
        }
        // Nothing happens if WhatsApp is not available or the launch throws
        // ActivityNotFoundException, but the item still counts as handled.
        if (itemId == R.id.whats) {
            if (appHelper.isWhatsAppAvailable(context)) {
                try {
                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent waIntent = new Intent();
                    waIntent.setAction(Intent.ACTION_SEND);
                    // setPackage sends the intent straight to that app, with no chooser.
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, verseWA);
                    waIntent.setType("text/plain");
                    startActivity(waIntent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
            return true;
        }
        if (itemId == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");
            }

            // The quote carries the verse text and the link points to this app's store page; the
            // referrer value is itself percent-encoded so its inner "&" and "=" stay inside that
            // single parameter.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(verseFB)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(PeopleAccepte.this);
            shareDialog.show(content);
            return true;
        }
        if (itemId == R.id.note) {
            // Same path as the sheet's notes button, including setting the flag that onDestroy
            // checks.
            NoteManager.instance.openNote(context, Integer.parseInt(n), 1);
            notesChanged = true;
            return true;
        }
        if (itemId == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies the formatted "Other" share text, not the bare verse text.
                ClipData clip = ClipData.newPlainText(this.getResources().getText(R.string.app_name), verse);
                clipboard.setPrimaryClip(clip);
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
            }
            return true;
        }
        if (itemId == R.id.copycom) {
            // An empty commentary copies nothing and shows no toast, but the item is still
            // reported as handled.
            if (!commentary.equals("")) {
                ClipboardManager cb = (ClipboardManager) getSystemService(context.CLIPBOARD_SERVICE);
                if (cb != null) {
                    ClipData gg = ClipData.newPlainText(this.getResources().getText(R.string.app_name), commentary);
                    cb.setPrimaryClip(gg);
                    appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
                }
            }
            return true;
        }
        // 7777 is the id of the copy-note item that onCreateContextMenu adds only when the row
        // shows a note.
        if (itemId == 7777) {
            ClipboardManager cb2 = (ClipboardManager) getSystemService(context.CLIPBOARD_SERVICE);
            if (cb2 != null) {
                ClipData gg2 = ClipData.newPlainText(this.getResources().getText(R.string.app_name), notesTxt);
                cb2.setPrimaryClip(gg2);
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
            }
            return true;
        }
        if (itemId == R.id.mark) {
            // getView always calls setBackgroundColor on rows, which gives a ColorDrawable, so
            // this cast holds for rows drawn by this adapter.
            int animFrom = ((ColorDrawable) targetView.getBackground()).getColor();
            String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

            // A mark of "0" means unmarked, so the color sheet opens; any other value clears the
            // mark directly with toggleMark(n, 0) and fades the row back to plainColor.
            if (mark.equals("0")) {
                showMarkSheet(n, position, animFrom, numberV, textV, libroN, Integer.parseInt(chapterNumberStr), bookId);
            } else {
                database.toggleMark(n, 0);
                appHelper.animateColor(context, targetView, animFrom, plainColor, 300, 0);
                appHelper.showToast(context, rootView, String.valueOf(this.getResources().getText(R.string.bsomethLikew)), "SHORT", 3);
            }
            //Restart (recreate) the favorites loader
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        }
        if (itemId == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");
            }
            // The book id comes from the cursor's "libro" column, since the row's views show only
            // the book name.
            int id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            Intent intent = new Intent(context, ChoiceSpread.class);
            intent.putExtra("ChapQuant", database.getChapterCount(id));
            intent.putExtra("v_text", textV);
            intent.putExtra("b_name", libroN);
            intent.putExtra("v_number", Integer.parseInt(numberV));
            intent.putExtra("c_number", Integer.parseInt(chapterNumberStr));
            intent.putExtra("b_id", id);
            intent.putExtra("imgBg", appHelper.getBackgroundId(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
            return true;
        }
        // Items not matched above fall back to the default handling.
        return super.onContextItemSelected(item);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likewis_prostit);
        // Resets the shared static OverwhDaniel.lastPage whenever this screen is created.
        OverwhDaniel.lastPage = 0;
        activity = this;

        appHelper.setupWindow(context, getWindow());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //do we have an up button?
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            //no app title
            actionBar.setDisplayShowTitleEnabled(false);

            //change title
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent because the action bar takes ownership of the view
            // through setCustomView.
            @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.knowled_there, null);
            titleView = customView.findViewById(R.id.hcaptivNyqws);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        //Log the screen view
        if (analytics != null) {
            analytics.logScreen(this, "Favorites");
        }
        // Uses titleView, which is only set when the action bar block above ran.
        titleView.setText(getResources().getString(R.string.tassembCmdxb));

        //Get saved font size
        fontSize = prefs.getInt("fontSize", 0);

        //Get the saved bible version
        OverwhDaniel.CURRENTCIPHER = prefs.getString("dupwardPriso", "DEFAULT");

        //Show favs
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        //Background color for unmarked rows
        plainColor = getResources().getColor(R.color.jhearinNinetyf);

        // Get the root view
        rootView = (ViewGroup) findViewById(android.R.id.content);

        // Get the data we passed through when user selects the item
        Bundle extra = getIntent().getExtras();
        // With no extras, verseNumber keeps its default 0 and no scroll happens.
        if (extra != null) {
            verseNumber = extra.getInt("Ver");
        }

        listView = (ListView) findViewById(R.id.flivingGatekee);

        // Single choice mode lets setSelected highlight one row at a time.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        //Show a spinner progress wheel while we load.
        loadingView = new RelativeLayout(this);
        // The loader was already started above, before this overlay and the adapter existed; that
        // works because its result reaches onLoadFinished later on the main thread, after onCreate
        // has returned.
        loadingView.setBackgroundColor(getResources().getColor(R.color.jhearinNinetyf));

        final ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progress.setLayoutParams(params2);

        progress.setIndeterminate(true);

        // The list toggles the spinner's visibility depending on whether the adapter has rows, but
        // since the spinner sits inside loadingView it only shows while the overlay is visible.
        listView.setEmptyView(progress);

        //Add the progress wheel to root layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.addView(progress, params);
        // android.R.id.content is the window's content frame, so the overlay is drawn on top of
        // the whole layout.
        rootView.addView(loadingView);

        // Update the list item here - add a header view for titles
        final TextView headerTitle = new TextView(this);
        headerTitle.setText(getResources().getString(R.string.tassembCmdxb));
        // setTextSize(float) uses sp units, so this is 34sp and follows the user's font scale.
        headerTitle.setTextSize(34);
        headerTitle.setTextColor(getResources().getColor(R.color.zlifteYjusi));
        // 15dp of padding on the start, top and bottom, and none at the end.
        headerTitle.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        headerTitle.setGravity(Gravity.START);

        // A newly built view has no layout params yet, so here the else branch is the one that
        // runs.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerTitle.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        // The header is added as non-selectable and shifts every row's list position up by one,
        // which onContextItemSelected undoes with position - 1.
        headerTitle.setLayoutParams(layoutParams);

        // Add the view to the list view
        listView.addHeaderView(headerTitle, null, false);

        //The CursorAdapter will take data from our cursor and populate the ListView
        cursorAdapter = new VerseCursorAdapter(this, R.layout.heart_plainl, null, fromColumns, toViewIds, 0, 0) {

            @SuppressLint({"CheckResult", "SetTextI18n"})
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView moves the adapter's cursor to this row, so the "mark" and "libro"
                // reads below refer to the row being drawn.
                cursor = getCursor();
                // populate the views now
                final View view = super.getView(position, convertView, parent);
                // Both the field and the local point at this row's holder; the field is
                // overwritten again on the next row.
                PeopleAccepte.this.holder = (RowHolder) view.getTag();
                final RowHolder holder = PeopleAccepte.this.holder;

                final TextView verseTextView = holder.verseText;
                final TextView verseNumberView = holder.verseNumber;
                final TextView chapterNumberView = holder.chapterNumber;
                final TextView bookBox = holder.bookName;
                final TextView commentaryBox = holder.commentary;
                final TextView docNotes = holder.notes;
                final ImageView moreAction = holder.moreButton;
                final ImageView facebookAction = holder.facebookButton;

                // These reads must come after super.getView rebinds the views and before the colon
                // is added below; otherwise a recycled view would return text like "12:" and
                // parseInt would fail.
                final String chapterNumberStr = chapterNumberView.getText().toString();
                final String verseNumberStr = verseNumberView.getText().toString();
                // The text is formatted for the current version and then drawn as HTML on the line
                // that sets it.
                final String verseText = appHelper.formatText(verseTextView.getText().toString(), OverwhDaniel.CURRENTCIPHER);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                // The number columns are expected to hold plain integers; any other text makes
                // parseInt throw.
                final int chapterNumberInt = Integer.parseInt(chapterNumberStr);
                final int verseNumberInt = Integer.parseInt(verseNumberStr);

                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // bookNumber, not bookId, is the key for the commentary and note lookups, while
                // bookId is used for navigation and chapter counts.
                final int bookNumber = database.getBookNumber(bookId);
                final String bookName = database.getBookNameById(bookId);

                verseTextView.setText(Html.fromHtml(verseText));
                bookBox.setText(bookName);

                // For example "12" is shown as "12:"; onContextItemSelected strips the colon
                // again.
                chapterNumberView.setText(String.format("%s:", chapterNumberStr));

                //Colorize row per mark
                final int markType = Integer.parseInt(mark);
                // The background is set in both branches because row views are recycled, and
                // onCreateContextMenu and the mark item compare this color with plainColor.
                if (!mark.equals("0")) {
                    view.setBackgroundColor(appHelper.getColorValue(context, appHelper.getColorName(markType)));
                    //Marked row in mode type 2: adjust icon and text colors
                    if (prefs.getInt("modType", 1) == 2) {
                        facebookAction.setColorFilter(context.getResources().getColor(R.color.ggnseVibg));
                        moreAction.setColorFilter(context.getResources().getColor(R.color.dhastenSummer));
                        chapterNumberView.setTextColor(context.getResources().getColor(R.color.dhastenSummer));
                        verseNumberView.setTextColor(context.getResources().getColor(R.color.dhastenSummer));
                        bookBox.setTextColor(context.getResources().getColor(R.color.dhastenSummer));
                    }
                } else {
                    // Resetting icon and text colors here clears colors a recycled view may still
                    // have from a marked row.
                    view.setBackgroundColor(plainColor);
                    facebookAction.setColorFilter(context.getResources().getColor(R.color.ccypreBethat));
                    moreAction.setColorFilter(context.getResources().getColor(R.color.zlifteYjusi));
                    chapterNumberView.setTextColor(context.getResources().getColor(R.color.ggnseVibg));
                    verseNumberView.setTextColor(context.getResources().getColor(R.color.ggnseVibg));
                    bookBox.setTextColor(context.getResources().getColor(R.color.ggnseVibg));
                }

                String res;

                // The resource flag is checked first so the database is only queried when it is
                // "1"; res is assigned inside the condition and used only when it is not null.
                if (getResources().getString(R.string.awestwarHorns).equals("1")
                        && (res = database.getCommentary(bookNumber, chapterNumberInt, verseNumberInt)) != null) {
                    //Show commentary box
                    commentaryBox.setVisibility(View.VISIBLE);
                    commentaryBox.setText(Html.fromHtml(res));
                } else {
                    commentaryBox.setVisibility(View.GONE);
                    // Clearing the text matters: onCreateContextMenu reads it to decide whether to
                    // offer copying the commentary.
                    commentaryBox.setText("");
                }

                if (getResources().getString(R.string.estronHerod).equals("1")) {

                    String resNote = database.getNote(bookNumber, chapterNumberInt, verseNumberInt);

                    if (resNote != null) {
                        //Show notes box
                        docNotes.setVisibility(View.VISIBLE);
                        // Only the text before the first "|" is shown, for example "Read again|x"
                        // becomes "Read again"; text without "|" is shown whole.
                        docNotes.setText(resNote.split("\\|")[0]);
                    } else {
                        docNotes.setVisibility(View.GONE);
                        // An empty note text makes onCreateContextMenu skip the edit title and the
                        // copy-note item.
                        docNotes.setText("");
                    }

                } else {
                    docNotes.setVisibility(View.GONE);
                    docNotes.setText("");
                }

                //Verse Click Listener
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        appHelper.openBibleVerse(context, bookName, chapterNumberInt, bookId, verseNumberInt, database.getChapterCount(bookId), 0);
                    }
                });

                //More options Click Listener
                moreAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Opens the same menu as a long press, with the button as the anchor view.
                        openContextMenu(view);
                    }
                });

                //Facebook
                facebookAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The share text is built only when the button is tapped, from the values
                        // captured for this row.
                        String verse = appHelper.buildShareText(context, "FB", bookName, chapterNumberStr, verseNumberStr, verseText);
                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(verse)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(PeopleAccepte.this);
                        shareDialog.show(content);
                    }
                });

                return view;
            }
        };
        // Set after addHeaderView; before API 19 header views could only be added before
        // setAdapter.
        listView.setAdapter(cursorAdapter);

        // Registering the list gives context menus an AdapterContextMenuInfo carrying the row's
        // position and id.
        registerForContextMenu(listView);

        //Row click listener
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // Selecting a row also restarts loader 112, so the list is re-queried on each
                    // item click.
                    public void onItemClick(AdapterView av, View v, int pos, long id) {
                        //highlight row
                        v.setSelected(true);
                        //refresh view
                        LoaderManager.getInstance(activity).restartLoader(112, null, PeopleAccepte.this);
                    }
                });

        // Posted so the selection is applied after the list has been laid out; the value is used
        // as a list position, where the header is position 0.
        if (verseNumber != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verseNumber);
                }
            });
        }
    }

    /**
     * Builds the menu for one row from that row's holder text, the resource flags and database
     * state, then retitles or hides items to match.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.water_earth, menu);
        MenuItem unFav = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommentItem = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        //Bookmark info
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout targetView = (LinearLayout) info.targetView;

        RowHolder holder = (RowHolder) targetView.getTag();

        TextView comment = holder.commentary;
        TextView notes = holder.notes;

        String n = String.valueOf(info.id);
        String commentary = String.valueOf(comment.getText());
        String notesTxt = String.valueOf(notes.getText());

        // The listen item is always hidden on this screen.
        listen.setVisible(false);

        if (getResources().getString(R.string.awestwarHorns).equals("0")) {
            copyCommentItem.setVisible(false);
        }

        // The copy-commentary item is also hidden when the commentary view is empty or shows
        // exactly the qpassoveForefat text.
        if (commentary.equals("") || commentary.contentEquals(context.getResources().getText(R.string.qpassoveForefat))) {
            copyCommentItem.setVisible(false);
        }

        // When notes are enabled and the row shows real note text (not empty and not the
        // zdavidLength text), the note item is retitled and item 7777 is added in group 0 with
        // order 9.
        if (getResources().getString(R.string.estronHerod).equals("0")) {
            noteItem.setVisible(false);
        } else if (!notesTxt.equals("") && !notesTxt.contentEquals(context.getResources().getText(R.string.zdavidLength))) {
            noteItem.setTitle(getResources().getText(R.string.umwtjViola));
            menu.add(0, 7777, 9, context.getResources().getText(R.string.mstoopedLackin));
        }

        // Visibility is set both ways on every open, so a menu inflated from XML never shows the
        // item wrongly.
        if (appHelper.isWhatsAppAvailable(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        //Check if item exists or not
        if (database.isBis(n)) {
            // The fav item is retitled only when isBis reports the verse as saved; otherwise the
            // XML title stays.
            unFav.setTitle(getResources().getText(R.string.rfzwvoAfford));
        }

        int animFrom = ((ColorDrawable) targetView.getBackground()).getColor();
        // A row with the unmarked background offers "mark"; any other background offers "unmark".
        // This relies on getView painting unmarked rows exactly plainColor.
        if (animFrom == plainColor) {
            markItem.setTitle(getResources().getText(R.string.gbreatWjkrm));
        } else {
            markItem.setTitle(getResources().getText(R.string.vcitiesTelling));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Group dividers make the menu groups defined in satisf_crucifi show separator lines.
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.satisf_crucifi, menu);

        MenuItem favItem = menu.findItem(R.id.menu_fav);
        MenuItem storeMenu = menu.findItem(R.id.menu_store);
        MenuItem videoMenu = menu.findItem(R.id.menu_video);

        // Store and video items appear only when their feature keys "str" and "vid" are enabled;
        // the fav item is always hidden on this screen.
        if (!appHelper.isFeatureEnabled(context, "str")) {
            storeMenu.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(context, "vid")) {
            videoMenu.setVisible(false);
        }

        favItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is detached from its cursor before the cursor field is closed.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (listView != null) {
            listView.setAdapter(null);
        }

        if (holder != null) {
            holder = null;
        }

        if (notesChanged) {
            // NoteManager is released only when a note was opened from this screen.
            NoteManager.instance.release();
        }

        // The sheet is closed here too, in case it was created after the last onPause.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        // Branches that set intent fall through to the single startActivity at the end; video,
        // store, up and unknown items return early instead.
        if (itemId == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Video");
            }
            appHelper.openFeature(context, "vid");
            return true;
        } else if (itemId == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Store");
            }
            appHelper.openFeature(context, "str");
            return true;
        } else if (itemId == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (itemId == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Settings");
            }
            intent = new Intent(this, UphelMighty.class);
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Feedback");
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.krefineGemcs)});
            // The subject combines a resource string with the package name, so each message names
            // the app it came from.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sconsecrImmers) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.rwatersHeritag));
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
            }
            // The item does nothing when either of the two resource strings is empty, and still
            // returns true.
            if (context.getResources().getString(R.string.jsubvertPassing).equals("") || context.getResources().getString(R.string.jsnzcrBuckle).equals(""))
                return true;
            intent = new Intent(this, BlessBecau.class);
        } else if (itemId == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Home");
            }
            intent = new Intent(this, RemaiShephat.class);
        } else if (itemId == android.R.id.home) {
            //Handle the back click in the action bar
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the sheet when the screen pauses means no dialog stays attached to an activity
        // that may not come back.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Apply font settings
        String resize = "1." + fontSize + "f";

        // Float.parseFloat accepts the trailing "f", so "1.2f" parses to 1.2.
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(resize));

        //Clear the extra data
        SharedPreferences.Editor editor = prefs.edit();
        // "ExtraData" is cleared every time this screen comes to the foreground.
        editor.putString("ExtraData", "");
        editor.apply();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Creates the cursor loader for the favorites.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored; null projection, selection and sort order request
        // all columns, all rows and the provider's default order, and the adapter needs the _id,
        // "mark", "libro", "texto", "numero" and "capitulo" columns from that result.
        Uri favsUri = BroughtIndigna.getInstance().favsUri;
        return new CursorLoader(context, favsUri,
                null,
                null,
                null,
                null);
    }
}
