/*
 * Builds the header of a from/to query in code as a vertical stack of three parts: a tips line, a
 * row holding the two station circles with a swap arrow between them, and a date and time row. The
 * protected text views are left empty, except the arrow, so a subclass fills them in. Each tap
 * goes to an empty click hook that a subclass overrides. createContentView must have run before
 * any of the text view fields are used.
 */
package com.evsafen.ui.content;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;

/**
 * The from/to picker: two circles with an arrow between them, a date and a time, and a line of
 * tips above. Taps reach the click hooks.
 */
public class JieUIQueryFromToContent extends JieUIContent {

    /**
     * Set by createContentView; null until then.
     */
    protected TextView tipsTextView;
    protected TextView fromTextView;
    protected TextView toTextView;
    private TextView arrowTextView;
    protected TextView dateTextView;
    protected TextView timeTextView;

    /**
     * Every label shares one style: white, centred, with the text size in sp.
     */
    private TextView newTextView(float size) {
        TextView textView = new TextView(activity);
        textView.setTextColor(JieColor.white);
        textView.setTextSize(size);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    protected View createContentView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(JieColor.primary);

        tipsTextView = newTextView(13);
        layout.addView(tipsTextView);

        LinearLayout stationLayout = new LinearLayout(activity);
        stationLayout.setGravity(Gravity.CENTER);
        // The circle side in pixels. At density 2 it is 220 px, so the corner radius of 110 px
        // gives a full circle, and the arrow gets 36 px (220 / 6, truncated) of side padding.
        int circle = EvsaFenTools.dpToPx(110);
        fromTextView = newTextView(30);
        fromTextView.setBackground(JieResource.getRadiusDrawable(circle / 2, JieColor.primaryDark));
        // The fixed width and height keep each circle round whatever its text.
        stationLayout.addView(fromTextView, new LinearLayout.LayoutParams(circle, circle));
        arrowTextView = newTextView(30);
        arrowTextView.setText("⇄");
        arrowTextView.setPadding(circle / 6, 0, circle / 6, 0);
        stationLayout.addView(arrowTextView);
        toTextView = newTextView(30);
        toTextView.setBackground(JieResource.getRadiusDrawable(circle / 2, JieColor.primaryDark));
        stationLayout.addView(toTextView, new LinearLayout.LayoutParams(circle, circle));
        layout.addView(stationLayout);

        LinearLayout dateTimeLayout = new LinearLayout(activity);
        dateTimeLayout.setGravity(Gravity.CENTER);
        int padding = EvsaFenTools.dpToPx(12);
        dateTextView = newTextView(16);
        dateTextView.setPadding(padding, padding, padding, padding);
        dateTimeLayout.addView(dateTextView);
        timeTextView = newTextView(16);
        timeTextView.setPadding(padding, padding, padding, padding);
        dateTimeLayout.addView(timeTextView);
        layout.addView(dateTimeLayout);

        // Every label routes its tap to one hook, so a subclass only overrides the hooks it needs.
        fromTextView.setOnClickListener(v -> clickFromCircle());
        toTextView.setOnClickListener(v -> clickToCircle());
        arrowTextView.setOnClickListener(v -> clickArrow());
        dateTextView.setOnClickListener(v -> clickDate());
        timeTextView.setOnClickListener(v -> clickTime());
        return layout;
    }

    /**
     * Empty by default; the same holds for the four hooks below.
     */
    protected void clickFromCircle() {
    }

    protected void clickToCircle() {
    }

    protected void clickArrow() {
    }

    protected void clickDate() {
    }

    protected void clickTime() {
    }
}
