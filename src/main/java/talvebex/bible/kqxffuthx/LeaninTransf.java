/*
 * Shows a remote page in a WebView and takes its title from the "whoUrl" extra. onCreate sets up
 * the title bar, progress bar, WebView clients and settings. It then loads the resource prefix
 * plus the extra plus a slash when the device is online, or shows a toast otherwise. The chrome
 * client cancels every JavaScript dialog and feeds load progress to the bar; the view client
 * tracks load errors and hands mail, phone, SMS and map links to other apps. Back walks the web
 * history first, and pause and resume reach the WebView only while online.
 */
package talvebex.bible.kqxffuthx;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;

public class LeaninTransf extends talvebex.bible.BaseActivity
{
    private WebView webView;
    private TextView titleText;
    private String url;
    /**
     * Shared between the view client callbacks of the current page load.
     */
    private boolean errorOccurred;

    @Override
    public void onBackPressed()
    {
        // Back steps through the WebView's history before it leaves the activity.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Default title, kept when the extra is missing or is neither "str" nor "vid".
        int titleId = R.string.mdrusillRuino;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserve_childr);
        final ProgressBar progressBar = findViewById(R.id.mwasteWatch);
        // Hidden until onPageStarted shows it for the first load.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        webView = findViewById(R.id.pnazirHusham);
        appHelper.setupWindow(context, getWindow());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customView = LayoutInflater.from(this).inflate(R.layout.knowled_there, null);
            titleText = customView.findViewById(R.id.hcaptivNyqws);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        OverwhDaniel.lastPage = 0;

        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            url = extras.getString("whoUrl");

            if (url != null)
            {
                switch (url)
                {
                    case "str":
                        titleId = R.string.lqountRefuge;
                        break;
                    case "vid":
                        titleId = R.string.dseverXyfd;
                        break;
                    default:
                        break;
                }

                if (analytics != null)
                    analytics.logScreen(this, url);

                // titleText comes from the custom action bar view set up above.
                titleText.setText(getResources().getString(titleId));
            }
        }

        // Hardware layers from KitKat on, software layers on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings webSettings = webView.getSettings();

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling the result ends the JavaScript alert at once, and returning true
                // keeps the WebView from showing its own dialog; confirm and prompt below work the
                // same way.
                result.cancel();
                return true; // I'm handling this, don't bother trying
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true; // I'm handling this, don't bother trying
            }


            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true; // I'm handling this, don't bother trying
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100 and drives the bar directly.
                progressBar.setProgress(newProgress);
            }
        });

        // JavaScript runs but may not open windows on its own, and multiple windows are off, so
        // pages stay in this single view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                // The error flag set in onReceivedError only hides the view after loading ends;
                // onPageStarted clears it and shows the view again for the next page.
                if ( errorOccurred )
                    webView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                errorOccurred = false;
                webView.setVisibility(View.VISIBLE);

                webView.requestFocus();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                errorOccurred = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Each scheme check below is independent. True keeps the WebView from loading the
                // URL; false, for ordinary web links, lets it load them itself.
                boolean returnValue = false;

                if( MailTo.isMailTo(url) )
                {
                    MailTo mailTo = MailTo.parse(url);
                    // Missing parts of the mailto link become empty strings, so no extra is ever
                    // null.
                    String to = "", subject = "", body = "";

                    if( mailTo.getTo() != null )
                        to = mailTo.getTo();

                    if( mailTo.getSubject() != null )
                        subject = mailTo.getSubject();

                    if( mailTo.getBody() != null )
                        body = mailTo.getBody();

                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{ to});
                    email.putExtra(Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(Intent.EXTRA_TEXT, body);
                    email.setType("message/rfc822");

                    // If no app handles the intent, the exception is only printed and the link
                    // still counts as handled.
                    try
                    {
                        startActivity(Intent.createChooser(email, "Send email using:"));
                    }
                    catch( ActivityNotFoundException actfnf )
                    {
                        actfnf.printStackTrace();
                    }

                    returnValue = true;
                }
                if( url.startsWith("tel:") )
                {
                    Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url) );

                    try
                    {
                        startActivity(call);
                    }
                    catch( ActivityNotFoundException actfnf )
                    {
                        actfnf.printStackTrace();
                    }

                    returnValue = true;
                }

                if( url.startsWith("sms:") || url.startsWith("smsto:") )
                {
                    Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url) );

                    try
                    {
                        startActivity(sms);
                    }
                    catch( ActivityNotFoundException actfnf )
                    {
                        actfnf.printStackTrace();
                    }

                    returnValue = true;
                }

                if( url.startsWith("whatsapp:") )
                {
                    // whatsapp links are swallowed: they are marked handled and no intent is
                    // started.
                    returnValue = true;
                }

                if( url.startsWith("map:") )
                {
                    // substring(4) drops the "map:" prefix, so "map:Paris" becomes a query for
                    // Paris.
                    String mapString = "http://maps.google.com/maps?q=" + url.substring(4);

                    Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(mapString) );

                    try
                    {
                        startActivity(map);
                    }
                    catch( ActivityNotFoundException actfnf )
                    {
                        actfnf.printStackTrace();
                    }

                    returnValue = true;
                }

                return returnValue;
            }
        });

        // Connectivity is checked once here; an offline start shows a long toast and never loads,
        // even if the network comes back later.
        boolean hasNetwork = appHelper.isOnline(context);

        // With the extra "vid", the address is the prefix resource followed by "vid/".
        if ( hasNetwork && url != null )
            webView.loadUrl(context.getResources().getString(R.string.ojustiHattil) + url + "/");
        else
            appHelper.showToast(context, findViewById(android.R.id.content), getResources().getText(R.string.qcalamitKajnu).toString(), "LONG", 0);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Releases the WebView's resources once the activity is destroyed.
        if (null != webView)
            webView.destroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuId = item.getItemId();

        // Home finishes the activity directly instead of walking web history the way the back key
        // does.
        if (menuId == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The WebView is paused or resumed only if the device is online at that moment.
        if (appHelper.isOnline(context) && webView != null)
            webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (appHelper.isOnline(context) && webView != null)
            webView.onResume();
    }
}
