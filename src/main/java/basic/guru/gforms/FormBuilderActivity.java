/*
 * Lets the user compose a Google Form as a vertical list of item views, starting empty, from
 * template JSON or from a form fetched for editing, and sends it to an Apps Script function
 * through the Apps Script API. Each item view in containerLayout is paired with a JSONObject in
 * currentFormItems, and getFormData copies the typed values back into those objects before a
 * submit request. Submitting runs two chained yes/no dialogs and then prepareServerCall. That
 * method checks Play Services, account choice, permission and network, and is re-entered from
 * onActivityResult after each fix, before it starts BuildFormAppScriptTask. The task's result
 * either rebuilds the item views when an edit is loaded or opens a success dialog to share or view
 * the new form.
 */
package basic.guru.gforms;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * This activity builds/edits the form and adds/edits the items in to it.
 *
 * @see AppConstants
 * @see FirebaseAnalytics
 * @see InterstitialAd
 * @see GoogleApiAvailability
 */

public class FormBuilderActivity extends AppCompatActivity {

    /**
     * Icons for the add-item menu, indexed by the same position as formItems. The menu position is
     * also the item type code passed to addNewFormItem, so entry 5 pairs with the scale layout and
     * entry 6 with the grid layout in getItemView.
     */
    private final int[] formItemMenuIcons = {R.mipmap.ic_action_short_text, R.mipmap.ic_action_sort, R.mipmap.ic_action_radio_button_checked,
            R.mipmap.ic_action_check_box, R.mipmap.ic_action_arrow_drop_down_circle, R.mipmap.ic_action_linear_scale,
            R.mipmap.ic_action_grid_on, R.mipmap.ic_action_date_range, R.mipmap.ic_action_access_time};
    /**
     * Values the scale's start spinner offers, by position: position 0 stores 0 and position 1
     * stores 1. getFormData writes the position itself, which matches these values, and
     * setUIElements maps a stored value back with getIndexOfArray.
     */
    final int[] scaleLowerBound = {0, 1};
    /**
     * Values the scale's end spinner offers, by position. getFormData stores position + 2, so
     * position 0 gives 2 and position 8 gives 10, and getIndexOfArray maps 10 back to position 8.
     */
    final int[] scaleUpperBound = {2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Set from the IS_EDIT_FORM extra. It makes the first request load the existing form, makes
     * the progress message read as building, and makes later submits add the form URL and a true
     * flag to the createForm parameters.
     */
    private boolean isEditForm;
    /**
     * Menu labels from the form_items array resource. The adapter uses its length as the item
     * count and indexes formItemMenuIcons with the same position, so the resource must not list
     * more entries than there are icons.
     */
    private String[] formItems;
    /**
     * OAuth2 credential whose selected account comes from preferences or the picker.
     * prepareServerCall does not start a request until it has one.
     */
    private GoogleAccountCredential googleAccountCredential = null;
    private EditText formTitle, formDescription;
    /**
     * Holds the item views. getFormData expects item i at child i + 2, so two views precede the
     * first item in this container.
     */
    private LinearLayout containerLayout;
    /**
     * Chooses the request in getDataFromApi: false calls editForms to load the form, and true
     * calls createForm with the composed items. It is false only while an edit form is being
     * loaded; onPostExecute sets it back to true after building the views.
     */
    private boolean isSubmitForm = true;
    private LayoutInflater inflater;
    /**
     * JSON for each item, in the same order as the item views, with the keys itemType, itemTitle,
     * itemDescription, itemOption1, itemOption2 and isRequired. It is serialised as one array
     * string for createForm.
     */
    private ArrayList<JSONObject> currentFormItems;
    private ProgressDialog progressDialog;
    /**
     * The running request, kept so onDestroy can cancel it. Each prepareServerCall that gets past
     * its checks replaces it.
     */
    private BuildFormAppScriptTask buildTask;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Answers to the two submit dialogs. onClickFormBuilder resets them, and they are sent as the
     * fourth and fifth createForm parameters.
     */
    private boolean isCollectEmail = false, isLimitOneResponse = false;
    /**
     * True when the next back press should ask for confirmation rather than leave; see
     * onBackPressed and exitAlert.
     */
    private boolean isBackPressedFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_form_builder);

        // Created once and reused for every request: onPreExecute shows it, and onPostExecute or
        // onCancelled dismisses it.
        progressDialog = new ProgressDialog(this, R.style.dialogTheme);
        // The scopes come from AppConstants, and the ExponentialBackOff sets how the credential
        // waits between retries.
        googleAccountCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(AppConstants.SCOPES)).setBackOff(new ExponentialBackOff());
        isEditForm = getIntent().getBooleanExtra("IS_EDIT_FORM", false);
        inflater = getLayoutInflater();

        // Labels for the add-item menu, read once; the adapter reads this field on each row.
        formItems = getResources().getStringArray(R.array.form_items);
        currentFormItems = new ArrayList<>();
        containerLayout = (LinearLayout) findViewById(R.id.linearLayout_form_item_container);
        formTitle = (EditText) findViewById(R.id.edt_form_compose_title);
        // Title and description are prefilled only for non-empty extras. When the fields stay
        // empty, getDataFromApi falls back to default text.
        if (getIntent().getStringExtra("FORM_TITLE") != null && getIntent().getStringExtra("FORM_TITLE").length() > 0)
            formTitle.setText(getIntent().getStringExtra("FORM_TITLE"));
        formDescription = (EditText) findViewById(R.id.edt_form_compose_description);
        if (getIntent().getStringExtra("FORM_DESCRIPTION") != null && getIntent().getStringExtra("FORM_DESCRIPTION").length() > 0)
            formDescription.setText(getIntent().getStringExtra("FORM_DESCRIPTION"));

        if (isEditForm) { // if form is editing, call HTTP call to extract details of the form
            // With this false, the first request is the editForms load and doInBackground skips
            // getFormData, since no item views exist yet.
            isSubmitForm = false;
            prepareServerCall();
        } else if (getIntent().getBooleanExtra("IS_TEMPLATE", false)) { // if form is a template, build UI from the template data passed in the intent
            // The template string goes through the same buildForm path as a loaded edit response,
            // so it must be a JSON array of item objects.
            buildForm(getIntent().getStringExtra("TEMPLATE"));
        } else { // if new form is to be build
            // A new form starts with one item of type 0, which uses the general layout.
            addNewFormItem(0);
        }

        // The browser button opens FORM_URL, so it is shown only when that extra is non-empty.
        if (getIntent().getStringExtra("FORM_URL") != null && getIntent().getStringExtra("FORM_URL").length() > 0)
            findViewById(R.id.btn_form_browser).setVisibility(View.VISIBLE);

        // Used only by sendFirebaseEvent.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this); // firebase analytics to track necessary events

        // InterstitialAds Unit to display ads.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Each time the ad is closed another one is requested, so a fresh ad starts loading for
        // the next submit.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad may be ready by the time the user submits.
        requestNewInterstitial();
    }

    /**
     * Requested new InterstitialAd Bid
     */
    private void requestNewInterstitial() {
        // Builds a request with one registered test device and starts loading;
        // interstitialAd.isLoaded stays false until loading finishes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Firebase Analytics to track events.
     *
     * @param value event identifier.
     */
    private void sendFirebaseEvent(String value) {
        // Every event is logged as SELECT_CONTENT with the given value as its content type, so
        // values such as new_Forms_created tell the events apart.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, value);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * this will send HTTP request to create new form and show the interstitial
     * if one is loaded.
     */
    private void submitFormTask() {
        // The event is logged before the network check, so offline attempts are counted too.
        sendFirebaseEvent("new_Forms_created");
        // prepareServerCall checks the network again, but this check shows a message about
        // publishing.
        if (!isDeviceOnline())
            showSimpleAlert("No Connection", "Network connection is necessary to publish the form.", "OK");
        else {
            prepareServerCall();
            // The ad is shown after the task has started, so the request runs while the ad covers
            // the screen. If no ad is loaded, nothing else changes.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                sendFirebaseEvent("new_interstitial_templates");
            }
        }
    }

    /**
     * Gets availability of Google Play Services.
     */
    private void getGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Only errors the user can resolve get a dialog. Any other status ends the flow without
        // starting the task.
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode))
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's result returns to onActivityResult as REQUEST_GOOGLE_PLAY_SERVICES, which
        // retries prepareServerCall on RESULT_OK.
        Dialog dialog = apiAvailability.getErrorDialog(this, connectionStatusCode, AppConstants.REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Called when an activity launched here (account picker, authorization,
     * Google Play Services resolution) returns.
     *
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode  code indicating the result of the incoming activity result.
     * @param data        intent data.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The account picker is started by chooseAccount. The chosen name is saved in
            // preferences so that later launches skip the picker.
            case AppConstants.REQUEST_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getSharedPreferences("gforms", Context.MODE_PRIVATE);
                        // The name is stored under accountName in the gforms preferences, where
                        // chooseAccount reads it on later launches.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("accountName", accountName);
                        editor.apply();
                        googleAccountCredential.setSelectedAccountName(accountName);
                        // With an account set, prepareServerCall moves on to the network check and
                        // then the request.
                        prepareServerCall();
                    }
                } else finish();
                break;
            // The authorization screen is started from onCancelled for a
            // UserRecoverableAuthIOException. On success the whole call is retried.
            case AppConstants.REQUEST_AUTHORIZATION:
                // After consent, the whole chain runs again from the Play Services check and
                // starts a new task.
                if (resultCode == RESULT_OK)
                    prepareServerCall();
                else finish();
                break;
            // The Play Services dialog is opened by showGooglePlayServicesAvailabilityErrorDialog.
            case AppConstants.REQUEST_GOOGLE_PLAY_SERVICES:
                // A failed resolution only shows an alert, and no request is made.
                if (resultCode != RESULT_OK)
                    showSimpleAlert("Google Play Services", "This app requires Google Play Services. Please install Google Play Services on your device and relaunch this app.", "OK");
                else prepareServerCall();
                break;
        }
    }

    /**
     * Calls appropriate prerequisites server call methods like
     * verifying network connection, google play service availability, google account credential
     */
    private void prepareServerCall() {
        // The checks run in this order and at most one branch runs per call. Each fix path (the
        // Play Services dialog, the account picker, the permission grant) calls prepareServerCall
        // again, so the task starts only once all checks pass. Example: with no saved account, the
        // first call opens the picker, and the picker's result calls back here and reaches the
        // task.
        if (!isGooglePlayServicesAvailable())
            getGooglePlayServices();
        else if (googleAccountCredential.getSelectedAccountName() == null)
            chooseAccount();
        else if (!isDeviceOnline())
            showSimpleAlert("No Connection", "No network connection available.", "OK");
        else {
            // A new task is built each time, since an AsyncTask instance can be executed only
            // once.
            buildTask = new BuildFormAppScriptTask(googleAccountCredential);
            buildTask.execute();
        }
    }

    /**
     * On app being destroyed, close AsyncTask(if running any) also.
     */
    @Override
    protected void onDestroy() {
        // cancel(true) calls onCancelled with a null exception, which only logs. A screen that
        // covers this one, such as the interstitial, only stops it, so the request goes on.
        if (buildTask != null)
            buildTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to
     * date on this device; false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS, including an out-of-date version, counts as unavailable.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Starts an activity in Google Play Services so the user can pick an
     * account.
     */
    @AfterPermissionGranted(AppConstants.REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        // Without GET_ACCOUNTS a request is made. EasyPermissions, given the result through
        // onRequestPermissionsResult, calls this method again through @AfterPermissionGranted once
        // it is granted.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            // The account name saved by onActivityResult after an earlier pick.
            String accountName = getSharedPreferences("gforms", Context.MODE_PRIVATE).getString("accountName", null);
            // A saved account that is gone from the device is not selected, so the picker is shown.
            if (accountName != null && googleAccountCredential.setSelectedAccountName(accountName).getSelectedAccountName() != null) {
                prepareServerCall();
            } else {
                // The picker's result arrives in onActivityResult as REQUEST_ACCOUNT_PICKER.
                startActivityForResult(googleAccountCredential.newChooseAccountIntent(), AppConstants.REQUEST_ACCOUNT_PICKER);
            }
        } else {
            EasyPermissions.requestPermissions(this, "Forms app needs to access your Google Drive account.", AppConstants.REQUEST_PERMISSION_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions rerun chooseAccount after GET_ACCOUNTS is
        // granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Allows user to share options.
     *
     * @param shareText published URL
     */
    public void shareOption(String shareText) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The link is appended to fixed text and sent as plain text to whichever app the user
        // picks.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Shared from *Forms for Google forms* app\nForm Link - " + shareText);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Opens the form URL passed to this activity in a browser.
     *
     * @param view caller's view.
     */
    public void onClickEditBrowser(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FORM_URL is the same extra that controls this button's visibility in onCreate.
        intent.setData(Uri.parse(getIntent().getStringExtra("FORM_URL")));
        startActivity(intent);
    }

    /**
     * Dialog box which asks user that form has been created and gives an option
     * - To share URL
     * - view form
     * - continue editing
     */
    private void showSuccessAckToUser(final String response) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this, R.style.dialogTheme);
        alertDialog.setTitle("Form created Successfully");
        alertDialog.setPositiveButton("Share Form", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // response is the createForm result string and is parsed on each click. A
                    // parse failure or a missing publishURL only prints a stack trace and shares
                    // nothing.
                    JSONObject formObject = new JSONObject(response);
                    shareOption(formObject.getString("publishURL"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.setNegativeButton("View Form", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    // This needs all six keys in the create response. If any one is missing, no
                    // activity is started.
                    JSONObject formObject = new JSONObject(response);
                    Intent formIntent = new Intent(FormBuilderActivity.this, FormOpenActivity.class);
                    formIntent.putExtra("FORM_URL", formObject.getString("editURL"));
                    formIntent.putExtra("FORM_VIEW_URL", formObject.getString("publishURL"));
                    formIntent.putExtra("FORM_SUMMARY", formObject.getString("responseSummary"));
                    formIntent.putExtra("FORM_ID", formObject.getString("id"));
                    formIntent.putExtra("FORM_TITLE", formObject.getString("name"));
                    formIntent.putExtra("FORM_RESPONSE_COUNT", formObject.getString("responseCount"));
                    startActivity(formIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.setNeutralButton("Continue editing", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Built form to fill the elements with previous data
     *
     * @param response Response of the form being edited.
     */
    private void buildForm(String response) {
        try {
            // The response must be a JSON array of item objects. A JSON error stops the loop at
            // the failing element, and the views already added stay.
            JSONArray responseArray = new JSONArray(response);
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject formItem = responseArray.getJSONObject(i);
                // Each element's itemType picks the layout, and setUIElements fills in its values
                // and listeners before the view is attached.
                View view = getLayoutInflater().inflate(getItemView(formItem.getInt("itemType")), null);
                setUIElements(view, formItem);
                containerLayout.addView(view);
                // The view and its JSON are appended together, so currentFormItems stays in view
                // order.
                currentFormItems.add(formItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check that the device is connected to network or not.
     *
     * @return true network connection available false network connection not available
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Asks user to select the item type to be added in the form.
     *
     * @param view view of the caller.
     */
    public void addFormItem(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The menu layout is inflated fresh for each dialog, and the adapter fills its list.
        View layoutView = inflater.inflate(R.layout.layout_inflate_form_items, null);
        alertDialog.setView(layoutView);
        final AlertDialog dialog = alertDialog.create();

        ListView listView = (ListView) layoutView.findViewById(R.id.listView_inflate_form_items);
        FormItemMenusAdapter adapter = new FormItemMenusAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked list position is passed on unchanged as the item type, so the order
                // of form_items must match the type codes used in getItemView.
                addNewFormItem(position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the values entered in the item views back into currentFormItems.
     *
     * @throws JSONException occurs when writing the values into the item json.
     */
    private void getFormData() throws JSONException {
        // Walks currentFormItems by index and reads the view at child i + 2, so the two lists must
        // line up one to one.
        for (int i = 0; i < currentFormItems.size(); i++) {
            View view = containerLayout.getChildAt(i + 2);
            JSONObject item = currentFormItems.get(i);
            EditText itemTitle = (EditText) view.findViewById(R.id.edt_form_item_question_title);
            Switch requiredStatus = (Switch) view.findViewById(R.id.switch_form_item);

            // A blank question title is sent as Untitled Form.
            String title = "Untitled Form";
            if (itemTitle.getText().toString().length() > 0) title = itemTitle.getText().toString();

            item.put("itemTitle", title);
            item.put("isRequired", requiredStatus.isChecked());
            // getFormData sets every item's description to an empty string, whatever the view
            // holds.
            item.put("itemDescription", "");
            int itemType = item.getInt("itemType");
            // Only the choice, scale and grid types (2 to 6) carry options. Other types keep the
            // itemOption values they had, which for a new item is the string [].
            if (itemType == 2 || itemType == 3 || itemType == 4 || itemType == 5 || itemType == 6) {
                JSONArray options = new JSONArray();
                if (itemType == 5) {
                    // The scale is stored as [start, end]: start is the spinner position and end
                    // is position + 2. Example: positions 1 and 3 give [1, 5].
                    options.put(((Spinner) view.findViewById(R.id.spinner_start_scale)).getSelectedItemPosition());
                    options.put(((Spinner) view.findViewById(R.id.spinner_end_scale)).getSelectedItemPosition() + 2);
                    item.put("itemOption1", options);
                } else {
                    // Options are collected in view order and empty fields are dropped, so a blank
                    // option row never reaches the script.
                    LinearLayout optionContainer = (LinearLayout) view.findViewById(R.id.container_mutiple_choice_option);
                    for (int j = 0; j < optionContainer.getChildCount(); j++) {
                        LinearLayout option = (LinearLayout) optionContainer.getChildAt(j);
                        if (((EditText) option.findViewById(R.id.edt_form_item_multiple_choice_option)).getText().toString().length() > 0)
                            options.put(((EditText) option.findViewById(R.id.edt_form_item_multiple_choice_option)).getText().toString());
                    }
                    item.put("itemOption1", options);
                    // For the grid, itemOption1 holds the row labels and itemOption2 holds the
                    // column labels, both read the same way.
                    if (itemType == 6) {
                        JSONArray optionColoumn = new JSONArray();
                        LinearLayout optionColoumnContainer = (LinearLayout) view.findViewById(R.id.container_mutiple_choice_option_coloumn);
                        for (int j = 0; j < optionColoumnContainer.getChildCount(); j++) {
                            LinearLayout option = (LinearLayout) optionColoumnContainer.getChildAt(j);
                            if (((EditText) option.findViewById(R.id.edt_form_item_multiple_choice_option)).getText().toString().length() > 0)
                                optionColoumn.put(((EditText) option.findViewById(R.id.edt_form_item_multiple_choice_option)).getText().toString());
                        }
                        item.put("itemOption2", optionColoumn);
                    }
                }
            }
            // item is the object already in the list, so this set keeps the same reference in
            // place.
            currentFormItems.set(i, item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Adds a new form item to the linear layout.
     *
     * @param position represents item type of the form.
     */
    private void addNewFormItem(int position) {
        // A new item starts blank and not required. Its option fields are strings holding an empty
        // JSON array, which setUIElements reparses like a real array.
        JSONObject formItem = new JSONObject();
        try {
            formItem.put("itemType", position);
            formItem.put("itemTitle", "");
            formItem.put("itemDescription", "");
            formItem.put("itemOption1", "[]");
            formItem.put("itemOption2", "[]");
            formItem.put("isRequired", false);

            // The JSON and the view are appended in the same order, keeping the pairing that
            // getFormData relies on.
            currentFormItems.add(formItem);
            View view = getLayoutInflater().inflate(getItemView(position), null);
            setUIElements(view, formItem);
            containerLayout.addView(view);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the view layout corresponding to the position code.
     *
     * @param position represents item type of the form.
     * @return layout id
     */
    private int getItemView(int position) {
        // Types 0, 1, 7 and 8 share the general layout and are told apart by their hint, and types
        // 2 to 4 share the options layout. Any type outside 0 to 10 leaves the result 0.
        int itemView = 0;
        if (position == 0 || position == 1 || position == 7 || position == 8)
            itemView = R.layout.layout_inflate_form_item_general;
        else if (position == 2 || position == 3 || position == 4) itemView = R.layout.layout_inflate_form_item_options;
        else if (position == 5) itemView = R.layout.layout_inflate_form_item_scale;
        else if (position == 6) itemView = R.layout.layout_inflate_form_item_grid;
        else if (position == 9 || position == 10) itemView = R.layout.layout_inflate_form_item_image;
        return itemView;
    }

    /**
     * Sets hints and option/delete listeners of an empty item view.
     *
     * @param layoutView single item view
     * @param itemType   item type of the form
     * @throws JSONException
     */
    private void initializeUIElements(final View layoutView, final int itemType) throws JSONException {
        TextView itemHint = (TextView) layoutView.findViewById(R.id.edt_form_item_hint);
        final LinearLayout optionContainer = (LinearLayout) layoutView.findViewById(R.id.container_mutiple_choice_option);
        final LinearLayout optionColoumnContainer = (LinearLayout) layoutView.findViewById(R.id.container_mutiple_choice_option_coloumn);
        // Uses the same branching as setUIElements: the text, date, time and image types only get
        // a hint, while types 2, 3, 4 and 6 get add-option buttons. Type 0 and the scale get
        // neither.
        if (!(itemType == 1 || itemType == 7 || itemType == 8 || itemType == 9 || itemType == 10)) {
            if (itemType == 2 || itemType == 3 || itemType == 4 || itemType == 6) {
                // Radio is the default icon, used for type 2 and the grid; the switch overrides it
                // only for the checkbox and dropdown types.
                int optionIcon = R.mipmap.ic_action_radio_button_checked;
                switch (itemType) {
                    case 3:
                        itemHint.setHint("CheckBox");
                        optionIcon = R.mipmap.ic_action_check_box;
                        break;
                    case 4:
                        itemHint.setHint("DropDown");
                        optionIcon = R.mipmap.ic_action_arrow_drop_down_circle;
                        break;
                }
                TextView addSubItem = (TextView) layoutView.findViewById(R.id.btn_form_item_add_option);
                // Copied to a final local so the click listener can capture it.
                final int finalOptionIcon = optionIcon;
                addSubItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final View optionView = getLayoutInflater().inflate(R.layout.layout_inflate_form_sub_item_options, null);
                        ImageView imageView = (ImageView) optionView.findViewById(R.id.img_form_item_multiple_choice_option_icon);
                        ImageView delete = (ImageView) optionView.findViewById(R.id.img_form_item_multiple_choice_option_delete);
                        imageView.setImageResource(finalOptionIcon);
                        // Each added option row gets its own delete listener, which removes only
                        // that row.
                        optionContainer.addView(optionView);
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                optionContainer.removeView(optionView);
                            }
                        });
                    }
                });
                if (itemType == 6) {
                    TextView addSubColoumnItem = (TextView) layoutView.findViewById(R.id.btn_form_item_add_option_coloumn);
                    addSubColoumnItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Grid column rows are added with no icon and no delete listener.
                            View optionView = getLayoutInflater().inflate(R.layout.layout_inflate_form_sub_item_options, null);
                            optionColoumnContainer.addView(optionView);
                        }
                    });
                }
            }
        } else {
            switch (itemType) {
                case 1:
                    itemHint.setHint("Long answer text");
                    break;
                case 7:
                    itemHint.setHint("Date");
                    break;
                case 8:
                    itemHint.setHint("Time");
                    break;
            }
        }
        layoutView.findViewById(R.id.btn_delete_form_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the whole item view from the container.
                containerLayout.removeView(layoutView);
            }
        });
    }

    /**
     * On Devices back pressed a Alter dialog asks user to confirm the action.
     */
    @Override
    public void onBackPressed() {
        // A back press asks for confirmation and clears the flag, so the one made by the dialog's
        // "Yes" leaves; "No" or cancelling the dialog sets it again.
        if (isBackPressedFirstTime) {
            isBackPressedFirstTime = false;
            // exitAlert shows the confirmation. The exit itself happens on a second onBackPressed
            // made by the dialog's Yes button.
            exitAlert(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * @see onBackPressed()
     */
    public void exitAlert(View view) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this, R.style.dialogTheme);
        alertDialog.setTitle("Warning");
        alertDialog.setMessage("The unsaved form changes will be lost, do you want to proceed?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Calls back into onBackPressed, which now sees the flag cleared and runs the
                // normal back action.
                onBackPressed();
            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isBackPressedFirstTime = true;
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                isBackPressedFirstTime = true;
            }
        });

        alertDialog.show();
    }

    /**
     * Called when user press SUBMIT, UPDATE ...... button.
     *
     * @param view caller's view.
     * @see collectEmailAlert() and limitOneResponseAlert()
     */
    public void onClickFormBuilder(View view) {
        // Each submit starts from no to both questions.
        isCollectEmail = false;
        isLimitOneResponse = false;
        // The two dialogs are chained: each answer in the email dialog, or cancelling it, opens
        // limitOneResponseAlert, whose Yes or No calls submitFormTask.
        collectEmailAlert();
    }

    /**
     * Display alert dialog with positive button.
     *
     * @param title   title of the dialog box.
     * @param message message of the dialog box.
     * @param posBtn  message of the button.
     */
    private void showSimpleAlert(String title, String message, String posBtn) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this, R.style.dialogTheme);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Dialog asks whether to collect the email address of the responders.
     */
    private void collectEmailAlert() {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this, R.style.dialogTheme);
        alertDialog.setTitle("Collect Email Address");
        alertDialog.setMessage("Do you want to collect the email address of the responders?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isCollectEmail = true;
                limitOneResponseAlert();
            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                limitOneResponseAlert();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                limitOneResponseAlert();
            }
        });

        alertDialog.show();
    }

    /**
     * Dialog asks whether to limit to one response per account.
     */
    private void limitOneResponseAlert() {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this, R.style.dialogTheme);
        alertDialog.setTitle("Limit to 1 Response");
        alertDialog.setMessage("Do you want to limit one response per user? (Respondents will be required to sign in to Google.)");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isLimitOneResponse = true;
                submitFormTask();
            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitFormTask();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling this second dialog abandons the submit, because submitFormTask is not
                // called.
                dialogInterface.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Sets UI elements based on edit/template.
     *
     * @param layoutView     single item view
     * @param jsonObjectItem json of the item
     * @throws JSONException
     */
    private void setUIElements(final View layoutView, final JSONObject jsonObjectItem) throws JSONException {
        EditText questionTitle = (EditText) layoutView.findViewById(R.id.edt_form_item_question_title);
        Switch requiredStatus = (Switch) layoutView.findViewById(R.id.switch_form_item);
        TextView itemHint = (TextView) layoutView.findViewById(R.id.edt_form_item_hint);
        final LinearLayout optionContainer = (LinearLayout) layoutView.findViewById(R.id.container_mutiple_choice_option);
        final LinearLayout optionColoumnContainer = (LinearLayout) layoutView.findViewById(R.id.container_mutiple_choice_option_coloumn);

        questionTitle.requestFocus();
        int itemType = jsonObjectItem.getInt("itemType");

        // itemTitle and isRequired are required keys. A missing one throws before the view is
        // attached, so the caller adds no view for this item.
        questionTitle.setText(jsonObjectItem.getString("itemTitle"));
        requiredStatus.setChecked(jsonObjectItem.getBoolean("isRequired"));

        if (!(itemType == 1 || itemType == 7 || itemType == 8 || itemType == 9 || itemType == 10)) {
            if (itemType == 2 || itemType == 3 || itemType == 4 || itemType == 6) {

                // itemOption1 is read with getString and reparsed as a JSONArray, so it may hold
                // either an array or the text of one.
                JSONArray options = new JSONArray(jsonObjectItem.getString("itemOption1"));
                int optionIcon = R.mipmap.ic_action_radio_button_checked;

                switch (itemType) {
                    case 3:
                        itemHint.setHint("CheckBox");
                        optionIcon = R.mipmap.ic_action_check_box;
                        break;
                    case 4:
                        itemHint.setHint("DropDown");
                        optionIcon = R.mipmap.ic_action_arrow_drop_down_circle;
                        break;
                }

                // Each stored option becomes a row with the type's icon and a delete button; an
                // empty array adds no rows.
                if (options.length() > 0)
                    for (int i = 0; i < options.length(); i++) {

                        final View optionView = inflater.inflate(R.layout.layout_inflate_form_sub_item_options, null);
                        EditText edtTxt = (EditText) optionView.findViewById(R.id.edt_form_item_multiple_choice_option);
                        ImageView imageView = (ImageView) optionView.findViewById(R.id.img_form_item_multiple_choice_option_icon);
                        edtTxt.setText(options.getString(i));
                        imageView.setImageResource(optionIcon);
                        optionContainer.addView(optionView);
                        ImageView delete = (ImageView) optionView.findViewById(R.id.img_form_item_multiple_choice_option_delete);
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                optionContainer.removeView(optionView);
                            }
                        });
                    }

                TextView addSubItem = (TextView) layoutView.findViewById(R.id.btn_form_item_add_option);
                final int finalOptionIcon = optionIcon;
                addSubItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final View optionView = inflater.inflate(R.layout.layout_inflate_form_sub_item_options, null);
                        EditText edtTxt = (EditText) optionView.findViewById(R.id.edt_form_item_multiple_choice_option);
                        ImageView imageView = (ImageView) optionView.findViewById(R.id.img_form_item_multiple_choice_option_icon);
                        ImageView delete = (ImageView) optionView.findViewById(R.id.img_form_item_multiple_choice_option_delete);
                        imageView.setImageResource(finalOptionIcon);
                        optionContainer.addView(optionView);
                        // Rows added by tapping take focus, so the user can type straight away.
                        edtTxt.requestFocus();
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                optionContainer.removeView(optionView);
                            }
                        });
                    }
                });

                if (itemType == 6) {
                    // The grid's columns are its itemOption2; itemOption1 holds its rows.
                    options = new JSONArray(jsonObjectItem.getString("itemOption2"));
                    if (options.length() > 0)
                        for (int i = 0; i < options.length(); i++) {

                            View optionView = inflater.inflate(R.layout.layout_inflate_form_sub_item_options, null);
                            EditText edtTxt = (EditText) optionView.findViewById(R.id.edt_form_item_multiple_choice_option);
                            edtTxt.setText(options.getString(i));
                            // Stored grid columns are restored as plain rows with no icon or
                            // delete listener, matching those added by tapping.
                            optionColoumnContainer.addView(optionView);
                        }
                    TextView addSubColoumnItem = (TextView) layoutView.findViewById(R.id.btn_form_item_add_option_coloumn);
                    addSubColoumnItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            View optionView = inflater.inflate(R.layout.layout_inflate_form_sub_item_options, null);
                            optionColoumnContainer.addView(optionView);
                        }
                    });
                }
            } else if (itemType == 5) {
                JSONArray options = new JSONArray(jsonObjectItem.getString("itemOption1"));
                // The stored bounds are mapped back to spinner positions through the bound arrays.
                // A value that is not in an array gives position 1, so an upper bound of 11
                // selects 3 and a lower bound of 7 selects 1. A missing bound or a word, as in a
                // new item ("[]") or a template's labels, reads as 0 and maps the same way.
                int lower = getIndexOfArray(scaleLowerBound, options.optInt(0));
                int upper = getIndexOfArray(scaleUpperBound, options.optInt(1));
                ((Spinner) layoutView.findViewById(R.id.spinner_start_scale)).setSelection(lower);
                ((Spinner) layoutView.findViewById(R.id.spinner_end_scale)).setSelection(upper);
            }
        } else {
            switch (itemType) {
                case 1:
                    itemHint.setHint("Long answer text");
                    break;
                case 7:
                    itemHint.setHint("Date");
                    break;
                case 8:
                    itemHint.setHint("Time");
                    break;
            }
        }

        layoutView.findViewById(R.id.btn_delete_form_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerLayout.removeView(layoutView);
                // Also drops the paired JSON. JSONObject compares by identity, so exactly this
                // item's object is removed, keeping views and list in step.
                currentFormItems.remove(jsonObjectItem);
            }
        });
    }

    /**
     * Returns index of the value in the given array.
     *
     * @param array array of numbers.
     * @param value value to be found in the array
     * @return index of the value, or 1 if it is not found
     */
    private int getIndexOfArray(final int[] array, final int value) {
        // Linear scan that returns the first match. A value that is not found gives 1 rather than
        // -1, so for arrays of two or more the result is always a valid spinner position.
        for (int i = 0; i < array.length; i++)
            if (array[i] == value)
                return i;
        return 1;
    }

    /**
     * Runs one Apps Script API call off the UI thread. The result string goes to onPostExecute,
     * while any failure is stored in exception and the task cancels itself so that onCancelled
     * handles it instead.
     */
    private class BuildFormAppScriptTask extends AsyncTask<Void, Void, String> {
        private Script scriptService = null;
        /**
         * The failure from doInBackground. A null value in onCancelled means the cancel came from
         * outside the task.
         */
        private Exception exception = null;

        BuildFormAppScriptTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The credential is wrapped so every request it signs also gets the longer read
            // timeout. The root URL comes from AppConstants and the application name from
            // resources.
            scriptService = new Script.Builder(transport, jsonFactory, setHttpTimeout(credential))
                    .setRootUrl(AppConstants.scriptRootUrl())
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }

        /**
         * Background task to call Apps Script API.
         */
        @Override
        protected String doInBackground(Void... params) {
            String dataFromApi = null;
            try {
                // On submit, the values in the views are copied into currentFormItems first, so
                // the JSON sent matches the screen. A JSON error here is only printed, and the
                // request still runs.
                if (isSubmitForm) {
                    try {
                        getFormData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dataFromApi = getDataFromApi();
            } catch (Exception e) {
                exception = e;
                // Cancelling after catching makes AsyncTask call onCancelled, not onPostExecute,
                // so the stored exception reaches the UI thread.
                cancel(true);
            }
            return dataFromApi;
        }

        /**
         * Before starting background task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            // For an edit form both the load and the later submit show Building Form...; only a
            // new form shows Creating form....
            if (isEditForm) progressDialog.setMessage("Building Form...");
            else progressDialog.setMessage("Creating form...");
        }

        /**
         * After completing background task.
         */
        @Override
        protected void onPostExecute(String response) {
            if (FormBuilderActivity.this != null) {
                if (progressDialog != null) progressDialog.dismiss();
                // A null or empty result changes nothing but the dialog. On the edit load the
                // items are built and isSubmitForm turns true, so the next request submits;
                // otherwise the result is the created form's JSON, which the success dialog reads.
                if (response != null && response.length() > 0) {
                    if (isEditForm && !isSubmitForm) {
                        isSubmitForm = true;
                        buildForm(response);
                    } else if (isSubmitForm) {
                        showSuccessAckToUser(response);
                    }
                }
            }
        }

        /**
         * Calls the Apps Script function that either loads the form being edited
         * or creates/updates the form.
         */
        private String getDataFromApi() throws IOException, GoogleAuthException {

            // The UI fields are read here, inside the background call. An empty title becomes
            // Untitled Title and an empty description becomes Description.
            String title = formTitle.getText().toString();
            if (title.length() == 0)
                title = "Untitled Title";

            String description = formDescription.getText().toString();
            if (description.length() == 0)
                description = "Description";
            String callingScriptMethod;
            List<Object> parameter = new ArrayList<>();
            // Example: a new form sends [title, description, items JSON, collectEmail, limitOne]
            // to createForm. Updating an edited form appends FORM_URL and true, giving seven
            // parameters. Loading sends only FORM_URL, to editForms.
            if (!isSubmitForm) {
                parameter.add(getIntent().getStringExtra("FORM_URL"));
                callingScriptMethod = "editForms";
            } else {
                parameter.add(title);
                parameter.add(description);
                // currentFormItems is turned into a JSON array and sent as a single string
                // parameter.
                parameter.add(new JSONArray(currentFormItems).toString());
                parameter.add(isCollectEmail);
                parameter.add(isLimitOneResponse);
                if (isEditForm) {
                    parameter.add(getIntent().getStringExtra("FORM_URL"));
                    parameter.add(isEditForm);
                }
                callingScriptMethod = "createForm";
            }

            ExecutionRequest request = new ExecutionRequest()
                    .setFunction(callingScriptMethod)
                    .setParameters(parameter);
            // Runs the function in the script identified by AppConstants.currentAPIId and blocks
            // until the call returns.
            Operation operation =
                    scriptService.scripts().run(AppConstants.currentAPIId, request).execute();
            // A script-side error becomes an IOException carrying the formatted message, which
            // doInBackground stores before cancelling.
            if (operation.getError() != null)
                throw new IOException(getScriptError(operation));
            String response = "";

            // A missing response or result yields an empty string, which onPostExecute ignores;
            // otherwise the result object is turned into its string form.
            if (operation.getResponse() != null &&
                    operation.getResponse().get("result") != null)
                response = operation.getResponse().get("result").toString();
            return response;
        }

        /**
         * Sets HTTP Timeout requests
         *
         * @param requestInitializer credentials about the server response.
         * @return HTTP timeout response.
         */
        private HttpRequestInitializer setHttpTimeout(
                final HttpRequestInitializer requestInitializer) {
            return new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest httpRequest) throws IOException {
                    // The credential's initializer runs first so the authorization is applied, and
                    // then the timeout is set on the same request.
                    requestInitializer.initialize(httpRequest);
                    // The value is in milliseconds, so the client waits up to 380 seconds for data
                    // from the server.
                    httpRequest.setReadTimeout(380000);
                }
            };
        }

        /**
         * @param op Operation performed on Google app script.
         * @return Exception details objects
         * @see Operation
         */
        private String getScriptError(Operation op) {
            if (op.getError() == null) return null;
            // Only the first error detail is used. Its errorMessage is joined with each stack
            // element, if there are any, written as function:lineNumber. Example: message oops
            // with one frame createForm at 12 gives Script error message: oops, then Script error
            // stacktrace:, then createForm:12, each on its own line.
            Map<String, Object> detail = op.getError().getDetails().get(0);
            List<Map<String, Object>> stacktrace =
                    (List<Map<String, Object>>) detail.get("scriptStackTraceElements");
            StringBuilder sb = new StringBuilder("\nScript error message: ");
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
         * Called if Exception occurred in Thread.
         *
         * @see GoogleAccountCredential example of UserRecoverableAuthIOException.
         */
        @Override
        protected void onCancelled() {
            if (FormBuilderActivity.this != null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (exception != null) {
                    // An auth error that the user can fix opens the consent screen, and its result
                    // comes back as REQUEST_AUTHORIZATION.
                    if (exception instanceof UserRecoverableAuthIOException) {
                        startActivityForResult(((UserRecoverableAuthIOException) exception).getIntent(), AppConstants.REQUEST_AUTHORIZATION);
                    } else {
                        // Any other failure, including network and script errors, shows the same
                        // generic alert.
                        showSimpleAlert("Server Busy", "Try sometime later.", "OK");
                    }
                } else {
                    // A null exception means the task was cancelled from outside, as in onDestroy.
                    Log.e("Request", "Cancel");
                }
            }
        }
    }

    /**
     * This adapter will set layout view and apply value corresponding to position passed.
     */
    private class FormItemMenusAdapter extends BaseAdapter {

        /**
         * Positions after which a divider line is shown, compared as strings: items 1, 4 and 6
         * show it, splitting the menu into groups.
         */
        final String[] dividers = {"1", "4", "6"};
        private LayoutInflater inflater;

        private FormItemMenusAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled rows are reused, so the divider's visibility is set on both branches to
            // clear the row's previous state.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.layout_inflate_icon_menu, null);
            TextView menuTitle = (TextView) convertView.findViewById(R.id.txt_inflate_menu_title);
            ImageView menuIcon = (ImageView) convertView.findViewById(R.id.img_inflate_menu_icon);
            // The label and the icon share the same position index.
            menuTitle.setText(formItems[position]);
            menuIcon.setImageResource(formItemMenuIcons[position]);
            if (Arrays.asList(dividers).contains(String.valueOf(position)))
                convertView.findViewById(R.id.view_inflate_divider).setVisibility(View.VISIBLE);
            else convertView.findViewById(R.id.view_inflate_divider).setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public int getCount() {
            return formItems.length;
        }

        @Override
        public Object getItem(int position) {
            return formItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, and the dialog passes them on as item types.
            return position;
        }
    }
}
