/*
 * Holds one form's responses and opens a chosen response in ResponseViewActivity. onCreateView
 * loads the cached responses and items for the form id from the hosting activity's private
 * preferences, and a missing key gives an empty array ("[]"). MakeRequestTask runs the Apps Script
 * function getFormResponses for the form URL on a background thread. On success it replaces both
 * arrays and writes them back under the same two keys, and onItemClick reads both arrays at the
 * same index. Failures go through task cancellation: an auth error opens the consent screen, and
 * any other error shows an alert.
 */
package basic.guru.gforms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.script.Script;
import com.google.api.services.script.model.ExecutionRequest;
import com.google.api.services.script.model.Operation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * onItemClick uses row position i as an index into both formResponses and formItems, so the two
 * arrays must keep the same length and order.
 */
public class FormResponseSummaryFragment extends Fragment implements AdapterView.OnItemClickListener {
    private View layoutView;
    private ProgressBar progress;
    /**
     * JSON array of response objects; each entry is read for its submitTime and email strings.
     */
    private JSONArray formResponses;
    /**
     * The FORM_ID extra of the hosting activity's intent, used directly as the preferences key for
     * the cached responses.
     */
    private String responsesCacheKey;
    /**
     * The responses key with "Items" appended; for example, form id abc gives abcItems.
     */
    private String itemsCacheKey;

    /**
     * Parallel to formResponses: entry i is the item array of response i, passed whole to
     * ResponseViewActivity.
     */
    private JSONArray formItems;

    public FormResponseSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * All inputs come from the hosting activity's intent rather than from the argument bundle.
     */
    public static FormResponseSummaryFragment newInstance(String param1, String param2) {
        FormResponseSummaryFragment fragment = new FormResponseSummaryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        layoutView = inflater.inflate(R.layout.layout_form_summary, container, false);
        // MakeRequestTask shows this spinner while it runs; onPostExecute and showSimpleAlert hide
        // it.
        progress = (ProgressBar) layoutView.findViewById(R.id.progress_form_response);
        responsesCacheKey = getActivity().getIntent().getStringExtra("FORM_ID");
        itemsCacheKey = responsesCacheKey + "Items";
        try {
            // getPreferences is private to the hosting activity, so only code in that activity
            // shares this cache.
            formResponses = new JSONArray(getActivity().getPreferences(Context.MODE_PRIVATE).getString(responsesCacheKey, "[]"));
            formItems = new JSONArray(getActivity().getPreferences(Context.MODE_PRIVATE).getString(itemsCacheKey, "[]"));

        } catch (JSONException e) {
            // On malformed cached JSON the stack trace is printed, and a field whose parse failed
            // keeps its prior value (null on first creation).
            e.printStackTrace();
        }
        return layoutView;
    }


    public void updateUI() {
        if (formResponses != null && formResponses.length() > 0) {

        }
    }


    /**
     * Hides the spinner first so it does not keep spinning behind the dialog; the single button
     * only dismisses the dialog.
     */
    private void showSimpleAlert(String title, String message, String buttonText) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // formResponses must also have an entry at i with submitTime and email; otherwise a
        // JSONException is printed and no activity starts.
        if (formItems != null && formItems.length() - 1 >= i) {
            try {
                Intent intent = new Intent(getActivity(), ResponseViewActivity.class);
                // Sends response i's item array as a JSON string, which ResponseViewActivity
                // parses back with new JSONArray.
                intent.putExtra("FORM_ITEMS", formItems.get(i).toString());
                // The title and description are forwarded unchanged from this activity's own
                // intent.
                intent.putExtra("FORM_TITLE", getActivity().getIntent().getStringExtra("FORM_TITLE"));
                intent.putExtra("FORM_DESCRIPTION", getActivity().getIntent().getStringExtra("FORM_DESCRIPTION"));
                intent.putExtra("RESPONSE_DATE", formResponses.getJSONObject(i).getString("submitTime"));
                intent.putExtra("RESPONSE_EMAIL", formResponses.getJSONObject(i).getString("email"));
                startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Wraps the credential so each request first gets the credential's own setup and then a read
     * timeout of 380000 ms (380 seconds).
     */
    private static HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                requestInitializer.initialize(httpRequest);
                httpRequest.setReadTimeout(380000);
            }
        };
    }

    /**
     * doInBackground runs off the main thread and returns the script result as text. The other
     * callbacks run on the main thread, and after a cancel AsyncTask calls onCancelled instead of
     * onPostExecute.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, String> {
        private Script scriptService = null;
        /**
         * Set only by doInBackground; onCancelled uses it to tell a failed call (non-null) from an
         * outside cancel (null).
         */
        private Exception exception = null;

        MakeRequestTask(GoogleAccountCredential credential) {
            // Each task builds its own Script client; the application name comes from the app_name
            // string resource.
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            scriptService =
                    new Script.Builder(transport, jsonFactory, setHttpTimeout(credential))
                            .setApplicationName(getString(R.string.app_name))
                            .build();
        }

        @Override
        protected String doInBackground(Void... nullParameters) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                exception = e;
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
                // stored exception is handled on the main thread.
                cancel(true);
                return null;
            }
        }


        @Override
        protected void onPreExecute() {
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // This only covers a task that completed; after a failure onCancelled runs instead.
            if (progress!=null) {
                progress.setVisibility(View.GONE);
            }
            // An empty result, meaning the response held no result value, leaves the fields and
            // the cache as they were.
            if (result != null  && result.length() >0) {
                try {
                    // Here is the code to provide offline support for forms
                    formResponses = new JSONArray(result).getJSONArray(0);
                    formItems = new JSONArray(result).getJSONArray(1);
                    SharedPreferences   settings = getActivity().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Writes under the same keys that onCreateView reads, so the next open loads
                    // these arrays without a network call; apply saves asynchronously.
                    editor.putString(responsesCacheKey, formResponses.toString());
                       editor.putString(itemsCacheKey, formItems.toString());
                       editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Call the Apps Script API to run the function that returns the
         * responses and items of the selected form.
         *
         * @return the script result as a string, empty if there is none
         * @throws IOException if the script returned an error
         */
        private String getDataFromApi() throws IOException, GoogleAuthException {

            // Create an execution request object.
            List<Object> parameter = new ArrayList<>();
            // The only script argument is the FORM_URL extra of the hosting activity's intent.
            parameter.add(getActivity().getIntent().getStringExtra("FORM_URL"));
            ExecutionRequest request = new ExecutionRequest()
                    .setFunction("getFormResponses")
                    .setParameters(parameter);
            // currentAPIId must be a deployed script id for this call to succeed.
            Operation op =
                    scriptService.scripts().run(AppConstants.currentAPIId, request).execute();

            // Script-side failures arrive in op.getError rather than as an HTTP error. Turning
            // them into an IOException sends them through doInBackground's catch to onCancelled.
            if (op.getError() != null) {
                // The API executed, but the script returned an error.
                throw new IOException(getScriptError(op));
            }
            // Starts empty so that a missing response or result returns "", which onPostExecute
            // treats as nothing to cache.
            String data = "";

            if (op.getResponse() != null && op.getResponse().get("result") != null) {
                data = op.getResponse().get("result").toString();
            }
            return data;
        }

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

            // Stack frames are optional; without them the text ends right after the message.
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

        @Override
        protected void onCancelled() {
            // A non-null exception means doInBackground failed; null means something else
            // cancelled the task.
            if (exception != null) {
                if (exception instanceof UserRecoverableAuthIOException) {
                    // REQUEST_AUTHORIZATION starts the consent screen the auth error carries, so
                    // the user can grant access and retry.
                    startActivityForResult(((UserRecoverableAuthIOException) exception).getIntent(), AppConstants.REQUEST_AUTHORIZATION);

                } else if (getActivity() != null) {
                    // Shown only while the fragment is attached, since the alert builder needs the
                    // activity; when detached, the error is dropped.
                    showSimpleAlert("Oops", "Something went wrong.", "Try later");
                }
            } else {
                // No stored exception: the task was cancelled from outside, so only a log line is
                // written.
                Log.e("Request", "Cancel");
            }

        }
    }

}
