/*
 * Shows one form in a two-tab pager (preview and responses) under a sliding tab strip, with
 * buttons that open the form's summary link or its editor. Values passed in by the launching
 * intent feed each action. An interstitial ad is loaded in onCreate and reloaded after each close,
 * so editForms can show it after starting the editor. Each time the editor is opened, an analytics
 * event is logged, and a second one when the ad is shown.
 */
package basic.guru.gforms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import basic.guru.gforms.view.PagerSlidingTabStrip;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FormOpenActivity extends AppCompatActivity {

    private FormPreviewFragment formPreviewFragment;
    private FormResponseFragment formResponseFragment;
    private InterstitialAd interstitialAd;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_form_open);

        PagerAdapter fragmentAdapter = new PagerAdapter(this.getSupportFragmentManager());

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(fragmentAdapter);

        // With two pages, a limit of one keeps both fragments alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(1);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.pageTitleStrip_form);
        tabs.setViewPager(viewPager);

        // getItem hands back these two instances rather than creating new fragments.
        formResponseFragment = new FormResponseFragment();
        formPreviewFragment = new FormPreviewFragment();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next ad as soon as one closes keeps one ready for the next editForms
                // call.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public void showSummary(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The FORM_SUMMARY extra is parsed as a URI and opened by whichever app handles
        // ACTION_VIEW for it.
        intent.setData(Uri.parse(getIntent().getStringExtra("FORM_SUMMARY")));
        startActivity(intent);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("CF15B34C03FBC9326DE60C26B0645853")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Passes the form's URL, title and description on to FormBuilderActivity in edit mode. The
     * interstitial is shown over it only if one has finished loading; otherwise no ad appears.
     */
    public void editForms(View view) {
        sendFirebaseEvent("new_Forms_edited");

        Intent intent = new Intent(this, FormBuilderActivity.class);

        intent.putExtra("FORM_URL", getIntent().getStringExtra("FORM_URL"));
        intent.putExtra("IS_EDIT_FORM", true);
        intent.putExtra("FORM_TITLE", getIntent().getStringExtra("FORM_TITLE"));
        intent.putExtra("FORM_DESCRIPTION", getIntent().getStringExtra("FORM_DESCRIPTION"));

        startActivity(intent);

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            sendFirebaseEvent("new_interstitial_Edit_forms_");

        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Field initializers run when onCreate builds the adapter, after setContentView, so the
         * activity's resources and launching intent are already there.
         */
        private int color = getResources().getColor(R.color.colorPrimary);

        private String tabs[] = getResources().getStringArray(R.array.tabs);
        private String responseCount =  getIntent().getStringExtra("FORM_RESPONSE_COUNT");

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            // A missing FORM_RESPONSE_COUNT extra falls back to "0".
            if (responseCount == null)
                responseCount = "0";
        }

        @Override
        public Fragment getItem(int i) {
            Bundle args = new Bundle();
            // POSITION is one-based: tab 0 receives 1 and tab 1 receives 2.
            args.putInt("POSITION", i + 1);
            Fragment currentFragment = null;

            // Only pages 0 and 1 map to a fragment, while getCount follows the length of the tabs
            // string array.
            switch (i) {
                case 0:
                    currentFragment = formPreviewFragment;
                    break;
                case 1:
                    currentFragment = formResponseFragment;
                    break;
            }
            currentFragment.setArguments(args);
            return currentFragment;
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }

    /**
     * Logs a SELECT_CONTENT event whose content type carries the given label. firebaseAnalytics is
     * set at the end of onCreate, so this works only after that.
     */
    private void sendFirebaseEvent(String contentType) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
