/*
 * Drives FormBuilderActivity through its UI and checks both the screen and what the script server
 * writes to the data file. The helpers find views by position in the builder's item container,
 * whose first two children are the form title and description. Tests cover filling the builder
 * from each template, the Add item menu and each type's parts, and Submit with its two yes/no
 * dialogs and the success dialog's three buttons. They also cover the permission, offline and
 * server-failure paths, editing a stored form, and the back-button warning.
 */
package basic.guru.gforms;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuilderTest extends AppTestBase {

    /**
     * The items text the server must store for the form built in the submit test. It is compared
     * as a string, so it must match readForms' re-serialized JSON exactly, key order included. The
     * edit test also seeds the data file with it. The scale item's bounds are stored as the
     * numbers 1 and 5.
     */
    private static final String ITEMS = "[{\"itemTitle\":\"Name\",\"itemType\":0,\"itemDescription\":\"\",\"itemOption1\":[],\"itemOption2\":[],\"isRequired\":true},"
            + "{\"itemTitle\":\"Place\",\"itemType\":2,\"itemDescription\":\"\",\"itemOption1\":[\"Beach\",\"Hills\"],\"itemOption2\":[],\"isRequired\":false},"
            + "{\"itemTitle\":\"Fun\",\"itemType\":5,\"itemDescription\":\"\",\"itemOption1\":[1,5],\"itemOption2\":[],\"isRequired\":false},"
            + "{\"itemTitle\":\"Rate\",\"itemType\":6,\"itemDescription\":\"\",\"itemOption1\":[\"Food\",\"Hotel\"],\"itemOption2\":[\"Good\",\"Bad\"],\"isRequired\":true}]";

    private static LinearLayout container(FormBuilderActivity builder) {
        return (LinearLayout) builder.findViewById(R.id.linearLayout_form_item_container);
    }

    /** The view of the builder's i-th item, after the title and the description. */
    private static View item(FormBuilderActivity builder, int i) {
        // Children 0 and 1 are the title and description, so item i is child i + 2. A new builder
        // with its one default item therefore has 3 children.
        return container(builder).getChildAt(i + 2);
    }

    /** The texts of an item's option rows, as a JSON list. */
    private static String options(View item, int containerId) {
        // Reads each option row's EditText in order, so the result is JSON text such as
        // ["Beach","Hills"] that compares directly with a template's option array.
        LinearLayout rows = (LinearLayout) item.findViewById(containerId);
        JSONArray texts = new JSONArray();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.put(text(rows.getChildAt(i), R.id.edt_form_item_multiple_choice_option));
        }
        return texts.toString();
    }

    /** Types the texts into new option rows of an item: its options or rows, or its grid columns. */
    private static void addOptions(View item, int buttonId, String... texts) {
        // The add-option button fills the options container, and any other id is taken as the
        // column button.
        LinearLayout rows = (LinearLayout) item.findViewById(buttonId == R.id.btn_form_item_add_option
                ? R.id.container_mutiple_choice_option : R.id.container_mutiple_choice_option_coloumn);
        for (String text : texts) {
            // Each click appends one row, and the text goes into the last child, the row just
            // added. So the texts end up in the order given.
            item.findViewById(buttonId).performClick();
            ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.edt_form_item_multiple_choice_option)).setText(text);
        }
    }

    /**
     * The menu position doubles as the item type. The menu test shows that it runs from 0 to 8.
     */
    private static void addItem(FormBuilderActivity builder, int type) {
        withText(builder, "Add item").performClick();
        ((ListView) latestDialog().findViewById(R.id.listView_inflate_form_items)).performItemClick(null, type, type);
    }

    private static void setTitle(View item, String title, boolean required) {
        ((EditText) item.findViewById(R.id.edt_form_item_question_title)).setText(title);
        ((Switch) item.findViewById(R.id.switch_form_item)).setChecked(required);
    }

    /** Submit, then yes or no to collecting emails and to one response per user. */
    private static void submit(FormBuilderActivity builder, int collectEmail, int limitOneResponse) {
        // The two dialogs come in a fixed order: email collection, then the one-response limit.
        // Checking each title first makes a change in order fail here rather than press the wrong
        // answer.
        withText(builder, "Submit").performClick();
        assertEquals("Collect Email Address", dialogTitle());
        press(collectEmail);
        assertEquals("Limit to 1 Response", dialogTitle());
        press(limitOneResponse);
    }

    @Test
    public void eachTemplateOpensTheBuilderFilledFromIt() throws Exception {
        // The template dialog is opened from the launch screen without signing in, since no server
        // call is involved.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        withText(launch, "Create form").performClick();
        GridView templates = (GridView) latestDialog().findViewById(R.id.gridView_templates);
        // Fifteen cells, indexed like AppConstants.templates. The opened builder's title must
        // equal the tapped cell's text.
        assertEquals(15, templates.getAdapter().getCount());

        for (int t = 0; t < 15; t++) {
            templates.performItemClick(null, t, t);
            // Each tap's started Intent is replayed into a fresh builder, so templates don't share
            // state.
            FormBuilderActivity builder = Robolectric.buildActivity(FormBuilderActivity.class,
                    shadowOf(launch).getNextStartedActivity()).setup().get();
            assertEquals(templates.getAdapter().getItem(t), text(builder.getWindow().getDecorView(), R.id.edt_form_compose_title));
            // Template 0 is checked against an empty list. It opens a builder with just the title
            // and description, 2 children, unlike a new builder's 3. Every other template's JSON
            // decides the count.
            JSONArray items = new JSONArray(t == 0 ? "[]" : AppConstants.templates[t]);
            assertEquals("template " + t, items.length() + 2, container(builder).getChildCount());
            for (int i = 0; i < items.length(); i++) {
                JSONObject expected = items.getJSONObject(i);
                View view = item(builder, i);
                assertEquals(expected.getString("itemTitle"), text(view, R.id.edt_form_item_question_title));
                assertEquals(expected.getBoolean("isRequired"), ((Switch) view.findViewById(R.id.switch_form_item)).isChecked());
                // Only item views that have option or column containers are compared. Their rows
                // must reproduce the template's arrays exactly.
                if (view.findViewById(R.id.container_mutiple_choice_option) != null) {
                    assertEquals(expected.getString("itemOption1"), options(view, R.id.container_mutiple_choice_option));
                }
                if (view.findViewById(R.id.container_mutiple_choice_option_coloumn) != null) {
                    assertEquals(expected.getString("itemOption2"), options(view, R.id.container_mutiple_choice_option_coloumn));
                }
            }
            if (t == 4) {
                // Evaluation: a scale with words as its bounds, then one from 1 to 5.
                assertEquals("0", ((Spinner) item(builder, 0).findViewById(R.id.spinner_start_scale)).getSelectedItem());
                // The second item's spinners read "1" and "5", the range its template gives.
                assertEquals("1", ((Spinner) item(builder, 1).findViewById(R.id.spinner_start_scale)).getSelectedItem());
                assertEquals("5", ((Spinner) item(builder, 1).findViewById(R.id.spinner_end_scale)).getSelectedItem());
            }
        }
    }

    @Test
    public void theAddItemMenuAddsEachTypeWithItsParts() {
        FormBuilderActivity builder = Robolectric.buildActivity(FormBuilderActivity.class).setup().get();
        assertEquals("a new form starts with a short answer", 3, container(builder).getChildCount());
        withText(builder, "Add item").performClick();
        ListView menu = (ListView) latestDialog().findViewById(R.id.listView_inflate_form_items);
        String[] types = builder.getResources().getStringArray(R.array.form_items);
        // Nine menu rows. Each takes its title from R.array.form_items at the same index and shows
        // a non-null icon.
        assertEquals(9, menu.getAdapter().getCount());
        for (int type = 0; type < 9; type++) {
            View row = menu.getAdapter().getView(type, null, menu);
            assertEquals(types[type], text(row, R.id.txt_inflate_menu_title));
            assertNotNull(((ImageView) row.findViewById(R.id.img_inflate_menu_icon)).getDrawable());
        }
        // Closes this menu, since addItem opens a new one for each type.
        latestDialog().dismiss();

        for (int type = 0; type < 9; type++) {
            addItem(builder, type);
            // Each type appends exactly one view. After type 0 there are 4 children (title,
            // description, default item, new item), and after type 8 there are 12.
            assertEquals(type + 4, container(builder).getChildCount());
        }

        // The hints are indexed by type. Null marks types 5 and 6, which have no hint field. The
        // lookup uses type + 1 because item 0 is the default item.
        String[] hints = {"Short answer text", "Long answer text", "Multiple choice", "CheckBox", "DropDown", null, null, "Date", "Time"};
        for (int type = 0; type < 9; type++) {
            View hint = item(builder, type + 1).findViewById(R.id.edt_form_item_hint);
            assertEquals(hints[type], hint == null ? null : ((android.widget.TextView) hint).getHint().toString());
        }
        // Item 6 holds type 5. Its start spinner offers two values and its end spinner nine.
        assertEquals(2, ((Spinner) item(builder, 6).findViewById(R.id.spinner_start_scale)).getCount());
        assertEquals(9, ((Spinner) item(builder, 6).findViewById(R.id.spinner_end_scale)).getCount());
        // Item 4 holds type 3. Three rows are added and the middle one deleted, leaving One and
        // Three in order, so a delete removes only its own row.
        View checkboxes = item(builder, 4);
        addOptions(checkboxes, R.id.btn_form_item_add_option, "One", "Two", "Three");
        LinearLayout rows = (LinearLayout) checkboxes.findViewById(R.id.container_mutiple_choice_option);
        rows.getChildAt(1).findViewById(R.id.img_form_item_multiple_choice_option_delete).performClick();
        assertEquals("[\"One\",\"Three\"]", options(checkboxes, R.id.container_mutiple_choice_option));
        // Item 7 holds type 6. The row and column buttons fill separate containers, so the column
        // container holds only Column.
        View grid = item(builder, 7);
        addOptions(grid, R.id.btn_form_item_add_option, "Row");
        addOptions(grid, R.id.btn_form_item_add_option_coloumn, "Column");
        assertEquals("[\"Column\"]", options(grid, R.id.container_mutiple_choice_option_coloumn));

        // Item 2 holds type 1. Deleting it drops the children from 12 to 11, and that exact view
        // leaves the container.
        View paragraph = item(builder, 2);
        paragraph.findViewById(R.id.btn_delete_form_item).performClick();
        assertEquals(11, container(builder).getChildCount());
        assertEquals(-1, container(builder).indexOfChild(paragraph));
    }

    @Test
    public void submitSendsTheFormAsEnteredAndOffersItsLinks() throws Exception {
        // With the account already saved and allowed, no picker or prompt interrupts the submit.
        signIn();
        ActivityController<FormBuilderActivity> controller = Robolectric.buildActivity(FormBuilderActivity.class).setup();
        FormBuilderActivity builder = controller.get();
        ((EditText) builder.findViewById(R.id.edt_form_compose_title)).setText("Trip");
        ((EditText) builder.findViewById(R.id.edt_form_compose_description)).setText("Where to go");
        setTitle(item(builder, 0), "Name", true);
        // After types 1, 2, 5 and 6 are added, the type-1 item at position 1 is deleted. That
        // leaves the default item plus types 2, 5 and 6 at positions 1 to 3, the same order as
        // ITEMS.
        for (int type : new int[]{1, 2, 5, 6}) {
            addItem(builder, type);
        }
        item(builder, 1).findViewById(R.id.btn_delete_form_item).performClick();
        setTitle(item(builder, 1), "Place", false);
        addOptions(item(builder, 1), R.id.btn_form_item_add_option, "Beach", "Hills");
        // The start spinner's selection 1 and the end spinner's selection 3 are stored as the
        // bounds 1 and 5 seen in ITEMS.
        setTitle(item(builder, 2), "Fun", false);
        ((Spinner) item(builder, 2).findViewById(R.id.spinner_start_scale)).setSelection(1);
        ((Spinner) item(builder, 2).findViewById(R.id.spinner_end_scale)).setSelection(3);
        setTitle(item(builder, 3), "Rate", true);
        addOptions(item(builder, 3), R.id.btn_form_item_add_option, "Food", "Hotel");
        addOptions(item(builder, 3), R.id.btn_form_item_add_option_coloumn, "Good", "Bad");

        // Yes to both dialogs. settle then runs the create call and the main-thread step that
        // shows the result dialog.
        submit(builder, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
        settle();

        // The new form sits at index 0 of the data file. Its id comes from the server and builds
        // the expected links.
        JSONObject form = readForms().getJSONObject(0);
        assertEquals("Trip", form.getString("name"));
        assertEquals("Where to go", form.getString("description"));
        assertEquals(ITEMS, form.getJSONArray("items").toString());
        assertTrue(form.getBoolean("collectEmail"));
        assertTrue(form.getBoolean("limitOneResponse"));
        String id = form.getString("id");
        assertEquals("Form created Successfully", dialogTitle());
        // The success dialog is kept because each button starts an activity. The later buttons are
        // clicked on it directly.
        AlertDialog success = (AlertDialog) latestDialog();
        // Positive shares the form: the started intent's EXTRA_TEXT ends with the viewform URL.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(builder).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith(url(id, "viewform")));
        // Negative opens FormOpenActivity with the id and the viewform and viewanalytics URLs as
        // extras.
        success.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(builder.getMainLooper()).idle();
        Intent view = shadowOf(builder).getNextStartedActivity();
        assertEquals(FormOpenActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(id, view.getStringExtra("FORM_ID"));
        assertEquals(url(id, "viewform"), view.getStringExtra("FORM_VIEW_URL"));
        assertEquals(url(id, "viewanalytics"), view.getStringExtra("FORM_SUMMARY"));
        // Neutral starts nothing and leaves the builder open.
        success.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(builder.getMainLooper()).idle();
        assertNull(shadowOf(builder).getNextStartedActivity());
        assertFalse(builder.isFinishing());

        // A later submit answers no to both, and a screen (such as an ad) covers the builder meanwhile.
        submit(builder, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
        // Stopping the builder before settle checks that the create result still ends in the
        // success dialog.
        controller.pause().stop();
        settle();
        // The second form is appended at index 1 with both flags false.
        JSONObject second = readForms().getJSONObject(1);
        assertFalse(second.getBoolean("collectEmail"));
        assertFalse(second.getBoolean("limitOneResponse"));
        assertEquals("Form created Successfully", dialogTitle());
    }

    @Test
    public void submitAsksForTheAccountsPermissionAndGoesOnOnceGranted() throws Exception {
        signIn();
        // signIn granted GET_ACCOUNTS. Denying it here makes Submit request the permission instead
        // of calling the server.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        FormBuilderActivity builder = Robolectric.buildActivity(FormBuilderActivity.class).setup().get();
        submit(builder, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
        // The request must carry code 1003. allowAccounts replies with the code of the last
        // request.
        assertEquals(1003, shadowOf(builder).getLastRequestedPermission().requestCode);

        // Granting resumes the pending submit without another press of Submit, so exactly one form
        // is created.
        allowAccounts(builder);
        settle();

        assertEquals(1, readForms().length());
        assertEquals("Form created Successfully", dialogTitle());
    }

    @Test
    public void submitOfflineOrOnAScriptErrorSaysSoAndCreatesNothing() throws Exception {
        signIn();
        FormBuilderActivity builder = Robolectric.buildActivity(FormBuilderActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) builder.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the builder report that there is no connection. The original
        // network info is kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        submit(builder, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals("No Connection", dialogTitle());
        // Nothing is written while offline.
        assertEquals(0, readForms().length());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, unreadable data makes the server call fail, which the builder
        // shows as Server Busy.
        breakData();
        submit(builder, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals("Server Busy", dialogTitle());
    }

    @Test
    public void editingLoadsTheFormAndSubmitUpdatesIt() throws Exception {
        signIn();
        // Seeds form s with ITEMS, so the builder must rebuild all four items from the server.
        writeData(new JSONArray().put(form("s", "Survey", 0).put("items", new JSONArray(ITEMS))));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FormOpenActivity.class)
                .putExtra("FORM_URL", url("s", "edit")).putExtra("FORM_TITLE", "Survey").putExtra("FORM_DESCRIPTION", "About Survey");
        // The form screen is opened straight from extras. Its Edit button passes the form URL and
        // title on to the builder.
        FormOpenActivity formScreen = Robolectric.buildActivity(FormOpenActivity.class, open).setup().get();
        settle();
        withText(formScreen, "Edit").performClick();
        FormBuilderActivity builder = Robolectric.buildActivity(FormBuilderActivity.class,
                shadowOf(formScreen).getNextStartedActivity()).setup().get();
        // This settle runs the builder's load of the stored items.
        settle();

        assertEquals("Survey", text(builder.getWindow().getDecorView(), R.id.edt_form_compose_title));
        // Four items plus the title and description make 6 children.
        assertEquals(6, container(builder).getChildCount());
        assertEquals("[\"Beach\",\"Hills\"]", options(item(builder, 1), R.id.container_mutiple_choice_option));
        assertEquals("5", ((Spinner) item(builder, 2).findViewById(R.id.spinner_end_scale)).getSelectedItem());
        assertEquals("[\"Good\",\"Bad\"]", options(item(builder, 3), R.id.container_mutiple_choice_option_coloumn));
        setTitle(item(builder, 0), "Full name", true);
        submit(builder, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
        settle();

        JSONArray forms = readForms();
        // The form count stays at 1, so submitting an edited form updates it rather than adding
        // one. Only the first title differs.
        assertEquals(1, forms.length());
        assertEquals(ITEMS.replace("\"Name\"", "\"Full name\""), forms.getJSONObject(0).getJSONArray("items").toString());
        // Browser opens the form's edit URL as the intent's data.
        withText(builder, "Browser").performClick();
        assertEquals(url("s", "edit"), shadowOf(builder).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeLeavingTheBuilder() {
        FormBuilderActivity builder = Robolectric.buildActivity(FormBuilderActivity.class).setup().get();
        builder.onBackPressed();
        assertEquals("Warning", dialogTitle());
        // No keeps the builder open, and a second back shows the warning again.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(builder.isFinishing());
        builder.onBackPressed();
        assertFalse("after no, back asks again", builder.isFinishing());
        assertEquals("Warning", dialogTitle());

        // A fresh builder is used for yes, which finishes the activity.
        FormBuilderActivity other = Robolectric.buildActivity(FormBuilderActivity.class).setup().get();
        other.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }
}
