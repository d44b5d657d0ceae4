package basic.guru.gforms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The Preview tab: the published form, the host activity's FORM_VIEW_URL, in a WebView.
 */
public class FormPreviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // The form stays in the tab instead of opening a browser, and its pages need JavaScript.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The URL comes from the host activity's intent, not from fragment arguments, so this tab
        // only loads inside an activity started with FORM_VIEW_URL.
        webView.loadUrl(getActivity().getIntent().getStringExtra("FORM_VIEW_URL"));
        return webView;
    }
}
