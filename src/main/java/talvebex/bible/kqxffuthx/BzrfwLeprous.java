/*
 * Shows one chapter of verses from a content provider in a list, and lets the reader mark,
 * favorite, annotate, copy, share, search and listen to them. onCreate reads the book and chapter
 * from the intent extras, builds the verse adapter and starts loader 112, whose cursor reaches the
 * adapter in onLoadFinished; changes to marks, favorites and display options restart that loader
 * so the rows redraw. Speech runs through a static text-to-speech engine: startSpeech creates it,
 * and once it is ready speakChapter or speakVerse queue utterances whose ids move speakIndex in
 * the progress listener. A banner area is filled by a chain of ad loaders that hand off to one
 * another on failure, with adLevel counting the steps, before falling back to a web page. Chapter
 * navigation starts a new instance of this same screen with the neighbouring book and chapter in
 * its extras.
 */
package talvebex.bible.kqxffuthx;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import app.selvera.SwipeTouchListener;
import app.selvera.VerseLinkMovement;
import dialogs.ChapterPicker;
import notes.NoteManager;
import dialogs.TextSizePicker;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import talvebex.bible.BaseActivity;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.activity.HighlightsActivity;
import talvebex.bible.gainshomer.BroughtIndigna;
import talvebex.bible.gainshomer.UphelMighty;

/**
 * Acts as its own search-text listener and as the callbacks for loader 112, the single loader id
 * that every verse reload in this class restarts.
 */
public class BzrfwLeprous extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static, so an engine started in one instance of this screen is still referenced by the next
     * instance opened through navigation; get() can return null, so callers test it before
     * speaking. A new instance starts with ttsReady false, so its first listen request goes
     * through startSpeech, which shuts the inherited engine down.
     */
    private static SoftReference<TextToSpeech> speechRef;
    /**
     * Cursor columns bound in order to the two view ids in viewIds; getView then reads the bound
     * number text back and parses it as an int, so the number column must hold digits.
     */
    private final String[] verseColumns = new String[]{"numero", "texto"};
    private final int[] viewIds = new int[]{talvebex.bible.R.id.wjonathPerfect, talvebex.bible.R.id.gtreadsAbomi};
    /**
     * Used only to delay the toast posted from onNewIntent; its pending callback is removed in
     * onPause and onDestroy.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private LinearLayout bottomBar, adContainer, nativeAdContent;
    private RelativeLayout loadingLayout;
    private NativeAdLayout nativeAdLayout;
    private NativeAdView nativeAdView;
    private Menu menu;
    private ViewGroup rootView;
    private TextView titleView, emptyView;
    /**
     * Book and chapter state comes from the intent extras in onCreate. bookNumber is looked up
     * from bookId and keys the subheading, commentary and note queries, while bookId goes to the
     * loader and navigation. initialVerse is the one-based verse to scroll to and tint, 0 for
     * none, and chapterVerseCount is set by speakChapter for the comparison in onDone.
     */
    private int chapterNumber, highlightColor, bookNumber, fontSize, textColor, mutedColor,
            imageBackground, accentColor, plainColor, initialVerse, dailyFlag, bookId, chapterCount,
            bookCount, modType, chapterVerseCount;
    // written by the utterance listener on the speech thread, read on the UI thread
    private volatile int speakIndex;
    private ImageView soundButton;
    /**
     * Derived in startSpeech from stored tenths, with defaults when the stored value is 0.
     */
    private double speechSpeed, speechPitch;
    /**
     * searching is true while the search view is expanded or a query is typed, and speakChapter
     * and speakVerse refuse to read while it holds. textSizeChanged, noteChanged and
     * chapterChanged record that a shared picker or note dialog was opened, so the matching
     * instance is released on pause, stop or destroy. needsReload keeps onResume from offering the
     * rate dialog.
     */
    private boolean ttsReady, showComments, showNotes, showNumbers,
            searching, textSizeChanged, noteChanged, chapterChanged, purchased, needsReload, webError;
    private String bookName, audioLanguage, audioVoices, referer;
    private WebView webView;
    private AppCompatActivity hostActivity;
    private ProgressDialog progressDialog;
    private Dialog exitDialog;
    private Cursor cursor;
    /**
     * Installed on the list in onCreate; both callbacks do nothing.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Built in startSpeech right after the engine object exists and registered on that engine.
     */
    private UtteranceProgressListener utteranceListener;
    private NativeAd admobNativeAd;
    private NativeBannerAd facebookNativeAd;
    /**
     * Holder of the most recently bound row; overwritten by every getView call and cleared in
     * onDestroy.
     */
    private VerseCursorAdapter.RowHolder listHolder;
    private VerseCursorAdapter verseAdapter;
    private ListView listView;
    /**
     * The delayed toast from onNewIntent, kept so it can be removed before it runs.
     */
    private Runnable pendingRunnable;
    // ad providers are tried in turn; after too many failures the web banner is shown
    private int adLevel = 1;
    private ImageView commentsButton;
    private ImageView notesButton;
    private ImageView numbersButton;
    private AdView admobBannerView;
    /**
     * The color picker sheet opened by showColorSheet; it is dismissed and nulled when a sheet
     * button is handled, when navigating, and in onPause, onResume and onDestroy.
     */
    private BottomSheetDialog colorSheet;

    /**
     * Adds a Google banner to adContainer while adLevel is at most 6. On load failure it removes
     * the banner, advances adLevel and hands off to loadFacebookNative. With Google ads disabled
     * or no container it hands off without advancing, and once adLevel passes 6 the web banner is
     * shown instead.
     */
    private void loadAdmobBanner() {

        if (adLevel <= 6) {
            if (OverwhDaniel.admobEnabled) {
                if (adContainer != null) {

                    admobBannerView = new AdView(context);
                    // The size comes from appHelper using both the context and the host activity;
                    // the unit id is a string resource.
                    admobBannerView.setAdSize(appHelper.getAdSize(context, hostActivity));
                    admobBannerView.setAdUnitId(getString(talvebex.bible.R.string.eqisgXfkqw));
                    adContainer.setGravity(Gravity.CENTER);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                    // A location cached in OverwhDaniel is attached to the request when one is
                    // present.
                    if (OverwhDaniel.location != null) {
                        adRequestBuilder.setLocation(OverwhDaniel.location);
                    }

                    // The view is added before loadAd and the listener attached afterwards;
                    // onAdFailedToLoad removes this same view again.
                    adContainer.addView(admobBannerView);
                    admobBannerView.loadAd(adRequestBuilder.build());

                    admobBannerView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError arg0) {
                            adContainer.removeView(admobBannerView);
                            analytics.logEvent(context, "Admob", "Banner", "Error: " + arg0);
                            // Each failure handled here moves adLevel one step toward the limit
                            // tested at the top of every loader.
                            advanceAdLevel();
                            loadFacebookNative();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Banner", "Click");

                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Banner", "Closed");

                        }
                    });
                } else {
                    loadFacebookNative();
                }
            } else {
                loadFacebookNative();
            }

        } else {
            showWebBanner();
        }
    }


    /**
     * Example: from the starting level 1, six advances reach 7, after which loadAdmobBanner,
     * loadFacebookNative and loadAdmobNative go straight to showWebBanner.
     */
    private void advanceAdLevel() {
        adLevel++;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebBanner() {
        if (appHelper.isOnline(this)) {
            webView = findViewById(talvebex.bible.R.id.oordinJehosh);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);

                // Hardware layers are used from KitKat up and software layers below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = webView.getSettings();

                // Third-party cookies are accepted on Lollipop and later, where CookieManager
                // offers this setting per WebView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

                }
                // JavaScript, pop-up windows, DOM storage and multiple windows are enabled for the
                // banner page.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        webError = false;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            appHelper.openExternalLink(context, url);
                            return true;

                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        // INVISIBLE rather than GONE, so the view keeps its space in the layout.
                        if (webError) {
                            webView.setVisibility(View.INVISIBLE);

                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        webError = true;
                    }
                });

                webView.loadUrl(getResources().getString(talvebex.bible.R.string.ojustiHattil) + "a/" + getPackageName() + ".banner.html");
            }

        }
    }

    /**
     * Second loader in the chain: builds a Facebook native banner when those ads are allowed and
     * enabled and a container exists. Its error callback removes any native content, advances
     * adLevel and passes to loadAdmobNative. The disallowed and no-container cases advance and
     * pass on at once, and once adLevel passes 6 the web banner is shown.
     */
    private void loadFacebookNative() {
        if (adLevel <= 6) {
            if (appHelper.isFacebookAllowed(this) && OverwhDaniel.facebookEnabled) {
                if (adContainer != null) {

                    facebookNativeAd = new NativeBannerAd(context, getString(talvebex.bible.R.string.umidnighFilled));
                    NativeAdListener listener = new NativeAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                            adContainer.removeView(nativeAdContent);
                            advanceAdLevel();
                            loadAdmobNative();

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            if (facebookNativeAd != null) {

                                // Unregistering first drops any views bound by an earlier load
                                // before new ones are registered.
                                facebookNativeAd.unregisterView();

                                nativeAdLayout = findViewById(talvebex.bible.R.id.jsmallesBittern);

                                LayoutInflater inflater = LayoutInflater.from(BzrfwLeprous.this);

                                if (nativeAdLayout != null) {
                                    nativeAdLayout.setVisibility(View.VISIBLE);
                                    // Inflated with attachToRoot false and added explicitly below,
                                    // only when both views exist.
                                    nativeAdContent = (LinearLayout) inflater.inflate(talvebex.bible.R.layout.three_bring, nativeAdLayout, false);
                                }

                                if (nativeAdContent != null && nativeAdLayout != null) {

                                    nativeAdLayout.addView(nativeAdContent);

                                    // Create native UI using the ad metadata.
                                    MediaView nativeAdIcon = nativeAdContent.findViewById(talvebex.bible.R.id.hburnedThief);
                                    TextView nativeAdTitle = nativeAdContent.findViewById(talvebex.bible.R.id.gcriminaRunning);
                                    TextView nativeAdBody = nativeAdContent.findViewById(talvebex.bible.R.id.xprovoSuffic);
                                    Button nativeAdCallToAction = nativeAdContent.findViewById(talvebex.bible.R.id.vpreemiCalam);

                                    // Set the Text.
                                    nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                    nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                    nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                    // Create a AdOptionsView
                                    LinearLayout adChoicesContainer = findViewById(talvebex.bible.R.id.lmadnessFront);
                                    // The ad options icon goes into its own container, emptied
                                    // first so repeated loads do not stack icons.
                                    AdOptionsView adOptionsView = new AdOptionsView(BzrfwLeprous.this, facebookNativeAd, nativeAdLayout);
                                    adOptionsView.setIconColor(ContextCompat.getColor(context, talvebex.bible.R.color.zlifteYjusi));
                                    adOptionsView.setSingleIcon(true);
                                    adOptionsView.setIconSizeDp(14);

                                    adChoicesContainer.removeAllViews();
                                    adChoicesContainer.addView(adOptionsView, 0);

                                    // Register the views to listen for clicks.
                                    List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(nativeAdIcon);
                                    clickableViews.add(nativeAdTitle);
                                    clickableViews.add(nativeAdBody);
                                    clickableViews.add(nativeAdCallToAction);
                                    // The media view is passed as the icon view and is also one of
                                    // the clickable views.
                                    facebookNativeAd.registerViewForInteraction(nativeAdContent, nativeAdIcon, clickableViews);

                                }
                            } else {
                                // Reached when the ad field is null at callback time; unlike the
                                // error path, this hands off without advancing adLevel.
                                analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                                adContainer.removeView(nativeAdContent);
                                loadAdmobNative();
                            }


                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            analytics.logEvent(context, "Facebook", "Native", "Click");

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }
                    };

                    // The listener is attached through the load config built from the ad object
                    // itself.
                    facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig()
                            .withAdListener(listener)
                            .build());

                } else {
                    advanceAdLevel();
                    loadAdmobNative();
                }
            } else {
                advanceAdLevel();
                loadAdmobNative();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Queues the chapter on the shared engine from verse index speakIndex onward, so a read that
     * was interrupted part way resumes at the verse reached rather than at the start. It refuses
     * with a toast while the engine is not ready or a search is open, and returns quietly when the
     * soft reference has been cleared.
     */
    private void speakChapter(Cursor cursor) {

        if (analytics != null) {
            analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }

        if (!ttsReady || searching) {
            Toast.makeText(hostActivity, getResources().getStringArray(talvebex.bible.R.array.bsfknCreate)[0], Toast.LENGTH_LONG).show();
            return;
        }
        if ((speechRef == null) || (speechRef.get() == null)) {
            return;
        }


        // The utterance ids matter. onDone moves speakIndex on for each verse tagged "Chapter",
        // not for the "Header" and "Silence" entries.
        HashMap<String, String> chapterPlay = speechParams("Chapter");
        HashMap<String, String> headerPlay = speechParams("Header");
        HashMap<String, String> blankPlay = speechParams("Silence");

        if (appHelper.isHintEnabled(context)) {
            appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.fmurderOaide)), "SHORT", 4);
        }

        soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.ggnseVibg));

        // Only a read starting at the first verse announces the book and chapter. Example: after
        // three verses finish, speakIndex is 3, so the header is skipped and reading starts at
        // cursor position 3, the fourth verse.
        if (speakIndex == 0) {
            // book and chapter header before the first verse
            speechRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerPlay);
            speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, blankPlay);
        }


        // Tested after the header is queued, so with no usable cursor the header is still spoken
        // but no verses or closing utterance follow it.
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        String verseText;
        // Stored for onDone, which compares speakIndex with this count.
        chapterVerseCount = cursor.getCount();

        if (cursor.moveToPosition(speakIndex)) {
            do {
                // The number column is parsed to look up the subheading that precedes the verse; a
                // non-numeric value throws here.
                int verseInt = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                String subHeading = database.getSubheading(bookNumber, chapterNumber, verseInt);
                if (subHeading != null && !subHeading.equals("")) {
                    // Subheadings are queued with no params and so carry no utterance id; only
                    // 'Chapter' ids move speakIndex.
                    speechRef.get().speak(subHeading, TextToSpeech.QUEUE_ADD, null);
                    speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, blankPlay);
                }


                // Empty verse text is skipped entirely, so that verse queues no 'Chapter'
                // utterance.
                verseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                if (verseText != null && !verseText.equals("")) {
                    speechRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, chapterPlay);
                    speechRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, blankPlay);
                }

            } while (cursor.moveToNext());
        }

        // An empty utterance is queued last, after everything above. Its onDone marks the end of
        // the chapter.
        speechRef.get().speak("", TextToSpeech.QUEUE_ADD, chapterPlay);

    }


    /**
     * Builds the params map for the map-based speak and playSilence calls. Its only entry is the
     * utterance id that onDone later tests: 'Chapter', 'Verse', 'Header' or 'Silence' in this
     * class.
     */
    private HashMap<String, String> speechParams(String utteranceCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceCode);
        return params;
    }


    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adLevel <= 6) {
            if (OverwhDaniel.admobEnabled) {

                if (adContainer != null) {

                    if (appHelper.getAdProvider(context) == 1) {

                        AdLoader.Builder adLoader = new AdLoader.Builder(context, getString(talvebex.bible.R.string.jrvxubHundre));
                        adLoader.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {

                                boolean isDestroyed;

                                // isDestroyed exists from API 17; below that level only the
                                // finishing and configuration-change tests apply.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    isDestroyed = isDestroyed();
                                } else {
                                    isDestroyed = false;
                                }

                                // drop the ad if the activity is already gone
                                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                    nativeAd.destroy();

                                    return;
                                }
                                // One native ad is held at a time, and the previous one is
                                // destroyed before the field is replaced.
                                if (admobNativeAd != null) {
                                    admobNativeAd.destroy();
                                }
                                admobNativeAd = nativeAd;
                                nativeAdView = (NativeAdView) getLayoutInflater()
                                        .inflate(talvebex.bible.R.layout.vhokc_maste, null);
                                appHelper.populateNativeAdView(nativeAd, nativeAdView, false);
                                // The container is emptied so the new ad view replaces whatever
                                // banner or ad it held.
                                adContainer.removeAllViews();
                                adContainer.addView(nativeAdView);
                            }
                        });

                        VideoOptions videoOptions = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();
                        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptions)
                                .build();
                        adLoader.withNativeAdOptions(nativeAdOptions);


                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                        if (OverwhDaniel.location != null) {
                            adRequestBuilder.setLocation(OverwhDaniel.location);
                        }

                        adLoader.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError arg0) {
                                adContainer.removeView(nativeAdView);
                                analytics.logEvent(context, "Admob", "Native", "Error: " + arg0);
                                advanceAdLevel();
                                loadAdmobBanner();
                            }

                            @Override
                            public void onAdClicked() {
                                analytics.logEvent(context, "Admob", "Native", "Click");
                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(context, "Admob", "Native", "Closed");

                            }
                        }).build().loadAd(adRequestBuilder.build());
                    } else {
                        loadAdmobBanner();
                    }

                } else {
                    advanceAdLevel();
                    loadFacebookNative();
                }

            } else {
                advanceAdLevel();
                loadFacebookNative();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Stops and shuts down the shared engine and clears the static reference, so the next listen
     * request has to go through startSpeech again. ttsReady is cleared even when no engine
     * existed, and the sound button returns to its idle tint.
     */
    private void releaseSpeech() {
        if ((speechRef != null) && (speechRef.get() != null)) {
            speechRef.get().stop();
            speechRef.get().shutdown();
            speechRef = null;

        }
        ttsReady = false;
        if (utteranceListener != null) {

            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
        }


    }

    /**
     * Starts the engine and shows a spinner until the first utterance begins. readMode picks what
     * is read once init succeeds.
     */
    private void startSpeech(final int readMode, final String vText, final String vNumber) {

        // A new dialog is created on each call; the listener callbacks and the init branches
        // dismiss whichever dialog the field holds at that moment.
        progressDialog = new ProgressDialog(context);

        // An empty verse number means a whole-chapter read, which gets a different title from a
        // single-verse read.
        if (vNumber == null || vNumber.equals("")) {
            progressDialog.setTitle(getResources().getString(talvebex.bible.R.string.pwriterOught));
        } else {
            progressDialog.setTitle(getResources().getString(talvebex.bible.R.string.kcomingJurisdi));
        }
        progressDialog.setMessage(getResources().getString(talvebex.bible.R.string.cpiomqBruis));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        if (hostActivity != null && !hostActivity.isFinishing()) {
            progressDialog.show();
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = sharedPref.getString("pref_audio_lang", getString(talvebex.bible.R.string.sazisqShame));
        audioVoices = sharedPref.getString("pref_audio_voices", null);

        // Stored values are tenths, and 0 means unset. Example: a stored speed of 15 gives a rate
        // of 1.5 and an unset speed gives 1.1; a stored pitch of 12 gives 1.2 and an unset pitch
        // gives 0.8.
        speechSpeed = sharedPref.getInt("pref_audio_speed", 0);
        speechPitch = sharedPref.getInt("pref_audio_voice", 0);
        speechSpeed = speechSpeed == 0 ? 1.1 : (float) speechSpeed / 10.0F;
        speechPitch = speechPitch == 0 ? 0.8 : (float) speechPitch / 10.0F;

        // An engine left from an earlier start (init pending or failed) is shut down before it
        // is replaced.
        releaseSpeech();
        // The engine is built on the application context with an explicit engine package name.
        // Init runs asynchronously, so nothing can be spoken until onInit sets ttsReady and picks
        // the read from readMode.
        speechRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {

                if (status == TextToSpeech.SUCCESS) {

                    try {
                        if (speechRef != null && speechRef.get() != null) {
                            // The whole saved language string is used as the Locale language.
                            speechRef.get().setLanguage(new Locale(audioLanguage));
                            speechRef.get().setPitch((float) speechPitch);
                            speechRef.get().setSpeechRate((float) speechSpeed);
                        }
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The saved voice is a ';'-separated record, read in the argument
                            // order of the Voice constructor: name, locale as language_country,
                            // quality, latency, network-required flag, then a bracketed comma list
                            // of features. Example: 'v1;en_US;300;200;false;[a,b]' gives locale
                            // en-US, quality 300, latency 200, no network needed and features a
                            // and b.
                            if (audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1) {
                                String[] voiceParams = audioVoices.split(";");
                                if (voiceParams.length > 1) {
                                    String[] voiceCountry = voiceParams[1].split("_");
                                    // substring drops the first and last characters, which are the
                                    // brackets around the feature list.
                                    String voiceFeatureSplit = voiceParams[5].substring(1, voiceParams[5].length() - 1);
                                    String[] voiceFeatureArray = voiceFeatureSplit.split(",");
                                    HashSet<String> features = new HashSet<>(Arrays.asList(voiceFeatureArray));
                                    // "female" contains "male", so a female voice name is kept out
                                    // of this branch and reaches the next one.
                                    if (voiceParams[0].contains("male") && !voiceParams[0].contains("female")) {
                                        features.add("male");
                                    } else if (voiceParams[0].contains("female")) {
                                        features.add("female");
                                    }
                                    Voice loadedVoice = new Voice(voiceParams[0], new Locale(voiceCountry[0], voiceCountry[1]), Integer.parseInt(voiceParams[2]), Integer.parseInt(voiceParams[3]), Boolean.parseBoolean(voiceParams[4]), features);
                                    if (speechRef != null && speechRef.get() != null) {
                                        speechRef.get().setVoice(loadedVoice);
                                    }
                                }
                            }
                        }
                        ttsReady = true;

                        //once is ready
                        if (readMode == 1) {

                            speakChapter(verseAdapter.getCursor());

                        } else if (readMode == 2) {


                            speakVerse(vText, vNumber);

                        } else {
                            progressDialog.dismiss();
                        }

                    } catch (NullPointerException e) {
                        //silent crash
                    }


                } else if (status == TextToSpeech.ERROR) {

                    // ttsReady stays false, so the next listen request calls startSpeech again.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(hostActivity,
                            getResources().getStringArray(talvebex.bible.R.array.bsfknCreate)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));


        // The listener is attached right after construction rather than in onInit, so it is in
        // place before any utterance is queued.
        if ((speechRef != null) && (speechRef.get() != null)) {


            utteranceListener = new UtteranceProgressListener() {
                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {


                    progressDialog.dismiss();
                }

                @Override
                public void onStart(String utteranceId) {
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // The index is reset to 0 when the verse count is reached or a single verse
                    // finishes, so the next chapter read starts with the header again. The header
                    // and the silences leave it as it is.
                    if (speakIndex != chapterVerseCount && utteranceId.equals("Chapter")) {
                        speakIndex++;

                    } else if (!utteranceId.equals("Header") && !utteranceId.equals("Silence")) {
                        // The tint is changed through a post on the list so that it runs on the UI
                        // thread.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        speakIndex = 0;

                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An utterance error resets the read position and marks the engine unusable,
                    // so the next request restarts it through startSpeech.
                    speakIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(hostActivity,
                                    getResources().getStringArray(talvebex.bible.R.array.bsfknCreate)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }
            };
            speechRef.get().setOnUtteranceProgressListener(utteranceListener);
        }


    }


    /**
     * typeFlag 1 flips commentary, 2 notes and 3 verse numbers; a flip tints the bottom-bar
     * button, retitles the menu item when the options menu exists and saves the flag to prefs.
     * Cases 1 and 3 always flip, while case 2 flips only when at least one note exists. The
     * adapter is then rebuilt, since it captures the flags when created, and the loader is
     * restarted to refill it.
     */
    private void toggleDisplayOption(int typeFlag) {

        MenuItem commentsMenuItem = null, notesMenuItem = null, numbersMenuItem = null;

        emptyView.setVisibility(View.GONE);

        if (menu != null) {
            commentsMenuItem = menu.findItem(talvebex.bible.R.id.comen);
            notesMenuItem = menu.findItem(talvebex.bible.R.id.note);
            numbersMenuItem = menu.findItem(talvebex.bible.R.id.numbers);
        }

        switch (typeFlag) {

            default:
                break;
            case 1: //comments

                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.esafetyAbolish));
                    if (commentsMenuItem != null) {
                        commentsMenuItem.setTitle(getResources().getString(talvebex.bible.R.string.wwashedVxyki));
                    }

                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
                    if (commentsMenuItem != null) {
                        commentsMenuItem.setTitle(getResources().getString(talvebex.bible.R.string.ciujgeAsked));
                    }
                }
                prefs.edit().putBoolean("showComments", showComments).apply();

                break;

            case 2:
                // With no notes at all, a toast appears and the flag stays as it was, but the
                // adapter is still rebuilt below.
                Cursor notesCursor = database.getNotesCursor();
                int notesCount = notesCursor.getCount();
                notesCursor.close();
                if (notesCount == 0) {
                    appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.wnethanScabbar)), "LONG", 2);
                    break;
                }

                if (showNotes) {
                    showNotes = false;
                    notesButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.esafetyAbolish));
                    if (notesMenuItem != null) {
                        notesMenuItem.setTitle(getResources().getString(talvebex.bible.R.string.eoutsidCenchre));
                    }

                } else {
                    showNotes = true;
                    notesButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
                    if (notesMenuItem != null) {
                        notesMenuItem.setTitle(getResources().getString(talvebex.bible.R.string.tlandPgush));
                    }
                }
                prefs.edit().putBoolean("showNotes", showNotes).apply();
                break;

            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.esafetyAbolish));
                    if (numbersMenuItem != null) {
                        numbersMenuItem.setTitle(getResources().getString(talvebex.bible.R.string.kweepingProclam));
                    }

                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
                    if (numbersMenuItem != null) {
                        numbersMenuItem.setTitle(getResources().getString(talvebex.bible.R.string.lamiWzvqk));
                    }
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }

        // The filter provider set in onCreate belongs to the old adapter, so it is carried over to
        // keep search working on the new one.
        FilterQueryProvider filterProvider = verseAdapter.getFilterQueryProvider();
        verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
        verseAdapter.setFilterQueryProvider(filterProvider);
        listView.setAdapter(verseAdapter);
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

        appHelper.scrollListTo(listView, 650);
        verseAdapter.notifyDataSetChanged();

    }

    /**
     * Stops current speech but keeps the engine, speakIndex and ttsReady, unlike releaseSpeech.
     */
    private void stopSpeaking() {
        if ((speechRef != null) && (speechRef.get() != null)) {
            speechRef.get().stop();
        }
    }

    /**
     * Handles presses on the color sheet's buttons. It acts on the verse that showColorSheet last
     * saved to prefs, with defaults when nothing was saved: verse id and number '1', empty text,
     * position 0 and prior color plainColor. The pressed view's id picks either a highlight color
     * or an action: favorite, note, copy, share or share as image.
     */
    public void gfloggedAlso(View view) {

        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        final String verseId = prefs.getString("ver_id_color", "1");
        final String vNumber = prefs.getString("ver_number", "1");
        final String vText = prefs.getString("ver_text", "");
        final int verPosMark = prefs.getInt("ver_position_color", 0);
        final int verPriorCol = prefs.getInt("ver_prior_color", plainColor);
        String colorName = null;

        // The row is found by its saved list position so that its background can be animated in
        // place.
        final View rowView = appHelper.getViewAt(verPosMark, listView);

        String shareText = appHelper.buildShareText(context, "Other", bookName, (String.valueOf(chapterNumber)), vNumber, vText);

        int id = view.getId();

        if (id == R.id.gray) {
            colorName = "SoftGray";
        } else if (id == R.id.blue) {
            colorName = "SoftBlue";
        } else if (id == R.id.pink) {
            colorName = "SoftPink";
        } else if (id == R.id.skyblue) {
            colorName = "SoftSkyblue";
        } else if (id == R.id.marineblue) {
            colorName = "SoftMarineblue";
        } else if (id == R.id.yellow) {
            colorName = "SoftYellow";
        } else if (id == R.id.orange) {
            colorName = "SoftOrange";
        } else if (id == R.id.violet) {
            colorName = "SoftViolet";
        } else if (id == R.id.green) {
            colorName = "SoftGreen";
        } else if (id == R.id.brown) {
            colorName = "SoftBrown";
        } else if (id == R.id.scountInsul || id == R.id.txt_favorites) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }

            if (database.toggleBis(verseId)) {
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.rservesEscaped)), "SHORT", 1);
            } else {
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.tknowinJourne)), "SHORT", 1);
            }
        } else if (id == R.id.kencouThan || id == R.id.txt_note) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }

            // noteChanged makes onDestroy release the shared note manager.
            NoteManager.instance.openNote(context, Integer.parseInt(verseId), 0);
            noteChanged = true;
        } else if (id == R.id.jesptLette || id == R.id.txt_copy) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }

            ClipboardManager mngr = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (mngr != null) {
                ClipData clip = ClipData
                        .newPlainText(getResources().getText(talvebex.bible.R.string.app_name), vText);
                mngr.setPrimaryClip(clip);
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.qpassoveForefat)), "SHORT", 0);
            }
        } else if (id == R.id.gtrulyNwtjg || id == R.id.grelativStanda) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guvdhTaugh));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("text/plain");

            Intent shareIntentChooser = Intent.createChooser(shareIntent, getResources().getString(R.string.khebreweSister));
            startActivity(shareIntentChooser);
        } else if (id == R.id.pprevaiKpbie || id == R.id.txt_img) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }

            Intent imgIntent = new Intent(context, ChoiceSpread.class);
            imgIntent.putExtra("ChapQuant", chapterCount);
            imgIntent.putExtra("v_text", vText);
            imgIntent.putExtra("b_name", bookName);
            imgIntent.putExtra("v_number", Integer.parseInt(vNumber));
            imgIntent.putExtra("c_number", chapterNumber);
            imgIntent.putExtra("b_id", bookId);

            imgIntent.putExtra("imgBg", imageBackground);
            imgIntent.putExtra("ref", "Verses");
            imgIntent.putExtra("from", "verse");
            imgIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(imgIntent);
        }

        // a color button was pressed: mark the verse or, when it already has that color, clear it
        if (colorName != null) {
            // The row is animated over 300 ms between its prior color and the chosen one, in the
            // direction given by the return value; only applying a mark shows the toast.
            if (database.toggleMark(verseId, appHelper.getMarkColor(colorName))) {
                appHelper.animateColor(context, rowView, verPriorCol, appHelper.getColorValue(context, colorName), 300, dailyFlag);
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.ameoneniKzaws)), "SHORT", 3);
            } else {
                appHelper.animateColor(context, rowView, appHelper.getColorValue(context, colorName), verPriorCol, 300, dailyFlag);
            }
        }

        // The loader restarts after every button, including copy and share, so the list redraws
        // with current marks and favorites.
        view.setSelected(true);
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

    }

    /**
     * Hides the loading overlay on every delivery, even a null cursor, and swaps a usable cursor
     * into the adapter positioned at its first row.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor data) {

        loadingLayout.setVisibility(View.INVISIBLE);

        if (data != null && !data.isClosed()) {
            data.moveToFirst();
            verseAdapter.swapCursor(data);

        }
    }

    /**
     * Builds the row adapter. The three flags are captured when it is created, so changing a
     * display option needs a new adapter, which toggleDisplayOption makes. Each row is finished in
     * getView from the cursor's mark and bis columns, the bound number and text, and database
     * lookups of subheading, commentary and note by bookNumber, chapter and verse.
     */
    public VerseCursorAdapter createVerseAdapter(final boolean withComments, final boolean withNotes, final boolean withNumbers) {

        return new VerseCursorAdapter(context, talvebex.bible.R.layout.matter_cdifs, null, verseColumns, viewIds, VerseCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The activity's cursor field is refreshed from the adapter on each row bind and
                // is shared with the click and context menu handlers.
                cursor = getCursor();

                View vv = super.getView(position, convertView, parent);
                listHolder = (RowHolder) vv.getTag();
                TextView verseText = listHolder.verseText;
                TextView verseNumber = listHolder.verseNumber;
                TextView verseComments = listHolder.commentary;
                TextView verseNotes = listHolder.notes;
                TextView verseHeading = listHolder.subheadingText;
                ImageView menuIcon = listHolder.moreButton;
                ImageView shareIcon = listHolder.facebookButton;

                final String vText;
                String favorite;
                final int vNumericCursor;

                String verMarkCol;
                int verMarkInt;
                // The bound text is read back and rendered as HTML, so verse text may carry
                // markup.
                vText = String.valueOf(verseText.getText());
                verseText.setText(Html.fromHtml(vText));

                menuIcon.setColorFilter(context.getResources().getColor(R.color.zlifteYjusi));
                shareIcon.setColorFilter(context.getResources().getColor(R.color.ccypreBethat));

                verMarkCol = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                favorite = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // The verse number comes from the bound view text rather than a column read, and
                // it must parse as an int.
                vNumericCursor = Integer.parseInt(String.valueOf(verseNumber.getText()));

                final int verId = (int) verseAdapter.getItemId(position);
                // Subheadings, commentary and notes are each gated by their own string resource
                // equal to '1'; commentary and notes also need the adapter's and the activity's
                // flags.
                String showHeading = context.getResources().getString(talvebex.bible.R.string.sfalsehCheov);
                if (showHeading.equals("1")) {
                    String subHeading = database.getSubheading(bookNumber, chapterNumber, vNumericCursor);

                    if (subHeading != null) {

                        verseHeading.setVisibility(View.VISIBLE);
                        verseHeading.setText(subHeading);
                    } else {
                        verseHeading.setVisibility(View.GONE);
                    }
                } else {
                    verseHeading.setVisibility(View.GONE);
                }


                if (context.getResources().getString(talvebex.bible.R.string.awestwarHorns).equals("1") && withComments) {
                    verseComments.setMovementMethod(VerseLinkMovement.create());

                    String ver_comment = database.getCommentary(bookNumber, chapterNumber, vNumericCursor);

                    if (ver_comment != null && showComments) {
                        verseComments.setVisibility(View.VISIBLE);
                        verseComments.setText(Html.fromHtml(ver_comment));
                    } else {
                        verseComments.setVisibility(View.GONE);
                    }
                } else {
                    verseComments.setVisibility(View.GONE);
                }

                if (context.getResources().getString(talvebex.bible.R.string.estronHerod).equals("1") && withNotes) {

                    String ver_note = database.getNote(bookNumber, chapterNumber, vNumericCursor);

                    if (ver_note != null && showNotes) {
                        verseNotes.setVisibility(View.VISIBLE);
                        // Only the part before the first '|' is shown. Example: a stored note
                        // 'title|body' displays 'title'.
                        verseNotes.setText(ver_note.split("\\|")[0]);
                    } else {
                        verseNotes.setVisibility(View.GONE);
                    }
                } else {
                    verseNotes.setVisibility(View.GONE);
                }

                // With the 'Daily' extra set to 1, the initial verse gets the highlight scheme
                // only while it carries no mark; a marked verse falls to the branch below.
                if (dailyFlag == 1 && vNumericCursor == initialVerse && verMarkCol.equals("0")) {
                    vv.setBackgroundColor(highlightColor);
                    verseText.setTextColor(plainColor);
                    verseNumber.setTextColor(accentColor);
                    menuIcon.setColorFilter(accentColor);
                    verseHeading.setTextColor(accentColor);
                    shareIcon.setColorFilter(context.getResources().getColor(R.color.idwellsDreams));

                } else {
                    vv.setBackgroundColor(plainColor);
                    verseText.setTextColor(textColor);
                    verseNumber.setTextColor(highlightColor);
                    menuIcon.setColorFilter(highlightColor);
                    verseHeading.setTextColor(mutedColor);
                    shareIcon.setColorFilter(context.getResources().getColor(R.color.ccypreBethat));

                    // A mark value other than '0' is a color code, turned into a color by
                    // getColorName and getColorValue; in night mode, modType 2, the row's accent
                    // colors change too.
                    verMarkInt = Integer.parseInt(verMarkCol);
                    if (!verMarkCol.equals("0")) {

                        vv.setBackgroundColor(appHelper.getColorValue(BzrfwLeprous.this.context, appHelper.getColorName(verMarkInt)));
                        if (modType == 2) {
                            verseHeading.setTextColor(context.getResources().getColor(R.color.dhastenSummer));
                            shareIcon.setColorFilter(context.getResources().getColor(R.color.ggnseVibg));
                            menuIcon.setColorFilter(context.getResources().getColor(R.color.dhastenSummer));
                            verseNumber.setTextColor(context.getResources().getColor(R.color.dhastenSummer));
                        }
                    } else {

                        // Without the highlight scheme, the initial verse still gets a tinted
                        // background while it is unmarked.
                        vv.setBackgroundColor(vNumericCursor == initialVerse ?
                                getResources().getColor(talvebex.bible.R.color.gcoalsCarry) : plainColor);

                    }
                }

                // A bis value of '1', a favorite, is shown in italics.
                if (favorite.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                // The hidden number is INVISIBLE and 10 dp wide, so it still holds a small margin
                // before the text.
                if (!showNumbers && !withNumbers) {
                    verseNumber.setWidth(appHelper.dpToPx(context, 10));
                    verseNumber.setVisibility(View.INVISIBLE);
                }


                // Tapping the shown note opens the note of that verse by its row id.
                verseNotes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        NoteManager.instance.openNote(context, verId, 0);
                        noteChanged = true;
                    }
                });


                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu icon opens the same context menu as a long press, which
                        // onCreate registered on the list.
                        openContextMenu(v);

                    }
                });


                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The share dialog quotes the verse and links to the app's store page with
                        // referrer parameters built from the package name.
                        String facebookShare = appHelper.buildShareText(context, "FB", bookName, (String.valueOf(chapterNumber)), String.valueOf(vNumericCursor), vText);

                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(facebookShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(BzrfwLeprous.this);
                        shareDialog.show((content));
                    }

                });

                return vv;
            }
        };

    }

    /**
     * 'prev' and 'next' stop speech and start a fresh instance of this screen for the neighbouring
     * chapter, crossing into the adjacent book at either end; any other value only closes the
     * color sheet. Before leaving, it saves the target chapter under 'last' plus the book name,
     * and when dailyFlag is non-zero the current screen finishes first.
     */
    public void navigateChapter(String goTo) {

        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        SharedPreferences.Editor settings;
        Intent intent;

        switch (goTo) {
            default:
                break;
            case "prev":
                stopSpeaking();

                // Example: book 5 chapter 1 goes to book 4 at its last chapter, taken from
                // getChapterCount; from book 1 chapter 1 nothing happens.
                if (chapterNumber == 1) {

                    int backBook = (bookId - 1);
                    if (backBook == 0) {
                        break;
                    }
                    String bName = database.getBookNameById(backBook);
                    int cc = database.getChapterCount(backBook);

                    settings = prefs.edit();
                    settings.putString("last" + bName, String.valueOf(cc));
                    settings.apply();

                    intent = new Intent(this, BzrfwLeprous.class);
                    intent.putExtra("Book", backBook);
                    intent.putExtra("Chap", cc);
                    intent.putExtra("ChapQuant", cc);
                    intent.putExtra("BookName", bName);
                    // Referer 'Ver' marks the new screen as reached by navigation, which lets its
                    // onResume offer the rate dialog.
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        finish();
                    }

                    startActivity(intent);


                } else {
                    //normal prev (same book)
                    settings = prefs.edit();
                    settings.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    settings.apply();


                    intent = new Intent(this, BzrfwLeprous.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        finish();
                    }

                    startActivity(intent);


                }

                overridePendingTransition(R.anim.floor_honor, R.anim.thousan_natio);

                break;
            case "next":
                stopSpeaking();

                // Example: the last chapter of book 4 leads to book 5 chapter 1, while going past
                // bookCount does nothing. bookCount is read from prefs with a default of 0, and
                // with that value next never crosses into another book.
                if (chapterNumber == chapterCount) {

                    int nextBook = (bookId + 1);

                    if (nextBook > bookCount) {
                        break;
                    }
                    String bName = database.getBookNameById(nextBook);
                    int cc = database.getChapterCount(nextBook);

                    settings = prefs.edit();
                    settings.putString("last" + bName, String.valueOf(1));
                    settings.apply();

                    intent = new Intent(this, BzrfwLeprous.class);
                    intent.putExtra("Book", nextBook);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", cc);
                    intent.putExtra("BookName", bName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        finish();
                    }

                    startActivity(intent);

                    overridePendingTransition(R.anim.returne_dbpju, R.anim.kingd_ambush);

                } else {
                    settings = prefs.edit();
                    settings.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    settings.apply();

                    intent = new Intent(this, BzrfwLeprous.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        finish();
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.returne_dbpju, R.anim.kingd_ambush);

                }

                break;
        }

    }

    /**
     * Reads one verse: a header of book, chapter and verse number, one second of silence, any
     * subheading, then the verse. Its 'Verse' utterances reset speakIndex in onDone, so a later
     * chapter read starts from the top with its header.
     */
    public void speakVerse(String vText, String vNumber) {
        if (!ttsReady || searching || (speechRef == null) || (speechRef.get() == null)) {
            Toast.makeText(hostActivity, getResources().getStringArray(talvebex.bible.R.array.bsfknCreate)[0], Toast.LENGTH_LONG).show();
            return;
        }


        HashMap<String, String> verseParams = speechParams("Verse");
        HashMap<String, String> headerPlay = speechParams("Header");
        HashMap<String, String> blankPlay = speechParams("Silence");

        if (appHelper.isHintEnabled(context)) {
            appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.fmurderOaide)), "SHORT", 4);
        }

        soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.ggnseVibg));

        speechRef.get().speak(bookName + " " + chapterNumber + " " + vNumber, TextToSpeech.QUEUE_ADD, headerPlay);
        speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, blankPlay);
        String subHeading = database.getSubheading(bookNumber, chapterNumber, Integer.parseInt(vNumber));
        if (subHeading != null && !subHeading.equals("")) {
            speechRef.get().speak(subHeading, TextToSpeech.QUEUE_ADD, null);
            speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, blankPlay);
        }
        speechRef.get().speak(vText, TextToSpeech.QUEUE_ADD, verseParams);
        // Same closing utterance as in speakChapter, queued after the verse utterances just
        // above.
        speechRef.get().speak("", TextToSpeech.QUEUE_ADD, verseParams);


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it also releases speech and counts toward the exit
        // prompt.
        onBackPressed();
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // The cursor handed back by swapCursor is closed here, because the loader is discarding
        // it.
        if (verseAdapter != null) {
            Cursor tmp = verseAdapter.swapCursor(null);
            if (tmp != null) {
                tmp.close();
            }


        }


    }

    @Override
    public void onBackPressed() {
        // Speech is released on every back press, whichever way the press is then handled.
        releaseSpeech();

        // The counter lives in OverwhDaniel, so it carries across screens. Each back press raises
        // it, and once it reaches 10 the press opens the exit dialog instead of going back. Any of
        // the three buttons resets it, but cancelling the dialog leaves it at 10 or more, so the
        // next back press opens the dialog again.
        if (++OverwhDaniel.exitPromptCount >= 10) {
            exitDialog = new Dialog(BzrfwLeprous.this, talvebex.bible.R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(BzrfwLeprous.this);
            LinearLayout layout = (LinearLayout) inflater.inflate(talvebex.bible.R.layout.posses_worshi, null);
            Button exitButton = layout.findViewById(talvebex.bible.R.id.yes);
            Button moreButton = layout.findViewById(talvebex.bible.R.id.more);
            Button noButton = layout.findViewById(talvebex.bible.R.id.no);
            exitDialog.setContentView(layout);
            //Make sure the host activity is not finishing.
            if (hostActivity != null && !hostActivity.isFinishing()) {


                exitDialog.show();

            }
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    exitDialog.dismiss();
                    exitDialog.cancel();
                    OverwhDaniel.exitPromptCount = 0;
                    OverwhDaniel.isForeground = false;
                    appHelper.setRunning(getApplicationContext(), false);
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity.
                    finishAffinity();
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    OverwhDaniel.exitPromptCount = 0;
                    if (analytics != null) {
                        analytics.logEvent(context, "Exit menu", "Button", "More");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(talvebex.bible.R.string.umessiaHearing)));
                    startActivity(intent);
                    appHelper.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OverwhDaniel.exitPromptCount = 0;
                    exitDialog.dismiss();
                    // Calls the superclass directly so the counter check does not run again.
                    BzrfwLeprous.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {


        // info.id is the row id of the pressed verse and serves as the verse id for database
        // calls; the rest of the verse data is read from the row's views.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;


        cursor = verseAdapter.getCursor();

        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }

        final LinearLayout pressedItem = (LinearLayout) info.targetView;

        final VerseCursorAdapter.RowHolder listHolder = (VerseCursorAdapter.RowHolder) pressedItem.getTag();

        final TextView verseNumberView = listHolder.verseNumber;
        final TextView verseTextView = listHolder.verseText;
        final TextView verseCommentsView = listHolder.commentary;
        final TextView verseNotesView = listHolder.notes;

        //get verse data
        String vId = String.valueOf(info.id);
        String vNumber = String.valueOf(verseNumberView.getText());
        String vText = String.valueOf(verseTextView.getText());
        String comText = String.valueOf(verseCommentsView.getText());
        String noteText = String.valueOf(verseNotesView.getText());
        String facebookShare = appHelper.buildShareText(context, "FB", bookName, (String.valueOf(chapterNumber)), vNumber, vText);
        String shareText = appHelper.buildShareText(context, "Other", bookName, (String.valueOf(chapterNumber)), vNumber, vText);
        String whatsappShare = appHelper.buildShareText(context, "WA", bookName, (String.valueOf(chapterNumber)), vNumber, vText);
        int itemId = item.getItemId();
        if (itemId == R.id.fav) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Favorites");
            }

            if (database.toggleBis(vId)) {

                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.rservesEscaped)), "SHORT", 1);


            } else {

                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.tknowinJourne)), "SHORT", 1);


            }
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);


            return true;
        } else if (itemId == R.id.listen) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Listen");
            }

            // Toggles: stops when speaking, otherwise reads this verse, starting the engine first
            // when it is not ready.
            if ((speechRef != null) && (speechRef.get() != null) && speechRef.get().isSpeaking()) {
                speechRef.get().stop();
                soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
            } else {
                if (ttsReady) {
                    speakVerse(vText, vNumber);
                } else {
                    startSpeech(2, vText, vNumber);
                }

            }

            return true;
        } else if (itemId == R.id.copycom) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
            }

            // Nothing is copied when the row shows no commentary text.
            if (!comText.equals("")) {
                ClipboardManager mngr = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (mngr != null) {
                    ClipData clip = ClipData
                            .newPlainText(getResources().getText(talvebex.bible.R.string.app_name), comText);
                    mngr.setPrimaryClip(clip);
                    appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.qpassoveForefat)), "SHORT", 0);

                }

            }
            return true;

        } else if (itemId == R.id.note) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Notes");
            }

            NoteManager.instance.openNote(context, Integer.parseInt(vId), 0);
            noteChanged = true;
            return true;
        } else if (itemId == R.id.copy) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }

            ClipboardManager mngr = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (mngr != null) {
                ClipData clip = ClipData
                        .newPlainText(getResources().getText(talvebex.bible.R.string.app_name), shareText);
                mngr.setPrimaryClip(clip);
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.qpassoveForefat)), "SHORT", 0);


            }


            return true;
        } else if (itemId == R.id.whats) {

            if (appHelper.isWhatsAppAvailable(context)) {
                try {
                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    }

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, whatsappShare);
                    sendIntent.setType("text/plain");

                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    // WhatsApp not available
                }
            }


            return true;
        } else if (itemId == R.id.share) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guvdhTaugh));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("text/plain");

            Intent shareIntentChooser = Intent.createChooser(shareIntent, getResources().getString(R.string.khebreweSister));
            startActivity(shareIntentChooser);
            return true;
        } else if (itemId == R.id.face) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");
            }
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(facebookShare)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show((content));

            return true;
        } else if (itemId == R.id.mark) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Mark");
            }
            // The row's current background, a color drawable set in getView, is the start color of
            // the animation.
            int colorCodeWas = ((ColorDrawable) pressedItem.getBackground()).getColor();
            cursor.moveToPosition(position);
            // Mark '0' means unmarked, so the color sheet opens; any other value clears the mark
            // with color code 0.
            if (cursor.getString(cursor.getColumnIndexOrThrow("mark")).equals("0")) {
                showColorSheet(vId, position, colorCodeWas, vNumber, vText);
            } else {
                database.toggleMark(vId, 0);
                appHelper.animateColor(context, pressedItem, colorCodeWas, plainColor, 300, 0);
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.bsomethLikew)), "SHORT", 3);
            }
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);


            return true;
        } else if (itemId == 7777) {
            ClipboardManager mngr = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (mngr != null) {
                ClipData clip = ClipData
                        .newPlainText(getResources().getText(talvebex.bible.R.string.app_name), noteText);
                mngr.setPrimaryClip(clip);
                appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.qpassoveForefat)), "SHORT", 0);
            }

            return true;
        } else if (itemId == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");
            }
            Intent imgIntent = new Intent(context, ChoiceSpread.class);
            imgIntent.putExtra("ChapQuant", chapterCount);
            imgIntent.putExtra("v_text", vText);
            imgIntent.putExtra("b_name", bookName);
            imgIntent.putExtra("v_number", Integer.parseInt(vNumber));
            imgIntent.putExtra("c_number", chapterNumber);
            imgIntent.putExtra("b_id", bookId);
            imgIntent.putExtra("imgBg", imageBackground);
            imgIntent.putExtra("ref", "Verses");
            imgIntent.putExtra("from", "verse");
            imgIntent.setAction(Long.toString(System.currentTimeMillis()));

            startActivity(imgIntent);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the whole screen in one pass: orientation tracking, billing and ad setup, the
        // banner, colors, intent extras, the list and loader, and every button and gesture
        // listener.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unleav_zyaid);

        int currentOrientation = getResources().getConfiguration().orientation;
        // The last orientation is kept in OverwhDaniel across instances; a change from the stored
        // value sets needsReload, so the recreated screen does not offer the rate dialog.
        if (OverwhDaniel.lastOrientation != 0) {
            if (OverwhDaniel.lastOrientation != currentOrientation) {
                needsReload = true;
                OverwhDaniel.lastOrientation = currentOrientation;
            }
        } else {
            OverwhDaniel.lastOrientation = currentOrientation;

        }

        hostActivity = this;

        // Skipped when OverwhDaniel already marks them as set up, and when offline.
        if (!OverwhDaniel.billingInitialized) {
            if (appHelper.isOnline(context)) {
                appHelper.initBilling(context.getApplicationContext());
            }
        }
        if (!OverwhDaniel.adsInitialized) {
            if (appHelper.isOnline(context)) {
                appHelper.initAds(context.getApplicationContext());
            }
        }

        ActionBar ab = getSupportActionBar();
        appHelper.setupWindow(context, getWindow());

        rootView = findViewById(android.R.id.content);
        bottomBar = findViewById(talvebex.bible.R.id.pfinisheTheirs);
        adContainer = findViewById(talvebex.bible.R.id.cseashorHaname);
        emptyView = findViewById(android.R.id.empty);

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            View customNav = LayoutInflater.from(this).inflate(talvebex.bible.R.layout.knowled_there, null);
            titleView = customNav.findViewById(talvebex.bible.R.id.hcaptivNyqws);

            ab.setCustomView(customNav);
            ab.setDisplayShowCustomEnabled(true);
        }

        fontSize = prefs.getInt("fontSize", 0);
        bookCount = prefs.getInt("bookTotal", 0);

        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);


        boolean noBannerVer = prefs.getBoolean("noBanner", false);

        modType = prefs.getInt("modType", 1);
        purchased = prefs.getBoolean("isPurchased", false);

        OverwhDaniel.createCount = OverwhDaniel.createCount + 1;

        OverwhDaniel.CURRENTCIPHER = prefs.getString("dupwardPriso", "DEFAULT");

        if (analytics != null) {
            analytics.logScreen(this, "Verses");
        }

        // banner ad
        LinearLayout lay = findViewById(talvebex.bible.R.id.contenido);
        // The banner type picks where the ad chain starts: 0 hides the container, 1 starts with
        // the Facebook native ad, 2 with the Google native ad, 3 shows the web banner and 4 starts
        // with the Google banner. No banner is requested offline, after a purchase or when
        // noBanner is set.
        if (appHelper.isOnline(context) && !noBannerVer && !purchased) {

            switch (appHelper.getBannerType(this)) {
                default:
                    break;
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        lay.setPadding(0, 0, 0, 0);
                    }

                    break;
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    showWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }

        }
        // A purchase or the noBanner preference hides the container even when offline.
        if (noBannerVer || purchased) {

            adContainer.setVisibility(View.GONE);
            lay.setPadding(0, 0, 0, 0);
        }

        plainColor = getResources().getColor(talvebex.bible.R.color.jhearinNinetyf);
        textColor = getResources().getColor(talvebex.bible.R.color.ggnseVibg);
        highlightColor = getResources().getColor(talvebex.bible.R.color.zlifteYjusi);
        accentColor = getResources().getColor(talvebex.bible.R.color.dhastenSummer);
        mutedColor = getResources().getColor(talvebex.bible.R.color.lcreaturTwja);


        // modType goes straight to AppCompat, where 1 is MODE_NIGHT_NO and 2 is MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(modType);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {


            // Missing extras read as 0 or null: an initialVerse of 0 means no verse to scroll to
            // or tint, and a dailyFlag of 0 a normal open.
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");

            initialVerse = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");

            dailyFlag = extras.getInt("Daily");

            referer = extras.getString("Referer");

            // A 'Daily' value of 1 records this chapter and book as the last read ones and cancels
            // notification 3010.
            if (dailyFlag == 1) {
                SharedPreferences.Editor settings = prefs.edit();
                settings.putString("last" + bookName, String.valueOf(chapterNumber));
                settings.putInt("lastBook", bookId);
                settings.apply();

                NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (mNM != null) {
                    mNM.cancel(3010);

                }
            }

        }

        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(talvebex.bible.R.color.llawlessRabbi);

        // A full-screen overlay with a centered spinner covers the content until onLoadFinished
        // hides it.
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(talvebex.bible.R.color.jhearinNinetyf));

        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner.setIndeterminate(true);
        listView.setEmptyView(spinner);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(100, 100);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(spinner, spinnerParams);
        rootView.addView(loadingLayout);


        // forceLoad starts the query at once; the result arrives in onLoadFinished.
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this).forceLoad();

        String verseTitle = MessageFormat.format("{0} {1}", bookName, chapterNumber);
        titleView.setText(verseTitle);
        // bookNumber, not bookId, is the key for subheading, commentary and note lookups.
        bookNumber = database.getBookNumber(bookId);

        verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(verseAdapter);
        // Verse numbers are one-based and list positions zero-based. Example: an initialVerse of 5
        // scrolls to position 4. Posting waits until the list has been laid out.
        if (initialVerse != 0) {

            listView.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(initialVerse - 1, 0, 120);
                        listView.setSelection(initialVerse - 1);
                    } catch (Exception ignored) {

                    }
                }
            });
        }

        // home button
        ImageView go_home = findViewById(talvebex.bible.R.id.home);
        go_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BzrfwLeprous.this, RemaiShephat.class);
                startActivity(i);

            }
        });

        ImageView prev = findViewById(talvebex.bible.R.id.prev);
        ImageView next = findViewById(talvebex.bible.R.id.next);


        // Prev is greyed at book 1 chapter 1 and next at the last chapter of the last book, the
        // two places where navigateChapter does nothing.
        prev.setColorFilter(bookId == 1 && chapterNumber == (1) ? getResources().getColor(talvebex.bible.R.color.hdeferrCorint) : getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
        next.setColorFilter(bookId == bookCount && chapterNumber == chapterCount ? getResources().getColor(talvebex.bible.R.color.hdeferrCorint) : getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");

            }
        });



        soundButton = findViewById(talvebex.bible.R.id.sound);
        soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
        // Same toggle as the listen menu item: stop when speaking, read the chapter when ready,
        // otherwise start the engine in chapter mode.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((speechRef != null) && (speechRef.get() != null) && speechRef.get().isSpeaking()) {
                    //stop
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
                } else {
                    if (ttsReady) {
                        speakChapter(verseAdapter.getCursor());
                    } else {
                        startSpeech(1, "", "");
                    }
                }
            }
        });


        commentsButton = findViewById(talvebex.bible.R.id.comments);
        // A string resource of '0' removes this feature's button; the adapter and the context menu
        // test the same resource.
        if (getResources().getString(talvebex.bible.R.string.awestwarHorns).equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {

            commentsButton.setColorFilter(showComments ? getResources().getColor(talvebex.bible.R.color.zlifteYjusi) : getResources().getColor(talvebex.bible.R.color.esafetyAbolish));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDisplayOption(1);
                }
            });
        }


        notesButton = findViewById(talvebex.bible.R.id.notes);
        if (getResources().getString(talvebex.bible.R.string.estronHerod).equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            notesButton.setColorFilter(showNotes ? getResources().getColor(talvebex.bible.R.color.zlifteYjusi) : getResources().getColor(talvebex.bible.R.color.esafetyAbolish));
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDisplayOption(2);
                }
            });
        }

        numbersButton = findViewById(talvebex.bible.R.id.numbers);
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(talvebex.bible.R.color.zlifteYjusi) : getResources().getColor(talvebex.bible.R.color.esafetyAbolish));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDisplayOption(3);
            }
        });

        final ImageView settingsButton = findViewById(talvebex.bible.R.id.text);
        settingsButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Click", "Font");
                }
                TextSizePicker.instance.show(context, initialVerse, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                textSizeChanged = true;


            }
        });

        registerForContextMenu(listView);

        // click listener for each verse
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // A tap either opens the color sheet for an unmarked verse or clears an existing
                // mark at once, and then reloads the verses.
                cursor = (Cursor) verseAdapter.getItem(position);

                if (cursor == null) {
                    return;
                }
                VerseCursorAdapter.RowHolder listHolder = (VerseCursorAdapter.RowHolder) view.getTag();

                String vText = String.valueOf(listHolder.verseText.getText());
                String vNumber = String.valueOf(listHolder.verseNumber.getText());

                String verseId = String.valueOf(id);
                String verseMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                // The cast needs a ColorDrawable background, which getView supplies by setting a
                // background color on every row.
                final int colorCodeWas = ((ColorDrawable) view.getBackground()).getColor();

                if (verseMark.equals("0")) {

                    showColorSheet(verseId, position, colorCodeWas, vNumber, vText);

                } else {
                    database.toggleMark(verseId, 0);
                    appHelper.animateColor(context, view, colorCodeWas, plainColor, 300, dailyFlag);
                    appHelper.showToast(context, rootView, String.valueOf(getResources().getText(talvebex.bible.R.string.bsomethLikew)), "SHORT", 3);
                }
                view.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, BzrfwLeprous.this);
            }
        });

        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Empty text returns the current cursor, one character the full chapter, and two
                // or more a search. Example: 'l' shows every verse, while 'lo' runs searchVerses.
                if (constraint == null || constraint.length() == 0) {

                    return verseAdapter.getCursor();
                }
                if (constraint.length() > 1) {
                    return database.searchVerses(bookId, chapterNumber, constraint.toString());
                }
                return database.getChapterVerses(bookId, chapterNumber);

            }
        });

        //when the book name is clicked
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chapterChanged makes onPause and onDestroy release the picker's shared instance.
                ChapterPicker.instance.show(context, bookId, chapterCount, bookName);
                chapterChanged = true;

            }
        });


        // Swiping right goes to the previous chapter and left to the next; swiping down shows the
        // bottom bar and up hides it.
        listView.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {

                navigateChapter("prev");
            }

            @Override
            public void onSwipeLeft() {

                navigateChapter("next");
            }

            @Override
            public void onSwipeDown() {

                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeUp() {

                bottomBar.setVisibility(View.GONE);
            }
        });
        // Passed to the share-as-image screen as its background.
        imageBackground = appHelper.getBackgroundId(context);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(talvebex.bible.R.menu.water_earth, menu);

        MenuItem favItem = menu.findItem(talvebex.bible.R.id.fav);
        MenuItem markItem = menu.findItem(talvebex.bible.R.id.mark);

        MenuItem whatsappItem = menu.findItem(talvebex.bible.R.id.whats);
        MenuItem noteItem = menu.findItem(talvebex.bible.R.id.note);
        MenuItem copyCommentItem = menu.findItem(talvebex.bible.R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout pressedItem = (LinearLayout) info.targetView;

        final VerseCursorAdapter.RowHolder listHolder = (VerseCursorAdapter.RowHolder) pressedItem.getTag();


        final TextView verseCommentsView = listHolder.commentary;
        final TextView verseNotesView = listHolder.notes;

        String commentText = String.valueOf(verseCommentsView.getText());
        String verseId = String.valueOf(info.id);
        String noteText = String.valueOf(verseNotesView.getText());

        if (getResources().getString(talvebex.bible.R.string.awestwarHorns).equals("0")) {
            copyCommentItem.setVisible(false);

        }
        if (commentText.equals("") || commentText.contentEquals(context.getResources().getText(talvebex.bible.R.string.qpassoveForefat))) {
            copyCommentItem.setVisible(false);
        }

        if (getResources().getString(talvebex.bible.R.string.estronHerod).equals("0")) {
            noteItem.setVisible(false);
        } else {

            if (!noteText.equals("") && !noteText.contentEquals(context.getResources().getText(talvebex.bible.R.string.zdavidLength))) {
                noteItem.setTitle(getResources().getText(talvebex.bible.R.string.umwtjViola));
                //add copy notes option
                menu.add(0, 7777, 9, context.getResources().getText(talvebex.bible.R.string.mstoopedLackin));
            }
        }
        whatsappItem.setVisible(appHelper.isWhatsAppAvailable(context));

        if (database.isBis(verseId)) {
            favItem.setTitle(getResources().getText(talvebex.bible.R.string.rfzwvoAfford));
        }
        // The mark label is picked by comparing the row's background with plainColor; any other
        // color counts as marked.
        markItem.setTitle(((ColorDrawable) pressedItem.getBackground()).getColor() == plainColor ?
                getResources().getText(talvebex.bible.R.string.gbreatWjkrm) : getResources().getText(talvebex.bible.R.string.vcitiesTelling));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(talvebex.bible.R.menu.staff_stoppe, menu);
        inflater.inflate(talvebex.bible.R.menu.command_buildi, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(talvebex.bible.R.id.uisqwjJgcd);

        SearchView searchView = (SearchView) searchItem.getActionView();

        String queryHint = getResources().getString(talvebex.bible.R.string.zfootsAttaine) + " " + bookName + " " + chapterNumber + "...";
        searchView.setQueryHint(queryHint);

        // Without a search manager, the view gets no searchable info, no submit button and no text
        // listener.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        if (searchManager != null) {
            searchView.setSubmitButtonEnabled(true);
        }
        if (searchManager != null) {
            searchView.setOnQueryTextListener(this);
        }

        MenuItem comItem = menu.findItem(talvebex.bible.R.id.comen);
        MenuItem noteItem = menu.findItem(talvebex.bible.R.id.note);
        MenuItem numbersMenuItem = menu.findItem(talvebex.bible.R.id.numbers);

        MenuItem nightModeItem = menu.findItem(talvebex.bible.R.id.menu_night);


        if (showComments) {
            comItem.setTitle(getResources().getString(talvebex.bible.R.string.ciujgeAsked));
        }

        if (showNotes) {
            noteItem.setTitle(getResources().getString(talvebex.bible.R.string.tlandPgush));
        }

        if (showNumbers) {
            numbersMenuItem.setTitle(getResources().getString(talvebex.bible.R.string.lamiWzvqk));
        }

        if (modType == 2) {
            nightModeItem.setTitle(getResources().getString(talvebex.bible.R.string.mzgctaNeedful));
        }

        // Expanding search sets searching and greys the sound button, which makes speakChapter and
        // speakVerse refuse; collapsing clears both.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                searching = false;
                emptyView.setVisibility(View.INVISIBLE);


                soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Click", "Search");
                }
                searching = true;

                soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.esafetyAbolish));
                return true;
            }
        });
        this.menu = menu;
        return true;
    }

    @Override
    public void onDestroy() {
        releaseSpeech();
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();

        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();

        }
        if (admobBannerView != null) {
            admobBannerView.destroy();

        }
        if (webView != null) {
            webView.destroy();

        }
        if (adContainer != null) {

            adContainer.removeAllViews();
        }
        if (listHolder != null) {
            listHolder = null;
        }
        if (listView != null) {
            listView.setAdapter(null);

        }

        if (handler != null) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        if (verseAdapter != null) {
            // The adapter's cursor is detached first; the cursor field, last set from the adapter
            // or a click, is then closed.
            verseAdapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        if (noteChanged) {
            NoteManager.instance.release();

        }
        if (chapterChanged) {
            ChapterPicker.instance.release();

        }
        if (textSizeChanged) {
            TextSizePicker.instance.release();

        }
        OverwhDaniel.isForeground = false;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        needsReload = true;

        Bundle extras = intent.getExtras();
        if (extras != null) {

            final int fromId = extras.getInt("From");
            if (fromId != 0) {

                LoaderManager.getInstance(hostActivity).restartLoader(112, null, BzrfwLeprous.this);
                final int messageId;
                if (fromId == 1) {
                    messageId = talvebex.bible.R.string.aimprisWilde;
                } else {
                    messageId = talvebex.bible.R.string.pbranchFollowe;
                }
                // Kept in a field so onPause and onDestroy can remove it if the screen leaves
                // before it runs.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {

                        appHelper.showToast(context, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 2);
                    }
                };
                handler.postDelayed(pendingRunnable, 300);

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        int itemId = item.getItemId();
        if (itemId == talvebex.bible.R.id.init) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Home");
            }

            i = new Intent(this, RemaiShephat.class);
            startActivity(i);
            return true;
        } else if (itemId == talvebex.bible.R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
            }

            i = new Intent(this, UphelMighty.class);
            startActivity(i);
            return true;
        } else if (itemId == talvebex.bible.R.id.favorites) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
            }

            i = new Intent(this, PeopleAccepte.class);
            startActivity(i);
            return true;
        } else if (itemId == talvebex.bible.R.id.notes) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
            }

            i = new Intent(this, NotesActivity.class);
            startActivity(i);
            return true;
        } else if (itemId == talvebex.bible.R.id.highlighted) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
            }

            i = new Intent(this, HighlightsActivity.class);
            startActivity(i);
            return true;
        } else if (itemId == talvebex.bible.R.id.chapters) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
            }

            ChapterPicker.instance.show(context, bookId, chapterCount, bookName);
            chapterChanged = true;
            return true;
        } else if (itemId == talvebex.bible.R.id.text_size) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
            }

            TextSizePicker.instance.show(context, initialVerse, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
            textSizeChanged = true;
            return true;
        } else if (itemId == talvebex.bible.R.id.menu_night) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Night");
            }

            // modType 2, or any value other than 1, switches to day mode and stores 1; only 1
            // switches to night mode and stores 2. Speech is released and the activity recreated
            // so the new mode applies.
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            prefs.edit().putInt("modType", modType).apply();
            releaseSpeech();
            recreate();
            return true;
        } else if (itemId == talvebex.bible.R.id.listen) {


            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
            }


            if ((speechRef != null) && (speechRef.get() != null) && speechRef.get().isSpeaking()) {
                //stop
                speechRef.get().stop();
                soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));

                return true;
            } else {
                if (ttsReady) {
                    speakChapter(verseAdapter.getCursor());

                    return true;
                } else {
                    startSpeech(1, "", "");

                    return true;
                }

            }

        } else if (itemId == talvebex.bible.R.id.comen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
            }
            toggleDisplayOption(1);

            return true;
        } else if (itemId == talvebex.bible.R.id.note) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
            }
            toggleDisplayOption(2);

            return true;
        } else if (itemId == talvebex.bible.R.id.numbers) {


            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
            }

            toggleDisplayOption(3);

            return true;
        } else if (itemId == talvebex.bible.R.id.menu_daily) {


            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Daily");
            }
            i = new Intent(BzrfwLeprous.this, ChoiceSpread.class);

            // The daily verse list is read by position: 0 chapter count, 1 text, 2 book id, 3 book
            // name, 4 verse, 5 chapter and 7 image, with index 6 unused. An empty list opens the
            // image screen with no extras.
            ArrayList<String> ver_data = appHelper.getDailyVerse(context);

            if (ver_data.size() > 0) {

                int dailyCount = Integer.parseInt(ver_data.get(0));
                String dailyText = ver_data.get(1);
                int dailyBook = Integer.parseInt(ver_data.get(2));
                String dailyBookName = ver_data.get(3);
                int dailyVerse = Integer.parseInt(ver_data.get(4));
                int dailyChap = Integer.parseInt(ver_data.get(5));
                int dailyImage = Integer.parseInt(ver_data.get(7));


                i.putExtra("ChapQuant", dailyCount);
                i.putExtra("v_text", dailyText);
                i.putExtra("b_name", dailyBookName);
                i.putExtra("v_number", dailyVerse);
                i.putExtra("c_number", dailyChap);
                i.putExtra("b_id", dailyBook);
                i.putExtra("imgBg", dailyImage);
                i.putExtra("from", "daily");


            }
            startActivity(i);
            return true;
        } else if (itemId == talvebex.bible.R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Random");
            }

            i = new Intent(BzrfwLeprous.this, ChoiceSpread.class);
            startActivity(i);

            return true;
        } else if (itemId == talvebex.bible.R.id.menu_ads) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
            }

            Intent intent = new Intent(BzrfwLeprous.this, BlessBecau.class);


            startActivity(intent);


            return true;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        // Stops speech but keeps the engine, so ttsReady stays true and the next listen request
        // can speak without restarting it.
        super.onPause();

        OverwhDaniel.isForeground = false;
        stopSpeaking();
        if (utteranceListener != null) {

            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
        }

        if (appHelper.isOnline(this)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        // The chapter picker is released on pause as well as on destroy.
        if (chapterChanged) {
            ChapterPicker.instance.release();

        }
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        if (handler != null) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }

    }


    @Override
    public void onRestart() {
        // Coming back from the background counts as a reload, so the rate dialog is not offered.
        super.onRestart();
        needsReload = true;

    }

    @Override
    public void onResume() {
        // Reapplies the font scale by joining '1.' with the stored digits. Example: a fontSize of
        // 3 gives scale 1.3, and the unset 0 gives 1.0.
        super.onResume();
        OverwhDaniel.isForeground = true;
        String fSize = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fSize));

        if (admobBannerView != null) {
            admobBannerView.resume();

        }

        if (appHelper.isOnline(this)) {
            if (webView != null) {
                webView.onResume();

            }
        }
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        // The rate dialog is offered only for a screen reached by chapter navigation, on a resume
        // with no reload pending, and when nothing was purchased.
        if (referer != null && referer.equals("Ver")) {
            if (!needsReload) {
                if (!purchased) {
                    appHelper.showRateDialog(context, hostActivity);
                }

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops speech, resets the sound button and destroys the Google native ad when the screen
        // stops.
        stopSpeaking();
        OverwhDaniel.isForeground = false;
        if (utteranceListener != null) {

            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(talvebex.bible.R.color.zlifteYjusi));
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();

        }
        super.onStop();
        if (textSizeChanged) {
            TextSizePicker.instance.release();
        }
    }


    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        if (newText != null && !newText.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searching = true;

        if (newText != null && newText.equals("")) {
            verseAdapter.getFilter().filter("");
            searching = false;
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, BzrfwLeprous.this);

        } else {
            verseAdapter.getFilter().filter(newText);

        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default action.
        return false;
    }

    /**
     * Saves the verse id, list position, prior background color, number and text to prefs, where
     * the sheet's button handler reads them back, then shows a new bottom sheet. It runs through
     * runOnUiThread, so callers need not be on the UI thread.
     */
    public void showColorSheet(final String verseId, final int position, final int priorColor, final String verseNumber, final String verseText) {
        BzrfwLeprous.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences.Editor settings = prefs.edit();
                settings.putString("ver_id_color", verseId);
                settings.putInt("ver_position_color", position);
                settings.putInt("ver_prior_color", priorColor);
                settings.putString("ver_number", verseNumber);
                settings.putString("ver_text", verseText);
                settings.apply();
                int sheetLayout;


                // Lollipop and later get one sheet layout, older versions another.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sheetLayout = talvebex.bible.R.layout.silve_ncjpz;
                } else {
                    sheetLayout = talvebex.bible.R.layout.enters_blessin;
                }
                View sheetView = getLayoutInflater().inflate(sheetLayout, null);
                colorSheet = new BottomSheetDialog(BzrfwLeprous.this);
                colorSheet.setContentView(sheetView);


                if (hostActivity != null && !hostActivity.isFinishing()) {
                    colorSheet.show();
                }
            }
        });


    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri versUri = BroughtIndigna.getInstance().versUri;

        return new CursorLoader(context, versUri, null, String.valueOf(chapterNumber),
                null, String.valueOf(bookId));
    }

    /**
     * Handler used only to delay the onNewIntent toast; its callbacks are removed in onPause and
     * onDestroy.
     */
    private static class WeakHandler extends Handler {
        public WeakHandler(BzrfwLeprous activity) {
            new WeakReference<>(activity);
        }
    }
}
