/*
 * Checks the web section reached from the home screen's options menu. Each test does a fresh
 * install, runs the database task until a preference flag is set, sets the store and video
 * preferences, checks that the menu items show to match, and builds the section from the intent
 * the chosen item starts. The tests then examine the WebView's loaded address, how its client
 * handles links, and its visibility after a load error. With the network reported disconnected,
 * they check that nothing loads and that a snackbar message shows.
 */
package talvebex.bible.kqxffuthx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

import talvebex.bible.Host;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.gainshomer.AppHelper;

/** The web section opened from the home menu's Store and Video items. */
@RunWith(RobolectricTestRunner.class)
public class WebSectionTest {

    /**
     * Set by openFromHomeMenu, which every test calls first.
     */
    private Application app;

    @Test
    public void storeMenuLoadsStoreSection() throws Exception {
        LeaninTransf section = openFromHomeMenu(1, 0, R.id.menu_store, true);

        WebView web = section.findViewById(R.id.pnazirHusham);
        // The store page is the base address string with "str/" appended.
        assertEquals(app.getString(R.string.ojustiHattil) + "str/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheirAppsAndPagesStayInView() throws Exception {
        LeaninTransf section = openFromHomeMenu(0, 1, R.id.menu_video, true);
        WebView web = section.findViewById(R.id.pnazirHusham);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A mailto link goes to a chooser wrapping ACTION_SEND, with recipient, subject and body
        // split out. Returning true means the WebView does not load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:friend@example.org?subject=Psalm&body=23"));
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("friend@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Psalm", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("23", email.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:5550100"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "smsto:5550100"));
        assertEquals("smsto:5550100", shadowOf(app).getNextStartedActivity().getDataString());

        // A map: link is turned into a maps query carrying the text after the colon.
        assertTrue(client.shouldOverrideUrlLoading(web, "map:Jerusalem"));
        assertEquals("http://maps.google.com/maps?q=Jerusalem", shadowOf(app).getNextStartedActivity().getDataString());

        // A page under the section's own base address is left to the WebView: false is returned
        // and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web, app.getString(R.string.ojustiHattil) + "vid/page2"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPageThatLoadsAfterAFailedOneIsShown() throws Exception {
        LeaninTransf section = openFromHomeMenu(1, 0, R.id.menu_store, true);
        WebView web = section.findViewById(R.id.pnazirHusham);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = shadowOf(web).getLastLoadedUrl();

        // An error and then a finish keep the page invisible; only a new onPageStarted lets the
        // following finish show the view.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
        client.onPageFinished(web, page);
        assertEquals(View.INVISIBLE, web.getVisibility());
        client.onPageStarted(web, page, null);
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void offlineSectionShowsSnackbarAndLoadsNothing() throws Exception {
        LeaninTransf section = openFromHomeMenu(1, 1, R.id.menu_store, false);
        // Idles the main looper so that queued main-thread work has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Offline, the WebView was never given an address to load.
        assertNull(shadowOf((WebView) section.findViewById(R.id.pnazirHusham)).getLastLoadedUrl());
        assertTrue(shows(section.getWindow().getDecorView(), app.getString(R.string.qcalamitKajnu)));
    }

    /** Config store/video as the server sets them; the menu item must show, and its click opens the section. */
    private LeaninTransf openFromHomeMenu(int store, int video, int item, boolean online) throws Exception {
        // The database task is run and awaited, for up to 10 s, until it sets ndreadedDeris.
        app = Host.freshInstall();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        new selvera.DatabaseTask(app).execute();
        Host.await(() -> prefs.getBoolean("ndreadedDeris", false), 10000);
        // A value of 1 makes the matching menu item visible and 0 hides it, as the asserts below
        // check.
        prefs.edit().putInt("store", store).putInt("video", video).apply();
        RemaiShephat home = Robolectric.buildActivity(RemaiShephat.class,
                new Intent(app, RemaiShephat.class).putExtra("Ref", "Splash")).setup().get();
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertEquals(store == 1, menu.findItem(R.id.menu_store).isVisible());
        assertEquals(video == 1, menu.findItem(R.id.menu_video).isVisible());
        // Clears the intents started while building the home screen, so the next one read is the
        // section's.
        shadowOf(app).clearNextStartedActivities();

        home.onOptionsItemSelected(menu.findItem(item));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LeaninTransf.class.getName(), intent.getComponent().getClassName());
        // The network is set to disconnected after the home screen is built but before the
        // section, so only the section runs offline.
        if (!online) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        return Robolectric.buildActivity(LeaninTransf.class, intent).setup().get();
    }

    private static boolean shows(View view, String text) {
        // Matches on the exact text and counts the view only if isShown is true, so a matching
        // view that is hidden does not pass.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        // Walks the view tree depth-first and stops at the first shown match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
