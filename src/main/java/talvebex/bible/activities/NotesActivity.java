/*
 * Shows a list of verses, loaded from a content URI through a CursorLoader, and lets the user
 * open, mark, favorite, annotate, copy and share each one. onCreate builds the action bar, a
 * loading overlay, a list header and an anonymous VerseCursorAdapter whose getView rebinds every
 * row from the adapter's cursor. onLoadFinished swaps each new cursor into that adapter. Long
 * presses and the row menu button lead to onCreateContextMenu and onContextItemSelected. Choosing
 * a color mark stores the verse in SharedPreferences and opens a bottom sheet, and gfloggedAlso
 * handles its buttons by reading those preferences back. The favorite and mark actions, every
 * sheet click and some incoming intents restart loader 112 so the rows rebind.
 */
package talvebex.bible.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import notes.NoteManager;

import adapters.VerseCursorAdapter;

import talvebex.bible.OverwhDaniel;
import talvebex.bible.BaseActivity;
import talvebex.bible.RemaiShephat;
import talvebex.bible.R;
import talvebex.bible.gainshomer.BroughtIndigna;
import talvebex.bible.gainshomer.UphelMighty;
import talvebex.bible.activity.HighlightsActivity;
import talvebex.bible.kqxffuthx.BlessBecau;
import talvebex.bible.kqxffuthx.ChoiceSpread;
import talvebex.bible.kqxffuthx.PeopleAccepte;

import java.lang.ref.WeakReference;

/**
 * The activity is its own loader callback, so loader 112 calls back into onCreateLoader,
 * onLoadFinished and onLoaderReset below.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created with no cursor in onCreate. It receives each loaded cursor in onLoadFinished and
     * drops it again in onLoaderReset and onDestroy.
     */
    private VerseCursorAdapter cursorAdapter;
    private ListView listView;
    private RelativeLayout loadingLayout;
    private TextView titleView;
    private ViewGroup rootView;
    /**
     * Holds whichever cursor getView or onContextItemSelected last fetched from the adapter, so it
     * can point at a different row than the one on screen. onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Set to this in onCreate. It is the LoaderManager owner for every restartLoader call, and its
     * isFinishing check guards showing the color sheet.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Set only when a note is opened, from the context menu or the sheet. onDestroy calls
     * NoteManager.release only when this is true.
     */
    private boolean notesChanged;
    /**
     * Non-null only between saveVerseAndShowColors and the next sheet click, onPause or onDestroy,
     * each of which dismisses it and sets it back to null.
     */
    private BottomSheetDialog colorSheet;
    /**
     * List position to scroll to after the first layout. It comes from the "Ver" extra, and 0
     * (also what getInt returns when the key is missing) means no scroll.
     */
    private int initialVerse;
    /**
     * A single preference value that onResume appends to "1." to build the font scale: 0 gives 1.0
     * and 3 gives 1.3.
     */
    private int fontSize;
    /**
     * Holder of the row bound most recently by getView. It is only cleared, in onDestroy.
     */
    private VerseCursorAdapter.RowHolder currentHolder;
    /**
     * Background color for rows without a mark. onCreateContextMenu compares a row's background to
     * it to choose the mark item's title, and gfloggedAlso uses it as the default prior color.
     */
    private int plainColor;
    /**
     * Used only to post the delayed toast from onNewIntent and to remove it again.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Kept in a field so onPause and onDestroy can remove a toast that has not run yet.
     */
    private Runnable pendingToast;
    /**
     * Cursor columns paired by index with viewIds: "texto" fills R.id.gtreadsAbomi, "numero"
     * R.id.ver_num, and so on. Both arrays hold five entries, and reordering one without the other
     * sends values to the wrong views.
     */
    String[] columnNames = new String[] {"texto", "numero", "capitulo", "notas", "date"};
    int[] viewIds = new int[] {R.id.gtreadsAbomi, R.id.ver_num, R.id.ver_chap, R.id.kchildBabyl, R.id.note_date};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find the list.
        setContentView(R.layout.trave_drawers);

        loaderOwner = this;

        appHelper.setupWindow(context, this.getWindow());

        // Actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The actionbar view
            LayoutInflater inflater = LayoutInflater.from(this);
            // The custom title view is inflated with no parent because the action bar attaches it.
            // titleView is assigned only inside this branch.
            View customActionBarView = inflater.inflate(R.layout.knowled_there, null);
            titleView = customActionBarView.findViewById(R.id.hcaptivNyqws);
            actionBar.setCustomView(customActionBarView);

            actionBar.setDisplayShowCustomEnabled(true);
        }

        OverwhDaniel.lastPage = 0;

        if (analytics != null) {
            analytics.logScreen(this, "Notes");
        }

        // The same string resource is used for the action bar title and, further down, for the
        // list header.
        titleView.setText(getResources().getString(R.string.vtabletsDenarii));

        // fontSize is read once here, with default 0. onResume turns it into a scale, so a
        // preference change only takes effect after the activity is recreated.
        fontSize = prefs.getInt("fontSize", 0);
        // getView reads this static field when formatting each row's text, so it is set before the
        // loader starts delivering rows. The default is "DEFAULT".
        OverwhDaniel.CURRENTCIPHER = prefs.getString("dupwardPriso", "DEFAULT");
        // Id 112 is the one every restartLoader call in this class reuses, so a restart replaces
        // this loader's cursor rather than creating a second loader. forceLoad starts the query at
        // once.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        plainColor = getResources().getColor(R.color.jhearinNinetyf);
        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when "Ver" is absent, and 0 is the value that skips the scroll at the
        // end of onCreate.
        if(extras != null)
            initialVerse = extras.getInt("Ver");

        listView = findViewById(R.id.flivingGatekee);
        // Single choice mode lets the setSelected calls in the click handlers highlight one row at
        // a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // An overlay painted in the plain row color, added over the content root, hides the list
        // until onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.jhearinNinetyf));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

        // The same progress bar also serves as the list's empty view and is then placed inside the
        // overlay at a fixed 100 by 100 pixels, centered.
        listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        rootView.addView(loadingLayout);

        // Create the TextView
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.vtabletsDenarii));
        headerTextView.setTextSize(34);
        headerTextView.setTextColor(getResources().getColor(R.color.zlifteYjusi));
        headerTextView.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        headerTextView.setGravity(Gravity.START);
        AbsListView.LayoutParams headerLayoutParams = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
        if (headerLayoutParams != null) {
            headerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The header is added as not selectable. It occupies list position 0, so every list
        // position is one more than the matching cursor row, and onContextItemSelected subtracts 1
        // for that reason.
        headerTextView.setLayoutParams(headerLayoutParams);

        // Add the TextView to the ListView as a header
        listView.addHeaderView(headerTextView, null, false);

        // The adapter starts without a cursor and asks for content observer registration. The
        // trailing 2 is passed through unchanged.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.fathe_seein, null, columnNames, viewIds, VerseCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView moves the adapter's cursor to this position before binding. So the
                // reads of "mark", "bis" and "libro" below see this row only because they follow
                // that call.
                cursor = getCursor();

                View view = super.getView(position, convertView, parent);
                // The tag is the RowHolder the adapter attaches to each row view, and it gives
                // direct access to every child view without further lookups.
                currentHolder = (RowHolder) view.getTag();
                final TextView tvListText = currentHolder.verseText;
                final TextView tvListTag = currentHolder.verseNumber;
                final TextView tvListNum = currentHolder.chapterNumber;
                final TextView tvListLibro = currentHolder.bookName;
                final TextView tvListComment = currentHolder.commentary;
                final TextView tvListQuote = currentHolder.notes;
                final ImageView btnMenu = currentHolder.moreButton;
                final ImageView btnFacebook = currentHolder.facebookButton;
                // The chapter and verse numbers are read back from views the base binding just
                // filled, before the chapter view gets its ":" appended below. On a recycled view
                // the base binding rewrites the raw number first, so parseInt sees digits.
                String chapterNumText = tvListNum.getText().toString();
                final String verseNumText = tvListTag.getText().toString();
                String text = tvListText.getText().toString();
                text = appHelper.formatText(text, OverwhDaniel.CURRENTCIPHER);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int chapter = Integer.parseInt(chapterNumText);
                final int verse = Integer.parseInt(verseNumText);
                String bookIdText = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                // The "libro" column is a book id. The database turns it into a book number for
                // the commentary and note lookups and into a display name, while the id itself is
                // used for navigation.
                final int bookId = Integer.parseInt(bookIdText);
                final int bookNumber = database.getBookNumber(bookId);
                final String bookText = database.getBookNameById(bookId);
                // A final copy of the formatted text so the share listener below can capture it.
                final String c_text = text;

                tvListText.setText(Html.fromHtml(text));
                tvListLibro.setText(bookText);
                // The chapter view shows "12" as "12:". onContextItemSelected strips the colon
                // again before parsing.
                tvListNum.setText(String.format("%s:", chapterNumText));

                // CHECK FOR A COLOR MARK ON THE CURRENT ITEM
                if (!mark.equals("0")) {
                    // A mark other than "0" is parsed as an integer, mapped to a color name and
                    // then to a color value for the row background. Icons and text are recolored
                    // as well when the "modType" preference is 2.
                    int colorCode = appHelper.getColorValue(NotesActivity.this.context, appHelper.getColorName(Integer.parseInt(mark)));
                    view.setBackgroundColor(colorCode);
                    // Adjust icon and text colors for mode type 2
                    if (prefs.getInt("modType", 1) == 2) {
                        btnMenu.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.dhastenSummer));
                        btnFacebook.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.ggnseVibg));
                        tvListNum.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.dhastenSummer));
                        tvListTag.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.dhastenSummer));
                        tvListLibro.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.dhastenSummer));
                    }
                } else {
                    // Unmarked rows get plainColor as a plain color background.
                    // onCreateContextMenu relies on this, since it casts the background to
                    // ColorDrawable and compares it with plainColor.
                    view.setBackgroundColor(plainColor);
                    btnMenu.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.zlifteYjusi));
                    btnFacebook.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.ccypreBethat));
                    tvListNum.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.ggnseVibg));
                    tvListTag.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.ggnseVibg));
                    tvListLibro.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.ggnseVibg));
                }

                // A "bis" value of "1" sets the verse text in italics. Any other value resets it
                // to normal, which clears the style a recycled view may still carry.
                if(bis.equals("1")) {
                    tvListText.setTypeface(null, Typeface.ITALIC);
                } else {
                    tvListText.setTypeface(null, Typeface.NORMAL);
                }

                // Check if the Commentaries option is activated and if the current item have a related comment.
                if (getResources().getString(R.string.awestwarHorns).equals("1")) {
                    // The string resource compared with "1" switches commentaries on or off. When
                    // it is on, the commentary is looked up by book number, chapter and verse, and
                    // a null result hides and clears the view so a recycled row shows nothing
                    // stale.
                    String comment = database.getCommentary(bookNumber, chapter, verse);
                    if (comment != null) {
                        tvListComment.setVisibility(View.VISIBLE);
                        tvListComment.setText(Html.fromHtml(comment));
                    } else {
                        tvListComment.setVisibility(View.GONE);
                        tvListComment.setText("");
                    }
                } else {
                    tvListComment.setVisibility(View.GONE);
                    tvListComment.setText("");
                }

                // Check if the Notes option is activated and if the current item have a related note
                if (getResources().getString(R.string.estronHerod).equals("1")) {
                    // Notes are stored as text split on "|", and only the first piece is shown,
                    // wrapped in double quotes. For example, "Hello|x" is displayed as "Hello"
                    // with the quotes.
                    String quote = database.getNote(bookNumber, chapter, verse);
                    if (quote != null) {
                        tvListQuote.setVisibility(View.VISIBLE);
                        String[] quoteSplit = quote.split("\\|");
                        tvListQuote.setText(String.format("\"%s\"", quoteSplit[0]));
                    } else {
                        tvListQuote.setVisibility(View.GONE);
                        tvListQuote.setText("");
                    }
                } else {
                    tvListQuote.setVisibility(View.GONE);
                    tvListQuote.setText("");
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row opens its verse, passing the book name, chapter, book id,
                        // verse number and the book's chapter count. The final argument is 0.
                        appHelper.openBibleVerse(NotesActivity.this.context, bookText, chapter, bookId, verse, database.getChapterCount(bookId), 0);
                    }
                });

                btnMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu button opens the same context menu as a long press, so
                        // onCreateContextMenu builds it.
                        openContextMenu(view);
                    }
                });

                btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The quote text is built in the "FB" format, and the link is a store
                        // listing URL carrying referrer parameters made from the package name.
                        String shareContent = appHelper.buildShareText(NotesActivity.this.context, "FB", bookText, chapterNumText, verseNumText, c_text);
                        if (analytics != null) {
                            analytics.logEvent(NotesActivity.this.context, "Verse", "Menu", "Facebook");
                        }

                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName());
                        ShareLinkContent shareDialogContent = new ShareLinkContent.Builder().setQuote(shareContent).setContentUrl(uri).build();

                        ShareDialog dialog = new ShareDialog(NotesActivity.this);
                        dialog.show(shareDialogContent);
                    }
                });
                return view;
            }
        };

        listView.setAdapter(cursorAdapter);
        // Registering the list lets a long press on a row produce an AdapterContextMenuInfo with
        // that row's position, id and view.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                view.setSelected(true);
            }
        });

        if (initialVerse != 0) {
            // Posting waits until the list has laid out its rows. initialVerse is used directly as
            // a list position, where position 0 is the header.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu inflated here is shared with other screens. Store and video items appear only
        // when their features are enabled, and the notes item is hidden on this screen.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.satisf_crucifi, menu);

        MenuItem mi_notes = menu.findItem(R.id.menu_notes);
        MenuItem mi_store = menu.findItem(R.id.menu_store);
        MenuItem mi_video = menu.findItem(R.id.menu_video);

        // Hide mi_store unless it is enabled
        if (!appHelper.isFeatureEnabled(context, "str")) {
            mi_store.setVisible(false);
        }

        // Hide mi_video unless it is enabled
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            mi_video.setVisible(false);
        }

        mi_notes.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Most branches only choose an Intent. Store and video open their feature directly and
        // return, the up button goes back and then defers to super, and unknown ids go to super. A
        // null intent starts nothing.
        Intent nm = null;
        // The ActionBar app clicks.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Note menu", "Click", "Favorites");
            }
            nm = new Intent(this, PeopleAccepte.class);
        } else if (itemId == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Note menu", "Click", "Marked");
            }
            nm = new Intent(this, HighlightsActivity.class);
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Note menu", "Click", "Feedback");
            }
            // The message/rfc822 type with a chooser offers the apps that handle mail. The
            // recipient and the subject prefix come from string resources, and the package name is
            // appended to the subject.
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.krefineGemcs)});
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sconsecrImmers) + ": " + getPackageName());
            feedbackIntent.setType("message/rfc822");
            nm = Intent.createChooser(feedbackIntent, getResources().getString(R.string.rwatersHeritag));
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Note menu", "Click", "Settings");
            }
            nm = new Intent(this, UphelMighty.class);
        } else if (itemId == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Note menu", "Click", "Store");
            }
            appHelper.openFeature(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Note menu", "Click", "Video");
            }
            appHelper.openFeature(context, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Note menu", "Click", "Remove ads");
            }
            // The ads screen opens only when both string resources are non-empty. Otherwise the
            // click is consumed and nothing is started.
            if (context.getResources().getString(R.string.jsubvertPassing).equals("") || context.getResources().getString(R.string.jsnzcrBuckle).equals("")){
                // do nothing
            } else {
                nm = new Intent(this, BlessBecau.class);
            }
        } else if (itemId == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Note menu", "Click", "Home");
            }
            nm = new Intent(this, RemaiShephat.class);
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        if (nm != null) {
            startActivity(nm);
        }

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The target view must be a LinearLayout tagged with a RowHolder, as getView's rows are.
        // Otherwise the casts below throw.
        getMenuInflater().inflate(R.menu.water_earth, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommentItem = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final LinearLayout layout = (LinearLayout) info.targetView;
        final VerseCursorAdapter.RowHolder holder = (VerseCursorAdapter.RowHolder) layout.getTag();

        TextView tvComment = holder.commentary;
        TextView tvNote = holder.notes;

        // info.id is the adapter's id for the row, which a CursorAdapter takes from the cursor's
        // "_id" column. It is used as the verse key for the favorite check.
        String verse_id = String.valueOf(info.id);
        String comment = String.valueOf(tvComment.getText());
        String note = String.valueOf(tvNote.getText());

        // Hide the listen option
        listenItem.setVisible(false);

        // Hide the option for copy the comment of the current item
        if (getResources().getString(R.string.awestwarHorns).equals("0")) {
            // The copy-comment item is hidden when commentaries are switched off, when the row
            // shows no commentary, or when the commentary equals the resource text that the copy
            // actions also use for their toast.
            copyCommentItem.setVisible(false);
        }

        if (comment.equals("") || comment.contentEquals(context.getResources().getText(R.string.qpassoveForefat))) {
            copyCommentItem.setVisible(false);
        }

        // Hide the note option when notes are turned off
        if (getResources().getString(R.string.estronHerod).equals("0")) {
            // With notes switched off the note item is hidden. With notes on and a note showing on
            // the row, the item is retitled and item 7777, at order 9, is added to copy the note;
            // onContextItemSelected handles that id.
            noteItem.setVisible(false);
        } else {
            // Retitle the note option and add an option for copying the note of the current item
            if (!note.equals("")) {
                noteItem.setTitle(getResources().getText(R.string.umwtjViola));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.mstoopedLackin));
            }
        }

        // Hide the Whatsapp option
        boolean isNetworkAvailable = appHelper.isOnline(context);
        // The item for the messaging app is shown only while appHelper reports the device online.
        whatsItem.setVisible(isNetworkAvailable);

        // CHECK FOR FAV MARK
        if (database.isBis(verse_id)) {
            // Verses already flagged "bis" get the alternate favorite title, since toggleBis
            // removes the flag.
            favItem.setTitle(getResources().getText(R.string.rfzwvoAfford));
        }

        // CHECK FOR A COLOR MARK ON THE CURRENT ITEM
        if (((ColorDrawable) layout.getBackground()).getColor() == plainColor) {
            // getView only ever sets color backgrounds, which is what makes this ColorDrawable
            // cast work. A plain background means there is no mark, so the title offers adding
            // one; any other color offers removing it.
            markItem.setTitle(getResources().getText(R.string.gbreatWjkrm));
        } else {
            markItem.setTitle(getResources().getText(R.string.vcitiesTelling));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position counts the header, so the cursor is moved one row back. The first verse
        // row has list position 1 and cursor row 0.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;
        cursor = cursorAdapter.getCursor();
        cursor.moveToPosition(listPosition - 1);

        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }

        final LinearLayout layout = (LinearLayout) info.targetView;
        final VerseCursorAdapter.RowHolder holder = (VerseCursorAdapter.RowHolder) layout.getTag();
        TextView tvTag = holder.verseNumber;
        TextView tvText = holder.verseText;
        TextView tvComment = holder.commentary;
        TextView tvQuote = holder.notes;
        TextView tvNum = holder.chapterNumber;
        TextView tvLibro = holder.bookName;

        String verse_id = String.valueOf(info.id);
        // Every value is taken from the row's views rather than the cursor, so it matches what the
        // user sees, including formatting applied in getView.
        String verseNumText = String.valueOf(tvTag.getText());
        String chapterNumText = String.valueOf(tvNum.getText()).replace(":", "");
        String text = String.valueOf(tvText.getText());
        String libro = String.valueOf(tvLibro.getText());
        String comment = String.valueOf(tvComment.getText());
        String quote = String.valueOf(tvQuote.getText());

        // The same verse is formatted three ways ("FB", "Other" and "WA"), one for each share
        // target below.
        String share_fb = appHelper.buildShareText(NotesActivity.this.context, "FB", libro, chapterNumText, verseNumText, text);
        String share_other = appHelper.buildShareText(NotesActivity.this.context, "Other", libro, chapterNumText, verseNumText, text);
        String share_wa = appHelper.buildShareText(NotesActivity.this.context, "WA", libro, chapterNumText, verseNumText, text);

        if (item.getItemId() == R.id.fav) {
            // The toast depends on toggleBis's boolean result. The loader restart then rebinds the
            // rows so the italic style follows the new flag.
            if (database.toggleBis(verse_id)) {
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(R.string.rservesEscaped)), "SHORT", 1);
            } else {
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(R.string.tknowinJourne)), "SHORT", 1);
            }
            // Reload the data
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
            return true;
        } else if (item.getItemId() == R.id.share) {
            // Sends the "Other" formatted text as plain text through a system chooser.
            Intent share_verse = new Intent();
            share_verse.setAction(Intent.ACTION_SEND);
            share_verse.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guvdhTaugh));
            share_verse.putExtra(Intent.EXTRA_TEXT, share_other);
            share_verse.setType("text/plain");
            startActivity(Intent.createChooser(share_verse, getResources().getString(R.string.khebreweSister)));
            return true;
        } else if (item.getItemId() == R.id.whats) {
            // The intent targets a single package. If that app is missing,
            // ActivityNotFoundException is caught and nothing happens, and the item counts as
            // handled either way.
            if (appHelper.isOnline(context)) {
                try {
                    if (analytics != null) {
                        analytics.logEvent(NotesActivity.this.context, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, share_wa);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (android.content.ActivityNotFoundException ex) {}
            }
            return true;
            // Send the verse as a FB post.
        } else if (item.getItemId() == R.id.face) {
            // Same share dialog as the row button, but the quote here is built from the displayed
            // texts rather than the bound cursor values.
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Chapter", "Menu", "Facebook");
            }
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName());
            ShareLinkContent shareDialogContent = new ShareLinkContent.Builder().setQuote(share_fb).setContentUrl(uri).build();
            ShareDialog dialog = new ShareDialog(NotesActivity.this);
            dialog.show(shareDialogContent);
            return true;
        } else if (item.getItemId() == R.id.note) {
            // Open the note for the current item.
            NoteManager.instance.openNote(NotesActivity.this.context, Integer.parseInt(verse_id), 2);
            // Marks that a note was opened so onDestroy releases NoteManager. The list is not
            // reloaded here.
            notesChanged = true;
            return true;
            // Copies the verse to the phone clipboard
        } else if (item.getItemId() == R.id.copy) {
            // Copies the "Other" formatted verse and reference, not just the verse text.
            ClipboardManager clipboard = (android.content.ClipboardManager) NotesActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), share_other);
                clipboard.setPrimaryClip(clip);
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
            }
            return true;
            // Copy the comment of the current item
        } else if (item.getItemId() == R.id.copycom) {
            // An empty commentary copies nothing, though the item still counts as handled.
            if (!comment.equals("")) {
                ClipboardManager clipboard = (android.content.ClipboardManager) NotesActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showToast(context, rootView, String.valueOf(getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
                }
            }
            return true;
            // Copy the note of the current item
        } else if (item.getItemId() == 7777) {
            // Copies the note exactly as displayed, so the text includes the double quotes getView
            // added around it.
            ClipboardManager clipboard = (android.content.ClipboardManager) NotesActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), quote);
                clipboard.setPrimaryClip(clip);
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
            }
            return true;
            // Open the color palette bottom sheet, or clear the existing mark
        } else if (item.getItemId() == R.id.mark) {
            // The choice depends on the cursor's "mark" column. With "0", the row's current
            // background becomes the prior color for the sheet's animation. Otherwise the mark is
            // reset to 0 and the row fades back to plainColor; 300 is the duration argument.
            int backColor = ((ColorDrawable) layout.getBackground()).getColor();
            String verseColor = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            String idText = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
            int bookId = Integer.parseInt(idText);

            if (verseColor.equals("0")) {
                saveVerseAndShowColors(verse_id, listPosition, backColor, verseNumText, text, libro, Integer.parseInt(chapterNumText), bookId);
            } else {
                database.toggleMark(verse_id, 0);
                appHelper.animateColor(context, info.targetView, backColor, plainColor, 300, 0);
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(R.string.bsomethLikew)), "SHORT", 3);
            }
            // Reload the data
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
            return true;
        } else if (item.getItemId() == R.id.share_as_img) {
            // The book id comes from the cursor row selected above and is turned into the chapter
            // count extra. The action is set to the current time, so each launch carries a
            // distinct action string.
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Chapter", "Menu", "Share with img");
            }
            String book_id_string = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
            int bookId = Integer.parseInt(book_id_string);
            Intent intent = new Intent(this.context, ChoiceSpread.class);
            intent.putExtra("ChapQuant", database.getChapterCount(bookId));
            intent.putExtra("v_text", text);
            intent.putExtra("b_name", libro);
            intent.putExtra("v_number", Integer.parseInt(verseNumText));
            intent.putExtra("c_number", Integer.parseInt(chapterNumText));
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", appHelper.getBackgroundId(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void saveVerseAndShowColors(final String id, final int position, final int priorColor, final String ver_number, final String ver_text, final String ver_nombre_libro, final int ver_capitulo, final int libro_id) {
        // All work runs on the UI thread. It stores the verse, picks the sheet layout by API level
        // and shows a new sheet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Save vars of your current verse
                SharedPreferences.Editor editor = prefs.edit();
                // The selected verse is stored in preferences so that gfloggedAlso, which
                // receives only the clicked sheet view, can tell which verse to act on.
                editor.putString("ver_id_color", id);
                // position is the list position including the header, which gfloggedAlso passes to
                // getViewAt to find the row to animate.
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", ver_capitulo);
                editor.putInt("ver_id_libro", libro_id);
                editor.putString("ver_number", ver_number);
                editor.putString("ver_text", ver_text);
                editor.putString("ver_nombre_libro", ver_nombre_libro);
                editor.apply();

                // Show the color palette bottom sheet
                int layoutId;
                // Devices at Lollipop or above inflate one palette layout, and older devices
                // inflate the other.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutId = R.layout.silve_ncjpz;
                } else {
                    layoutId = R.layout.enters_blessin;
                }

                View sheetView = NotesActivity.this.getLayoutInflater().inflate(layoutId, null);
                colorSheet = new BottomSheetDialog(NotesActivity.this);
                colorSheet.setContentView(sheetView);
                // The sheet is shown only while the activity is not finishing, so a call arriving
                // during shutdown creates the dialog but never displays it.
                if (loaderOwner != null && !loaderOwner.isFinishing()) {
                    colorSheet.show();
                }
            }
        });
    }

    public void gfloggedAlso(View view) {
        if (colorSheet != null) {
            // The sheet is closed before any action runs, whichever of its buttons was pressed.
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }

        // <<START>> get vars of your current verse
        String idColor = prefs.getString("ver_id_color", "1");
        String verNumber = prefs.getString("ver_number", "1");
        String verText = prefs.getString("ver_text", "");
        String verNombreLibro = prefs.getString("ver_nombre_libro", "");
        int positionColor = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", plainColor);
        int capitulo = prefs.getInt("ver_capitulo", 0);
        int libro = prefs.getInt("ver_id_libro", 0);

        // The row to animate is found by the stored list position, so it is only correct while the
        // list still shows the same rows in the same order.
        View vi = appHelper.getViewAt(positionColor, listView);
        // The chapter is stored as an int and turned back into text for the share format.
        String textoComp = appHelper.buildShareText(context,"Other", verNombreLibro, String.valueOf(capitulo), verNumber, verText);

        // <<START>> define colors
        String colorName;
        // Each color button follows one pattern: toggleMark with that color's code. A true result
        // animates the row from the prior color to the new one and shows a toast. A false result
        // animates from the new color back to the prior one with no toast.
        int id = view.getId();
        if(id == R.id.gray){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftGray"))) {
                colorName = "SoftGray";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftGray";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.blue){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftBlue"))) {
                colorName = "SoftBlue";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftBlue";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.pink){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftPink"))) {
                colorName = "SoftPink";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftPink";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.skyblue){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftSkyblue"))) {
                colorName = "SoftSkyblue";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftSkyblue";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.marineblue){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftMarineblue"))) {
                colorName = "SoftMarineblue";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftMarineblue";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.yellow){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftYellow"))) {
                colorName = "SoftYellow";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftYellow";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.orange){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftOrange"))) {
                colorName = "SoftOrange";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftOrange";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.violet){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftViolet"))) {
                colorName = "SoftViolet";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftViolet";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.green){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftGreen"))) {
                colorName = "SoftGreen";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftGreen";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.brown){
            if (database.toggleMark(idColor, appHelper.getMarkColor("SoftBrown"))) {
                colorName = "SoftBrown";
                appHelper.animateColor(context,vi, priorColor, appHelper.getColorValue(context, colorName), 300, 0);
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                colorName = "SoftBrown";
                appHelper.animateColor(context,vi, appHelper.getColorValue(context, colorName), priorColor, 300, 0);
            }
        } else  if(id == R.id.scountInsul){
            // Toggles the favorite flag of the stored verse id. The toast text follows toggleBis's
            // result, as in the context menu.
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Chapter", "Bottom menu", "Favorites");
            }
            if (database.toggleBis(idColor)) {
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.rservesEscaped)), "SHORT", 1);
            } else {
                appHelper.showToast(context, this.rootView, String.valueOf(getResources().getText(R.string.tknowinJourne)), "SHORT", 1);
            }
            // <<START>> open notes
        } else  if(id == R.id.kencouThan){
            // The stored verse id must parse as an integer, and the default "1" does.
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Chapter", "Bottom menu", "Notes");
            }
            NoteManager.instance.openNote(NotesActivity.this.context, Integer.parseInt(idColor), 2);
            notesChanged = true;

            // <<START>> copy verse
        } else  if(id == R.id.jesptLette){
            // Copies the verse to the phone clipboard
            if (analytics != null) {
                // Unlike the context menu's copy, this copies only the stored verse text, with no
                // reference formatting.
                analytics.logEvent(NotesActivity.this.context, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (android.content.ClipboardManager) NotesActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), verText);
                clipboard.setPrimaryClip(clip);
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
            }

            // <<START>> share verse
        } else  if(id == R.id.gtrulyNwtjg){
            // Send the verse to any other app
            if (analytics != null) {
                // Shares the "Other" formatted text built from the stored values.
                analytics.logEvent(NotesActivity.this.context, "Chapter", "Menu", "Share");
            }
            Intent share_verse = new Intent();
            share_verse.setAction(Intent.ACTION_SEND);
            share_verse.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guvdhTaugh));
            share_verse.putExtra(Intent.EXTRA_TEXT, textoComp);
            share_verse.setType("text/plain");
            startActivity(Intent.createChooser(share_verse, getResources().getString(R.string.khebreweSister)));

            // <<START>> share verse with imagen
        } else  if(id == R.id.pprevaiKpbie){
            // verNumber is parsed here, and the chapter count is looked up from the stored book
            // id, which defaults to 0.
            if (analytics != null) {
                analytics.logEvent(NotesActivity.this.context, "Chapter", "Menu", "Share as img");
            }

            Intent intent = new Intent(this.context, ChoiceSpread.class);
            intent.putExtra("ChapQuant", database.getChapterCount(libro));
            intent.putExtra("v_text", verText);
            intent.putExtra("b_name", verNombreLibro);
            intent.putExtra("v_number", Integer.parseInt(verNumber));
            intent.putExtra("c_number", capitulo);
            intent.putExtra("b_id", libro);
            intent.putExtra("imgBg", appHelper.getBackgroundId(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        // After any button, including copy and share, the clicked view is selected and loader 112
        // restarts, so every row rebinds.
        view.setSelected(true);
        // Reload the data
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls see this intent rather than the one that first
        // launched the activity.
        super.onNewIntent(intent);
        this.setIntent(intent);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // A "From" value of 0, which is also the result when the key is missing, does nothing.
            // A value of 1 reloads and queues one message, and any other non-zero value reloads
            // and queues another.
            int from = extras.getInt("From");
            if (from != 0) {
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

                final int resId;
                if (from == 1) {
                    resId = R.string.aimprisWilde;
                } else {
                    resId = R.string.pbranchFollowe;
                }

                pendingToast = new Runnable() {
                    @Override
                    public void run() {
                        appHelper.showToast(context, rootView, String.valueOf(getResources().getText(resId)), "LONG", 0);
                    }
                };
                // The long toast is posted 300 milliseconds later and stored in pendingToast so
                // onPause or onDestroy can cancel it first.
                handler.postDelayed(pendingToast, 300);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling. The action bar up button also routes here.
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A toast still waiting from onNewIntent is dropped when the screen pauses. The color
        // sheet is closed too, so it is not left open while the activity is paused.
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Float.parseFloat accepts the trailing "f", so a stored 3 gives "1.3f", which parses to
        // 1.3.
        String fontSizeText = "1." + fontSize + "f";
        float fontSizeNumber = Float.parseFloat(fontSizeText);
        appHelper.applyFontScale(this, getResources().getConfiguration(), fontSizeNumber);
        // The "ExtraData" preference is overwritten each time this screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
     }

    @Override
    public void onStop() {
        // Only delegates to the base class.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown removes the pending toast, detaches the cursor from the adapter, closes the
        // cursor field, clears the list's adapter, releases NoteManager only if a note was opened,
        // and dismisses the sheet.
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }
        if (cursorAdapter != null)
            cursorAdapter.swapCursor(null);
        // This closes whichever cursor getView or the context menu last stored, after the adapter
        // has let go of it.
        if (cursor != null)
            cursor.close();
        if (listView != null)
            listView.setAdapter(null);
        if (currentHolder != null)
            currentHolder = null;
        // Without an opened note, NoteManager is left untouched.
        if (notesChanged)
            NoteManager.instance.release();
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored. The query has no projection, selection or sort, so the
        // provider's default columns are returned, and they must include the mapped columns plus
        // "mark", "bis", "libro" and "_id".
        Uri mNotsUri = BroughtIndigna.getInstance().notsUri;
        return new CursorLoader(context, mNotsUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursors) {
        // The overlay is hidden as soon as any result arrives, even a null or closed cursor.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursors != null && !cursors.isClosed()) {
            // swapCursor returns the previous cursor without closing it. An empty result still
            // binds and then shows a long toast.
            cursorAdapter.swapCursor(cursors);
            if (cursors.getCount() == 0) {
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(R.string.wnethanScabbar)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            // Detaches the loader's cursor and closes the one the adapter held.
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    private static class WeakHandler extends Handler {
        public WeakHandler(NotesActivity activity) {
            // The no-argument Handler constructor binds to the looper of the thread that builds
            // the activity, which is where the delayed toast then runs.
            new WeakReference<>(activity);
        }
    }
}
