/*
 * Checks, under Robolectric, how the push code registers a device token and what it does with each
 * incoming message. The registration test runs a local HTTPS server through servePushApi that
 * records every request, lets RegistrationClient post to it, then stops the server and expects a
 * null answer. The message test feeds RemoteMessage bundles built by message() straight into the
 * service: ordinary titles post a notification, while WEB, URI and FOR start activities and ALA
 * schedules a daily alarm. server and deviceTrust are shared with tearDown, which stops the server
 * and restores the JVM-wide default socket factory.
 */
package talvebex.bible.push;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import talvebex.bible.Host;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.splash.SplashActivity;

/** The token registration with the config server's push API, and what each push message does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set by servePushApi; the registration test nulls it after stopping it mid-test so tearDown
     * skips it.
     */
    private HttpsServer server;
    /**
     * The default HTTPS socket factory from before servePushApi replaced it.
     * setDefaultSSLSocketFactory is JVM-wide, so without the restore in tearDown the test
     * certificate would stay trusted by later tests in the same process.
     */
    private SSLSocketFactory deviceTrust;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        if (deviceTrust != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
        }
    }

    @Test
    public void registerPostsTokenAndReferrerAndHandsOnTheAnswer() throws Exception {
        Application app = Host.freshInstall();
        // The stored install referrer is what the client must copy into the "ref" field checked
        // below.
        AppHelper.INSTANCE.getPreferences(app).edit().putString("installRef", "utm_source=test").apply();
        List<String> received = servePushApi("{\"status\":\"ok\"}");
        // "none" differs from both a response body and null, so the waits end on any answer,
        // including the null the second half expects.
        AtomicReference<String> answer = new AtomicReference<>("none");
        RegistrationClient.INSTANCE.register("token-1", answer::set);
        Host.await(() -> !"none".equals(answer.get()), 10000);
        assertEquals("{\"status\":\"ok\"}", answer.get());
        // The handler adds two entries per request, the method with the URI and then the body, so
        // indexes 0 and 1 describe the first request.
        assertEquals("POST /push/api-user/", received.get(0));
        JSONObject sent = new JSONObject(received.get(1));
        assertEquals("token-1", sent.getString("gcm_regid"));
        assertEquals("utm_source=test", sent.getString("ref"));

        // With nothing listening on the port the request fails, and register must still call back,
        // with null; the wait is longer here to give the failure time to surface.
        server.stop(0);
        server = null;
        answer.set("none");
        RegistrationClient.INSTANCE.register("token-1", answer::set);
        Host.await(() -> !"none".equals(answer.get()), 20000);
        assertNull(answer.get());
    }

    @Test
    public void eachMessageTypeDoesItsActionOrPostsTheNotification() throws Exception {
        Application app = Host.freshInstall();
        // A service built by Robolectric has a context, so onMessageReceived can be called
        // directly without Firebase delivering anything.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // A title that is not one of the action words, with empty Link and Extra, posts a
        // notification under 236896, the id every notification check here reads.
        service.onMessageReceived(message("Good news", "", ""));
        Notification shown = shadowOf(notifications).getNotification(236896);
        assertEquals("Good news", shown.extras.getString(Notification.EXTRA_TITLE));
        // Without a link, tapping the notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // a message with a link opens it through a pending intent no other app can alter
        service.onMessageReceived(message("Good news", "https://example.org/read", ""));
        shown = shadowOf(notifications).getNotification(236896);
        assertEquals("https://example.org/read", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        assertTrue(shadowOf(shown.contentIntent).isImmutable());

        // WEB starts an activity instead of posting. A start from a service context needs
        // FLAG_ACTIVITY_NEW_TASK, which is why the flag is checked.
        service.onMessageReceived(message("WEB", "https://example.org/news", ""));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.org/news", web.getDataString());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        service.onMessageReceived(message("URI", "https://example.org/app", ""));
        assertEquals("https://example.org/app", shadowOf(app).getNextStartedActivity().getDataString());
        // FOR ignores Link and opens the store page for the app's own package.
        service.onMessageReceived(message("FOR", "", ""));
        assertEquals("market://details?id=talvebex.bible", shadowOf(app).getNextStartedActivity().getDataString());

        // ALA schedules a repeating alarm, one day apart, whose PendingIntent targets that class.
        service.onMessageReceived(message("ALA", "", ""));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals("talvebex.bible.jgwmkyz.DeserviUprig",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // once a verse time is stored, a plain message shows only with an Extra
        notifications.cancelAll();
        // cancelAll just above clears the earlier notification, so a null here means this message
        // was held back.
        service.onMessageReceived(message("Later news", "", ""));
        assertNull(shadowOf(notifications).getNotification(236896));
        service.onMessageReceived(message("Later news", "", "1"));
        assertNotNull(shadowOf(notifications).getNotification(236896));
    }

    /**
     * Only the data bundle is filled, with keys Title, Description, Link and Extra; an empty Link
     * or Extra is how a test sends a message without one. Description always carries HTML markup.
     */
    private static RemoteMessage message(String title, String link, String extra) {
        Bundle data = new Bundle();
        data.putString("Title", title);
        data.putString("Description", "Read <b>John 3:16</b>");
        data.putString("Link", link);
        data.putString("Extra", extra);
        return new RemoteMessage(data);
    }

    /**
     * The config server's push API on this machine. RegistrationClient raises http to https, so it speaks TLS
     * with a self-signed certificate for localhost, which the device is made to trust.
     */
    private List<String> servePushApi(String answer) throws Exception {
        // The same characters unlock the PKCS12 file and its private key, which
        // KeyManagerFactory.init needs.
        char[] password = "password".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("localhost.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The keystore also serves as the trust store, so its self-signed certificate is accepted
        // by the client side.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here every HttpsURLConnection in this JVM uses this context, including
        // RegistrationClient's.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Copy-on-write because the handler adds entries on the server's thread while the test
        // reads them on its own.
        List<String> received = new CopyOnWriteArrayList<>();
        // Loopback on port 8080; a backlog of 0 lets the system pick its default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // One handler for every path: it records the request, then answers 200 with the same body
        // whatever was sent.
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            received.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = answer.getBytes(UTF_8);
            // The body length is known, so it is sent as the content length before the bytes are
            // written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return received;
    }
}
