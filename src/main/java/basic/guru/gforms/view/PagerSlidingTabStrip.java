/*
 * Builds a horizontal row of equal-width text tabs from a ViewPager's adapter and keeps the tab
 * selection in step with the pager. A tap on a tab moves the pager, and a page change moves the
 * selection. setViewPager clears the strip and rebuilds it. It reads the page titles once, so a
 * later change to the adapter's page count needs another setViewPager call. selectTab marks the
 * child at the given index selected and clears every other child.
 */
package basic.guru.gforms.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import basic.guru.gforms.R;

/**
 * A row of tabs, one per page title of the ViewPager handed to setViewPager. A tap on a tab shows
 * its page, and the tab of the current page is selected.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager pager) {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The loop index is copied to a final local so that each click listener captures its
            // own page position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setTextColor(getResources().getColor(android.R.color.white));
            tab.setBackgroundResource(R.drawable.tab_background);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the strip evenly, so with two pages each tab takes
            // half the width.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // This listener fires only on later page changes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The tab for the page already shown is selected here, because the listener above never
        // fires for it.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
