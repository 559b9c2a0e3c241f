/*
 * Builds a horizontal row of text tabs from a title list and links it to a JieUIViewPager in both
 * directions. Tapping a tab calls setCurrentItem with that tab's index, and the pager's
 * page-change callback runs select to restyle every tab.
 */
package com.evsafen.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tabs, one per page of a JieUIViewPager.
 */
public class JieUITabLayout extends LinearLayout {

    private JieUIViewPager viewPager = null;

    public JieUITabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Makes one tab per title and keeps the tabs and the pager's page in step. */
    public void setUp(JieUIViewPager pager, List<String> titles, int color) {
        // Adds the listener only for a new pager, so calling setUp again on the same pager doesn't
        // register a second one.
        if (viewPager != pager) {
            viewPager = pager;
            pager.addOnPageChangeListener(position -> select(position));
        }
        removeAllViews();
        setBackgroundColor(color);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(v -> pager.setCurrentItem(index));
            // Zero width with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The listener fires only on later changes, so this call highlights the page that is
        // already showing.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == position ? Color.WHITE : 0xB3FFFFFF);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
