/*
 * Lists the questions and answers of one form response and lets the user share them as plain text.
 * The items arrive as a JSON array string in the FORM_ITEMS extra. Each object holds itemTitle and
 * an itemResponse that is either an array of strings or a single string. FORM_TITLE fills a list
 * header. The adapter draws each row and also appends that row's text to responseData, which
 * shareOption rebuilds by drawing every row once before sending.
 */
package basic.guru.gforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseViewActivity extends AppCompatActivity {
    private JSONArray formItems;
    /**
     * Filled as a side effect of getView, so its content is complete only right after shareOption
     * redraws all rows.
     */
    private StringBuilder responseData;
    private FormItemResponseAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_response_view);
        responseData = new StringBuilder("");

        ListView listView = (ListView) findViewById(R.id.listView_form_response_view);
        // This is our header view on user selected form in the Activity.

        View responseHeader = getLayoutInflater().inflate(R.layout.layout_inflate_form_response_header, null);
        // The header is added before setAdapter, which older Android versions require; getView
        // still receives item indexes, not list positions.
        listView.addHeaderView(responseHeader);
        ((TextView)responseHeader.findViewById(R.id.txt_inflate_response_header_title)).setText(getIntent().getStringExtra("FORM_TITLE"));
        try {
            // On malformed JSON the stack trace is printed and no adapter is set, so the list
            // shows only its header.
            formItems = new JSONArray(getIntent().getStringExtra("FORM_ITEMS"));
            adapter = new FormItemResponseAdapter(this);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the title, each item's text and a fixed footer as text/plain through ACTION_SEND, then
     * logs Share_response.
     */
    public void shareOption(View view){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // getView appends each row's text to responseData as it draws the row, so the text is
        // built afresh from every row, drawn on screen or not, and holds each answer once.
        responseData = new StringBuilder("");
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getView(i, null, null);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("FORM_TITLE")+"\nResponses:-\n " + getResponseData() + "\n**Shared from 'Forms for Google forms' App**");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
        sendFirebaseEvent("Share_response");
    }

    /**
     * Returns the accumulated text, or "" when nothing has been appended.
     */
    public String getResponseData(){
       return responseData.toString()!=null && responseData.length()>0? responseData.toString():"";

    }
    private void sendFirebaseEvent(String eventName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
    /**
     * Only default state is saved; onCreate parses the items again from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reads formItems directly: getCount is its length and getItemId is the position.
     */
    private class FormItemResponseAdapter  extends BaseAdapter {
        private LayoutInflater inflater;

        private FormItemResponseAdapter(Activity context) {
            this.inflater=context.getLayoutInflater();
        }


        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if(convertView==null){
                convertView = inflater.inflate(R.layout.layout_inflate_form_item_responses, null);
            }
            TextView itemTitle = (TextView) convertView.findViewById(R.id.txt_inflate_item_title);
            TextView itemResponse = (TextView) convertView.findViewById(R.id.txt_inflate_item_response);
            // A recycled row may still have the accent color of "Not answered".
            itemResponse.setTextColor(itemTitle.getTextColors());

            try {
                JSONObject item = formItems.getJSONObject(i);
                itemTitle.setText(item.getString("itemTitle"));
                responseData.append("\n");
                responseData.append(item.getString("itemTitle"));
                responseData.append(": ");
                try{
                    // In the array form, each entry becomes "* entry\n", skipping entries whose
                    // text ends in "null"; for example, ["Red","Blue"] gives "* Red\n* Blue\n". If
                    // every entry is skipped, the row shows empty text.
                    if(item.getJSONArray("itemResponse").length()>0){
                        JSONArray arrayItems= item.getJSONArray("itemResponse");
                        String items= "";
                        for (int j = 0; j <arrayItems.length(); j++) {
                            if(!arrayItems.getString(j).endsWith("null")) {
                                items = items + "* " + arrayItems.getString(j) + "\n";
                            }
                        }
                        itemResponse.setText(items);
                        responseData.append(items);
                    }else{
                        // An empty array shows "Not answered" in the accent color and adds the
                        // same words to the shared text.
                        responseData.append("Not answered");
                        itemResponse.setText("Not answered");
                        itemResponse.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                }catch(JSONException e){
                        // getJSONArray throws when itemResponse is not an array, so the value is
                        // used as plain text here. A missing key throws again and reaches the
                        // outer catch.
                        if(item.getString("itemResponse").length()>0){
                            itemResponse.setText(item.getString("itemResponse"));
                            responseData.append(item.getString("itemResponse"));
                            responseData.append("\n");
                        }else{
                            responseData.append("Not answered");
                            itemResponse.setText("Not answered");
                            itemResponse.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                  }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return convertView;
        }

        @Override
        public int getCount() {
            return formItems.length();
        }

        @Override
        public Object getItem(int position) {
            Object o;
            try {
                o = formItems.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                // When the index is out of range, 0 is returned instead of an item.
                o = 0;
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
