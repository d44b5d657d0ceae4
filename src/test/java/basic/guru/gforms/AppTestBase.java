package basic.guru.gforms;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in script server, started on a data file of the test class's
 * own, on a device that holds one Google account; the app's background calls are waited for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The same name is added to the device and returned from the account picker in launch().
     */
    static final String ACCOUNT = "tester@example.com";
    static File dataFile;
    private static Process server;
    /**
     * A thread-safe list, since settle runs each task on a thread of its own.
     */
    private final List<Runnable> tasks = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // A fresh file per test class, so classes never see each other's forms.
        dataFile = File.createTempFile("forms", ".json");
        int port;
        // Port 0 makes the system choose a free port. The socket closes before the server binds,
        // so the port is free at that moment but not held for it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server gets the port, the API id and the data file path. Error output is merged so
        // that a failure line also ends the wait below.
        server = new ProcessBuilder("node", System.getProperty("scriptServer"), String.valueOf(port),
                AppConstants.currentAPIId, dataFile.getPath()).redirectErrorStream(true).start();
        // The server prints one line once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Set only once the server listens; url() builds the expected links from this root.
        System.setProperty("gforms.scriptRootUrl", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        dataFile.delete();
    }

    @Before
    public void setUpDevice() throws IOException {
        // Every test starts from an empty form list.
        writeData(new JSONArray());
        // Background calls wait for settle(), so a test sees the screen before and after them.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // A single Google account, the one the picker answers with.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
    }

    /** Runs the background calls and what they hand to the main thread, until none is left. */
    void settle() throws InterruptedException {
        while (!tasks.isEmpty()) {
            // Taken off the list before it runs, so calls it queues run on later turns. The loop
            // ends only once idling the main thread queues nothing more.
            Runnable task = tasks.remove(0);
            Thread thread = new Thread(task);
            thread.start();
            // The 30-second cap keeps a hung call from blocking the test forever; the loop then
            // goes on without its result.
            thread.join(30000);
            // Runs what the finished call posted to the main thread, such as its result handling.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the launch screen as a user would: allows GET_ACCOUNTS, picks the account, waits for the fetch. */
    LaunchActivity launch() throws InterruptedException {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The prompt is answered only when the permission isn't already granted, as it is after
        // signIn().
        if (activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            allowAccounts(activity);
        }
        // The user picks the account; the system's permission screen, answered above, is dropped.
        ShadowActivity.IntentForResult started;
        // Drains every activity started for a result. Only the account picker is answered; any
        // other request, such as the permission screen, is dropped.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            if (started.requestCode == AppConstants.REQUEST_ACCOUNT_PICKER) {
                shadow.receiveResult(started.intent, Activity.RESULT_OK,
                        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
            }
        }
        // Clears the plain starts left over, so a test sees only activities started after launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Waits for the fetch of the account's forms.
        settle();
        return activity;
    }

    /** The user allows GET_ACCOUNTS in the system's prompt that the activity, or a fragment of it, asked for. */
    static void allowAccounts(Activity activity) {
        // Granted before the callback, so checks made inside it see the permission as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Expects that a request was made; the most recent one is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result, matching the single permission requested.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The texts of the two lines of each cell of a list or grid. */
    static String texts(AdapterView<?> list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new cell for each position, since no view is passed in for reuse.
            View cell = list.getAdapter().getView(i, null, list);
            // Cells without the two-line layout, such as a header row, are left out.
            if (cell.findViewById(android.R.id.text1) != null) {
                texts.append(((TextView) cell.findViewById(android.R.id.text1)).getText()).append(" / ")
                        .append(((TextView) cell.findViewById(android.R.id.text2)).getText()).append('\n');
            }
        }
        return texts.toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogTitle() {
        // The title id of the support library's AlertDialog, so this only reads dialogs built from
        // it.
        return ((TextView) latestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Presses a button of the dialog on top, such as DialogInterface.BUTTON_POSITIVE. */
    static void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        // Lets the click's posted work run, such as dismissing this dialog and showing the next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of an activity that shows this text, such as a button. */
    static View withText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains the given text, ignoring case; it throws if nothing
        // matches.
        return views.get(0);
    }

    /** The state that an earlier launch leaves: GET_ACCOUNTS allowed and the account saved. */
    static void signIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // commit, not apply, so the account is written before any activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("gforms", Context.MODE_PRIVATE).edit()
                .putString("accountName", ACCOUNT).commit();
    }

    /** A form as the data file holds it, with responses answered "answer 1", "answer 2", … */
    static JSONObject form(String id, String name, int responses) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= responses; i++) {
            // Response i comes from r{i}@example.com and answers "answer i". The day is "0"
            // followed by i, so more than nine responses give malformed times.
            list.put(new JSONObject().put("submitTime", "2026-12-0" + i + " 10:00:00").put("email", "r" + i + "@example.com")
                    .put("answers", new JSONArray().put(new JSONObject().put("itemTitle", "Question").put("itemResponse", "answer " + i))));
        }
        return new JSONObject().put("id", id).put("name", name).put("description", "About " + name)
                .put("items", new JSONArray()).put("responses", list);
    }

    static void writeData(JSONArray forms) throws IOException {
        try {
            // Replaces the whole file with the list under the "forms" key.
            Files.write(dataFile.toPath(), new JSONObject().put("forms", forms).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            // Wrapped so that callers only declare IOException.
            throw new IOException(e);
        }
    }

    /** Data that the script can't read, so that every call ends in a script error. */
    static void breakData() throws IOException {
        // "forms" holds a string instead of a list.
        Files.write(dataFile.toPath(), "{\"forms\": \"broken\"}".getBytes(StandardCharsets.UTF_8));
    }

    static String url(String id, String page) {
        // For example, url("f", "edit") gives the root followed by "forms/d/f/edit".
        return System.getProperty("gforms.scriptRootUrl") + "forms/d/" + id + "/" + page;
    }

    static JSONArray readForms() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getJSONArray("forms");
    }
}
