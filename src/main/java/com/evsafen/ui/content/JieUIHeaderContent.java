/*
 * Builds a coloured header row: createContentView lays out a 48 dp icon beside a column of title
 * and description, all white on the primary colour with 16 dp padding. The icon and text views are
 * left empty here and stay null until createView has run; subclasses, which can reach them, fill
 * them in their initView.
 */
package com.evsafen.ui.content;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ImageView;

import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;

/**
 * A coloured header with an icon, a title and a description.
 */
public class JieUIHeaderContent extends JieUIContent {

    private LinearLayout headerLayout;
    protected ImageView headerIconImageView;
    protected TextView headerTitleTextView;
    protected TextView headerDescTextView;

    @Override
    protected View createContentView() {
        int padding = EvsaFenTools.dpToPx(16);
        headerLayout = new LinearLayout(activity);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(padding, padding, padding, padding);
        headerLayout.setBackgroundColor(JieColor.primary);
        headerIconImageView = new ImageView(activity);
        // The filter turns whatever icon is set later white, so it stays readable on the coloured
        // background.
        headerIconImageView.setColorFilter(JieColor.white);
        int size = EvsaFenTools.dpToPx(48);
        headerLayout.addView(headerIconImageView, new LinearLayout.LayoutParams(size, size));
        LinearLayout textLayout = new LinearLayout(activity);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(padding, 0, 0, 0);
        headerTitleTextView = new TextView(activity);
        headerTitleTextView.setTextColor(JieColor.white);
        headerTitleTextView.setTextSize(20);
        textLayout.addView(headerTitleTextView);
        headerDescTextView = new TextView(activity);
        headerDescTextView.setTextColor(JieColor.white);
        textLayout.addView(headerDescTextView);
        // Width 0 with weight 1 gives the text column all the width left beside the icon, so long
        // text wraps there instead of running past the edge.
        headerLayout.addView(textLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return headerLayout;
    }

    protected void setHeaderBackgroundColor(int color) {
        // Changes only this row's background, and needs createView to have run, since headerLayout
        // is null before it.
        headerLayout.setBackgroundColor(color);
    }
}
