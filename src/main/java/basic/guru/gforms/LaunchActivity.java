/*
 * Shows the user's Google Forms in a grid. The forms come from an Apps Script function, and the
 * JSON result is cached in the "gforms" preferences so the last list appears at once on launch.
 * getResultsFromApi checks Play Services, then a chosen account, then the network; the dialogs and
 * pickers those checks open come back through onActivityResult or the permission callback and call
 * it again until MakeAppScriptRequestTask runs. A successful result replaces formList, goes
 * through refreshUI to a fresh FormsBaseAdapter, and schedules the hourly response-count service.
 * Search, taps and the long-press menu all read forms from the adapter that refreshUI last set,
 * and formCount is both the argument sent to the script and the switch for the load-more button.
 */
package basic.guru.gforms;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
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
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import basic.guru.gforms.view.FormsBaseAdapter;
import basic.guru.gforms.view.FormsTemplatesAdapter;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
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

public class LaunchActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, AdapterView.OnItemClickListener {

    /**
     * Public and static, so it outlives this activity and other classes can read it;
     * doInBackground fills it from the account picker's "authtoken" extra when that result is
     * present, otherwise it keeps its earlier value.
     */
    public static String authToken;
    /**
     * Built in onCreate with AppConstants.SCOPES and exponential back-off; each
     * MakeAppScriptRequestTask authorizes its requests with it, and getResultsFromApi checks its
     * selected account.
     */
    public GoogleAccountCredential googleAccountCredential;
    private static final String ACCOUNT_NAME = "accountName";
    private static final String FORM_OFFLINE_DATA = "formOfflineData";
    /**
     * Holds the full list from the cache or the last successful fetch; searches filter it and
     * onBackPressed restores it, while the grid may be showing a filtered copy.
     */
    private JSONArray formList;
    private ProgressBar progress;
    private GridView gridView;
    /**
     * Replaced by refreshUI on every non-empty refresh, so it always backs the grid; the tap and
     * menu handlers read forms from it by grid position.
     */
    private FormsBaseAdapter adapter;
    private LayoutInflater inflater;
    /**
     * The account picker's result Intent, kept so the next background fetch can copy its
     * "authtoken" extra.
     */
    private Intent accountData;
    /**
     * Sent as the only argument to the script function. The scroll listener offers load more only
     * while this is 12 and the grid holds exactly 12 items; onLoadMore sets it to -1, which is
     * sent on the next fetch and keeps the button from appearing again.
     */
    private int formCount = 12;
    private FirebaseAnalytics firebaseAnalytics;
    private Toolbar toolBar;
    private EditText searchText;
    /**
     * True while the toolbar search field is open; it keeps refreshUI from showing the no-forms
     * text for an empty search, and it makes back close the search instead of the activity.
     */
    private boolean isSearchEnabled = false;

    @Override
    public void onBackPressed() {

        // Restores the full list and swaps the search field back to the title. Clearing the text
        // afterwards fires onTextChanged with an empty string, which skips the search, so the
        // restored list stays in place.
        if(isSearchEnabled){
            refreshUI(formList);
            isSearchEnabled=false;
            toolBar.findViewById(R.id.edt_toolbar_search).setVisibility(View.GONE);
            toolBar.findViewById(R.id.txt_toolbar_title).setVisibility(View.VISIBLE);
            searchText.setText("");
        }else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launch);
        inflater = getLayoutInflater();
        gridView = (GridView) findViewById(R.id.gridView_forms);
        progress = (ProgressBar) findViewById(R.id.progressBar_launch);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Offer "load more" once the end of the first page is reached
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    // Example: with 12 forms loaded and items 6 to 11 visible, 6 + 6 >= 12 and 12
                    // == formCount, so the button shows. After onLoadMore, formCount is -1 and
                    // this check fails for any list size.
                    if(formCount!=-1 && totalItemCount == formCount) {
                        findViewById(R.id.btn_load_more).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Scrolling away from the end hides the button again; the visibility check
                    // skips the call when it is already hidden.
                    if(findViewById(R.id.btn_load_more).getVisibility()==View.VISIBLE) {
                        findViewById(R.id.btn_load_more).setVisibility(View.GONE);
                    }
                }
            }

        });
        initializeActionBar();
        // The credential starts with no account; chooseAccount sets one from preferences or from
        // the picker before any fetch is made.
        googleAccountCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(AppConstants.SCOPES)).setBackOff(new ExponentialBackOff());
        try {
            SharedPreferences preferences = getSharedPreferences("gforms", MODE_PRIVATE);
            // Loads the last server result so the grid shows something before the network call
            // finishes; the default "[]" gives an empty list on first launch. It is the JSON text
            // that onPostExecute parsed, so it is parsed as stored.
            formList=new JSONArray(
                    preferences.getString(FORM_OFFLINE_DATA, "[]"));
            refreshUI(formList);

        } catch (JSONException e) {
            // A cached value that is not a JSON array is only logged; formList then stays null and
            // the fetch below still runs.
            e.printStackTrace();
        }
        // Starts the check chain that ends in a network fetch; the cached list stays on screen
        // until that fetch returns a non-empty result.
        getResultsFromApi();

        // Must be set before initialize and the push check below, since both send events through
        // it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(LaunchActivity.this);
        initialize();
        // An Intent extra marking a start from the push service records that a notification opened
        // the app.
        if (getIntent().getBooleanExtra("FROM_PUSH_SERVICE", false)) {
            sendFirebaseEvent("Notification_opened");
        }
    }

    private void initialize(){
        SharedPreferences preferences = getSharedPreferences("gforms", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
         // The stored counter is incremented on each launch; on every fifth launch, while the user
         // has not rated, the dialog appears and the counter restarts at 0, so the next prompt
         // comes five launches later.
         int  appUsageCount= preferences.getInt("RATE_US_COUNT",0)+1;
        // The FIRST_TIME_INSTALL flag makes the install event fire only on the first launch that
        // finds it unset; the flag is saved in the same commit as the counter.
        if(!preferences.getBoolean("FIRST_TIME_INSTALL",false)){
            sendFirebaseEvent("FIRST_TIME_INSTALL_COUNT");
            editor.putBoolean("FIRST_TIME_INSTALL", true);
        }

        // Example: a stored 4 becomes 5, and 5 % 5 is 0, so with IS_RATED false the dialog shows
        // and 0 is stored. With IS_RATED true the count just keeps rising and no dialog appears.
        if ((appUsageCount % 5) == 0 && preferences.getBoolean("IS_RATED", false) == false) {
            displayRateUsDialog();
            appUsageCount=0;
        }
        editor.putInt("RATE_US_COUNT", appUsageCount);
        // commit writes synchronously, so the new count is saved before onCreate continues.
        editor.commit();
    }


    /**
     * Only Rate Now leads anywhere: Rate Later and cancelling leave IS_RATED false, so the prompt
     * returns after five more launches.
     */
    private void displayRateUsDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate us");
        builder.setIcon(R.drawable.rate_us);
        builder.setMessage("Kindly Rate Us, we need your valuable FEEDBACK for our further development.");
        final AlertDialog alertDialog = builder.create();
        builder.setPositiveButton("Rate Now.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();
                rateUsLink();
            }
        });

        builder.setNegativeButton("Rate Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        builder.show();
    }

    private void rateUsLink(){
        // Tries the Play Store app through a market: link first; when no app handles that scheme,
        // startActivity throws ActivityNotFoundException and the web page for the same package
        // opens instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags keep the store page out of this task's history once the user leaves it, and
        // open it as a separate document task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        // IS_RATED is set as soon as either page has been started, whether or not a rating is
        // made, and this ends the launch-count prompt for good.
        SharedPreferences preferences = getSharedPreferences("gforms", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_RATED", true);
        editor.commit();
    }

    private void initializeActionBar() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        // Each text change with at least one character reruns searchForm over formList, so results
        // narrow as the user types; an empty field leaves the grid as it is.
        searchText = ((EditText) toolBar.findViewById(R.id.edt_toolbar_search));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence searchString, int start, int before, int count) {
                try {
                    if (searchString.length() > 0)
                        searchForm(searchString.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
        // The first tap swaps the title for the search field and opens the keyboard; later taps,
        // while the field is visible, rerun the search with its current text.
        toolBar.findViewById(R.id.img_toolbar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBar.findViewById(R.id.edt_toolbar_search).getVisibility() == View.GONE) {
                    toolBar.findViewById(R.id.edt_toolbar_search).setVisibility(View.VISIBLE);
                    toolBar.findViewById(R.id.txt_toolbar_title).setVisibility(View.GONE);
                    isSearchEnabled=true;
                    searchText.requestFocus();
                    // SHOW_IMPLICIT makes this an implicit request for the keyboard, which the
                    // system may decline.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                }else{
                    try {
                        searchForm(searchText.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Filters formList by a case-insensitive substring match on each form's name and keeps list
     * order; for example, the query "sur" matches "Customer Survey". Nothing happens for an empty
     * query or an empty list, and a form without a name throws JSONException before the grid is
     * refreshed.
     */
    private void searchForm(String name) throws JSONException {
        JSONArray searchForms = new JSONArray();
        if (formList != null && formList.length() > 0 && name.length()>0) {
            for (int i = 0; i < formList.length(); i++) {
                JSONObject object = formList.getJSONObject(i);
                if (object.getString("name").toLowerCase().contains(name.toLowerCase())) {
                    searchForms.put(object);
                }
            }
            refreshUI(searchForms);
        }
    }

    /**
     * Hides the tapped button, marks that load more is no longer offered, and fetches again
     * without rechecking account or network; the new result replaces the whole list.
     */
    public void onLoadMore(View view) {
        view.setVisibility(View.GONE);
        formCount = -1;
        new MakeAppScriptRequestTask(googleAccountCredential).execute();
    }

    /**
     * Hides the progress bar first, because each alert shown here ends a load attempt; the only
     * button just dismisses the dialog.
     */
    private void showSimpleAlert(String title, String msg, String btnName) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.dialogTheme);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(btnName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Wraps the credential so it first sets up each request as usual, including its authorization,
     * and then raises the read timeout to 380000 ms (380 seconds), so a long script run is not cut
     * off by the default timeout.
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
     * Each branch that cannot go on starts a flow that comes back here: the Play Services dialog
     * and the account picker return through onActivityResult, and a saved account returns through
     * chooseAccount. A missing network only shows an alert and is not retried.
     */
    private void getResultsFromApi() {
        if (!isGooglePlayServicesAvailable()) {
            getGooglePlayServices();
        } else if (googleAccountCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else if (!isDeviceOnline()) {
            showSimpleAlert("No Connection", "No network connection available.", "OK");
        } else {
            new MakeAppScriptRequestTask(googleAccountCredential).execute();
        }
    }

    /**
     * EasyPermissions calls this again with REQUEST_PERMISSION_GET_ACCOUNTS once it is granted.
     */
    @AfterPermissionGranted(AppConstants.REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        // Without GET_ACCOUNTS the permission request opens; a grant reruns this method, while a
        // denial reaches the empty onPermissionsDenied and loading stops there.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            // A saved account that is still on the device skips the picker; otherwise the picker's
            // answer is stored in onActivityResult under the same key.
            String accountName = getSharedPreferences("gforms", Context.MODE_PRIVATE).getString(ACCOUNT_NAME, null);
            if (accountName != null && googleAccountCredential.setSelectedAccountName(accountName).getSelectedAccountName() != null) {
                this.getResultsFromApi();
            } else {
                startActivityForResult(
                        googleAccountCredential.newChooseAccountIntent(),
                        AppConstants.REQUEST_ACCOUNT_PICKER);
            }
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "Forms app needs to access your Google Drive account.",
                    AppConstants.REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_AUTHORIZATION is the auth-consent screen from a UserRecoverableAuthIOException.
        switch (requestCode) {
            // Any result other than RESULT_OK from the Play Services dialog only shows an alert;
            // the fetch is not retried.
            case AppConstants.REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != RESULT_OK) {
                    showSimpleAlert("Google Play Services", "This app requires Google Play Services. Please install Google Play Services on your device and relaunch this app.", "OK");
                } else {
                    getResultsFromApi();
                }
                break;
            // Backing out of the account picker closes the activity, since no fetch can run
            // without an account. A successful result without an account name does nothing.
            case AppConstants.REQUEST_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    accountData = data;
                    if (accountName != null) {
                        SharedPreferences settings = getSharedPreferences("gforms", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(ACCOUNT_NAME, accountName);
                        // apply saves in the background; the credential is set directly, so the
                        // retry below does not depend on that write.
                        editor.apply();
                        googleAccountCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                } else {
                    finish();
                }
                break;
            case AppConstants.REQUEST_AUTHORIZATION:
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                } else {
                    // Declining consent closes the activity instead of retrying.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which runs the @AfterPermissionGranted method on a
        // grant and then calls the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Both callbacks are empty: the annotated chooseAccount handles a grant, and after a denial
     * the screen keeps only the cached list.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * True only when an active network exists and reports itself connected; a null NetworkInfo
     * means there is no network at all.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the Play Services error dialog only when the user can resolve the error; otherwise
     * nothing is shown and no fetch starts.
     */
    private void getGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * The dialog's result returns to onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES, which
     * retries the load on success. onCancelled also uses this for a Play Services error raised
     * during a fetch.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(LaunchActivity.this, connectionStatusCode, AppConstants.REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Builds a new adapter for each non-empty array and stores it in adapter, which the click
     * handlers read. With an empty or null array the grid keeps its current adapter, and the
     * no-forms text appears only outside search mode.
     */
    private void refreshUI(JSONArray forms) {
        if (forms != null&&forms.length()>0) {
            findViewById(R.id.txt_launch_no_forms).setVisibility(View.GONE);
            adapter = new FormsBaseAdapter(LaunchActivity.this, forms);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    showFormMenus(position);
                    // Returning true keeps the normal click from also firing after a long press.
                    return true;
                }
            });
            adapter.notifyDataSetChanged();
        } else {
            if(!isSearchEnabled)
                findViewById(R.id.txt_launch_no_forms).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the tapped View, which it does not use, and opens the template picker.
     */
    public void createForms(View view){
          showTemplates();
    }

    /**
     * Long-press menu for the form at formIndex in the grid, with four entries: share its public
     * link, share its edit link, open it in FormOpenActivity, or edit it in FormBuilderActivity.
     */
    public void showFormMenus(final int formIndex){
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.AnimationDialogTheme);
        View view = inflater.inflate(R.layout.layout_inflate_form_items, null);
        dialog.setView(view);
        final android.support.v7.app.AlertDialog alertDialog = dialog.create();
        ListView formMenus = (ListView) view.findViewById(R.id.listView_inflate_form_items);
        FormMenuAdapter menuAdapter = new FormMenuAdapter(this);
        formMenus.setAdapter(menuAdapter);
        formMenus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                try {
                     alertDialog.dismiss();
                        // formIndex is the grid position, so the form is read from the grid's
                        // adapter, which holds the search result while searching. Position
                        // order must match menu_titles and the menuIcons array.
                        JSONObject formObject = (JSONObject) adapter.getItem(formIndex);
                    switch (position) {
                        case 0:
                            // Both share entries go through shareOption; only the URL key differs.
                            shareOption(formObject.getString("publishURL"));
                            break;
                        case 1:
                            shareOption(formObject.getString("editURL"));
                            break;
                        case 2:
                            // Uses the same extras, under the same keys, as a plain tap in
                            // onItemClick, so both paths open FormOpenActivity the same way.
                            Intent formOpen = new Intent(LaunchActivity.this, FormOpenActivity.class);
                            formOpen.putExtra("FORM_URL", formObject.getString("editURL"));
                            formOpen.putExtra("FORM_VIEW_URL", formObject.getString("publishURL"));
                            formOpen.putExtra("FORM_SUMMARY", formObject.getString("responseSummary"));
                            formOpen.putExtra("FORM_ID", formObject.getString("id"));
                            formOpen.putExtra("FORM_TITLE", formObject.getString("name"));
                            formOpen.putExtra("FORM_DESCRIPTION", formObject.getString("description"));
                            formOpen.putExtra("FORM_RESPONSE_COUNT", formObject.getString("responseCount"));
                            startActivity(formOpen);
                            break;
                        case 3:
                            Intent editForm = new Intent(LaunchActivity.this, FormBuilderActivity.class);
                            editForm.putExtra("FORM_URL", formObject.getString("editURL"));
                            // IS_EDIT_FORM marks this start as an edit of an existing form, in
                            // contrast with the IS_TEMPLATE start in showTemplates.
                            editForm.putExtra("IS_EDIT_FORM", true);
                            editForm.putExtra("FORM_TITLE", formObject.getString("name"));
                            editForm.putExtra("FORM_DESCRIPTION", formObject.getString("description"));
                            startActivity(editForm);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Lists templates in a dialog at the bottom of the screen; tapping one starts
     * FormBuilderActivity with that template and logs which title was chosen. The dialog is not
     * dismissed on a tap.
     */
    public void showTemplates(){
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this,R.style.AnimationDialogTheme);
        View view = inflater.inflate(R.layout.layout_inflate_templates, null);
        dialog.setView(view);
        android.support.v7.app.AlertDialog alertDialog = dialog.create();
        GridView templates = (GridView)view.findViewById(R.id.gridView_templates);
        FormsTemplatesAdapter templatesAdapter = new FormsTemplatesAdapter(this);
        templates.setAdapter(templatesAdapter);
        alertDialog.show();
        // The gravity is set after show, once the dialog's window exists.
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        templates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent editForm = new Intent(LaunchActivity.this, FormBuilderActivity.class);
                editForm.putExtra("IS_TEMPLATE", true);
                // The position indexes both AppConstants.templates and the template_titles array,
                // so both must follow the order of FormsTemplatesAdapter's items.
                editForm.putExtra("TEMPLATE", AppConstants.templates[position]);
                editForm.putExtra("FORM_TITLE",getResources().getStringArray(R.array.template_titles)[position]);
                editForm.putExtra("FORM_DESCRIPTION", "Description");
                startActivity(editForm);
                sendFirebaseEvent("Clicked_templates_"+getResources().getStringArray(R.array.template_titles)[position]);
            }
        });

    }

    /**
     * Every analytics event in this class is a SELECT_CONTENT event whose content type carries the
     * label, such as "Notification_opened" or "Clicked_templates_" plus a template title.
     */
    private void sendFirebaseEvent(String value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, value);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        try {
            // Like the menu, this reads the form at the grid position from the grid's adapter, so
            // a search result opens the form that was tapped.
            JSONObject formObject = (JSONObject) adapter.getItem(position);
            // A form missing any of these keys throws JSONException, which is only logged, and
            // nothing opens.
            Intent formResponseIntent = new Intent(LaunchActivity.this, FormOpenActivity.class);
            formResponseIntent.putExtra("FORM_URL", formObject.getString("editURL"));
            formResponseIntent.putExtra("FORM_SUMMARY", formObject.getString("responseSummary"));
            formResponseIntent.putExtra("FORM_VIEW_URL", formObject.getString("publishURL"));
            formResponseIntent.putExtra("FORM_ID", formObject.getString("id"));
            formResponseIntent.putExtra("FORM_TITLE", formObject.getString("name"));
            formResponseIntent.putExtra("FORM_DESCRIPTION", formObject.getString("description"));
            formResponseIntent.putExtra("FORM_RESPONSE_COUNT", formObject.getString("responseCount"));
            startActivity(formResponseIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the link with a fixed prefix as plain text through ACTION_SEND; the system decides
     * which app receives it.
     */
    public void shareOption(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Shared from *Forms for Google forms* app" + "\n" + "Form Link - " + url);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Runs after each successful fetch. Any alarm for this service Intent is cancelled before the
     * hourly inexact alarm is set, so repeated fetches leave a single alarm, and the service is
     * also started at once.
     */
    private void registerForResponseCountPushService() {
        AlarmManager alarmManager = (AlarmManager) LaunchActivity.this.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(LaunchActivity.this, ResponseCountService.class);
        PendingIntent pendingIntent = PendingIntent.getService(LaunchActivity.this, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            // Any failure while cancelling is ignored, so scheduling still goes ahead.
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
        }
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
        startService(serviceIntent);
    }

    /**
     * Runs one Apps Script call off the main thread. A result reaches onPostExecute; an exception
     * is stored and the task cancels itself, so onCancelled handles it instead.
     */
    private class MakeAppScriptRequestTask extends AsyncTask<Void, Void, String> {

        private Script scriptService = null;
        private Exception exception = null;

        MakeAppScriptRequestTask(GoogleAccountCredential credential) {
            // Each task builds its own Script client over a new transport, using the credential
            // wrapped by setHttpTimeout and the root URL from AppConstants.
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            scriptService =
                    new com.google.api.services.script.Script.Builder(
                            transport, jsonFactory, setHttpTimeout(credential))
                            .setRootUrl(AppConstants.scriptRootUrl())
                            .setApplicationName(getString(R.string.app_name))
                            .build();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The token is taken only when an account was picked in this activity instance.
                if (accountData != null) {
                    authToken = accountData.getStringExtra("authtoken");
                }
                return getDataFromApi();
            } catch (Exception e) {
                exception = e;
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and
                // onCancelled handles the stored exception.
                cancel(true);
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            // An empty string, which getDataFromApi returns when the response has no result,
            // leaves the cached list and the grid untouched.
            if (s != null && s.length() > 0) {
                try {
                    SharedPreferences settings = getSharedPreferences("gforms", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // The raw text becomes the offline copy that onCreate reads on the next
                    // launch.
                    editor.putString(FORM_OFFLINE_DATA, s);
                    editor.apply();
                    formList = new JSONArray(s);
                    refreshUI(formList);
                    registerForResponseCountPushService();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Calls the script function getFormsFromServer with formCount as its only argument.
         * formCount is read here on the background thread, after onLoadMore has set it. A
         * script-side error becomes an IOException carrying getScriptError's text.
         */
        private String getDataFromApi() throws IOException, GoogleAuthException {
            List<Object> parameter = new ArrayList<Object>();
            parameter.add(formCount);
            ExecutionRequest request = new ExecutionRequest()
                    .setFunction("getFormsFromServer")
                    .setParameters(parameter);
            Operation op =
                    scriptService.scripts().run(AppConstants.currentAPIId, request).execute();
            if (op.getError() != null) {
                throw new IOException(getScriptError(op));
            }
            // The response's result value is converted with toString; a missing response or result
            // gives an empty string.
            String results = "";
            if (op.getResponse() != null &&
                    op.getResponse().get("result") != null) {
                results = op.getResponse().get("result").toString();
            }
            return results;
        }

        /**
         * Formats the first error detail as its message plus one "function:lineNumber" line per
         * stack frame. For example, a failure would end with a line such as "
         * getFormsFromServer:12" and a final newline.
         */
        private String getScriptError(Operation op) {
            if (op.getError() == null) {
                return null;
            }
            Map<String, Object> detail = op.getError().getDetails().get(0);
            List<Map<String, Object>> stacktrace =
                    (List<Map<String, Object>>) detail.get("scriptStackTraceElements");
            java.lang.StringBuilder sb =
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

        @Override
        protected void onCancelled() {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            if (exception != null) {
                // Play Services and consent problems reopen the matching screen; the consent
                // result returns as REQUEST_AUTHORIZATION and retries the fetch. Other errors are
                // only logged.
                if (exception instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) exception)
                                    .getConnectionStatusCode());
                } else if (exception instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) exception).getIntent(),
                            AppConstants.REQUEST_AUTHORIZATION);
                }
                // The exception is logged in every case, including the two that are handled above.
                Log.e("EXCEPTION", exception.toString());
            } else {
                Log.e("Request", "Cancelled");
            }
        }
    }

    /**
     * Feeds the long-press menu: one row per menu_titles entry, showing the icon at the same index
     * in menuIcons.
     */
    private class FormMenuAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Parallel to menu_titles: that array must have no more than these four entries, because
         * getView reads both arrays at the same position.
         */
        private int[] menuIcons = {R.mipmap.ic_action_share, R.mipmap.ic_action_share, R.mipmap.ic_action_dvr, R.drawable.ic_action_edit_grey};
        private String[] menuTitles;

        private FormMenuAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
            menuTitles = getResources().getStringArray(R.array.menu_titles);
        }

        @Override
        public int getCount() {

            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return menuTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only a new row is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_inflate_icon_menu, null);
            }

            TextView menuTitle = (TextView) convertView.findViewById(R.id.txt_inflate_menu_title);
            ImageView menuIcon = (ImageView) convertView.findViewById(R.id.img_inflate_menu_icon);
            menuTitle.setText(menuTitles[position]);
            menuIcon.setImageResource(menuIcons[position]);

            return convertView;
        }


    }
}
