/*
 * Shows the launch screen, gathers device and permission facts, and then opens either RemaiShephat
 * or IntroActivity. onCreate reads counters and flags from preferences. When online it also posts
 * a remote config request, whose response goes through applyConfig into preferences and the fields
 * that decide the route. A Runnable held in delayedCheck waits for the database and then picks the
 * next screen. onPause, onResume and onDestroy remove that Runnable or post it again. onStart asks
 * Play for the install referrer, and applyConfig starts an immediate in-app update check.
 */
package talvebex.bible.splash;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import selvera.DatabaseTask;
import talvebex.bible.BaseActivity;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.RemaiShephat;
import talvebex.bible.R;
import talvebex.bible.activity.IntroActivity;
import talvebex.bible.push.PushMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Lifecycle callbacks, the referrer and update listeners, and the delayed check all read and write
 * the flag and state fields below, so the order of these callbacks decides what route is taken.
 */
public class SplashActivity extends BaseActivity implements InstallReferrerStateListener, InstallStateUpdatedListener {
   /**
    * Set only when startConnection returns normally in onStart; onInstallReferrerSetupFinished
    * reads the referrer only when it is true.
    */
   private boolean referrerRequested;
   private boolean isChinese = false;
   private boolean isXiaomi = false;
   private boolean permLocation;
   private boolean permState;
   private boolean permOverlay;
   private boolean permChinese;
   private boolean permXiaomi;
   /**
    * True skips both checkPermissions and the IntroActivity route; onCreate forces it on below API
    * 23.
    */
   private boolean neverPermissions;
   /**
    * Loaded from the "find" and "state" preferences in onCreate (defaulting to integer string
    * resources) and overwritten by applyConfig when the remote config supplies them.
    */
   private int findState;
   private int appState;
   /**
    * Counts routes to IntroActivity across launches; once it reaches 2 the delayed check always
    * opens RemaiShephat.
    */
   private int timesPerm;
   private int fontSize;
   /**
    * Ads are shown before navigation only when this is 1; applyConfig may change it while the
    * check is still pending.
    */
   private int splash;
   private AppUpdateManager updateManager;
   private boolean updateStarted;
   private InstallReferrerClient referrerClient;
   private final SplashHandler handler = new SplashHandler(this);
   /**
    * The pending navigation check; null once it has run, which tells onResume there is nothing to
    * repost.
    */
   private Runnable delayedCheck;
   private RequestQueue requestQueue;

   @Override
   public void onInstallReferrerServiceDisconnected() {}

   /**
    * Starts an immediate update flow only when an update is available and that type is allowed;
    * updateStarted stays false if the start throws.
    */
   private void onUpdateState(AppUpdateInfo info) {
      if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
         try {
            this.updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, 299769604);
            this.updateStarted = true;
         } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
         }
      } else {
         this.updateStarted = false;
      }
   }

   @Override
   public void onStateUpdate(InstallState state) {}

   @Override
   public void onInstallReferrerSetupFinished(int responseCode) {
      // A client that is not ready still ends its connection on SERVICE_UNAVAILABLE and
      // FEATURE_NOT_SUPPORTED.
      if (this.referrerClient.isReady() || responseCode == InstallReferrerResponse.SERVICE_UNAVAILABLE || responseCode == InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
         if (this.referrerRequested && this.referrerClient != null) {
            // The connection is closed in each of these cases. Other codes leave it open.
            if (responseCode == InstallReferrerResponse.OK) {
               try {
                  // On an OK response the referrer string is saved under "installRef".
                  ReferrerDetails response = this.referrerClient.getInstallReferrer();
                  if (response != null) {
                     String referrer = response.getInstallReferrer();
                     if (this.prefs != null) {
                        this.prefs.edit().putString("installRef", referrer).apply();
                     }
                  }
               } catch (RemoteException e) {
                  if (this.analytics != null) {
                     this.analytics.logEvent(this.context, "Install referer", "Error", String.valueOf(e));
                  }

                  e.printStackTrace();
               }

               this.referrerClient.endConnection();
            } else if (responseCode == InstallReferrerResponse.SERVICE_UNAVAILABLE || responseCode == InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
               this.referrerClient.endConnection();
            }
         }

      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.shekels_minist);
      appHelper.setupWindow(this.context, this.getWindow());
      // splashState is static and is set to 1 in onStop, so onResume can tell a fresh start from a
      // return after the screen was stopped.
      OverwhDaniel.splashState = 0;
      OverwhDaniel.splashStarted = true;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
         // apply() updates the in-memory preferences at once, so the read of "neverPermissions"
         // just below already sees true on these older versions.
         this.prefs.edit().putBoolean("neverPermissions", true).apply();
      }

      // Reads the stamp saved by the previous onResume before this run's onResume replaces it.
      OverwhDaniel.CURRENTCIPHER = this.prefs.getString("dupwardPriso", "DEFAULT");
      int timesApp = this.prefs.getInt("timesApp", 0);
      ++timesApp;
      this.prefs.edit().putInt("timesApp", timesApp).apply();
      this.timesPerm = this.prefs.getInt("timesPerm", 0);
      this.neverPermissions = this.prefs.getBoolean("neverPermissions", false);
      // Defaults come from string resources parsed as integers, so they must hold plain decimal
      // numbers.
      this.findState = this.prefs.getInt("find", Integer.parseInt(this.getString(R.string.uisqwjJgcd)));
      this.appState = this.prefs.getInt("state", Integer.parseInt(this.getString(R.string.ftellQuiete)));
      this.fontSize = this.prefs.getInt("fontSize", 0);
      this.splash = this.prefs.getInt("splash", Integer.parseInt(this.getString(R.string.gelderSynago)));
      Bundle extras = this.getIntent().getExtras();
      if (extras != null) {
         String action = extras.getString("Action");
         // When the "Action" extra is absent, a null string is stored, which SharedPreferences
         // treats as removing "ExtraData".
         this.prefs.edit().putString("ExtraData", action).apply();
      }

      if (this.analytics != null) {
         this.analytics.logScreen(this, "Splash");
      }

      // A resolvable autostart intent marks a device with a vendor-specific permission screen
      Intent[] chineseIntents = appHelper.autostartIntents;
      for (Intent autostartIntent : chineseIntents) {
         // The device is flagged after the first matching intent.
         if (this.getPackageManager().resolveActivity(autostartIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            this.isChinese = true;
            this.prefs.edit().putBoolean("is_chinese", true).apply();
            break;
         }
      }

      if (appHelper.isXiaomi()) {
         this.isXiaomi = true;
         this.prefs.edit().putBoolean("is_xiaomi", true).apply();
      }

      appHelper.setDate(OverwhDaniel.now());
      // Offline launches skip analytics, services, the config request, push registration and the
      // database task; only the navigation check below is scheduled.
      if (appHelper.isOnline(this)) {
         if (this.analytics != null) {
            this.analytics.initFirebase(this.getApplicationContext());
            this.analytics.initFacebook(this.getApplicationContext());
         }

         if (!OverwhDaniel.serviceStarted) {
            appHelper.startService(this.context.getApplicationContext());
         }

         if (!OverwhDaniel.jobsScheduled) {
            appHelper.scheduleJobs(this.context.getApplicationContext());
         }

         appHelper.initComponents(this.getApplicationContext());
         // The config URL is the resource prefix followed by the package name and ".json".
         String link = this.getResources().getString(R.string.ojustiHattil) + this.getPackageName() + ".json";
         StringRequest request = new StringRequest(Request.Method.POST, link, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               try {
                  // Reinterpret the response bytes as UTF-8
                  String decoded = response;
                  // Each character is percent-encoded as one ISO-8859-1 byte and the bytes are
                  // then decoded as UTF-8; for example the two characters "Ã©" become "%C3%A9" and
                  // then "é".
                  decoded = URLEncoder.encode(decoded, "iso8859-1");
                  decoded = URLDecoder.decode(decoded, "UTF-8");
                  SplashActivity.this.applyConfig(decoded);
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                  if (SplashActivity.this.analytics != null) {
                     SplashActivity.this.analytics.logEvent(SplashActivity.this.context, "Message", "Error", String.valueOf(e));
                  }
               }

            }
         }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               if (SplashActivity.this.analytics != null) {
                  SplashActivity.this.analytics.logEvent(SplashActivity.this.context, "Json", "Read", "Error: " + error);
               }

            }
         }) {
            @Override
            protected Map<String, String> getParams() {
               Map<String, String> params = new HashMap<>();
               // The request body carries a single form field, "request", holding the encoded
               // output of buildRequest.
               params.put("request", SplashActivity.this.appHelper.encode(SplashActivity.this.appHelper.buildRequest(SplashActivity.this.context)));
               return params;
            }
         };
         // 12500 ms timeout with zero retries and no backoff, so a slow server fails once and only
         // the error listener logs it.
         request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
         // The tag lets onDestroy cancel this request so applyConfig does not run on a destroyed
         // activity.
         request.setTag(SplashActivity.class);
         this.requestQueue = Volley.newRequestQueue(this.getApplicationContext());
         this.requestQueue.add(request);
         PushMessagingService.getInstance().registerToken(this.getApplicationContext());
         new DatabaseTask(this).execute();
      }

      if (!this.updateStarted) {
         // updateStarted is read here right after the asynchronous update check has only been
         // queued.
         this.scheduleNextScreen(5000);
      }

      // The permission snapshot is taken when prompts are not disabled and any one of these holds:
      // find is 1, state is 1, a vendor autostart device lacks that permission, or a Xiaomi device
      // lacks its permission. Otherwise every perm field stays false.
      if (!this.neverPermissions && (this.findState == 1 || this.appState == 1 || !appHelper.hasAutostartPermission(this.context) && this.isChinese || !appHelper.hasXiaomiPermission(this.context) && this.isXiaomi)) {
         this.checkPermissions();
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Removing the callback stops the check from starting a new screen after the activity is
      // gone.
      if (this.handler != null && this.delayedCheck != null) {
         this.handler.removeCallbacks(this.delayedCheck);
      }

      if (this.requestQueue != null) {
         // Stopping the queue and cancelling requests tagged with this class keeps a late response
         // from reaching applyConfig.
         this.requestQueue.stop();
         this.requestQueue.cancelAll(SplashActivity.class);
      }

      appHelper.setForeground(false, this);
      if (this.updateManager != null) {
         this.updateManager.unregisterListener(this);
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      // The pending navigation is dropped on pause. onResume posts it again.
      if (this.handler != null && this.delayedCheck != null) {
         this.handler.removeCallbacks(this.delayedCheck);
      }

   }

   @Override
   public void onResume() {
      super.onResume();

      // Builds the scale from the stored digit count: fontSize 0 gives "1.0f" = 1.0, 2 gives 1.2,
      // and 15 gives "1.15f" = 1.15; parseFloat accepts the trailing f.
      String scaleText = "1." + this.fontSize + "f";
      appHelper.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(scaleText));

      SharedPreferences.Editor editor = this.prefs.edit();
      // The current stamp is saved on every resume. The next launch reads it in onCreate into
      // OverwhDaniel.CURRENTCIPHER before overwriting it.
      editor.putString("dupwardPriso", this.appHelper.formatStamp(this.appHelper.currentStamp()));
      editor.apply();
      // After a stop (splashState 1) control passes to handleResume instead of reposting the
      // check, and neither path runs while an update flow is active.
      if (OverwhDaniel.splashState == 1 && !this.updateStarted) {
         this.appHelper.handleResume(this, "Splash");
      } else if (this.delayedCheck != null && !this.updateStarted) {
         // Otherwise the pending navigation check is posted anew, as onPause may have dropped it.
         this.handler.removeCallbacks(this.delayedCheck);
         this.handler.postDelayed(this.delayedCheck, 5000);
      }

      if (this.appHelper.shouldFinish(this)) {
         this.finish();
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      if (this.appHelper.shouldReadReferrer(this.getApplicationContext())) {
         // The activity itself is the setup listener, so the result arrives in
         // onInstallReferrerSetupFinished.
         this.referrerClient = InstallReferrerClient.newBuilder(this.getApplicationContext()).build();

         try {
            this.referrerClient.startConnection(this);
            this.referrerRequested = true;
         } finally {
            if (this.analytics != null) {
               this.analytics.logEvent(this.context, "Referer", "Error", "No");
            }

         }
      }

      if (this.appHelper.shouldFinish(this)) {
         this.finish();
      }

   }

   @Override
   public void onStop() {
      super.onStop();
      // Marks the splash as having been stopped once, which changes the onResume branch on the
      // next resume.
      OverwhDaniel.splashState = 1;
      if (this.updateManager != null) {
         this.updateManager.unregisterListener(this);
      }

   }

   private void checkPermissions() {
      this.permLocation = true;
      this.permState = true;
      // Overlay counts as granted when it is not needed, or on API 23+ when canDrawOverlays is
      // true; below 23 a needed overlay is never granted.
      this.permOverlay = !appHelper.needsOverlayPermission(this.context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this.context);
      if (this.isChinese) {
         this.permChinese = appHelper.hasAutostartPermission(this.context);
      }

      if (this.isXiaomi) {
         this.permXiaomi = appHelper.hasXiaomiPermission(this.context);
      }

   }

   private void openNextScreen(int nextScreen) {
      Intent intent = null;
      // Route 1 opens RemaiShephat and route 2 opens IntroActivity; any other value starts nothing
      // and leaves the splash open.
      if (nextScreen == 1) {
         intent = new Intent(this, RemaiShephat.class);
      } else if (nextScreen == 2) {
         intent = new Intent(this, IntroActivity.class);
      }

      if (intent != null) {
         // The receiver gets the permission snapshot and vendor flags; unchecked permission fields
         // arrive as false.
         intent.putExtra("Perm_Location", this.permLocation);
         intent.putExtra("Perm_State", this.permState);
         intent.putExtra("Perm_Overlay", this.permOverlay);
         intent.putExtra("Perm_Chinese", this.permChinese);
         intent.putExtra("Is_Chinese", this.isChinese);
         intent.putExtra("Perm_Xiaomi", this.permXiaomi);
         intent.putExtra("Is_Xiaomi", this.isXiaomi);
         intent.putExtra("Ref", "Splash");
         this.startActivity(intent);
         // Finishing removes the splash from the back stack.
         this.finish();
      }

   }

   private void showAdThenOpen(final int nextScreen) {
      Application app = this.getApplication();
      // The ad is shown only when the splash setting is 1, ads are enabled, and the application is
      // an OverwhDaniel; in all other cases navigation happens at once.
      if (this.splash == 1 && OverwhDaniel.splashAdEnabled) {
         if (app instanceof OverwhDaniel) {
            ((OverwhDaniel)app).showSplashAd(this, new OverwhDaniel.SplashAdCallback() {
               @Override
               public void onFinished() {
                  SplashActivity.this.openNextScreen(nextScreen);
               }
            });
         } else {
            this.openNextScreen(nextScreen);
         }
      } else {
         this.openNextScreen(nextScreen);
      }

   }

   private void scheduleNextScreen(int time) {
      // Each call replaces delayedCheck, so only the latest Runnable can be removed or reposted by
      // the lifecycle methods.
      this.delayedCheck = new Runnable() {
         @Override
         public void run() {
            // A check that has run is no longer pending, so onResume does not post it again.
            SplashActivity.this.delayedCheck = null;
            // Until the "ndreadedDeris" flag is set or the database reports ready, the check
            // repeats every 3000 ms.
            if (!SplashActivity.this.prefs.getBoolean("ndreadedDeris", false) && !OverwhDaniel.databaseReady) {
               SplashActivity.this.scheduleNextScreen(3000);
            } else if ((!SplashActivity.this.permLocation || !SplashActivity.this.permState || !SplashActivity.this.permOverlay || SplashActivity.this.isChinese || SplashActivity.this.isXiaomi) && !SplashActivity.this.neverPermissions && SplashActivity.this.timesPerm < 2 && (SplashActivity.this.findState != 0 || SplashActivity.this.appState != 0) && (SplashActivity.this.findState != 0 || SplashActivity.this.appState != 1 || !SplashActivity.this.permState || !SplashActivity.this.permOverlay) && (SplashActivity.this.findState != 1 || SplashActivity.this.appState != 0 || !SplashActivity.this.permLocation) && (!SplashActivity.this.permLocation || !SplashActivity.this.permState || !SplashActivity.this.permOverlay || !SplashActivity.this.permChinese || SplashActivity.this.isXiaomi && !SplashActivity.this.permXiaomi)) {
               SplashActivity.this.showAdThenOpen(2);
               // The counter is incremented and saved straight away, even when an ad delays the
               // actual start of IntroActivity.
               ++SplashActivity.this.timesPerm;
               SplashActivity.this.prefs.edit().putInt("timesPerm", SplashActivity.this.timesPerm).apply();
            } else {
               SplashActivity.this.showAdThenOpen(1);
            }

         }
      };
      this.handler.postDelayed(this.delayedCheck, time);
   }

   /**
    * Parses the remote JSON, writes each supplied integer to preferences, and updates splash,
    * findState and appState in memory so a pending check uses them. It then starts the update
    * check whether or not parsing succeeded.
    */
   public void applyConfig(String jsonStr) {
      SharedPreferences.Editor editor = this.prefs.edit();
      String nat = null;
      String runValue = null;

      try {
         JSONObject obj = new JSONObject(jsonStr);
         String find = null;
         String state = null;
         String natives = null;
         String inters = null;
         String exits = null;
         String toolbar = null;
         String store = null;
         String video = null;
         String shortcut = null;
         String toolPrompt = null;
         String callPrompt = null;
         String firstInter = null;
         String otherInter = null;
         String splashValue = null;
         // An empty object leaves every value null, so nothing is written.
         if (obj.length() != 0) {
            // Keys are read in order; a missing key leaves it and every later key unset
            try {
               // String.valueOf turns a JSON number such as 3 into "3" for the parseInt calls
               // below, which accept only integer strings.
               runValue = String.valueOf(obj.get("run"));
               natives = String.valueOf(obj.get("natives"));
               inters = String.valueOf(obj.get("inters"));
               exits = String.valueOf(obj.get("exits"));
               find = String.valueOf(obj.get("find"));
               toolbar = String.valueOf(obj.get("toolbar"));
               nat = String.valueOf(obj.get("nat"));
               state = String.valueOf(obj.get("state"));
               store = String.valueOf(obj.get("store"));
               video = String.valueOf(obj.get("video"));
               shortcut = String.valueOf(obj.get("shortcut"));
               toolPrompt = String.valueOf(obj.get("tool_prompt"));
               callPrompt = String.valueOf(obj.get("call_prompt"));
               firstInter = String.valueOf(obj.get("first_inter"));
               otherInter = String.valueOf(obj.get("other_inter"));
               splashValue = String.valueOf(obj.get("splash"));
            } catch (JSONException e) {
               if (this.analytics != null) {
                  this.analytics.logEvent(this.context, "Parse json", "Error", String.valueOf(e));
               }

               e.printStackTrace();
            }
         }

         if (runValue != null) {
            byte runMode = -1;
            // "0" hashes to 48 and "1" to 49; the equals check confirms the match, so only these
            // two strings set a mode.
            switch(runValue.hashCode()) {
            case 48:
               if (runValue.equals("0")) {
                  runMode = 0;
               }
               break;
            case 49:
               if (runValue.equals("1")) {
                  runMode = 1;
               }
            }

            // "0" clears isPurchased and "1" sets it; any other run value leaves the preference
            // unchanged.
            switch(runMode) {
            case 0:
               editor.putBoolean("isPurchased", false).apply();
               break;
            case 1:
               editor.putBoolean("isPurchased", true).apply();
            }
         }

         if (splashValue != null) {
            // The field is updated as well as the preference, so an ad decision still pending in
            // this launch uses the remote value.
            this.splash = Integer.parseInt(splashValue);
         }

         if (natives != null) {
            editor.putInt("natives", Integer.parseInt(natives)).apply();
         }

         if (inters != null) {
            editor.putInt("inters", Integer.parseInt(inters)).apply();
         }

         if (exits != null) {
            editor.putInt("exits", Integer.parseInt(exits)).apply();
         }

         if (nat != null) {
            editor.putInt("nat", Integer.parseInt(nat)).apply();
         }

         if (store != null) {
            editor.putInt("store", Integer.parseInt(store)).apply();
         }

         if (video != null) {
            editor.putInt("video", Integer.parseInt(video)).apply();
         }

         if (shortcut != null) {
            editor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
         }

         if (toolbar != null) {
            editor.putInt("toolbar", Integer.parseInt(toolbar)).apply();
         }

         if (toolPrompt != null) {
            editor.putInt("tool_prompt", Integer.parseInt(toolPrompt)).apply();
         }

         if (callPrompt != null) {
            editor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
         }

         if (firstInter != null) {
            editor.putInt("first_inter", Integer.parseInt(firstInter)).apply();
         }

         if (otherInter != null) {
            editor.putInt("other_inter", Integer.parseInt(otherInter)).apply();
         }

         if (splashValue != null) {
            editor.putInt("splash", Integer.parseInt(splashValue)).apply();
         }

         if (find != null) {
            editor.putInt("find", Integer.parseInt(find)).apply();
            // findState and appState feed the routing condition in scheduleNextScreen, so a
            // response that arrives before the check runs changes the route.
            this.findState = Integer.parseInt(find);
         }

         if (state != null) {
            editor.putInt("state", Integer.parseInt(state)).apply();
            this.appState = Integer.parseInt(state);
         }
      } catch (JSONException e) {
         if (this.analytics != null) {
            this.analytics.logEvent(this.context, "Parse json", "Error", String.valueOf(e));
         }

         e.printStackTrace();
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         // The update query is asynchronous; onUpdateState runs only when it succeeds.
         this.updateManager = AppUpdateManagerFactory.create(this.getApplicationContext());
         this.updateManager.getAppUpdateInfo().addOnSuccessListener(result -> onUpdateState(result));
      }

   }

   /**
    * Created as a field initializer while the activity is constructed, so it posts to that
    * thread's looper.
    */
   private static class SplashHandler extends Handler {
      public SplashHandler(SplashActivity activity) {
         WeakReference mTarget = new WeakReference(activity);
      }
   }
}
