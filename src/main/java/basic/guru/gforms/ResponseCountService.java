/*
 * Checks tracked forms for new responses in the background and posts a notification when a form's
 * count rises. Each intent reads the saved account from the "gforms" preferences. When Play
 * Services, a network connection and that account are all present, it runs the Apps Script
 * function pullResponses. The returned counts are matched by id against the "formOfflineData"
 * array in the same preferences. A higher remote count posts a notification that opens
 * LaunchActivity with the form's URL, and the stored count is raised so those responses are not
 * reported again. Errors are only printed, and the stored counts stay unchanged.
 */
package basic.guru.gforms;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.script.Script;
import com.google.api.services.script.model.ExecutionRequest;
import com.google.api.services.script.model.Operation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles intents one at a time on a worker thread, so the blocking script call here
 * runs off the main thread without its own task.
 */
public class ResponseCountService extends IntentService {
    /**
     * Rebuilt on every intent with AppConstants.SCOPES and exponential back-off.
     */
    private GoogleAccountCredential googleAccountCredential;
    /**
     * Assigned by fetchResponseCounts before getResponseDetails uses it.
     */
    private Script scriptService = null;
    private static final String ACCOUNT_NAME = "accountName";
    /**
     * Set at the start of each onHandleIntent; sendFirebaseEvent depends on it being set.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public ResponseCountService() {
        super("ResponseCountService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        googleAccountCredential =
                GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(AppConstants.SCOPES))
                        .setBackOff(new ExponentialBackOff());

        SharedPreferences settings =
                getSharedPreferences("gforms", Context.MODE_PRIVATE);
        // With no saved account, the intent ends without any network call.
        String accountName = settings.getString(ACCOUNT_NAME, null);
        if(accountName!=null){
            googleAccountCredential.setSelectedAccountName(accountName);
            getResultsFromApi();
        }
    }

    private void getResultsFromApi() {
        // If Play Services, connectivity or the account check fails, the fetch is skipped
        // silently, with no retry.
        if (isGooglePlayServicesAvailable() && isDeviceOnline()
                && googleAccountCredential.getSelectedAccountName() != null) {
            fetchResponseCounts(googleAccountCredential);
        }
    }

    private void fetchResponseCounts(GoogleAccountCredential credential) {
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // This client sets its root URL from AppConstants.scriptRootUrl() before building.
        scriptService =
                new Script.Builder(transport, jsonFactory, setHttpTimeout(credential))
                        .setRootUrl(AppConstants.scriptRootUrl())
                        .setApplicationName(getString(R.string.app_name))
                        .build();
        String result = null;
        try {
            result = getResponseDetails();
        } catch (IOException | GoogleAuthException e) {
            // After a failed call, result stays null and the stored counts are left as they were.
            e.printStackTrace();
        }

        if (result != null  && result.length() >0) {
            try {
                SharedPreferences settings =
                        getSharedPreferences("gforms", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Tracked forms are JSON objects with id, name and responseCount; a missing key
                // gives an empty array, so nothing matches.
                JSONArray trackedForms = new JSONArray(settings.getString("formOfflineData", "[]"));
                // The script result must be a JSON array of objects, each with id, responseCount
                // and URL.
                JSONArray responseArray= new JSONArray(result);

                // Every returned form is compared with every tracked one, so a tracked id listed
                // twice is updated and notified in both entries.
                for (int j = 0; j < responseArray.length(); j++) {
                    JSONObject responseDetails = responseArray.getJSONObject(j);
                    for (int i = 0; i < trackedForms.length(); i++) {
                        JSONObject formDetails=  trackedForms.getJSONObject(i);
                        if (responseDetails.getString("id").equals(formDetails.getString("id"))){
                            // Only an increase notifies; an equal or lower remote count leaves the
                            // stored count as it is. For example, stored 5 and remote 8 give "3
                            // new Responses" and store 8.
                            if(responseDetails.getInt("responseCount")> formDetails.getInt("responseCount")){
                                sendNotification(formDetails.getString("name"),String.valueOf(responseDetails.getInt("responseCount") -
                                                formDetails.getInt("responseCount"))+ " new Responses",
                                         responseDetails.getString("URL") );
                                formDetails.remove("responseCount");
                                formDetails.put("responseCount",responseDetails.getInt("responseCount"));
                                trackedForms.put(i, formDetails);
                                // The whole array is rewritten after each change; apply saves
                                // asynchronously.
                                editor.putString("formOfflineData", trackedForms.toString());
                                editor.apply();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the script's result as text, or "" when the response has no result. Script-side
     * errors become an IOException carrying getScriptError's text.
     */
    private String getResponseDetails() throws IOException, GoogleAuthException {
        // Create an execution request object.
        List<Object> parameter = new ArrayList<>();
        ExecutionRequest request = new ExecutionRequest()
                .setFunction("pullResponses")
                .setParameters(parameter);
        // currentAPIId must be a deployed script id; "pullResponses" gets no arguments.
        Operation op =
                scriptService.scripts().run(AppConstants.currentAPIId, request).execute();

        if (op.getError() != null) {
            // The API executed, but the script returned an error.
            throw new IOException(getScriptError(op));
        }
        String data = "";

        if (op.getResponse() != null && op.getResponse().get("result") != null) {
            data = op.getResponse().get("result").toString();
        }
        return data;
    }

    /**
     * Joins the first error detail's message with each stack frame as function:lineNumber. For
     * example, message X and frame f at 12 give "\nScript error message: X\nScript error
     * stacktrace:\n  f:12\n".
     */
    private String getScriptError(Operation op) {
        if (op.getError() == null) {
            return null;
        }

        // Extract the first (and only) set of error details and cast as a Map.
        // The values of this map are the script's 'errorMessage' and 'errorType', and
        // an array of stack trace elements (which also need to be cast as Maps).
        Map<String, Object> detail = op.getError().getDetails().get(0);
        List<Map<String, Object>> stacktrace =
                (List<Map<String, Object>>) detail.get("scriptStackTraceElements");

        StringBuilder sb =
                new StringBuilder("\nScript error message: ");
        sb.append(detail.get("errorMessage"));

        if (stacktrace != null) {
            sb.append("\nScript error stacktrace:");
            for (Map<String, Object> elem : stacktrace) {
                sb.append("\n  ");
                sb.append(elem.get("function"));
                sb.append(":");
                sb.append(elem.get("lineNumber"));
            }
        }
        sb.append("\n");
        return sb.toString();
    }


    /**
     * Keeps the credential's own request setup and then sets a 380000 ms (380 seconds) read
     * timeout on each request.
     */
    private HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                requestInitializer.initialize(httpRequest);
                httpRequest.setReadTimeout(380000);
            }
        };
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS, including one that needs a Play Services update, counts
        // as unavailable.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }


    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void sendNotification(String title, String body,String responseURL) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        // Tapping the notification opens LaunchActivity with FROM_PUSH_SERVICE set to true and the
        // form's URL.
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.putExtra("FROM_PUSH_SERVICE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URL",responseURL);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap carries the URL of the latest notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int smallIcon= R.mipmap.ic_launcher;
        // API 16 (Jelly Bean) and above use the lollipop drawable as the small icon; earlier
        // versions use the launcher icon.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            smallIcon=R.drawable.lollipop;
        Notification notification =
                new NotificationCompat.Builder(getBaseContext()).setContentTitle(title).setContentText(body).setContentIntent(pendingIntent)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(icon)
                        .setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).build();
        // With the fixed id 0, each notification replaces the one still shown, so when several
        // forms change in one pass only the last stays visible.
        notificationManager.notify(0, notification);
        sendFirebaseEvent("Notification_sent");
    }

    /**
     * Logs a SELECT_CONTENT event whose content type carries the given name, such as
     * Notification_sent.
     */
    private void sendFirebaseEvent(String eventName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
