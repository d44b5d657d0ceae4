package basic.guru.gforms;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import basic.guru.gforms.view.FormResponseAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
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

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lists the responses of one form, using the results of an Apps Script function. Cached JSON is
 * shown first, and then a live request refreshes it and rewrites the cache.
 */
public class FormResponseFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String FORM_OFFLINE_DATA = "formOfflineData";

    private JSONArray formResponses;
    private JSONArray formItems;

    private View rootView;
    private ProgressBar progress;
    private ListView listView;
    private FormResponseAdapter adapter;

    private static final String ACCOUNT_NAME = "accountName";

    private GoogleAccountCredential googleAccountCredential;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The responses are stored under the form id, and the items under the form id followed by
     * "Items".
     */
    private String responsesCacheKey;
    private String itemsCacheKey;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    public FormResponseFragment() {
    }

    /**
     * Factory method to create a new instance of this fragment.
     * The parameters are currently not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FormResponseFragment.
     */
    public static FormResponseFragment newInstance(String param1, String param2) {
        FormResponseFragment fragment = new FormResponseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.layout_form_responses, container, false);
        progress = (ProgressBar) rootView.findViewById(R.id.progress_form_response);

        // Initialize credentials.
        googleAccountCredential = GoogleAccountCredential.usingOAuth2(
                getContext(), Arrays.asList(AppConstants.SCOPES))
                .setBackOff(new ExponentialBackOff());

        listView = (ListView) rootView.findViewById(R.id.listView_form_responses);

        // If the intent has no FORM_ID, the keys become "null" and "nullItems", so every such form
        // shares one cache entry.
        responsesCacheKey = getActivity().getIntent().getStringExtra("FORM_ID");
        itemsCacheKey = responsesCacheKey + "Items";
        final View adLayout = inflater.inflate(R.layout.inflate_native_small_ad, null, false);
        // The ad header takes list position 0, which shifts every response by one in onItemClick.
        // It is added before updateUI sets the adapter, which older platforms require.
        listView.addHeaderView(adLayout);
        try {
            // Activity preferences are private to the hosting activity, so this cache is separate
            // from the "gforms" file that holds the account name.
            formResponses = new JSONArray(getActivity().getPreferences(Context.MODE_PRIVATE).getString(responsesCacheKey, "[]"));
            formItems = new JSONArray(getActivity().getPreferences(Context.MODE_PRIVATE).getString(itemsCacheKey, "[]"));
            updateUI();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cached list is already on screen before this call, so the list stays filled while
        // the network request runs or if it fails.
        getResultsFromApi();

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        AdRequest request = new AdRequest.Builder()
                .addTestDevice("AB58EC450E2031533512178F1908B6C8")
                .build();
        ((NativeExpressAdView) adLayout.findViewById(R.id.adView)).loadAd(request);

        return rootView;
    }

// Google App Script API

    private void getResultsFromApi() {
        if (!isGooglePlayServicesAvailable()) {
            getGooglePlayServices();
        } else if (googleAccountCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else if (!isDeviceOnline()) {
            showSimpleAlert("No Connection",
                    "No network connection available.", "OK");
        } else {
            new MakeAppScriptRequestTask(googleAccountCredential).execute();
        }
    }

    /**
     * EasyPermissions calls this method again when REQUEST_PERMISSION_GET_ACCOUNTS is granted, so
     * the account lookup resumes without help from onActivityResult.
     */
    @AfterPermissionGranted(AppConstants.REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(
                getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            // A saved account name is reused, so the account picker only appears on the first run
            // or after the saved entry or its account on the device is gone.
            String accountName = getActivity().getSharedPreferences("gforms", Context.MODE_PRIVATE)
                    .getString(ACCOUNT_NAME, null);
            if (accountName != null && googleAccountCredential.setSelectedAccountName(accountName).getSelectedAccountName() != null) {
                getResultsFromApi();
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        googleAccountCredential.newChooseAccountIntent(),
                        AppConstants.REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    "Forms app needs to access your Google Drive account.",
                    AppConstants.REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions invoke the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rejected account pick or authorization closes the whole activity.
        switch (requestCode) {
            case AppConstants.REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != Activity.RESULT_OK) {
                    showSimpleAlert("Google Play Services",
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app."
                            , "OK");
                } else {
                    getResultsFromApi();
                }
                break;
            case AppConstants.REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // When the picker returns a null name, nothing happens: the account stays
                    // unset, and there is no retry and no finish.
                    if (accountName != null) {
                        SharedPreferences settings =
                                getActivity().getSharedPreferences("gforms", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(ACCOUNT_NAME, accountName);
                        editor.apply();
                        googleAccountCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                } else {
                    getActivity().finish();
                }
                break;
            case AppConstants.REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    getResultsFromApi();
                } else {
                    getActivity().finish();
                }
                break;
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(getActivity());
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void getGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        // An error the user cannot resolve gets no dialog, so the fragment silently stays on its
        // cached data.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                getActivity(),
                connectionStatusCode,
                AppConstants.REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /*
     * An asynchronous task that handles the Google Apps Script Execution API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    private class MakeAppScriptRequestTask extends AsyncTask<Void, Void, String> {
        private Script scriptService = null;
        private Exception exception = null;

        MakeAppScriptRequestTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            scriptService = new com.google.api.services.script.Script.Builder(
                    transport, jsonFactory, setHttpTimeout(credential))
                    .setRootUrl(AppConstants.scriptRootUrl())
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }

        /**
         * Background task to call Google Apps Script Execution API.
         *
         * @param params no parameters needed for this task.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                exception = e;
                cancel(true);
                return null;
            }
        }


        @Override
        protected void onPreExecute() {
            if (progress != null)
                progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String response) {

            if (progress != null)
                progress.setVisibility(View.GONE);

            // getActivity is null once the fragment is detached, and in that case the result is
            // dropped rather than written to preferences. An empty result also leaves the cached
            // list unchanged.
            if (getActivity() != null && response != null && response.length() > 0) {
                try {
                    // The script result is expected to be a JSON array of two arrays: index 0
                    // holds the responses and index 1 holds the form items. A different shape
                    // throws JSONException, which leaves the old data in place.
                    formResponses = new JSONArray(response).getJSONArray(0);
                    formItems = new JSONArray(response).getJSONArray(1);


                    SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(responsesCacheKey, formResponses.toString());
                    editor.putString(itemsCacheKey, formItems.toString());
                    editor.apply();

                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Call Google Apps Script Execution API to run the script function
         * "getFormResponses" with the form URL as its only parameter.
         *
         * @return the result returned by the script as a string, or an empty
         * string if there is none.
         * @throws IOException
         */
        private String getDataFromApi() throws IOException, GoogleAuthException {
            // Create an execution request object.
            String data = "";
            List<Object> parameter = new ArrayList<>();
            // The form URL is the only argument the script function receives.
            parameter.add(getActivity().getIntent().getStringExtra("FORM_URL"));
            ExecutionRequest request = new ExecutionRequest()
                    .setFunction("getFormResponses")
                    .setParameters(parameter);
            // Make the API request
            Operation op = scriptService.scripts()
                    .run(AppConstants.currentAPIId, request).execute();

            if (op.getError() != null) {
                throw new IOException(getScriptError(op));
            }
            if (op.getResponse() != null &&
                    op.getResponse().get("result") != null) {
                // The result provided by the API is passed on as its string form.
                data = op.getResponse().get("result").toString();
            }

            return data;
        }

        /**
         * Interpret an error response returned by the API and return a String
         * summary that can be shown to the user.
         *
         * @param op the Operation returning an error response
         * @return summary of error response, or null if Operation returned no
         * error
         */
        private String getScriptError(Operation op) {
            if (op.getError() == null) {
                return null;
            }

            // Extract the first set of error details. It holds the script's
            // 'errorMessage' and an array of stack trace elements (which also
            // need to be cast as Maps).
            Map<String, Object> detail = op.getError().getDetails().get(0);
            List<Map<String, Object>> stacktrace =
                    (List<Map<String, Object>>) detail.get("scriptStackTraceElements");

            StringBuilder sb =
                    new StringBuilder("\nScript error message: ");
            sb.append(detail.get("errorMessage"));

            if (stacktrace != null) {
                // There may not be a stacktrace if the script didn't start
                // executing.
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

        @Override
        protected void onCancelled() {
            if (exception != null) {
                // An authorization error opens the consent screen. The result returns as
                // REQUEST_AUTHORIZATION, and that retries the call.
                if (exception instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) exception).getIntent(),
                            AppConstants.REQUEST_AUTHORIZATION);
                } else {
                    if (getActivity() != null)
                        Log.e("ERROR", exception.toString());
                }
            } else {
                Log.e("Request", "Cancel");
            }

            if (progress != null)
                progress.setVisibility(View.GONE);
        }
    }


// UI Utilities

    private static HttpRequestInitializer setHttpTimeout(
            final HttpRequestInitializer requestInitializer) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                requestInitializer.initialize(httpRequest);
                // Wraps the credential so each request still gets its auth headers before the
                // longer read timeout is set. Script runs can take minutes, so the timeout is set
                // to 380000 ms.
                httpRequest.setReadTimeout(380000);  // read timeout of 380 seconds
            }
        };
    }

    private void updateUI() {
        // An empty response list leaves the list view as it was, so a form with no responses shows
        // nothing new.
        if (formResponses != null && formResponses.length() > 0) {
            listView.setVisibility(View.VISIBLE);

            adapter = new FormResponseAdapter(getActivity(), formResponses);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            rootView.findViewById(R.id.btn_view_summary);
        }
    }

    private void showSimpleAlert(String title, String message, String buttonText) {
        if (progress != null)
            progress.setVisibility(View.GONE);
        // Builds the dialog through getActivity, which is null when the fragment is detached.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.dialogTheme);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Position counts the ad header, so for 3 responses the taps are positions 1 to 3. The
        // check uses formResponses with >=, while the index below uses formItems.
        if (formItems != null && formResponses.length() >= position)
            try {
                sendFirebaseEvent("new_Viewed_responses");

                Intent intent = new Intent(getActivity(), ResponseViewActivity.class);

                // Reads items from the end of the array. With 3 items, position 1 maps to index 2
                // and position 3 maps to index 0. This matches responses read at position - 1 only
                // if the two arrays are in opposite orders.
                int positionIndex = formItems.length() - position;

                intent.putExtra("FORM_ITEMS", formItems.get(positionIndex).toString());
                intent.putExtra("FORM_TITLE", getActivity().getIntent().getStringExtra("FORM_TITLE"));
                intent.putExtra("FORM_DESCRIPTION", getActivity().getIntent().getStringExtra("FORM_DESCRIPTION"));
                // Position 0 is the ad header, so responses start at position 1
                intent.putExtra("RESPONSE_DATE", formResponses.getJSONObject(position - 1).getString("submitTime"));
                intent.putExtra("RESPONSE_EMAIL", formResponses.getJSONObject(position - 1).getString("email"));

                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    private void sendFirebaseEvent(String contentType) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
