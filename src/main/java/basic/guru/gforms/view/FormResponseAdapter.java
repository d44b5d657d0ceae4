package basic.guru.gforms.view;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per response of a form: the responder's email and the submit time.
 */
public class FormResponseAdapter extends FormsBaseAdapter {

    public FormResponseAdapter(Activity activity, JSONArray responses) {
        super(activity, responses);
    }

    /**
     * Only the two lines differ from the form grid; counting, row reuse and getItem are inherited,
     * so getItem returns the response's JSONObject. A missing key shows as an empty line.
     */
    @Override
    protected void bind(JSONObject response, TextView title, TextView subtitle) {
        title.setText(response.optString("email"));
        subtitle.setText(response.optString("submitTime"));
    }
}
