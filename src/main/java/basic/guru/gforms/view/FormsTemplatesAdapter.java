package basic.guru.gforms.view;

import android.app.Activity;
import android.widget.ArrayAdapter;

import basic.guru.gforms.R;

/**
 * One cell per entry of R.array.template_titles, in its order, which is also the order of
 * AppConstants.templates.
 */
public class FormsTemplatesAdapter extends ArrayAdapter<String> {

    /**
     * Position t here is template t in AppConstants.templates, so reordering one array without the
     * other opens the wrong template on a tap.
     */
    public FormsTemplatesAdapter(Activity activity) {
        super(activity, android.R.layout.simple_list_item_1, activity.getResources().getStringArray(R.array.template_titles));
    }
}
