/*
 * Receives Firebase push messages, copies five known data fields into strings that default to
 * empty, and passes them to NotificationHandler, with the Title value filling the handler's type
 * parameter. On request it also fetches the current FCM token, saves it with the app version in
 * the helper's preferences, and sends it to the push server through RegistrationClient.
 */
package talvebex.bible.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.gainshomer.Analytics;

public class PushMessagingService extends FirebaseMessagingService {

  private final AppHelper settings = AppHelper.INSTANCE;
  private final Analytics tracker = Analytics.INSTANCE;

  private static PushMessagingService instance = null;

  /**
   * Lazily builds one object with new on the first call and returns it afterwards; the system
   * creates its own service instance to deliver messages.
   */
  public static PushMessagingService getInstance() {
    if(instance == null) {
      instance = new PushMessagingService();
    }
    return instance;
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Missing keys leave "" rather than null, so handleMessage's null check never stops a message
    // from here and an absent image skips the download.
    String title = "";
    String desc = "";
    String link = "";
    String extra = "";
    String imgBig = "";

    if(remoteMessage.getData().get("Title") != null) {
      title = remoteMessage.getData().get("Title");
    }

    if(remoteMessage.getData().get("Description") != null) {
      desc = remoteMessage.getData().get("Description");
    }

    if(remoteMessage.getData().get("Link") != null) {
      link = remoteMessage.getData().get("Link");
    }

    if(remoteMessage.getData().get("Extra") != null) {
      extra = remoteMessage.getData().get("Extra");
    }

    if(remoteMessage.getData().get("BigImg") != null) {
      imgBig = remoteMessage.getData().get("BigImg");
    }

    NotificationHandler.INSTANCE.handleMessage(this, title, desc, link, extra, imgBig);
  }

  @Override
  public void onNewToken(String s) {
    super.onNewToken(s);
  }

  /**
   *
   * Register or update this device with FCM
   */
  public void registerToken(final Context context) {
    final SharedPreferences preferences = settings.getPreferences(context);
    // getToken finishes asynchronously; the listener runs later and uses the context and
    // preferences captured here.
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {

      @Override
      public void onComplete(Task<String> task) {

        // Not successful
        if (!task.isSuccessful()) {
          tracker.logEvent(context, "Register FCM", "Fail", task.getException().toString());
          return;
        }

        // Register ID and app version
        final String token = task.getResult();
        final int appVersion = settings.getAppVersion(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", token);
        editor.putInt("appVersion", appVersion);
        editor.apply();

        // Register to our server
        RegistrationClient.INSTANCE.register(token, new TokenCallback() {
          @Override
          public void onResult(String response) {
            tracker.logEvent(context, "Register FCM", "Ok", "Fine");
          }
        });
      }
    });
  }
}
