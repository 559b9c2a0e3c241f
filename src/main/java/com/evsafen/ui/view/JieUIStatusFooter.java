/*
 * Builds a horizontal line in code and appends it to the activity's footer in the constructor, so
 * constructing one is enough to show it. Each new instance adds another line. The description
 * takes the free width, and the value stays plain text until enableValueButton gives it a
 * background and a click handler.
 */
package com.evsafen.ui.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;

/**
 * A status line at the bottom of a screen: a description and a value that can be a button.
 * It adds itself to the activity's footer.
 */
public class JieUIStatusFooter {

    protected JieUIActivity activity;
    protected LinearLayout statusFooterLayout;
    public TextView descTextView;
    public TextView valueTextView;

    public JieUIStatusFooter(JieUIActivity activity) {
        // The activity must already have its footerLayout when this runs.
        this.activity = activity;
        int padding = EvsaFenTools.dpToPx(8);
        statusFooterLayout = new LinearLayout(activity);
        statusFooterLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The side padding of 16 dp is twice the top and bottom padding.
        statusFooterLayout.setPadding(padding * 2, padding, padding * 2, padding);
        statusFooterLayout.setBackgroundColor(JieColor.primary);

        descTextView = new TextView(activity);
        descTextView.setTextColor(JieColor.white);
        // Zero width with weight 1 lets the description fill whatever the value leaves.
        statusFooterLayout.addView(descTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        valueTextView = new TextView(activity);
        valueTextView.setTextColor(JieColor.white);
        // Extra padding leaves room around the text for the rounded background that
        // enableValueButton adds.
        valueTextView.setPadding(padding, padding / 2, padding, padding / 2);
        statusFooterLayout.addView(valueTextView);

        activity.footerLayout.addView(statusFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Makes the value a button. */
    public void enableValueButton(JieCallback callback) {
        // The darker primary pill marks the value as tappable.
        valueTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(12), JieColor.primaryDark));
        // The callback receives the tapped view, and calling this again replaces the earlier
        // handler.
        valueTextView.setOnClickListener(v -> callback.onComplete(v));
    }
}
