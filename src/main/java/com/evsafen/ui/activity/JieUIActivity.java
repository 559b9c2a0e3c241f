package com.evsafen.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.view.JieUIAppBarLayout;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.view.JieUIViewPager;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

/**
 * A screen of the library: a toolbar with action items and a collapsible header, a body of
 * pages, a footer, a floating button and a loading indicator. Subclasses build it in initView
 * by adding contents.
 *
 * Ads are a stand-in: no ad network is part of this app, so no ad ever shows.
 */
public class JieUIActivity extends JieActivity {

    private static final int HOTEL_SITE_MENU_ID = 1000;

    public JieUIAppBarLayout appBarLayout;
    public JieUIViewPager bodyContentViewPager;
    public LinearLayout footerLayout;
    private Toolbar toolbar;
    private FrameLayout headerLayout;
    private TextView floatingActionButton;

    protected final ArrayList<JieUIContent> bodyContents = new ArrayList<>();
    private final ArrayList<JieCallback> toolbarMenuCompleteCallbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int headerContentHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
        addToolbarMenu();
        initView(takePassObject());
        for (JieCallback callback : toolbarMenuCompleteCallbacks) {
            callback.onComplete();
        }
        addHotelSiteMenu();
    }

    /**
     * The library's hotel entry: a screen that overrides openHotelSiteActivity to give its own
     * place gets a last toolbar item that opens it, after the screen's own numbered items.
     */
    private void addHotelSiteMenu() {
        try {
            if (getClass().getMethod("openHotelSiteActivity", JieLocation.class).getDeclaringClass() == JieUIActivity.class) {
                return;
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        MenuItem item = toolbar.getMenu().add(0, HOTEL_SITE_MENU_ID, HOTEL_SITE_MENU_ID, "預訂住宿");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    private void buildLayout() {
        FrameLayout root = new FrameLayout(this);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(rootLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        appBarLayout = new JieUIAppBarLayout(this);
        appBarLayout.setBackgroundColor(JieColor.primary);
        appBarLayout.setElevation(EvsaFenTools.dpToPx(4));
        toolbar = new Toolbar(this);
        toolbar.setTitleTextColor(JieColor.white);
        toolbar.setSubtitleTextColor(JieColor.white);
        toolbar.setTitle(getTitle());
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == HOTEL_SITE_MENU_ID) {
                openHotelSiteActivity(null);
            } else {
                clickToolbarMenu(item.getItemId(), item.getTitle().toString());
            }
            return true;
        });
        appBarLayout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout = new FrameLayout(this);
        headerLayout.setVisibility(android.view.View.GONE);
        appBarLayout.addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        appBarLayout.setCollapsibleView(headerLayout);
        rootLayout.addView(appBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bodyContentViewPager = new JieUIViewPager(this);
        rootLayout.addView(bodyContentViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int size = EvsaFenTools.dpToPx(56);
        floatingActionButton = new TextView(this);
        floatingActionButton.setText("查詢");
        floatingActionButton.setTextColor(JieColor.white);
        floatingActionButton.setGravity(Gravity.CENTER);
        floatingActionButton.setBackground(JieResource.getRadiusDrawable(size / 2, JieColor.accent));
        floatingActionButton.setElevation(EvsaFenTools.dpToPx(6));
        floatingActionButton.setVisibility(android.view.View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        params.setMargins(0, 0, EvsaFenTools.dpToPx(16), EvsaFenTools.dpToPx(72));
        root.addView(floatingActionButton, params);

        setContentView(root);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    protected void setSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    protected String getSubtitle() {
        CharSequence subtitle = toolbar.getSubtitle();
        return subtitle == null ? "" : subtitle.toString();
    }

    // ---- toolbar ----

    /** Hook: subclasses add their items here with addToolbarMenu(title, icon). */
    protected void addToolbarMenu() {
    }

    /** Adds an item; items are numbered 0, 1, ... in the order they are added. */
    protected void addToolbarMenu(String title, int iconResource) {
        int index = toolbar.getMenu().size();
        MenuItem item = toolbar.getMenu().add(0, index, index, title);
        item.setIcon(iconResource);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /** Runs once the toolbar's items have been added. */
    protected void addToolbarMenuComplete(JieCallback callback) {
        toolbarMenuCompleteCallbacks.add(callback);
    }

    /** Hook: an item was tapped. */
    protected void clickToolbarMenu(int index, String title) {
    }

    protected void updateToolbarMenu(int index, String title, int iconResource) {
        MenuItem item = toolbar.getMenu().findItem(index);
        item.setTitle(title);
        item.setIcon(iconResource);
    }

    public void updateToolbarMenuColor(int index, int color) {
        Drawable icon = toolbar.getMenu().findItem(index).getIcon();
        if (icon != null) {
            icon.mutate().setTint(color);
        }
    }

    // ---- header ----

    /** The header's height in dp. */
    protected void setHeaderContentHeight(int dp) {
        updateHeaderContentHeight(EvsaFenTools.dpToPx(dp));
    }

    /** The header's height in pixels. */
    protected int getHeaderContentHeight() {
        return headerContentHeight;
    }

    protected void updateHeaderContentHeight(int px) {
        headerContentHeight = px;
        headerLayout.getLayoutParams().height = px;
        headerLayout.requestLayout();
    }

    protected void addHeaderContent(JieUIContent content) {
        if (headerContentHeight == 0) {
            setHeaderContentHeight(80);
        }
        headerLayout.addView(content.createView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerLayout.setVisibility(android.view.View.VISIBLE);
        content.startView();
    }

    protected void addHeaderContentCompleteCallback(JieCallback callback) {
        handler.post(callback::onComplete);
    }

    // ---- body ----

    /** Adds a content as the next page of the body. */
    protected void addBodyContent(JieUIContent content) {
        bodyContents.add(content);
        bodyContentViewPager.addPage(content.createView(this));
        content.startView();
        bodyContentAdded();
    }

    /** Hook for screens that follow the pages, such as the tabs. */
    protected void bodyContentAdded() {
    }

    /** Runs once the contents added so far have their views. */
    protected void addBodyContentCompleteCallback(JieCallback callback) {
        handler.post(callback::onComplete);
    }

    /** Reports the new page's index when the body changes page. */
    protected void addBodyContentChangePageCallback(JieCallback callback) {
        bodyContentViewPager.addOnPageChangeListener(callback::onComplete);
    }

    /** How many rows of the given height in dp fit in the body. */
    public int getVisibleItemCount(int rowHeightDp) {
        return bodyContentViewPager.getHeight() / EvsaFenTools.dpToPx(rowHeightDp);
    }

    // ---- floating button ----

    /**
     * Shows the floating button. aboveBanner lifts it above a bottom banner; there is none here.
     */
    protected void enableFloatingActionButton(boolean aboveBanner, JieCallback callback) {
        floatingActionButton.setVisibility(android.view.View.VISIBLE);
        floatingActionButton.setOnClickListener(v -> callback.onComplete(v));
    }

    // ---- hotels ----

    /** Opens the hotel search near the location. */
    public void openHotelSiteActivity(JieLocation location) {
        openActivity(JieUIHotelSiteActivity.class, location);
    }

    // ---- ad stand-in ----

    protected void loadInterstitialAd() {
    }

    public void showInterstitialAd() {
    }

    /** No ad is shown, so this is false and the callback is not called. */
    public boolean showInterstitialAd(JieCallback callback) {
        return false;
    }

    public void enableBodyBannerAd() {
    }

    public void enableBodyBannerAd(int style) {
    }

    public void disableBodyBannerAd() {
    }

    /** False: no banner is shown, in the header or the body. */
    public boolean enableHeaderOrBodyBannerAd() {
        return false;
    }

    /** Hook: a banner ad's holder is bound; never called, as no ad is shown. */
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder holder) {
    }
}
