/*
 * Looks up every view of a row once, by id, in the constructor, so binding code reads fields
 * instead of searching the layout again. An id missing from the row's layout leaves its field
 * null, and each background setter then fails on that null view. The two setters give the value
 * and tag their own rounded backgrounds.
 */
package com.evsafen.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieResource;

/**
 * The views of one list row, found by their ids in the row's layout.
 */
public class JieUIListItemViewHolder {

    /**
     * The row's root view, from which every other field is found.
     */
    public View itemView;
    public View itemLayout;
    public View iconLayout;
    public View iconImageLayout;
    public ImageView iconImageView;
    public View textLayout;
    public TextView titleTextView;
    public TextView descTextView;
    public TextView tagTextView;
    public TextView valueTextView;
    public ImageView arrowImageView;
    public View lineLayout;

    public JieUIListItemViewHolder(View itemView) {
        this.itemView = itemView;
        itemLayout = itemView.findViewById(R.id.itemLayout);
        iconLayout = itemView.findViewById(R.id.iconLayout);
        iconImageLayout = itemView.findViewById(R.id.iconImageLayout);
        iconImageView = itemView.findViewById(R.id.iconImageView);
        textLayout = itemView.findViewById(R.id.textLayout);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        descTextView = itemView.findViewById(R.id.descTextView);
        tagTextView = itemView.findViewById(R.id.tagTextView);
        valueTextView = itemView.findViewById(R.id.valueTextView);
        arrowImageView = itemView.findViewById(R.id.arrowImageView);
        lineLayout = itemView.findViewById(R.id.lineLayout);
    }

    /** A rounded pill in the colour; 0 clears it. */
    public void setValueTextViewBackgroundColor(int color) {
        // A 12 dp radius; because 0 means clear, a fully transparent colour cannot be drawn as a
        // pill.
        valueTextView.setBackground(color == 0 ? null : JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(12), color));
    }

    public void setTagTextViewBackgroundColor(int color) {
        // Same as the value pill, but with a tighter 6 dp radius for tags.
        tagTextView.setBackground(color == 0 ? null : JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(6), color));
    }
}
