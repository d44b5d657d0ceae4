/*
 * Covers the response-count service and the rate prompt. The service test takes the start intent
 * LaunchActivity fired, changes the data and calls onHandleIntent directly, then checks
 * notifications and the cached counts. The rate tests relaunch the activity and count the dialogs
 * shown, with the RATE_US_COUNT and IS_RATED preferences in the "gforms" file deciding when the
 * prompt appears.
 */
package basic.guru.gforms;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceAndRateTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test method, so these fields are read afresh against the
     * application Robolectric sets up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("gforms", Context.MODE_PRIVATE);

    /**
     * Index 1 is form a, because the cache lists forms in the reverse of the written order.
     */
    private static int cachedCount(SharedPreferences preferences, int index) throws Exception {
        return new JSONArray(preferences.getString("formOfflineData", null)).getJSONObject(index).getInt("responseCount");
    }

    @Test
    public void theServiceNotifiesOfNewResponsesOfTrackedForms() throws Exception {
        writeData(new JSONArray().put(form("a", "Alpha", 3)).put(form("b", "Beta", 1)));
        launch();
        Intent start = shadowOf(app).getNextStartedService();
        writeData(new JSONArray().put(form("a", "Alpha", 5)).put(form("b", "Beta", 1)));
        ResponseCountService service = Robolectric.buildService(ResponseCountService.class, start).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // Called synchronously on the service instance, so the notifications and the cache are
        // updated by the time it returns.
        service.onHandleIntent(start);

        List<Notification> posted = notifications.getAllNotifications();
        // Alpha rose from 3 to 5 and Beta stayed at 1, so exactly one notification is posted, with
        // 5 - 3 = 2 in its text.
        assertEquals(1, posted.size());
        assertEquals("Alpha", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("2 new Responses", shadowOf(posted.get(0)).getContentText().toString());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("FROM_PUSH_SERVICE", false));
        // The cached count moves to 5, and that is why the next run posts nothing.
        assertEquals(5, cachedCount(preferences, 1));

        manager.cancelAll();
        // The counts are unchanged against the updated cache, so there is nothing new to notify.
        service.onHandleIntent(start);
        assertEquals(0, notifications.getAllNotifications().size());

        writeData(new JSONArray().put(form("a", "Alpha", 7)));
        preferences.edit().remove("accountName").commit();
        // With no saved account, Alpha's rise to 7 is neither notified nor cached, so the service
        // does nothing without the account.
        service.onHandleIntent(start);
        assertEquals(0, notifications.getAllNotifications().size());
        assertEquals(5, cachedCount(preferences, 1));
    }

    /** Opens the launch screen and tells whether it asked to rate the app. */
    private static boolean launchPrompts() {
        // Counting the dialogs before the launch keeps an older "Rate us" dialog from counting as
        // a new prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return ShadowDialog.getShownDialogs().size() > shown && "Rate us".equals(dialogTitle());
    }

    @Test
    public void everyFifthLaunchAsksToRateUntilRated() {
        for (int launch = 1; launch <= 15; launch++) {
            // Only launches 5, 10 and 15 prompt. Pressing the negative button at launch 5 does not
            // stop later prompts or set IS_RATED.
            assertEquals("launch " + launch, launch % 5 == 0, launchPrompts());
            if (launch == 5) {
                press(DialogInterface.BUTTON_NEGATIVE);
            }
        }
        assertFalse(preferences.getBoolean("IS_RATED", false));
        // Clears the earlier started activities so that the next one read is the store intent.
        shadowOf(app).clearNextStartedActivities();

        // Presses the positive button on the prompt from launch 15, which is still the latest
        // dialog.
        press(DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=basic.guru.gforms", store.getDataString());
        assertTrue(preferences.getBoolean("IS_RATED", false));
        // Launches 16 to 25 include 20 and 25, and neither prompts once IS_RATED is set.
        for (int launch = 16; launch <= 25; launch++) {
            assertFalse("launch " + launch, launchPrompts());
        }
    }

    @Test
    public void rateNowOpensTheWebPageWhenNoAppTakesTheStoreLink() {
        // With the count preset to 4, the very next launch prompts, as if it were the fifth
        // launch.
        preferences.edit().putInt("RATE_US_COUNT", 4).commit();
        assertTrue(launchPrompts());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=basic.guru.gforms"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // Robolectric now throws ActivityNotFoundException for intents that no activity resolves.
        // Only the web URL is registered, so the market link fails and the activity falls back to
        // the web page.
        shadowOf(app).checkActivities(true);
        shadowOf(app).clearNextStartedActivities();

        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(preferences.getBoolean("IS_RATED", false));
    }
}
