package talvebex.bible.splash;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import talvebex.bible.Host;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.activity.IntroActivity;
import talvebex.bible.gainshomer.Analytics;
import talvebex.bible.gainshomer.AppHelper;

/** Remote config, the intro slides, the push token, analytics, the referrer and the update check: what the splash sets going on its start, with the config server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SplashServicesTest {

    /**
     * The full config served to the app. The tests expect every key but "run" in prefs as an int
     * of the same value; "run":1 shows up instead as isPurchased being true.
     */
    private static final String CONFIG = "{\"run\":1,\"natives\":2,\"inters\":3,\"exits\":4,\"find\":1,\"toolbar\":0,"
            + "\"nat\":1,\"state\":0,\"store\":1,\"video\":1,\"shortcut\":2,\"tool_prompt\":1,\"call_prompt\":1,"
            + "\"first_inter\":1,\"other_inter\":5,\"splash\":0}";

    private HttpServer server;
    /**
     * Volatile because the server thread reads it on each request while the test thread swaps it
     * between launches.
     */
    private volatile String config;
    /**
     * Each entry is "METHOD URI body"; the handler adds entries under a lock on this list.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Every controller built through splash(), kept so tearDown can take each through pause, stop
     * and destroy.
     */
    private final List<ActivityController<SplashActivity>> splashes = new ArrayList<>();

    @Before
    public void showAppEvents() {
        // Debug mode plus the APP_EVENTS behaviour makes the SDK log a "Created app event" line
        // per event, which is what logged() reads.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    @After
    public void tearDown() {
        for (ActivityController<SplashActivity> splash : splashes) {
            splash.pause().stop().destroy();
        }
        if (server != null) {
            server.stop(0);
        }
        // These settings are static in FacebookSdk, so they are undone here to keep them out of
        // other tests.
        FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.setIsDebugEnabled(false);
    }

    @Test
    public void configServerValuesLandInPrefsAndABrokenBodyChangesNothing() throws Exception {
        Application app = Host.freshInstall();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        // The body stops mid-object, so parsing fails. The splash is then expected to log a "Parse
        // json" event and write none of CONFIG's keys.
        serve("{\"run\":1,\"natives\":");
        // The wait is on the failure event, not on a pref, because nothing gets written.
        launch(app, () -> logged("Parse json"));
        for (Iterator<String> keys = new JSONObject(CONFIG).keys(); keys.hasNext(); ) {
            assertFalse(prefs.contains(keys.next()));
        }
        assertFalse(prefs.contains("isPurchased"));

        // Swapping the body is enough; the same server answers the next launch's request with the
        // full config.
        config = CONFIG;
        launch(app, () -> prefs.contains("splash"));
        JSONObject sent = new JSONObject(CONFIG);
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // "run" is not stored under its own name; its effect is the isPurchased check below.
            if (!key.equals("run")) {
                assertEquals(key, sent.getInt(key), prefs.getInt(key, -1));
            }
        }
        assertTrue(prefs.getBoolean("isPurchased", false));
        String request = requests.get(requests.size() - 1);
        assertTrue(request, request.startsWith("POST /talvebex.bible.json request="));
        // The form body's first value runs from the first '=' to the first '&'. It is URL-decoded,
        // Base64-decoded with flags 0 and parsed as JSON, whose "package" must be the app's own.
        String field = URLDecoder.decode(request.substring(request.indexOf('=') + 1).split("&")[0], "UTF-8");
        assertEquals("talvebex.bible", new JSONObject(new String(Base64.decode(field, 0), UTF_8)).getString("package"));
    }

    @Test
    public void configParsingBranches() throws Exception {
        Application app = Host.freshInstall();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        // applyConfig is called directly, with no server, on the activity setup() created.
        SplashActivity splash = splash(app).get();
        // Preset to true so the checks below show which inputs clear it.
        prefs.edit().putBoolean("isPurchased", true).apply();

        // An empty object writes nothing and logs no "Parse json" event.
        splash.applyConfig("{}");
        assertFalse(prefs.contains("natives"));
        assertFalse(logged("Parse json"));

        // "run" other than 0/1 leaves isPurchased; a missing key stops the keys read after it
        splash.applyConfig("{\"run\":2,\"natives\":3,\"exits\":4}");
        assertTrue(prefs.getBoolean("isPurchased", false));
        assertEquals(3, prefs.getInt("natives", -1));
        // Worked case: natives 3 is stored, "inters" is absent next, so exits 4 is not stored
        // although it was sent.
        assertFalse(prefs.contains("exits"));
        assertTrue(logged("Parse json"));

        // The string "0" counts like the number 0 and clears isPurchased.
        splash.applyConfig("{\"run\":\"0\"}");
        assertFalse(prefs.getBoolean("isPurchased", true));
    }

    @Test
    public void stateOneFromServerOpensSlidesThatAskAndTheLastNextOpensHome() throws Exception {
        Application app = Host.freshInstall();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        // Registering the first autostart intent's component lets it resolve, so the slide that
        // opens it has a target.
        ComponentName autostart = AppHelper.INSTANCE.autostartIntents[0].getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        // Only "state" differs from CONFIG, and it becomes 1.
        serve(CONFIG.replace("\"state\":0", "\"state\":1"));
        Intent intent = launch(app, () -> prefs.contains("state"));
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("Perm_Overlay", true));
        assertTrue(intent.getBooleanExtra("Is_Chinese", false));

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        ViewPager pager = intro.findViewById(R.id.ddispleaPursue);
        Button next = intro.findViewById(R.id.button);
        // Each click on next moves one slide. The image on the slide at position 3 opens the
        // overlay-permission settings; the one at position 4 opens the autostart component and
        // stores chinesePermission 1.
        assertEquals(4, pager.getAdapter().getCount());
        next.performClick();
        slideImage(intro, 3).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        next.performClick();
        slideImage(intro, 4).performClick();
        assertEquals(autostart, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(1, prefs.getInt("chinesePermission", 0));
        // Clicking next on the last slide opens the home activity with Ref "IntroActivity" and
        // finishes the intro.
        next.performClick();
        next.performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(RemaiShephat.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void permissionSlidesOpenAtMostTwice() throws Exception {
        Application app = Host.freshInstall();
        // With state 1 already stored no server is needed, and a condition of true makes launch
        // wait only for the started activity.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("state", 1).apply();
        assertEquals(IntroActivity.class.getName(), launch(app, () -> true).getComponent().getClassName());
        assertEquals(IntroActivity.class.getName(), launch(app, () -> true).getComponent().getClassName());
        // The third launch with the same stored state goes home instead of to the intro.
        assertEquals(RemaiShephat.class.getName(), launch(app, () -> true).getComponent().getClassName());
    }

    @Test
    public void splashAsksFirebaseForATokenAndLogsTheFailure() throws Exception {
        Application app = Host.freshInstall();
        // Robolectric has no Firebase instance-id service, so the token request fails. The failure
        // is logged as an event whose "Fail" parameter names MISSING_INSTANCEID_SERVICE, and no
        // registration_id is stored.
        splash(app);
        Host.await(() -> logged("Register FCM"), 10000);
        // logged() inserts its argument as a regex, so this pattern runs on from the event name
        // into its parameters.
        assertTrue(logged("Register FCM\",.*\"Fail\":\".*MISSING_INSTANCEID_SERVICE"));
        assertFalse(AppHelper.INSTANCE.getPreferences(app).contains("registration_id"));
    }

    @Test
    public void splashStartsAnalyticsAndConsentOffSendsNothing() throws Exception {
        Application app = Host.freshInstall();
        // Reflection clears both analytics fields so the test can see the splash create them
        // again. firebase belongs to the INSTANCE object, while fbLogger is static, hence
        // set(null, null).
        Field firebase = Analytics.class.getDeclaredField("firebase");
        Field facebook = Analytics.class.getDeclaredField("fbLogger");
        firebase.setAccessible(true);
        facebook.setAccessible(true);
        firebase.set(Analytics.INSTANCE, null);
        facebook.set(null, null);

        launch(app, () -> true);
        assertTrue(logged("Referer"));
        assertNotNull(firebase.get(Analytics.INSTANCE));

        // With consent off, a second launch after the log is cleared logs no event at all; ".*"
        // matches any event name.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("analytics", false).apply();
        ShadowLog.clear();
        launch(app, () -> true);
        assertFalse(logged(".*"));
    }

    @Test
    public void referrerIsReadOnceAndTheUpdateCheckLetsTheSplashGoOn() throws Exception {
        Application app = Host.freshInstall();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        // asked counts the calls into the referrer service registered below.
        AtomicInteger asked = playStoreReferrer(app, "utm_source=test");
        serve(CONFIG);
        // Waiting for both the config and the referrer before taking the started activity shows
        // the update check lets the splash go home.
        Intent home = launch(app, () -> prefs.contains("splash") && prefs.contains("installRef"));
        assertEquals(RemaiShephat.class.getName(), home.getComponent().getClassName());
        assertEquals("utm_source=test", prefs.getString("installRef", null));
        // installRef is already stored, so the second launch does not ask the service again and
        // the count stays 1.
        launch(app, () -> true);
        assertEquals(1, asked.get());
    }

    private ActivityController<SplashActivity> splash(Application app) {
        // The package's launcher intent, so the splash starts as it would from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and on to visible.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        splashes.add(splash);
        return splash;
    }

    /** Starts the splash, waits for {@code first} without moving the clock, then for the screen it opens. */
    private Intent launch(Application app, BooleanSupplier first) throws Exception {
        splash(app);
        // A wall-clock limit of 20 s for the condition.
        long end = System.currentTimeMillis() + 20000;
        while (!first.getAsBoolean()) {
            assertTrue("waiting too long", System.currentTimeMillis() < end);
            // idle() runs the main-looper tasks that are due without moving the clock, so work
            // posted from background threads runs but delayed tasks do not; the sleep gives those
            // threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        // getNextStartedActivity removes the intent it returns, so the next launch in the same
        // test reads its own.
        return shadowOf(app).getNextStartedActivity();
    }

    private void serve(String body) throws Exception {
        config = body;
        // Plain HTTP on the same loopback port 8080.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        // Every path lands in this handler, which reads and records the body before answering.
        server.createContext("/", exchange -> {
            String sent = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + sent);
            }
            // config is read at answer time, so a change made between launches reaches the next
            // request.
            byte[] answer = config.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** True when Facebook AppEvents created an event whose name (and what follows) matches the pattern. */
    private static boolean logged(String pattern) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            // (?s) lets "." match line breaks in the multi-line log message. For example,
            // logged("Parse json") matches any event named starting with Parse json, whatever
            // parameters follow.
            if (item.msg.matches("(?s)Created app event.*\"_eventName\":\"" + pattern + ".*")) {
                return true;
            }
        }
        return false;
    }

    private static View slideImage(IntroActivity intro, int page) {
        for (Fragment slide : intro.getSupportFragmentManager().getFragments()) {
            // Slides are found by their "slider-position" argument, which every attached fragment
            // is expected to carry.
            if (slide.getArguments().getInt("slider-position") == page) {
                return slide.getView().findViewById(R.id.nhkyqjUzfts);
            }
        }
        // Fails the test when no attached slide has that position.
        throw new AssertionError("no slide " + page);
    }

    /** The Play Store's install-referrer service, as a device with the Play Store has it. */
    private static AtomicInteger playStoreReferrer(Application app, String referrer) {
        AtomicInteger asked = new AtomicInteger();
        PackageInfo store = new PackageInfo();
        // Installing a package named com.android.vending makes the device report a Play Store.
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // The bind action and component the referrer client uses. The service and an intent filter
        // for the action are registered so the bind resolves, and binding then returns the stub
        // below.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                asked.incrementAndGet();
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        });
        return asked;
    }
}
