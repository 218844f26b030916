/*
 * Sends the device's FCM token with device, install and purchase details as JSON to the push
 * server. register starts an AsyncTask whose background step builds the HTTPS gateway URL, posts
 * the body and returns the reply text or null; that result then goes to the TokenCallback on the
 * main thread.
 */
package talvebex.bible.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Locale;

import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.gainshomer.AppHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public enum RegistrationClient {

    INSTANCE;

    /**
     * Package-private; each call starts a new task, executed with no parameters, so
     * doInBackground's varargs are empty.
     */
    void register(String registrationId, TokenCallback callback) {
        new RegisterTask(registrationId, callback).execute();
    }

    /**
     * Sends the FCM token and device details to the push server
     */
    static class RegisterTask extends AsyncTask<String, Void, String> {
        private final String registrationId;
        private final TokenCallback callback;

        RegisterTask(String registrationId, TokenCallback callback) {
            this.registrationId = registrationId;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {

            // Settings
            AppHelper settings = AppHelper.INSTANCE;
            Context context = OverwhDaniel.getAppContext();
            // Reads the file named BiblePreferences, not the default preferences file that
            // NotificationHandler reads.
            SharedPreferences preferences = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

            // Purchase
            String billingLine = preferences.getString("purchaseInfo", "");
            // purchaseInfo falls back to "" and removeAds to 0 when never stored; both go into the
            // body as they are.
            int removeAds = preferences.getInt("removeAds", 0);

            // Gateway URL
            String gatewayURL = context.getResources().getString(R.string.ojustiHattil);
            gatewayURL = gatewayURL + "push";
            if (!gatewayURL.endsWith("\\") && !gatewayURL.endsWith("/")) {
                gatewayURL += "/";
            }
            if (gatewayURL.startsWith("http://")) {
                gatewayURL = "https://" + gatewayURL.substring("http://".length());
            } else if (!gatewayURL.startsWith("https://")) {
                gatewayURL = "https://" + gatewayURL;
            }

            // Device properties
            JSONObject object = new JSONObject();
            HttpClient httpClient = null;
            try {
                // JSONObject.put can throw JSONException, which the catch below turns into a null
                // result like any other failure.
                object.put("gcm_regid", this.registrationId);
                object.put("name", settings.getAppName());
                object.put("package", context.getPackageName());
                object.put("version", settings.getVersion());
                object.put("language", Locale.getDefault().toString());
                object.put("country", settings.getCountry(context));
                object.put("ver_code", settings.getVersionCode(context));
                object.put("ver_name", settings.getVersionName(context));
                object.put("source", settings.getSource(context));
                object.put("billing", billingLine);
                object.put("fb", settings.getSocialState(1, context));
                object.put("tw", settings.getSocialState(2, context));
                object.put("ig", settings.getSocialState(3, context));
                object.put("wa", settings.getSocialState(4, context));
                object.put("ch", settings.getSocialState(5, context));
                object.put("ads", removeAds);
                object.put("uid", settings.getUid(context));
                object.put("ref", preferences.getString("installRef", "0"));
                object.put("debug", (settings.isDebug(context) ? 1 : 0));
                object.put("emulator", (settings.isEmulator(context) ? 1 : 0));

                // API connection
                BasicHttpParams basicHttpParams = new BasicHttpParams();
                // Ten seconds each for connecting and for waiting on data, so a stalled server
                // ends the task with an exception and a null result.
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10000);
                HttpConnectionParams.setSoTimeout(basicHttpParams, 10000);
                httpClient = new DefaultHttpClient(basicHttpParams);
                StringEntity jsonEntity = new StringEntity(object.toString());
                jsonEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

                // API call
                String url = gatewayURL + "api-user/";
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(jsonEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // An error status is a failed request too.
                if (httpResponse.getStatusLine().getStatusCode() >= 400) {
                    return null;
                }
                String stringResult = null;
                // A body that cannot be read also yields null, the same value as every other
                // failure.
                try { stringResult = EntityUtils.toString(httpResponse.getEntity()); } catch (IOException e) { e.printStackTrace(); }
                return stringResult;
            }
            catch (Exception exc) {
                exc.printStackTrace();
                return null;
            }
            finally {
                // The client's connections are released once the call is over, whatever its outcome.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread after doInBackground and passes its string on unchanged,
            // including null.
            this.callback.onResult(response);
        }

    }

}
