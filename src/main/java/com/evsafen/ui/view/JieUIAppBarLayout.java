package com.evsafen.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bar at the top of a screen: the toolbar, then the header, which can be collapsed.
 */
public class JieUIAppBarLayout extends LinearLayout {

    private View collapsibleView = null;

    public JieUIAppBarLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setCollapsibleView(View view) {
        collapsibleView = view;
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, true);
    }

    /** Shows or hides the header; the change is immediate, animated or not. */
    public void setExpanded(boolean expanded, boolean animate) {
        if (collapsibleView != null) {
            collapsibleView.setVisibility(expanded ? VISIBLE : GONE);
        }
    }
}
