/*
 * Shows the user's saved fast-booking lists as pages of a tabbed activity, one
 * JieRailFastListContent per page as supplied by JieRailFastDAO. initView adds the pages and
 * registers two callbacks. One runs when the body content is ready: it refreshes the first page
 * and may jump to the THSR page. The other runs on each page change. currentFastListContent is
 * shared by the callbacks, the toolbar handlers and the banner ad code, so it has to track the
 * visible page. Delete mode is toggled per page and shown by the toolbar tint.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailFastListContent;
import com.evsafen.rail.data.JieRailFastDAO;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieRailFastActivity extends JieUITabActivity {

    /**
     * Pages in pager order; the page-change callback relies on index i here matching pager page i.
     */
    private ArrayList<JieRailFastListContent> fastListContentList = new ArrayList<>();
    private JieRailFastListContent currentFastListContent = null;
    /**
     * Set only in the completion callback, so onResume skips its refresh until the pages have been
     * built.
     */
    private boolean isInitComplete = false;
    /**
     * Kept so checkDefaultPage, which runs later from a callback, can read the arguments the
     * activity was opened with.
     */
    private JiePassObject passObject = null;

    @Override
    protected void initView(JiePassObject passObject) {
        this.passObject = passObject;
        super.initView(passObject);

        loadInterstitialAd();

        setTitle("搶票快手");

        fastListContentList = JieRailFastDAO.getFastListContentList();
        // Assumes the DAO returns at least one page; the first page is the one shown initially.
        currentFastListContent = fastListContentList.get(0);

        for (JieRailFastListContent fastListContent : fastListContentList) {
            addBodyContent(fastListContent);
        }

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                currentFastListContent.update();

                checkDefaultPage();

                isInitComplete = true;
            }
        });
        addBodyContentChangePageCallback(new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                // Leaves delete mode on the page being left before switching, which also resets
                // the toolbar tint to white.
                if (currentFastListContent.isDeleteMode) {
                    changeDeleteMode();
                }

                // The callback value is the new page index; for example "1" makes
                // fastListContentList.get(1) current and redraws it.
                String index = value.toString();

                currentFastListContent = fastListContentList.get(getInt(index));
                currentFastListContent.update();
            }
        });
    }

    @Override
    protected void setUpTabLayout() {
        // Tabs are built only when the default query type is "ALL"; otherwise the tab layout is
        // left unset.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            super.setUpTabLayout();
        }
    }

    private void checkDefaultPage() {
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            // Slot 0 holds the query type the caller passed; only "THSR" moves the pager, to its
            // second page.
            if (passObject.contains(0)) {
                String queryType = passObject.getString(0);

                if (queryType.equals("THSR")) {
                    JieDelayCall.delay(0.1, new JieCallback() {
                        @Override
                        public void onComplete(Object value, JiePassObject passObject) {
                            // Changing the page fires the change-page callback registered in
                            // initView, which makes that page current and updates it.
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

        addToolbarMenu("排序搶票快手", com.evsafen.ui.R.drawable.ic_up_down_arrows);
        addToolbarMenu("取消搶票快手", com.evsafen.ui.R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int menuID, String menuItemTitle) {
        super.clickToolbarMenu(menuID, menuItemTitle);

        // Items are matched by title, so these strings must stay identical to the titles added in
        // addToolbarMenu.
        if (menuItemTitle.equals("排序搶票快手")) {
            JieTips.show("排序搶票快手\n" + "(長按上下拖拉即可排序搶票快手)");
        } else if (menuItemTitle.equals("取消搶票快手")) {
            if (currentFastListContent != null) {
                // Delete mode can be entered only when the visible page has entries; an empty page
                // shows an orange tip instead.
                if (currentFastListContent.fastList.size() > 0) {
                    changeDeleteMode();
                } else {
                    JieTips.show("目前沒有搶票快手", JieColor.orange);
                }
            }
        }
    }

    private void changeDeleteMode() {
        // Toggles the page's delete mode and tints toolbar item 1: primaryDark while deleting,
        // white otherwise.
        if (currentFastListContent.isDeleteMode) {
            currentFastListContent.enableDeleteMode(false);
            updateToolbarMenuColor(1, JieColor.white);
        } else {
            currentFastListContent.enableDeleteMode(true);
            updateToolbarMenuColor(1, JieColor.primaryDark);
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);

        // An empty list gets the banner with top media; a list with entries gets it with media
        // disabled.
        if (currentFastListContent.fastList.size() == 0) {
            adViewHolder.enableTopMedia();
        } else {
            adViewHolder.disableMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isInitComplete) {
            if (fastListContentList.size() > 0 && currentFastListContent != null) {
                // On every resume after initialisation, reloads the pages through the DAO and
                // redraws the visible one.
                fastListContentList = JieRailFastDAO.updateFastList(fastListContentList);
                currentFastListContent.update();
            }
        }
    }

}
