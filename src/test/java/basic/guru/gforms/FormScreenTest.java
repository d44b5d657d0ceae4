/*
 * Exercises FormOpenActivity and ResponseViewActivity through their UI. The form screen is reached
 * by tapping the launch grid, and the started Intent is replayed into a new activity. settle()
 * lets the response fetch finish before the checks. Tests cover the two tabs and their selection,
 * the Edit and Summary buttons, the order and caching of the response list, the permission path,
 * and how one response is shown and shared.
 */
package basic.guru.gforms;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FormScreenTest extends AppTestBase {

    /** Opens the form screen as the launch screen does, on a tap of its only form. */
    private FormOpenActivity openForm() throws Exception {
        // launch() grants access, picks the account and settles the list fetch. After that, grid
        // position 0 is the data file's only form.
        LaunchActivity launch = launch();
        ((GridView) launch.findViewById(R.id.gridView_forms)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(FormOpenActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
    }

    private static ListView responses(FormOpenActivity screen) {
        return (ListView) screen.findViewById(R.id.listView_form_responses);
    }

    @Test
    public void theFormScreenShowsThePreviewAndResponsesTabs() throws Exception {
        writeData(new JSONArray().put(form("f", "Survey", 2)));
        FormOpenActivity screen = openForm();
        settle();
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.pageTitleStrip_form);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);

        assertEquals(2, tabs.getChildCount());
        assertEquals("Preview", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Responses", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The Preview tab starts selected because the strip selects the pager's current item, page
        // 0.
        assertTrue(tabs.getChildAt(0).isSelected());
        WebView preview = null;
        // The pager's children are searched for the WebView instead of reading a fixed index. The
        // preview must have loaded the form's viewform URL.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof WebView) {
                preview = (WebView) pager.getChildAt(i);
            }
        }
        assertEquals(url("f", "viewform"), shadowOf(preview).getLastLoadedUrl());

        // Tapping tab 1 moves the pager, and the page-change listener then moves the selection off
        // tab 0.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // Edit starts the builder in edit mode with the form's edit URL and title. Summary opens
        // the viewanalytics URL in a view intent.
        withText(screen, "Edit").performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(FormBuilderActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IS_EDIT_FORM", false));
        assertEquals(url("f", "edit"), edit.getStringExtra("FORM_URL"));
        assertEquals("Survey", edit.getStringExtra("FORM_TITLE"));
        withText(screen, "Summary").performClick();
        Intent summary = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, summary.getAction());
        assertEquals(url("f", "viewanalytics"), summary.getDataString());
    }

    @Test
    public void theResponsesTabShowsCachedThenFetchedResponsesAndOpensTheTappedOne() throws Exception {
        writeData(new JSONArray().put(form("f", "Survey", 3)));
        FormOpenActivity screen = openForm();
        settle();
        // texts() skips cells without text1, so the header row isn't listed. The three responses
        // appear newest first, response 3 at the top.
        assertEquals("r3@example.com / 2026-12-03 10:00:00\nr2@example.com / 2026-12-02 10:00:00\n"
                + "r1@example.com / 2026-12-01 10:00:00\n", texts(responses(screen)));
        // The fetched responses are also cached in the activity's preferences under the form id.
        assertEquals(3, new JSONArray(screen.getPreferences(Context.MODE_PRIVATE).getString("f", null)).length());

        // Position 0 is the header, so row 1 holds response 3 and row 3 holds response 1, giving
        // response = 4 - row.
        for (int row : new int[]{1, 3}) {
            responses(screen).performItemClick(null, row, row);
            Intent opened = shadowOf(screen).getNextStartedActivity();
            int response = 4 - row;
            assertEquals(ResponseViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("answer " + response, new JSONArray(opened.getStringExtra("FORM_ITEMS")).getJSONObject(0).getString("itemResponse"));
            assertEquals("2026-12-0" + response + " 10:00:00", opened.getStringExtra("RESPONSE_DATE"));
            assertEquals("r" + response + "@example.com", opened.getStringExtra("RESPONSE_EMAIL"));
        }
        responses(screen).performItemClick(null, 0, 0);
        assertNull("the ad header opens nothing", shadowOf(screen).getNextStartedActivity());

        // The data file now holds four responses.
        writeData(new JSONArray().put(form("f", "Survey", 4)));
        FormOpenActivity again = Robolectric.buildActivity(FormOpenActivity.class, screen.getIntent()).setup().get();
        // A new screen first shows the three cached responses. The count minus 1 leaves out the
        // header.
        assertEquals(3, responses(again).getAdapter().getCount() - 1);
        settle();
        // After the fetch the list holds all four.
        assertEquals(4, responses(again).getAdapter().getCount() - 1);

        // When the fetch fails, the four cached responses stay shown.
        breakData();
        FormOpenActivity failed = Robolectric.buildActivity(FormOpenActivity.class, screen.getIntent()).setup().get();
        settle();
        assertEquals(4, responses(failed).getAdapter().getCount() - 1);
    }

    @Test
    public void theResponsesTabAsksForTheAccountsPermissionAndLoadsOnceGranted() throws Exception {
        writeData(new JSONArray().put(form("f", "Survey", 2)));
        signIn();
        // The screen is opened directly with FORM_ID while GET_ACCOUNTS is denied. Granting the
        // permission is what starts the load.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FormOpenActivity.class)
                .putExtra("FORM_ID", "f").putExtra("FORM_URL", url("f", "edit")).putExtra("FORM_TITLE", "Survey");
        FormOpenActivity screen = Robolectric.buildActivity(FormOpenActivity.class, open).setup().get();
        allowAccounts(screen);
        settle();

        assertEquals("r2@example.com / 2026-12-02 10:00:00\nr1@example.com / 2026-12-01 10:00:00\n", texts(responses(screen)));
    }

    @Test
    public void aResponseShowsEachAnswerAndSharesThemAllOnce() throws Exception {
        // The answers are a plain string, a two-entry list, an empty list, a grid list whose
        // second entry ends in null, and an empty string, followed by twelve plain replies.
        JSONArray answers = new JSONArray()
                .put(new JSONObject().put("itemTitle", "Name").put("itemResponse", "Ana"))
                .put(new JSONObject().put("itemTitle", "Extras").put("itemResponse", new JSONArray().put("Coffee").put("Cake")))
                .put(new JSONObject().put("itemTitle", "Skipped").put("itemResponse", new JSONArray()))
                .put(new JSONObject().put("itemTitle", "Grid").put("itemResponse", new JSONArray().put("Food: Good").put("Hotel: null")))
                .put(new JSONObject().put("itemTitle", "Comments").put("itemResponse", ""));
        for (int i = 1; i <= 12; i++) {
            answers.put(new JSONObject().put("itemTitle", "Question " + i).put("itemResponse", "Reply " + i));
        }
        JSONObject form = form("f", "Survey", 1);
        form.getJSONArray("responses").getJSONObject(0).put("answers", answers);
        writeData(new JSONArray().put(form));
        FormOpenActivity screen = openForm();
        settle();
        responses(screen).performItemClick(null, 1, 1);
        ResponseViewActivity response = Robolectric.buildActivity(ResponseViewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();

        // The expected display for the five special answers. Lists become starred lines, the empty
        // list and empty string show Not answered, and the grid entry ending in null is dropped.
        String[] shown = {"Ana", "* Coffee\n* Cake\n", "Not answered", "* Food: Good\n", "Not answered"};
        // The shared text starts with the form name.
        withText(response, "Share").performClick();
        String shared = shadowOf(response).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("Survey\n"));
        for (int i = 0; i < answers.length(); i++) {
            String title = "\n" + answers.getJSONObject(i).getString("itemTitle") + ": ";
            // indexOf equal to lastIndexOf proves each title appears exactly once.
            assertEquals(title, shared.indexOf(title), shared.lastIndexOf(title));
            // Answers past the five special ones are checked as Reply 1 to Reply 12.
            assertTrue(title, shared.contains(title + (i < shown.length ? shown[i] : "Reply " + (i - shown.length + 1))));
        }

        ListView list = (ListView) response.findViewById(R.id.listView_form_response_view);
        // Row 0 is the header with the form name, so answer i is at row i + 1.
        assertEquals("Survey", text(list.getAdapter().getView(0, null, list), R.id.txt_inflate_response_header_title));
        // One row is drawn again for each answer, as the list recycles rows on a scroll.
        View row = null;
        for (int i = 0; i < shown.length; i++) {
            // Passing the previous row back as convertView checks that rebinding replaces the
            // earlier answer's text.
            row = list.getAdapter().getView(i + 1, row, list);
            assertEquals(answers.getJSONObject(i).getString("itemTitle"), text(row, R.id.txt_inflate_item_title));
            assertEquals(shown[i], text(row, R.id.txt_inflate_item_response));
        }
    }
}
