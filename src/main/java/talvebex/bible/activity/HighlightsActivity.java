/*
 * Shows a list of highlighted verses loaded by a CursorLoader from highUri, with a context menu to
 * favorite, mark, share, copy, annotate or turn a verse into an image. onCreate builds the action
 * bar title, a loading overlay, a header row and the list, then starts loader 112; onLoadFinished
 * hands the cursor to a VerseCursorAdapter whose getView override styles each row from the
 * cursor's mark, bis and libro columns. Actions that change a verse's favorite or mark state
 * restart loader 112 so the list is queried again. The list's header row shifts list positions one
 * ahead of cursor rows, and the adapter's cursor is shared by getView, the menu callbacks and
 * onDestroy.
 */
package talvebex.bible.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import adapters.VerseCursorAdapter;
import talvebex.bible.BaseActivity;
import talvebex.bible.RemaiShephat;
import talvebex.bible.R;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.gainshomer.UphelMighty;
import talvebex.bible.gainshomer.BroughtIndigna;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.kqxffuthx.BlessBecau;
import talvebex.bible.kqxffuthx.ChoiceSpread;
import talvebex.bible.kqxffuthx.PeopleAccepte;
import notes.NoteManager;

/**
 * Implements the loader callbacks itself, so loader 112's results come straight back to this
 * activity.
 */
public class HighlightsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Background for unmarked rows, read from the same color resource as the loading overlay;
	 * onCreateContextMenu compares row backgrounds against it to tell marked rows from unmarked
	 * ones.
	 */
	private int plainColor;
	private TextView titleView;
	/**
	 * Set to this in onCreate so the anonymous listeners can reach the LoaderManager without
	 * naming the outer class.
	 */
	private AppCompatActivity loaderOwner;
	/**
	 * Overwritten with the adapter's current cursor by getView and by onContextItemSelected, which
	 * also moves it onto the long-pressed row.
	 */
	private Cursor cursor;
	/**
	 * Read from the "fontSize" preference in onCreate with default 0; onResume turns it into a
	 * font scale.
	 */
	private int fontSize;
	private RelativeLayout loadingView;
	/**
	 * Taken from the "Ver" extra; 0, the default when the extra is absent, means no scrolling.
	 */
	private int verseNumber;
	/**
	 * Set once a note has been opened, so onDestroy releases NoteManager only after it was used.
	 */
	private boolean noteChanged;
	private ListView listView;
	private ViewGroup contentRoot;
	/**
	 * Holds the holder of the row most recently built by getView, which need not be the row the
	 * user acted on.
	 */
	private VerseCursorAdapter.RowHolder selectedHolder;
	private VerseCursorAdapter cursorAdapter;
	/**
	 * Serves both as the loader's query URI and as the URI notified after a mark is toggled.
	 */
	private final Uri highlightUri = BroughtIndigna.getInstance().highUri;

	// The desired columns
	String[] fromColumns = {
			"texto",
			"numero",
			"capitulo"
	};

	// The TextViews in which to place the fields of a given record
	int[] toViewIds = {
			R.id.gtreadsAbomi,
			R.id.ver_num,
			R.id.ver_chap
	};

	/**
	 * Detaches the cursor from the adapter and closes the one swapCursor hands back; before the
	 * adapter exists nothing happens.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (cursorAdapter != null) {
			Cursor oldCursor = cursorAdapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// The overlay is hidden before the cursor is checked, so it disappears even when no usable
		// cursor arrives.
		loadingView.setVisibility(View.INVISIBLE);
		// A null or closed cursor is ignored and the adapter keeps whatever cursor it already had.
		if (cursor != null && !cursor.isClosed()) {
			cursorAdapter.swapCursor(cursor);
			// An empty result still replaces the adapter's cursor; the long toast is only added on
			// top of the empty list.
			if (cursor.getCount() == 0) {
				appHelper.showToast(context, contentRoot, String.valueOf(getResources().getText(R.string.scausesGxiwt)), "LONG", 0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles every item of the verse context menu. Verse text, numbers, book name, commentary and
	 * note are read back from the row holder's views, while the book id comes from the cursor's
	 * libro column and info.id serves as the verse reference for the database and note calls.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;

		// Example: with the header at list position 0, a long press on list position 2 moves the
		// cursor to row 1.
		cursor = cursorAdapter.getCursor();
		// the list has a header row, so the cursor is one behind
		cursor.moveToPosition(position - 1);

		// With no rows the item falls through to the default handling.
		if (cursor.getCount() == 0 || cursor == null) {
			return super.onContextItemSelected(item);
		}

		// The row's tag is the same RowHolder that getView reads, so these views hold exactly what
		// the row shows.
		LinearLayout lay = (LinearLayout) info.targetView;
		VerseCursorAdapter.RowHolder holder = (VerseCursorAdapter.RowHolder) lay.getTag();

		TextView verseNumView = holder.verseNumber;
		TextView verseTextView = holder.verseText;
		TextView commentaryView = holder.commentary;
		TextView noteView = holder.notes;
		TextView chapterNumView = holder.chapterNumber;
		TextView bookNameView = holder.bookName;
		String ref = String.valueOf(info.id);
		String vNumber = String.valueOf(verseNumView.getText());
		// getView shows the chapter as "N:", so the colon is stripped back off; "3:" becomes "3",
		// which the image branch parses as an int.
		String cNumber = String.valueOf(chapterNumView.getText()).replace(":", "");
		String vText = String.valueOf(verseTextView.getText());
		String bName = String.valueOf(bookNameView.getText());
		String vCommentary = String.valueOf(commentaryView.getText());
		String vNote = String.valueOf(noteView.getText());

		// One share text is built for each target format up front, whichever action was chosen.
		String selectedTextFB = appHelper.buildShareText(context, "FB", bName, cNumber, vNumber, vText);
		String selectedTextOther = appHelper.buildShareText(context, "Other", bName, cNumber, vNumber, vText);
		String selectedTextWA = appHelper.buildShareText(context, "WA", bName, cNumber, vNumber, vText);

		int id = item.getItemId();
		if (id == R.id.fav) {
			// toggleBis reports whether the verse is now added, which picks one of the two toasts;
			// restarting loader 112 queries again so the italic style from getView follows the new
			// bis value.
			boolean added = database.toggleBis(ref);

			if (added) {
				appHelper.showToast(context, contentRoot, String.valueOf(getResources().getText(R.string.rservesEscaped)), "SHORT", 1);
			} else {
				appHelper.showToast(context, contentRoot, String.valueOf(getResources().getText(R.string.tknowinJourne)), "SHORT", 1);
			}
			LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
			return true;
		} else if (id == R.id.share) {
			// Sends the plain share text through a system chooser with a fixed subject.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guvdhTaugh));
			shareIntent.putExtra(Intent.EXTRA_TEXT, selectedTextOther);
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.khebreweSister)));
			return true;

		} else if (id == R.id.whats) {
			// When the availability check fails nothing is sent, yet the item still counts as
			// handled; a failed launch is swallowed the same way.
			if (appHelper.isWhatsAppAvailable(context)) {
				try {
					if (analytics != null) {
						analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
					}
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					// setPackage limits the send intent to the com.whatsapp package instead of
					// offering a chooser.
					shareIntent.setPackage("com.whatsapp");
					shareIntent.putExtra(Intent.EXTRA_TEXT, selectedTextWA);
					shareIntent.setType("text/plain");
					startActivity(shareIntent);
				} catch (ActivityNotFoundException ignorable) {

				}
			}
			return true;
		} else if (id == R.id.face) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Menu", "Facebook");
			}
			// The quote carries the verse text and the link points at this app's store page, with
			// a referrer that names the package twice.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setQuote(selectedTextFB)
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
					.build();

			ShareDialog dialog = new ShareDialog(this);
			dialog.show(content);
			return true;

		} else if (id == R.id.note) {
			// The reference is parsed as an int for the note, and the flag makes onDestroy release
			// NoteManager later.
			NoteManager.instance.openNote(context, Integer.parseInt(ref), 3);
			noteChanged = true;
			return true;

		} else if (id == R.id.copy) {

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				// The clip is labelled with the app name and holds the "Other" share text.
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), selectedTextOther);
				clipboard.setPrimaryClip(clip);
				appHelper.showToast(context, contentRoot, String.valueOf(getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
			}
			return true;
		} else if (id == R.id.copycom) {

			// An empty commentary copies nothing, but the item is still reported as handled.
			if (!vCommentary.equals("")) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vCommentary);
					clipboard.setPrimaryClip(clip);
					appHelper.showToast(context, contentRoot, String.valueOf(getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
				}
			}
			return true;

		} else if (id == 7777) {

			// Serves the item that onCreateContextMenu adds only when a note is shown; it copies
			// the displayed note, which getView cut at the first "|".
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vNote);
				clipboard.setPrimaryClip(clip);
				appHelper.showToast(context, contentRoot, String.valueOf(getResources().getText(R.string.qpassoveForefat)), "SHORT", 0);
			}
			return true;

		} else if (id == R.id.mark) {

			// After the mark is toggled, observers of highlightUri are told about the change, and
			// loader 112 is restarted so this list is queried again at once.
			database.toggleMark(ref, 0);
			appHelper.showToast(context, contentRoot, String.valueOf(getResources().getText(R.string.bsomethLikew)), "SHORT", 0);
			context.getContentResolver().notifyChange(highlightUri, null);
			LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
			return true;

		} else if (id == R.id.share_as_img) {

			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Menu", "Share with img");
			}

			// Relies on the cursor having been moved onto the pressed row above; libro is stored
			// as a string and parsed here.
			int bookIdValue = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

			Intent i = new Intent(context, ChoiceSpread.class);

			// The image screen gets the book's chapter count along with the verse fields; verse
			// and chapter numbers are parsed from the displayed text.
			i.putExtra("ChapQuant", database.getChapterCount(bookIdValue));
			i.putExtra("v_text", vText);
			i.putExtra("b_name", bName);
			i.putExtra("v_number", Integer.parseInt(vNumber));
			i.putExtra("c_number", Integer.parseInt(cNumber));
			i.putExtra("b_id", bookIdValue);
			i.putExtra("imgBg", appHelper.getBackgroundId(context));
			i.putExtra("ref", "Verses");
			i.putExtra("from", "verse");
			// A fresh time-based action makes each launch intent differ from earlier ones.
			i.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(i);
			return true;

		} else
			return super.onContextItemSelected(item);
	}

	/**
	 * Builds the screen in order: window setup, custom action bar title, preference reads, loader
	 * start, loading overlay, header row, adapter and listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forev_givin);
		loaderOwner = this;

		appHelper.setupWindow(context, getWindow());

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);

			// Disable default title
			actionBar.setDisplayShowTitleEnabled(false);

			// Inflate custom title layout
			View customTitle = LayoutInflater.from(this).inflate(R.layout.knowled_there, null);
			titleView = customTitle.findViewById(R.id.hcaptivNyqws);
			actionBar.setCustomView(customTitle);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		OverwhDaniel.lastPage = 0;

		if (analytics != null) {
			analytics.logScreen(this, "Highlighted");
		}

		titleView.setText(getResources().getString(R.string.qpalacesContend));

		// The size preference is read here only; onResume applies it.
		fontSize = prefs.getInt("fontSize", 0);
		// getView passes this value to formatText for every row, so it is read before the list is
		// built.
		OverwhDaniel.CURRENTCIPHER = prefs.getString("dupwardPriso", "DEFAULT");

		// initLoader is followed by forceLoad so the query starts at once; results arrive in
		// onLoadFinished.
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

		plainColor = getResources().getColor(R.color.jhearinNinetyf);
		// The content root hosts the loading overlay and is passed to every toast.
		contentRoot = findViewById(android.R.id.content);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			verseNumber = bundle.getInt("Ver");
		}

		// The local shadows the field, and the field is set too because the scroll Runnable and
		// onDestroy use it.
		ListView listView = findViewById(R.id.flivingGatekee);
		this.listView = listView;

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// A RelativeLayout filled with the plain background color is laid over the whole content
		// with a large indeterminate progress bar in its center; onLoadFinished hides it.
		loadingView = new RelativeLayout(this);
		loadingView.setBackgroundColor(getResources().getColor(R.color.jhearinNinetyf));

		ProgressBar loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		loadingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingBar.setIndeterminate(true);
		listView.setEmptyView(loadingBar);

		// The progress bar is sized 100 by 100 pixels, not dp.
		RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(100, 100);
		loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView.addView(loadingBar, loadingViewParams);

		contentRoot.addView(loadingView);

		// The header row repeats the action bar title in large text.
		TextView headerText2 = new TextView(this);
		headerText2.setText(getResources().getString(R.string.qpalacesContend));
		headerText2.setTextSize(34);
		headerText2.setTextColor(getResources().getColor(R.color.zlifteYjusi));
		headerText2.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
		headerText2.setGravity(Gravity.START);

		// A TextView not yet attached normally has no layout params, so the else branch creates
		// them; ListView headers take AbsListView.LayoutParams.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerText2.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
			layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT
			);
		}
		headerText2.setLayoutParams(layoutParams);

		// Added as not selectable; it takes list position 0, which is why context-menu positions
		// are one ahead of cursor rows.
		listView.addHeaderView(headerText2, null, false);

		/*
		 * Use a cursor loader and cursor adapter to efficiently handle
		 * the list of verses.
		 */

		cursorAdapter = new VerseCursorAdapter(
				this,
				R.layout.heart_plainl,     // Use the defined custom row layout
				null,                                                   // No Cursor yet
				// We define an array of the columns fields to map from
				fromColumns,
				// And an array of the target views (TextViews) to map to
				toViewIds,
				VerseCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
				1
		) {

			// Lets the adapter bind the mapped columns first, then reads the bound text back from
			// the holder and restyles the row. The mark, bis and libro columns are read from the
			// cursor right after super.getView, which for a CursorAdapter leaves it on this row.
			// Each call also stores the holder and cursor in the activity's fields.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView = super.getView(position, convertView, parent);
				selectedHolder = (RowHolder) convertView.getTag();
				cursor = getCursor();
				TextView verseTextView = selectedHolder.verseText;
				TextView verseNumView = selectedHolder.verseNumber;
				TextView chapterNumView = selectedHolder.chapterNumber;
				TextView bookNameView = selectedHolder.bookName;
				TextView commentaryView = selectedHolder.commentary;
				TextView noteView = selectedHolder.notes;
				ImageView verseMore = selectedHolder.moreButton;
				ImageView verseFb = selectedHolder.facebookButton;

				String chapterNumText = chapterNumView.getText().toString();
				String verseNumText = verseNumView.getText().toString();
				// The bound verse text is run through formatText with the current CURRENTCIPHER
				// value and then rendered as HTML.
				String baseText = appHelper.formatText(verseTextView.getText().toString(), OverwhDaniel.CURRENTCIPHER);

				String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				String favorite = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
				// Parsed before the colon is appended below; this relies on super.getView
				// rebinding the plain chapter number on recycled rows.
				int cNumInt = Integer.parseInt(chapterNumText);
				int vNumInt = Integer.parseInt(verseNumText);
				int bIdInt = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				// getBookNumber turns the libro id into the number used for commentary and note
				// lookups, while the book name and chapter count use the id itself.
				int bIndexInt = database.getBookNumber(bIdInt);
				String bName = database.getBookNameById(bIdInt);

				verseTextView.setText(Html.fromHtml(baseText));
				bookNameView.setText(bName);
				String cNumber = String.format("%s:", chapterNumText);
				chapterNumView.setText(cNumber);

				// A mark of "0" means unmarked; any other value is parsed and mapped to a color
				// name, then a color, e.g. "2" gives getColorName(2).
				if (!mark.equals("0")) {
					convertView.setBackgroundColor(
							appHelper.getColorValue(context, appHelper.getColorName(Integer.parseInt(mark)))
					);
					// The modType preference defaults to 1; only value 2 recolors the icons and
					// labels of marked rows here.
					int modType = prefs.getInt("modType", 1);
					if (modType == 2) {
						verseFb.setColorFilter(context.getResources().getColor(R.color.ggnseVibg));
						verseMore.setColorFilter(context.getResources().getColor(R.color.dhastenSummer));

						chapterNumView.setTextColor(context.getResources().getColor(R.color.dhastenSummer));
						verseNumView.setTextColor(context.getResources().getColor(R.color.dhastenSummer));
						bookNameView.setTextColor(context.getResources().getColor(R.color.dhastenSummer));
					}
				} else {
					// Unmarked rows use plainColor as background; onCreateContextMenu compares
					// the row background against this same value to pick the mark title.
					convertView.setBackgroundColor(
							plainColor
					);
					verseFb.setColorFilter(context.getResources().getColor(R.color.ccypreBethat));
					verseMore.setColorFilter(context.getResources().getColor(R.color.zlifteYjusi));

					chapterNumView.setTextColor(context.getResources().getColor(R.color.ggnseVibg));
					verseNumView.setTextColor(context.getResources().getColor(R.color.ggnseVibg));
					bookNameView.setTextColor(context.getResources().getColor(R.color.ggnseVibg));
				}

				int textStyle;

				// A bis value of "1" shows the verse text in italics, anything else in normal
				// style.
				if (favorite.equals("1")) {
					textStyle = Typeface.ITALIC;
				} else {
					textStyle = Typeface.NORMAL;
				}
				verseTextView.setTypeface(null, textStyle);

				// The commentary and note blocks are shown only when their string resources
				// equal "1".
				if (getResources().getString(R.string.awestwarHorns).equals("1")) {
					// When there is no commentary the view is hidden and cleared, so the context
					// menu, which reads the holder's text, sees an empty string.
					String commentary = database.getCommentary(bIndexInt, cNumInt, vNumInt);

					if (commentary != null) {
						commentaryView.setVisibility(View.VISIBLE);
						commentaryView.setText(Html.fromHtml(commentary));
					} else {
						commentaryView.setVisibility(View.GONE);
						commentaryView.setText("");
					}
				} else {
					commentaryView.setVisibility(View.GONE);
					commentaryView.setText("");
				}

				if (getResources().getString(R.string.estronHerod).equals("1")) {
					// With the note flag on, a record such as "text|more" shows "text"; a null
					// record hides and clears the view like the commentary.
					String noteRecord = database.getNote(bIndexInt, cNumInt, vNumInt);
					if (noteRecord != null) {
						// Only the part before the first "|" of the note is shown.
						String[] noteParts = noteRecord.split("\\|");
						String noteText = noteParts[0];
						noteView.setVisibility(View.VISIBLE);
						noteView.setText(noteText);
					} else {

						noteView.setVisibility(View.GONE);
						noteView.setText("");

					}
				} else {
					noteView.setVisibility(View.GONE);
					noteView.setText("");
				}

				// Each bind sets a new listener that captures this row's values and opens the
				// verse in the reader with the book's chapter count.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appHelper.openBibleVerse(context, bName, cNumInt, bIdInt, vNumInt, database.getChapterCount(bIdInt), 0);
					}
				});

				verseMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Gives the more icon a tap target that opens the context menu without a
						// long press.
						openContextMenu(v);
					}
				});

				verseFb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Uses the formatted verse text and the chapter number without its colon.
						String selectedTextFB = appHelper.buildShareText(context, "FB", bName, chapterNumText, verseNumText, baseText);

						if (analytics != null) {
							analytics.logEvent(context, "Verse", "Menu", "Facebook");
						}
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setQuote(selectedTextFB)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
								.build();

						ShareDialog dialog = new ShareDialog(HighlightsActivity.this);
						dialog.show(content);
					}
				});

				return convertView;
			}
		};
		listView.setAdapter(cursorAdapter);

		// Long presses on rows build their menu through onCreateContextMenu.
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setSelected(true);
				// Selecting a row also queries loader 112 again.
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightsActivity.this);
			}
		});

		if (verseNumber != 0) {
			// Posting defers the scroll until the list can act on it; the stored number is used as
			// a list position, which counts the header.
			listView.post(new Runnable() {

				@Override
				public void run() {
					listView.setSelection(verseNumber);
				}
			});
		}
	}

	/**
	 * Inflates the verse menu, then adjusts titles and visibility from the pressed row's holder,
	 * its background color and the database.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.water_earth, menu);

		VerseCursorAdapter.RowHolder holder;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout lay = (LinearLayout) info.targetView;
		holder = (VerseCursorAdapter.RowHolder) lay.getTag();

		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whatsapp = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copyCom = menu.findItem(R.id.copycom);
		MenuItem listen = menu.findItem(R.id.listen);
		TextView commentaryView = holder.commentary;
		TextView noteView = holder.notes;
		String ref = String.valueOf(info.id);
		String commentaryText = String.valueOf(commentaryView.getText());
		String noteText = String.valueOf(noteView.getText());

		// The listen item is always hidden on this screen.
		listen.setVisible(false);

		// With the commentary flag at "0", the copy-commentary item is hidden.
		if (getResources().getString(R.string.awestwarHorns).equals("0")) {
			copyCom.setVisible(false);
		}


		// Copying the commentary is hidden when it is empty or shows the same text used for the
		// copied message.
		if (commentaryText.equals("") || commentaryText.contentEquals(context.getResources().getText(R.string.qpassoveForefat))) {
			copyCom.setVisible(false);
		}

		// With the note flag at "0" the note item is hidden; otherwise a shown note that differs
		// from the zdavidLength text retitles the note item and adds the copy-note item.
		if (getResources().getString(R.string.estronHerod).equals("0")) {
			note.setVisible(false);
		} else if (!noteText.equals("") && !noteText.contentEquals(context.getResources().getText(R.string.zdavidLength))) {
			note.setTitle(getResources().getText(R.string.umwtjViola));
			// Item id 7777 is added at order 9 and handled in onContextItemSelected by copying the
			// note text.
			menu.add(0, 7777, 9, context.getResources().getText(R.string.mstoopedLackin));
		}

		if (appHelper.isWhatsAppAvailable(context)) {
			whatsapp.setVisible(true);
		} else {
			whatsapp.setVisible(false);
		}

		// A verse already in bis gets a different favorite title.
		if (database.isBis(ref)) {
			fav.setTitle(getResources().getText(R.string.rfzwvoAfford));
		}

		// getView always sets the row background through setBackgroundColor, which leaves a
		// ColorDrawable, so the cast holds; a background equal to plainColor picks the unmarked
		// title.
		if (((ColorDrawable) lay.getBackground()).getColor() == plainColor) {
			mark.setTitle(getResources().getText(R.string.gbreatWjkrm));
		} else {
			mark.setTitle(getResources().getText(R.string.vcitiesTelling));
		}
	}


	/**
	 * Inflates the options menu; the store and video items appear only when their features ("str",
	 * "vid") are enabled, and menu_high is always hidden here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.satisf_crucifi, menu);
		MenuItem highItem = menu.findItem(R.id.menu_high);
		MenuItem storeItem = menu.findItem(R.id.menu_store);
		MenuItem videoItem = menu.findItem(R.id.menu_video);

		// Hide store if disabled
		boolean isStore = appHelper.isFeatureEnabled(context, "str");
		if (!isStore) {
			storeItem.setVisible(false);
		}

		boolean isVideo = appHelper.isFeatureEnabled(context, "vid");
		if (!isVideo) {
			videoItem.setVisible(false);
		}

		highItem.setVisible(false);

		return true;
	}

	/**
	 * Tears down in order: detaches the adapter's cursor, closes the cursor field, removes the
	 * adapter from the list, drops the holder, and releases NoteManager only if a note was opened.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (cursorAdapter != null) {
			cursorAdapter.swapCursor(null);
		}

		if (cursor != null) {
			cursor.close();
		}

		if (listView != null) {
			listView.setAdapter(null);
		}

		if (selectedHolder != null) {
			selectedHolder = null;
		}

		if (noteChanged) {
			NoteManager.instance.release();
		}
	}

	/**
	 * Each item logs a "High menu" click when analytics is present, then opens its screen or
	 * feature and reports the item handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent intent;
		int id = item.getItemId();

		if (id == R.id.menu_fav) {
			if (analytics != null) {
				analytics.logEvent(context, "High menu", "Click", "Favorites");
			}
			intent = new Intent(this, PeopleAccepte.class);
			startActivity(intent);
			return true;
		} else if (id == R.id.menu_notes) {
			if (analytics != null) {
				analytics.logEvent(context, "High menu", "Click", "Notes");
			}
			intent = new Intent(this, NotesActivity.class);
			startActivity(intent);
			return true;
		} else if (id == R.id.menu_feedback) {
			if (analytics != null) {
				analytics.logEvent(context, "High menu", "Click", "Feedback");
			}
			// The feedback mail goes to an address from resources, with a subject that ends in the
			// package name.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.krefineGemcs)});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.sconsecrImmers) + ": " + getPackageName());
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.rwatersHeritag)));
			return true;
		} else if (id == R.id.menu_settings) {
			if (analytics != null) {
				analytics.logEvent(context, "High menu", "Click", "Settings");
			}
			intent = new Intent(this, UphelMighty.class);
			startActivity(intent);
			return true;
		} else if (id == R.id.menu_store) {
			if (analytics != null) {
				analytics.logEvent(context, "High menu", "Click", "Store");
			}
			appHelper.openFeature(context, "str");
			return true;
		} else if (id == R.id.menu_video) {
			if (analytics != null) {
				analytics.logEvent(context, "High menu", "Click", "Video");
			}
			appHelper.openFeature(context, "vid");
			return true;
		} else if (id == R.id.menu_ads) {
			if (analytics != null) {
				analytics.logEvent(context, "High menu", "Click", "Remove ads");
			}
			String adsSetting = context.getResources().getString(R.string.jsubvertPassing);
			String adsSecondSetting = context.getResources().getString(R.string.jsnzcrBuckle);

			// The remove-ads screen opens only when both strings are non-empty; otherwise the item
			// is still consumed.
			if (!adsSetting.equals("") && !adsSecondSetting.equals("")) {
				intent = new Intent(this, BlessBecau.class);
				startActivity(intent);
			}
			return true;
		} else if (id == R.id.menu_home) {
			if (analytics != null) {
				analytics.logEvent(context, "High menu", "Click", "Home");
			}
			intent = new Intent(this, RemaiShephat.class);
			startActivity(intent);
			return true;
		} else if (id == android.R.id.home) {
			// The home button goes back and then still passes the item on to the superclass.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Builds the scale as text and parses it: fontSize 2 gives "1.2f", which is 1.2; 0 gives
		// 1.0; 15 gives 1.15, not 2.5.
		String fSize = "1." + fontSize + "f";
		appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fSize));
		// The ExtraData preference is reset to an empty string on every resume.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Every loader id gets the same query: all columns of highlightUri with no selection,
	 * arguments or sort order, so the provider decides which rows come back and in what order.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(
				context,
				highlightUri,
				null,
				null,
				null,
				null);
	}
}
