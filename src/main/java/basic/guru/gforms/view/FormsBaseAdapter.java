package basic.guru.gforms.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launch grid's cells: each form's name and response count. getItem gives the form's
 * JSONObject, so a tap reads the form that the grid shows.
 */
public class FormsBaseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private JSONArray forms;

    public FormsBaseAdapter(Activity activity, JSONArray forms) {
        this.inflater = activity.getLayoutInflater();
        this.forms = forms;
    }

    @Override
    public int getCount() {
        return forms.length();
    }

    @Override
    public Object getItem(int position) {
        return forms.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the array order and are not stable if
        // entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to reuse; the platform two-line layout
        // supplies text1 as title and text2 as subtitle.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        bind(forms.optJSONObject(position), (TextView) convertView.findViewById(android.R.id.text1),
                (TextView) convertView.findViewById(android.R.id.text2));
        return convertView;
    }

    /**
     * Fills a cell's two lines from its entry.
     */
    protected void bind(JSONObject form, TextView title, TextView subtitle) {
        title.setText(form.optString("name"));
        // The count is read as a string, so 3 shows "3 Responses" and a missing count shows "
        // Responses" with nothing before it.
        subtitle.setText(form.optString("responseCount") + " Responses");
    }
}
