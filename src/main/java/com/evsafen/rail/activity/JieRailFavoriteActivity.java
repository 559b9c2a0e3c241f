/*
 * Shows the user's favourite routes as pages of a tabbed activity, one JieRailFavoriteListContent
 * per page from JieRailFavoriteDAO. initView adds the pages and registers two callbacks. The
 * completion callback refreshes the first page, may jump to the THSR page and marks initialisation
 * done. The page-change callback leaves delete mode and switches currentFavoriteListContent to the
 * new page. The toolbar handlers, the banner ad setup and onResume all act on that current page,
 * so it must stay in step with the pager.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailFavoriteListContent;
import com.evsafen.rail.data.JieRailFavoriteDAO;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieRailFavoriteActivity extends JieUITabActivity {

    /**
     * Pages in pager order; the page-change callback indexes this list with the pager's page
     * number.
     */
    private ArrayList<JieRailFavoriteListContent> favoriteListContentList = new ArrayList<>();
    private JieRailFavoriteListContent currentFavoriteListContent = null;
    /**
     * Becomes true only after the body content completes, which keeps onResume from refreshing
     * pages that are not built yet.
     */
    private boolean isInitComplete = false;
    /**
     * Stored for checkDefaultPage, which runs from the completion callback after initView has
     * returned.
     */
    private JiePassObject passObject = null;

    @Override
    protected void initView(JiePassObject passObject) {
        this.passObject = passObject;
        super.initView(passObject);

        loadInterstitialAd();

        setTitle("最愛路線");

        favoriteListContentList = JieRailFavoriteDAO.getFavoriteListContentList();
        // Requires a non-empty list from the DAO; page 0 is the current page until the user
        // switches.
        currentFavoriteListContent = favoriteListContentList.get(0);

        for (JieRailFavoriteListContent favoriteListContent : favoriteListContentList) {
            addBodyContent(favoriteListContent);
        }

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                currentFavoriteListContent.update();

                checkDefaultPage();

                isInitComplete = true;
            }
        });
        addBodyContentChangePageCallback(new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                // Turns delete mode off on the outgoing page, also resetting the toolbar tint, so
                // it does not carry over to the new page.
                if (currentFavoriteListContent.isDeleteMode) {
                    changeDeleteMode();
                }

                // The value is the selected page index as text; for example "0" selects
                // favoriteListContentList.get(0) and redraws it.
                String index = value.toString();

                currentFavoriteListContent = favoriteListContentList.get(getInt(index));
                currentFavoriteListContent.update();
            }
        });
    }

    @Override
    protected void setUpTabLayout() {
        // Without the "ALL" default query type the tab layout is never set up.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            super.setUpTabLayout();
        }
    }

    private void checkDefaultPage() {
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            // Only a "THSR" value in slot 0 switches pages; any other value, or none, keeps the
            // first page.
            if (passObject.contains(0)) {
                String queryType = passObject.getString(0);

                if (queryType.equals("THSR")) {
                    JieDelayCall.delay(0.1, new JieCallback() {
                        @Override
                        public void onComplete(Object value, JiePassObject passObject) {
                            // Page index 1 is the second page; the change-page callback then
                            // updates it and makes it current.
                            bodyContentViewPager.setCurrentItem(1);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("排序最愛路線", com.evsafen.ui.R.drawable.ic_up_down_arrows);
        addToolbarMenu("取消最愛路線", com.evsafen.ui.R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int menuID, String menuItemTitle) {
        super.clickToolbarMenu(menuID, menuItemTitle);

        // Titles must match the strings used in addToolbarMenu exactly, because the click is
        // dispatched on the title.
        if (menuItemTitle.equals("排序最愛路線")) {
            JieTips.show("排序最愛路線\n" + "(長按上下拖拉即可排序路線)");
        } else if (menuItemTitle.equals("取消最愛路線")) {
            if (currentFavoriteListContent != null) {
                // With no favourites on the visible page, delete mode is not entered and an orange
                // tip is shown.
                if (currentFavoriteListContent.favoriteList.size() > 0) {
                    changeDeleteMode();
                } else {
                    JieTips.show("目前沒有最愛路線", JieColor.orange);
                }
            }
        }
    }

    private void changeDeleteMode() {
        // Each call flips delete mode and recolours toolbar item 1 to match: primaryDark when on,
        // white when off.
        if (currentFavoriteListContent.isDeleteMode) {
            currentFavoriteListContent.enableDeleteMode(false);
            updateToolbarMenuColor(1, JieColor.white);
        } else {
            currentFavoriteListContent.enableDeleteMode(true);
            updateToolbarMenuColor(1, JieColor.primaryDark);
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);

        // With no favourites the banner shows top media; otherwise its media is disabled.
        if (currentFavoriteListContent.favoriteList.size() == 0) {
            adViewHolder.enableTopMedia();
        } else {
            adViewHolder.disableMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isInitComplete) {
            if (favoriteListContentList.size() > 0 && currentFavoriteListContent != null) {
                // After initialisation, each resume reloads the favourite pages through the DAO,
                // then redraws the visible page.
                favoriteListContentList = JieRailFavoriteDAO.updateFavoriteList(favoriteListContentList);
                currentFavoriteListContent.update();
            }
        }
    }

}
