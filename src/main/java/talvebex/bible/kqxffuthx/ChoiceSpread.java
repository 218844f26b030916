/*
 * Shows one Bible verse over a chosen background with its reference, lets the user change the
 * background or share a capture of the screen as an image, and fills an ad area below. The verse
 * comes from the launching intent's extras, from saved instance state, or from the database's
 * daily verse when launched with "from" set to "call" or with nothing passed. Ads follow a
 * waterfall in which the Facebook native, AdMob native and AdMob banner loaders hand off to one
 * another on failure or when disabled, sharing the adAttempt counter; once it passes 6, each
 * loader falls back to a web page banner. The laid-out height of the ad area, read in a runnable
 * posted from onCreate, picks the native ad layouts and the verse text size. Permission results
 * from EasyPermissions and clicks routed through rattendaKeila both end in shareImage.
 */
package talvebex.bible.kqxffuthx;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import talvebex.bible.BaseActivity;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.gainshomer.RebukedPlace;
import pub.devrel.easypermissions.EasyPermissions;

public class ChoiceSpread extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes that EasyPermissions passes back; in onPermissionsGranted and
     * onPermissionsDenied, 12 maps to sharing with all apps, 13 to Facebook, 14 to WhatsApp and 15
     * to Instagram.
     */
    private static final int RC_SHARE_IMG_PERM = 12;
    private static final int RC_SHARE_IMG_FB_PERM = 13;
    private static final int RC_SHARE_IMG_WP_PERM = 14;
    private static final int RC_SHARE_IMG_IG_PERM = 15;
    /**
     * Set when the verse came from the daily verse rather than from extras; only then does the
     * background button also load a fresh daily verse.
     */
    private boolean fromCall;
    private int bookId;
    private int verseNumber;
    private int chapterNumber;
    private int chapterCount;
    private String bookName;
    private String verseText;
    private String reference;
    /**
     * Daily verse row from the database, read by fixed position in readRecentVerse and
     * rattendaKeila.
     */
    private ArrayList<String> recentVerses;
    private int backgroundId;
    private int fontSize;
    private String origin;
    private String referrer;
    /**
     * Shared counter for the ad waterfall. It starts at 1 and each loader runs only while it is at
     * most 6, so after six counted advances (1 to 7) every later call goes to loadWebBanner.
     */
    private int adAttempt = 1;
    private RelativeLayout rootLayout;
    private LinearLayout adContainer;
    private WebView webView;
    /**
     * Reset when a web banner page starts and set when it reports an error, so onPageFinished
     * hides the view only after a failed page.
     */
    private boolean pageError;
    private AdView bannerAd;
    private RebukedPlace verseView;
    private TextView referenceView;
    private AppCompatActivity activity;
    private int textSize;
    /**
     * Holds only the most recently posted runnable, from onCreate or loadBannerAd; onPause and
     * onDestroy cancel that one.
     */
    private Runnable layoutRunnable;
    private NativeAdView admobNativeView;
    private NativeAd facebookAd;
    private MediaView facebookMediaView,adMediaView;
    private NativeAdLayout facebookAdLayout;
    private LinearLayout facebookAdView;
    private NativeAdListener facebookAdListener;
    /**
     * True only below Lollipop, where the alternate layout is used; it also selects the smaller
     * change-background icon.
     */
    private boolean legacySdk;
    /**
     * Built in onCreate from the package name and verse position, and passed to saveShareImage.
     */
    private String imageKey;
    /**
     * Defaults are set in onCreate and replaced by the posted size runnable; native ad callbacks
     * inflate whichever id is current when they fire.
     */
    private int admobAdLayoutId;
    private int facebookAdLayoutId;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;

    /**
     * Builds an AdMob banner sized from the ad container once it has been laid out. With
     * OverwhDaniel.admobEnabled off or no container it goes to the Facebook native ad without raising the
     * counter, and only a real load failure counts as an attempt.
     */
    private void loadBannerAd() {
        if (adAttempt <= 6) {
            if (OverwhDaniel.admobEnabled && adContainer != null) {
                // Posting defers sizing until the container has been measured, since before layout
                // its width and height read as 0. The runnable is kept in layoutRunnable so
                // onPause and onDestroy can cancel it.
                adContainer.post(layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int orientation = getResources().getConfiguration().orientation;
                        int adHeight = appHelper.toDp(context, adContainer.getHeight());
                        int adWidth = appHelper.toDp(context, adContainer.getWidth());
                        int statusBarHeight = appHelper.toDp(context, appHelper.getStatusBarHeight(context));
                        // Portrait example: a 320 by 200 dp container with a 24 dp status bar
                        // gives a 250 by 166 dp banner (320-70 wide, 200-24-10 high). Landscape
                        // uses the container height less 70 and the width less the status bar
                        // height and 30; any other orientation keeps only the first subtraction.
                        int bannerHeight = adHeight - statusBarHeight;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            bannerHeight = adHeight - 70;
                            adWidth = adWidth - statusBarHeight - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            bannerHeight = bannerHeight - 10;
                            adWidth = adWidth - 70;
                        }

                        AdSize bannerSize = null;

                        // If either dimension ends at zero or below, -1 and -2 are the AdMob
                        // library's full-width and auto-height values, so the banner sizes itself.
                        if (adWidth > 0 && bannerHeight > 0) {
                            bannerSize = new AdSize(adWidth, bannerHeight);
                        } else {
                            bannerSize = new AdSize(-1, -2);
                        }

                        bannerAd = new AdView(context);
                        bannerAd.setAdSize(bannerSize);
                        bannerAd.setAdUnitId(context.getString(R.string.eqisgXfkqw));
                        adContainer.setGravity(Gravity.CENTER);

                        AdRequest.Builder adRequest = new AdRequest.Builder();

                        // Set location on Ad Request
                        if (OverwhDaniel.location != null) {
                            adRequest.setLocation(OverwhDaniel.location);
                        }

                        adContainer.addView(bannerAd);
                        bannerAd.loadAd(adRequest.build());

                        bannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                analytics.logEvent(context, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(context, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                // A failed banner is removed, destroyed and counted as an attempt,
                                // then control passes back to the Facebook loader. That loader can
                                // come back here, so only the attempt cap stops the cycle.
                                adContainer.removeView(bannerAd);
                                bannerAd.destroy();
                                analytics.logEvent(context, "Admob", "Banner", "Error: " + error);
                                advanceAdAttempt();
                                loadFacebookNativeAd();
                            }

                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdOpened() {
                            }
                        });
                    }
                });
            } else {
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Builds a send intent with the share text and, when some activity can take it, a captured
     * image of the view. Platform "fb", "ig" or "wp" pins the intent to that app when it is
     * installed; any other value, such as "all", leaves the target open. saveToInstStorage is
     * passed through to saveShareImage.
     */
    private void shareImage(View view, boolean saveToInstStorage, String platform) {
        String extraText = appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, extraText);
        intent.setType("image/jpeg");

        switch (platform) {
            case "fb":
                // Target Facebook
                try {
                    // Facebook packages are tried in a fixed order and the first one installed
                    // wins; when offline no package is set and the chooser is shown unpinned.
                    String packageName = null;
                    if (appHelper.isOnline(context)) {
                        if(analytics!=null){
                            analytics.logEvent(context, "After", "Share image", "Facebook");
                        }
                        if (appHelper.isPackageInstalled(context, "com.facebook.katana")) {
                            packageName = "com.facebook.katana";
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.orca")) {
                            packageName = "com.facebook.orca";
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.android")) {
                            packageName = "com.facebook.android";
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.lite")) {
                            packageName = "com.facebook.lite";
                        }
                        if (packageName != null) {
                            intent.setPackage(packageName);
                        }
                    }
                } catch (ActivityNotFoundException ignored) {

                }
                break;
            case "ig":
                // Target Instagram
                try {
                    if (appHelper.isInstagramInstalled(context)) {
                        if(analytics!=null){
                            analytics.logEvent(context, "After", "Share image", "Instagram");
                        }
                        intent.setPackage("com.instagram.android");
                    }
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            case "wp":
                // Target Whatsapp
                try {
                    if (appHelper.isWhatsAppAvailable(context)) {
                        if(analytics!=null){
                            analytics.logEvent(context, "After", "Share image", "Whatsapp");
                        }

                        intent.setPackage("com.whatsapp");
                    }
                } catch (ActivityNotFoundException ignored) {
                }
                break;
        }

        String title = context.getResources().getString(R.string.khebreweSister);
        PackageManager packageManager = ChoiceSpread.this.getPackageManager();
        // The query runs with the type still image/jpeg and any package already set, so a pinned
        // app that cannot take images leaves the list empty.
        List<ResolveInfo> resolvedInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = resolvedInfos.size() > 0;

        // The view is captured only when something resolves; if saveShareImage returns null, the
        // intent still goes out as image/jpeg but carries only the text. With no match the type
        // drops to text/plain so text handlers can be offered.
        if (resolved) {
            Uri uri = captureShareUri(view, saveToInstStorage);
            if (uri != null) {
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            intent.setType("text/plain");
        }

        try {
            // Even a pinned intent is wrapped in a chooser; if nothing can start it, the exception
            // is swallowed and nothing is shown.
            startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Loads an AdMob native ad into the container, only when the provider from getAdProvider is 1.
     * Other providers go to the banner loader without counting an attempt. When OverwhDaniel.admobEnabled is
     * off it counts one attempt and moves on to Facebook.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        if (adAttempt <= 6) {
            if (OverwhDaniel.admobEnabled && adContainer != null) {
                int adProvider = appHelper.getAdProvider(context);
                // Only provider 1 requests a native ad; any other value goes straight to the
                // banner loader with the counter unchanged.
                if (adProvider == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.ventranKruea));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // A native ad can arrive after the activity is finishing, destroyed or
                            // being recreated; it is then destroyed at once and not shown.
                            // isDestroyed exists only from API 17, so older devices rely on the
                            // other two checks.
                            boolean isDestroyed = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }
                            // Only one AdMob native ad is held: the previous one is destroyed
                            // before the field is replaced, and onDestroy releases the last one.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = nativeAd;
                            // Inflated with the layout id current at callback time, which the size
                            // runnable in onCreate may have changed from its default.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(admobAdLayoutId, null);
                            appHelper.populateNativeAdView(nativeAd, admobNativeView, true);
                            adContainer.removeAllViews();
                            adContainer.addView(admobNativeView);
                        }
                    });

                    // Video in the native ad starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                    builder.withNativeAdOptions(adOptions);

                    AdRequest.Builder adRequest = new AdRequest.Builder();

                    // Set location on Ad Request
                    if (OverwhDaniel.location != null) {
                        adRequest.setLocation(OverwhDaniel.location);
                    }


                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            // On failure the counter advances and control moves to the banner
                            // loader, which on its own failure goes on to Facebook.
                            adContainer.removeView(admobNativeView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + error);
                            advanceAdAttempt();
                            loadBannerAd();
                        }
                    }).build().loadAd(adRequest.build());
                } else {
                    loadBannerAd();
                }
            } else {
                advanceAdAttempt();
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Draws the given view to a bitmap and hands it, with the reference, verse text and imageKey,
     * to saveShareImage; the result may be null, which shareImage checks.
     */
    private Uri captureShareUri(View v, boolean saveToInstStorage) {
        Bitmap bitmap = appHelper.getViewBitmap(v);
        return appHelper.saveShareImage(context, bitmap, saveToInstStorage, reference, verseText, imageKey, "", true);
    }

    /**
     * The only place the waterfall counter grows; each increment brings the fallback to
     * loadWebBanner one step closer.
     */
    private void advanceAdAttempt() {
        adAttempt++;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Does nothing offline or when the layout has no web view, so the ad area is left as it
        // is.
        if (appHelper.isOnline(context)) {
            webView = findViewById(R.id.npassHand);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layers are used from KitKat up and software layers below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings settings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, third-party cookies need this explicit opt-in; earlier
                    // versions have no such setting on CookieManager.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);

                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

                settings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with http, https or market schemes leave the app through
                        // openExternalLink, except pages ending in .banner.html, which stay in the
                        // web view so the banner page itself loads there. Returning false lets the
                        // web view handle every other URL.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            appHelper.openExternalLink(context, url);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (pageError)
                            webView.setVisibility(View.INVISIBLE);
                    }
                });
                String packageName = getPackageName();
                // The URL is the base string resource followed by "a/", the app's package name and
                // ".banner.html", so each app package gets its own banner page.
                webView.loadUrl(getResources().getString(R.string.ojustiHattil) + "a/" + packageName + ".banner.html");
            }
        }
    }

    /**
     * Loads a Facebook native ad when the device is online and OverwhDaniel.facebookEnabled is set. Otherwise it
     * counts an attempt and moves to AdMob native.
     */
    private void loadFacebookNativeAd() {
        if (adAttempt <= 6) {
            // Needs network, facebookEnabled and the container; if any is missing, one attempt is
            // counted and AdMob native is tried next.
            if (appHelper.isOnline(context) && OverwhDaniel.facebookEnabled && adContainer != null) {
                facebookAd = new NativeAd(context, getString(R.string.umidnighFilled));

                facebookAdListener = new NativeAdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        // On error the counter advances and AdMob native is tried next, which can
                        // lead back here through the banner loader.
                        adContainer.removeView(facebookAdView);
                        advanceAdAttempt();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (facebookAd != null) {
                            // Views bound by an earlier load are released before new ones are
                            // bound.
                            facebookAd.unregisterView();

                            // Add the Native Ad layout to an instance of NativeAdLayout (inherits
                            // FrameLayout)
                            facebookAdLayout = findViewById(R.id.jsmallesBittern);
                            // The ad is shown in the NativeAdLayout found by id, not in
                            // adContainer; if that layout is missing, nothing is inflated or
                            // bound.
                            if (facebookAdLayout != null) {
                                facebookAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(ChoiceSpread.this);

                                // Inflated with facebookAdLayoutId as chosen by the size runnable;
                                // attachToRoot is false because the view is added explicitly on
                                // the next step.
                                facebookAdView = (LinearLayout) inflater.inflate(facebookAdLayoutId, facebookAdLayout, false);
                            }
                            if (facebookAdView != null && facebookAdLayout != null) {
                                facebookAdLayout.addView(facebookAdView);

                                // Create native UI using the ad metadata.
                                facebookMediaView = facebookAdView.findViewById(R.id.hburnedThief);
                                TextView nativeAdTitle = facebookAdView.findViewById(R.id.gcriminaRunning);
                                TextView nativeAdBody = facebookAdView.findViewById(R.id.xprovoSuffic);
                                adMediaView = facebookAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = facebookAdView.findViewById(R.id.vpreemiCalam);

                                // Set the Text.
                                nativeAdTitle.setText(facebookAd.getAdvertiserName());
                                nativeAdBody.setText(facebookAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookAd.getAdCallToAction());

                                // The AdOptionsView goes into a container in the activity's
                                // layout, which is cleared first so repeated loads leave a single
                                // icon.
                                LinearLayout choicesView = findViewById(R.id.lmadnessFront);
                                AdOptionsView adOptionsView = new AdOptionsView(ChoiceSpread.this, facebookAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.zlifteYjusi));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                choicesView.removeAllViews();
                                choicesView.addView(adOptionsView, 0);

                                // Media, title, body and call-to-action are the only views that
                                // react to clicks on the ad.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(facebookMediaView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                facebookAd.registerViewForInteraction(facebookAdView, adMediaView, facebookMediaView, clickableViews);
                            }
                        } else {
                            // This path hands over to AdMob native without advancing the counter.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookAdView);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }
                };

                // Request an ad
                facebookAd.loadAd(facebookAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
            } else {
                advanceAdAttempt();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Up navigation goes through onBackPressed, so the call-origin exit applies to it too.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sharing still goes ahead after a denial, with saveToInstStorage false just as on a grant;
     * only the logged outcome differs.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        analytics.logEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case RC_SHARE_IMG_PERM:
                shareImage(rootLayout, false, "all");
                break;
            case RC_SHARE_IMG_FB_PERM:
                shareImage(rootLayout, false, "fb");
                break;
            case RC_SHARE_IMG_WP_PERM:
                shareImage(rootLayout, false, "wp");
                break;
            case RC_SHARE_IMG_IG_PERM:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * Same mapping of request code to share target as on denial; codes outside 12 to 15 do
     * nothing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        analytics.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case RC_SHARE_IMG_PERM:
                shareImage(rootLayout, false, "all");
                break;
            case RC_SHARE_IMG_FB_PERM:
                shareImage(rootLayout, false, "fb");
                break;
            case RC_SHARE_IMG_WP_PERM:
                shareImage(rootLayout, false, "wp");
                break;
            case RC_SHARE_IMG_IG_PERM:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When opened with origin "call", the call flag is cleared and every activity in this
        // task's affinity is finished; otherwise only this activity is finished.
        if (origin != null && origin.equals("call")) {
            appHelper.setCallFlag(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Takes the verse from recentVerses, read by fixed position: 0 is the verse number, 1 the book
     * id, 2 the chapter, 3 the book name and 4 the verse text. An empty list leaves the verse
     * unset; any non-empty list shorter than 5 makes get(4) throw.
     */
    private void readRecentVerse() {
        if (recentVerses.size() > 0) {
            verseText = recentVerses.get(4);
            bookName = recentVerses.get(3);
            verseNumber = Integer.parseInt(recentVerses.get(0));
            chapterNumber = Integer.parseInt(recentVerses.get(2));
            bookId = Integer.parseInt(recentVerses.get(1));
            // The background id is read through getBackgroundId, and chapterCount is looked up in
            // the database for the book just read.
            backgroundId = appHelper.getBackgroundId(context);
            chapterCount = database.getChapterCount(bookId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;

        // Ads and billing are started here only when the shared flags in OverwhDaniel show they
        // have not been initialised, and they receive the application context.
        if (!OverwhDaniel.adsInitialized) {
            appHelper.initAds(context.getApplicationContext());
        }

        if (!OverwhDaniel.billingInitialized) {
            appHelper.initBilling(context.getApplicationContext());
        }

        // Lollipop and up use one layout and older versions another; legacySdk records which one
        // was used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.egypt_assyri);
        } else {
            setContentView(R.layout.recogni_gloriou);
            legacySdk = true;
        }

        ActionBar ab = getSupportActionBar();

        appHelper.setupWindow(context, getWindow());

        rootLayout = findViewById(R.id.ppedahBlasph);
        adContainer = findViewById(R.id.ubrokeHwqbg);
        verseView = findViewById(R.id.msocketServan);
        referenceView = findViewById(R.id.ofsecgDelay);
        TextView packageName = findViewById(R.id.ssecretlBread);
        verseView.setText("");
        referenceView.setText("");
        packageName.setText("");
        packageName.setText(context.getPackageName());

        // Default native ad layouts, used if an ad arrives before the size runnable below runs.
        admobAdLayoutId = R.layout.yours_return;
        facebookAdLayoutId = R.layout.daught_right;

        if (ab != null) {
            ab.hide();
        }
        if(analytics!=null){
            analytics.logScreen(this, "After");
        }

        // Ads are requested only when online and only when neither isPurchased nor noBanner is
        // set. Banner types 0 and 1 both start with Facebook native (0 empties the container
        // first), 2 starts with AdMob native, 3 goes straight to the web banner and 4 to the AdMob
        // banner; any other value loads nothing.
        boolean purchased = prefs.getBoolean("isPurchased", false); // check if we have purchased
        boolean noBanner = prefs.getBoolean("noBanner", false); // check if we have disabled the banner

        fontSize = prefs.getInt("fontSize", 0);
        OverwhDaniel.lastPage = 0;
        if (appHelper.isOnline(context) && !noBanner && !purchased) {
            int adProvider = appHelper.getBannerType(context);
            switch (adProvider) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNativeAd();
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadBannerAd();
                    break;
            }
        }

        // The daily verse is fetched even when extras will supply the verse, because
        // readRecentVerse and rattendaKeila read it from this field.
        recentVerses = database.getDailyVerse();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            origin = extras.getString("from");
            referrer = extras.getString("ref");
            // With "from" equal to "call" the verse comes from the daily verse; any other extras
            // supply the verse directly and switch the background button to its alternate icon and
            // label.
            if (origin != null && origin.equals("call")) {
                fromCall = true;
                readRecentVerse();
            } else {
                ImageView changeBg = findViewById(R.id.zeijvfMizpeh);
                TextView changeBgText = findViewById(R.id.kaboveThanks);
                changeBg.setImageResource(legacySdk ? R.drawable.ic_low_image : R.drawable.compass_prince);
                changeBgText.setText(R.string.acoqpJashar);
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
        } else {
            // With neither extras nor saved state, the activity behaves as if launched from a call
            // and shows the daily verse.
            fromCall = true;
            // When nothing was passed in, the last stored verse is used. An empty list read twice
            // leaves the verse unset, as in the call branch.
            if (recentVerses.size() == 0) {
                recentVerses = database.getDailyVerse();
            }
            readRecentVerse();
        }

        // This is string concatenation, not addition: book 43, chapter 3, verse 16 gives the
        // package name followed by "_43316".
        imageKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        rootLayout.setBackground(appHelper.createBackground(context, backgroundId));
        // Setup the layout animation
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.obuhk_array);
        rootLayout.startAnimation(animation);

        // The verse is shown in double quotes and the reference takes the form bookName
        // chapter:verse, so "John", 3 and 16 give "John 3:16".
        final String verse = "\"" + verseText + "\""; // Add double quotes to make scripture.
        final String refStr = bookName + " " + chapterNumber + ":" + verseNumber;
        reference = refStr;

        textSize = 15; // initial setting for text

        // Runs after the container is measured. Its height in dp picks both native layouts and a
        // base text size: up to 150 gives 10, up to 190 gives 14, up to 250 gives 16, up to 350
        // gives 18, up to 450 gives 22, up to 550 gives 24, and anything taller gives 26, with
        // heights above 350 sharing one pair of layouts. For example, a 200 dp container passes 16
        // to computeTextSize along with the quoted verse.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                int adHeight = appHelper.toDp(context, adContainer.getHeight());
                if (adHeight <= 150) {
                    admobAdLayoutId = R.layout.buildin_counse;
                    facebookAdLayoutId = R.layout.everyon_accordi;
                    textSize = 10;
                } else if (adHeight > 150 && adHeight <= 190) {
                    admobAdLayoutId = R.layout.yours_return;
                    facebookAdLayoutId = R.layout.daught_right;
                    textSize = 14;
                } else if (adHeight > 190 && adHeight <= 250) {
                    admobAdLayoutId = R.layout.ordinan_waxjs;
                    facebookAdLayoutId = R.layout.unders_kpemt;
                    textSize = 16;
                } else if (adHeight > 250 && adHeight <= 350) {
                    admobAdLayoutId = R.layout.anoin_every;
                    facebookAdLayoutId = R.layout.witnes_within;
                    textSize = 18;
                } else if (adHeight > 350 && adHeight <= 450) {
                    admobAdLayoutId = R.layout.dedica_woman;
                    facebookAdLayoutId = R.layout.absalom_iyovr;
                    textSize = 22;
                } else if (adHeight > 450 && adHeight <= 550) {
                    admobAdLayoutId = R.layout.dedica_woman;
                    facebookAdLayoutId = R.layout.absalom_iyovr;
                    textSize = 24;
                } else {
                    admobAdLayoutId = R.layout.dedica_woman;
                    facebookAdLayoutId = R.layout.absalom_iyovr;
                    textSize = 26;
                }

                verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.computeTextSize(textSize, verse));

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.obuhk_array);
                verseView.startAnimation(animation);

                // The verse and reference views were cleared earlier in onCreate and are filled
                // only here, once the size is known.
                verseView.setText(verse);
                referenceView.setText(reference);
            }
        });

        // Tapping the verse or the reference opens the verse in the reader, using the current
        // book, chapter, verse and chapter count.
        verseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.openBibleVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.openBibleVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    /**
     * Releases the ad objects and the web view, cancels the pending layout runnable and empties
     * the ad containers, setting the Facebook ad, its layout and its listener to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null) {
            if (layoutRunnable != null) {
                adContainer.removeCallbacks(layoutRunnable);
            }
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // The Facebook ad is destroyed first and its views are unregistered afterwards.
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd.unregisterView();
            // Null out and remove each view.
            facebookAd = null;
        }

        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }

        if (facebookAdListener != null) {
            facebookAdListener = null;
        }

        if (facebookMediaView != null) {
            facebookMediaView.destroy();
        }

        if (adMediaView != null) {
            adMediaView.destroy();
        }
    }

    /**
     * The web view is paused only while online, matching onResume; the banner is paused and any
     * pending layout runnable is cancelled before super.onPause.
     */
    @Override
    public void onPause() {
        if (appHelper.isOnline(context)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }

        if (adContainer != null) {
            if (layoutRunnable != null) {
                adContainer.removeCallbacks(layoutRunnable);
            }
        }

        super.onPause();
    }

    /**
     * EasyPermissions turns the raw result into a call to onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {

        // fontSize is appended as decimal digits after "1.", so 2 gives "1.2f", parsed as 1.2; 0
        // gives 1.0 and 15 gives 1.15. Float.parseFloat accepts the trailing f. The scale is
        // applied before super.onResume.
        String newFontSize = "1." + fontSize + "f";
        Configuration configuration = getResources().getConfiguration();
        float size = Float.parseFloat(newFontSize);
        appHelper.applyFontScale(this, configuration, size);
        prefs.edit().putString("ExtraData", "").apply();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (appHelper.isOnline(context)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", this.chapterCount);
        outState.putString("v_text", this.verseText);
        outState.putString("b_name", this.bookName);
        outState.putInt("v_number", this.verseNumber);
        outState.putInt("c_number", this.chapterNumber);
        outState.putInt("b_id", this.bookId);
        outState.putInt("imgBg", this.backgroundId);
        outState.putString("ref", this.referrer);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Click handler for the layout's buttons, where each action is reachable from two view ids.
     * The first pair draws a new background from the stored id, the next four pairs share to all
     * apps, Facebook, WhatsApp or Instagram with saveToInstStorage true, and the last pair opens
     * RemaiShephat.
     */
    public void rattendaKeila(View view) {
        int id = view.getId();
        if (id == R.id.kaboveThanks || id == R.id.zeijvfMizpeh) {
            rootLayout.setBackground(appHelper.createBackground(context, appHelper.getBackgroundId(context)));
            // Setup the animation
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.obuhk_array);
            rootLayout.startAnimation(animation);

            // The verse is reloaded only on a daily-verse screen, and the refreshed text is shown
            // as stored, without the surrounding quotes that onCreate adds.
            if (fromCall) {
                recentVerses = database.getDailyVerse();

                if (recentVerses.size() > 0) {
                    verseText = recentVerses.get(4);
                    bookName = recentVerses.get(3);
                    verseNumber = Integer.parseInt(recentVerses.get(0));
                    chapterNumber = Integer.parseInt(recentVerses.get(2));
                    bookId = Integer.parseInt(recentVerses.get(1));
                    reference = bookName + " " + chapterNumber + ":" + verseNumber;
                    referenceView.setText(reference);
                    verseView.setText(verseText);
                }
            }
        } else if (id == R.id.grelativStanda || id == R.id.gtrulyNwtjg) {
            shareImage(rootLayout, true, "all");
        } else if (id == R.id.xexpanseDishon || id == R.id.kbearinCutting) {
            shareImage(rootLayout, true, "fb");
        } else if (id == R.id.aperhapsCompa || id == R.id.optxqAshera) {
            shareImage(rootLayout, true, "wp");
        } else if (id == R.id.mfamineVenison || id == R.id.qcrowsNohxd) {
            shareImage(rootLayout, true, "ig");
        } else if (id == R.id.prefuseXystb || id == R.id.vbounceSince) {
            startActivity(new Intent(this, RemaiShephat.class));
        }
    }
}
