/*
 * Drives LaunchActivity through Robolectric on form data written with the AppTestBase helpers,
 * then reads the toolbar, the grid, the cached preferences, alarms, started services and started
 * activities. The tests cover several cases: the empty start, the first run (permission request,
 * saved account, cache and hourly service), later runs that show the cache before fresh data,
 * paging with the load-more button, toolbar search and the long-press menu. Several tests reuse
 * one activity across steps, so their assertions depend on that order.
 */
package basic.guru.gforms;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    /**
     * Every list assertion reads this grid. Its adapter stays null until forms are loaded, as the
     * first test checks.
     */
    private static GridView grid(LaunchActivity activity) {
        return (GridView) activity.findViewById(R.id.gridView_forms);
    }

    @Test
    public void startsWithAnEmptyCacheShowingTheTitleAndTheNoFormsText() {
        // No data is written before setup, so there is nothing to list and the grid gets no
        // adapter at all rather than an empty one.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        assertEquals("Forms", ((TextView) activity.findViewById(R.id.txt_toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_launch_no_forms).getVisibility());
        assertNull(grid(activity).getAdapter());
    }

    @Test
    public void firstLaunchAsksForTheAccountThenListsCachesAndSchedulesTheServerForms() throws Exception {
        // Alpha is written before Beta, yet Beta is listed and cached first: the expected order is
        // the reverse of the written order.
        writeData(new JSONArray().put(form("a", "Alpha", 2)).put(form("b", "Beta", 0)));

        LaunchActivity activity = launch();

        // This test grants nothing, so the activity has to request GET_ACCOUNTS on its own.
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Each row reads as title, " / ", count and " Responses", followed by a newline.
        assertEquals("Beta / 0 Responses\nAlpha / 2 Responses\n", texts(grid(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_launch_no_forms).getVisibility());
        SharedPreferences preferences = activity.getSharedPreferences("gforms", Context.MODE_PRIVATE);
        assertEquals(ACCOUNT, preferences.getString("accountName", null));
        JSONArray cached = new JSONArray(preferences.getString("formOfflineData", null));
        assertEquals("b", cached.getJSONObject(0).getString("id"));
        // The cache keeps each form's edit URL as well as its id, in the same reversed order as
        // the grid.
        assertEquals(url("a", "edit"), cached.getJSONObject(1).getString("editURL"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The alarm repeats hourly, and the service started for it is ResponseCountService.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getNextScheduledAlarm().getIntervalMs());
        assertEquals(ResponseCountService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aSavedAccountThatIsGoneFromTheDeviceIsPickedAgain() throws Exception {
        writeData(new JSONArray().put(form("a", "Alpha", 1)));
        // The permission is granted up front, and the saved name matches no device account, so
        // launch must pick an account again and overwrite the saved name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("gforms", Context.MODE_PRIVATE);
        preferences.edit().putString("accountName", "gone@example.com").commit();

        LaunchActivity activity = launch();

        assertEquals("Alpha / 1 Responses\n", texts(grid(activity)));
        assertEquals(ACCOUNT, preferences.getString("accountName", null));
    }

    @Test
    public void laterLaunchesShowTheCacheFirstAndKeepItOnAScriptError() throws Exception {
        writeData(new JSONArray().put(form("a", "Alpha", 2)));
        launch();
        writeData(new JSONArray().put(form("a", "Renamed", 3)));

        // Built without launch() so that the grid can be read before settle(): the old cached
        // title and count must show first.
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("Alpha / 2 Responses\n", texts(grid(second)));
        settle();
        // Once settle() lets the fetch finish, the fresh data replaces the cached rows.
        assertEquals("Renamed / 3 Responses\n", texts(grid(second)));

        // After breakData() the third launch still lists the last good data and hides the progress
        // bar, so a failed fetch leaves the cache in place.
        breakData();
        LaunchActivity third = launch();
        assertEquals("Renamed / 3 Responses\n", texts(grid(third)));
        assertEquals(View.GONE, third.findViewById(R.id.progressBar_launch).getVisibility());
    }

    @Test
    public void loadMoreFetchesEveryFormAfterAFullFirstPage() throws Exception {
        JSONArray forms = new JSONArray();
        // Thirteen forms make a first page of 12 plus one more. The test expects a page size of
        // 12, and a full page is what lets the load-more button appear.
        for (int i = 1; i <= 13; i++) {
            forms.put(form("f" + i, "Form " + i, 0));
        }
        writeData(forms);
        LaunchActivity activity = launch();
        GridView grid = grid(activity);
        View loadMore = activity.findViewById(R.id.btn_load_more);
        assertEquals(12, grid.getAdapter().getCount());

        // Selects index 11, the last row of the first page, then idles the main looper so that the
        // posted selection and the scroll handling run before the button is checked.
        grid.setSelection(11);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        settle();

        // The second fetch adds the 13th form. It is a short page, so the button is hidden again.
        assertEquals(13, grid.getAdapter().getCount());
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    private LaunchActivity searchFor(String text) throws Exception {
        // Two of the three titles contain "lunch" in different letter case, so the search must
        // ignore case.
        writeData(new JSONArray().put(form("a", "Alpha lunch", 1)).put(form("b", "Beta", 0)).put(form("c", "Team LUNCH", 4)));
        LaunchActivity activity = launch();
        activity.findViewById(R.id.img_toolbar_search).performClick();
        ((EditText) activity.findViewById(R.id.edt_toolbar_search)).setText(text);
        return activity;
    }

    @Test
    public void searchShowsTheMatchingNamesAndBackRestoresTheList() throws Exception {
        LaunchActivity activity = searchFor("lunch");
        assertEquals(View.GONE, activity.findViewById(R.id.txt_toolbar_title).getVisibility());
        // Team LUNCH (written last) comes before Alpha lunch, so the filtered list keeps the
        // reversed order.
        assertEquals("Team LUNCH / 4 Responses\nAlpha lunch / 1 Responses\n", texts(grid(activity)));

        // The first back press only leaves search: the full list of 3 returns and the activity
        // does not finish.
        activity.onBackPressed();

        assertEquals(3, grid(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_toolbar_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edt_toolbar_search).getVisibility());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void tappingASearchResultOpensThatForm() throws Exception {
        LaunchActivity activity = searchFor("beta");
        GridView grid = grid(activity);

        // Position 0 is counted in the filtered list, which holds only Beta, so this opens form b
        // rather than a.
        grid.performItemClick(null, 0, 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormOpenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("b", opened.getStringExtra("FORM_ID"));
        assertEquals("Beta", opened.getStringExtra("FORM_TITLE"));
        assertEquals(url("b", "edit"), opened.getStringExtra("FORM_URL"));
        assertEquals(url("b", "viewform"), opened.getStringExtra("FORM_VIEW_URL"));
        assertEquals(url("b", "viewanalytics"), opened.getStringExtra("FORM_SUMMARY"));
        // The response count travels as a String extra, not an int.
        assertEquals("0", opened.getStringExtra("FORM_RESPONSE_COUNT"));
    }

    private Intent pickMenuEntry(LaunchActivity activity, int entry) {
        GridView grid = grid(activity);
        // The handler must return true, consuming the press, so no item tap is fired along with
        // it.
        assertTrue("a long press takes no tap with it", grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
        ListView menu = (ListView) latestDialog().findViewById(R.id.listView_inflate_form_items);
        // The menu dialog has four entries: 0 shares the published link, 1 shares the edit link, 2
        // opens the form and 3 opens it in the builder.
        assertEquals(4, menu.getAdapter().getCount());
        menu.performItemClick(null, entry, entry);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theLongPressMenuSharesOpensAndEditsThePressedForm() throws Exception {
        // Searching "alpha" leaves only form a at position 0, so every long press below targets
        // that form.
        LaunchActivity activity = searchFor("alpha");

        Intent sharePublished = pickMenuEntry(activity, 0);
        assertEquals(Intent.ACTION_SEND, sharePublished.getAction());
        // Only the ending is checked, so the shared text may have words before the URL.
        assertTrue(sharePublished.getStringExtra(Intent.EXTRA_TEXT).endsWith(url("a", "viewform")));
        assertTrue(pickMenuEntry(activity, 1).getStringExtra(Intent.EXTRA_TEXT).endsWith(url("a", "edit")));
        Intent open = pickMenuEntry(activity, 2);
        assertEquals(FormOpenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a", open.getStringExtra("FORM_ID"));
        assertEquals(url("a", "viewanalytics"), open.getStringExtra("FORM_SUMMARY"));
        Intent edit = pickMenuEntry(activity, 3);
        assertEquals(FormBuilderActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IS_EDIT_FORM", false));
        assertEquals(url("a", "edit"), edit.getStringExtra("FORM_URL"));
        assertEquals("Alpha lunch", edit.getStringExtra("FORM_TITLE"));
    }
}
