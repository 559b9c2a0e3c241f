/*
 * Adds a tab strip to the app bar that follows the body pages. The base onCreate runs initView,
 * where the tabs are created and the pages added, and only after it returns does setUpTabLayout
 * switch tab building on and build from every page so far; each later addBodyContent rebuilds
 * them.
 */
package com.evsafen.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUITabLayout;

import java.util.ArrayList;

/**
 * A screen whose body pages have tabs, titled by each content's label.
 */
public class JieUITabActivity extends JieUIActivity {

    protected JieUITabLayout tabLayout;
    private boolean isTabLayoutSetUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpTabLayout();
    }

    @Override
    protected void initView(com.evsafen.ui.util.JiePassObject passObject) {
        // Created here because initView runs inside the base onCreate, before this class's
        // onCreate goes on; a subclass that overrides initView without calling super leaves
        // tabLayout null for setUpTabLayout.
        tabLayout = new JieUITabLayout(this);
        appBarLayout.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.initView(passObject);
    }

    /** Builds the tabs from the pages; without it the pages work with no tabs. */
    protected void setUpTabLayout() {
        isTabLayoutSetUp = true;
        bodyContentAdded();
    }

    @Override
    protected void bodyContentAdded() {
        // False during initView, so the tabs are built once from all pages rather than once per
        // page.
        if (isTabLayoutSetUp) {
            ArrayList<String> titles = new ArrayList<>();
            for (JieUIContent content : bodyContents) {
                // A null label becomes an empty title, keeping one title per page.
                titles.add(content.label == null ? "" : content.label);
            }
            tabLayout.setUp(bodyContentViewPager, titles, JieColor.primary);
        }
    }
}
