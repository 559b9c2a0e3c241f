/*
 * Shows the saved rail booking records as pager pages, one JieRailTicketListContent per list that
 * JieRailTicketDAO returns, and tracks which page is current. Once all pages are attached, the
 * complete callback refreshes the first page, may jump to the second page, and marks setup as
 * done. Each page change swaps the current content and refreshes it. onResume reloads the lists
 * only after that first completion. The footer button and the banner ad both act on whichever page
 * is current, and the tab bar is only built when the default query type is "ALL".
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailTicketListContent;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.data.thsr.JieRailTicketTHSRDAO;
import com.evsafen.rail.data.tra.JieRailTicketTRADAO;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.view.JieUIStatusFooter;

import java.util.ArrayList;

public class JieRailTicketActivity extends JieUITabActivity {

    /**
     * List order matches pager positions, because the change-page callback uses the page position
     * directly as an index here.
     */
    private ArrayList<JieRailTicketListContent> ticketListContentList = new ArrayList<>();
    /**
     * The page that the footer URL choice, the banner ad mode and onResume refreshes all act on.
     */
    private JieRailTicketListContent currentTicketListContent = null;
    /**
     * Stays false until the body-content complete callback runs, so onResume cannot refresh pages
     * before they are attached.
     */
    private boolean isInitComplete = false;
    /**
     * Kept so checkDefaultPage can read the launch arguments later, because each callback's own
     * passObject parameter hides the name.
     */
    private JiePassObject passObject = null;

    private JieUIStatusFooter statusFooter = null;

    @Override
    protected void initView(JiePassObject object) {
        this.passObject = object;
        super.initView(object);

        setTitle("訂票紀錄");

        setUpStatusFooter();
        ticketListContentList = JieRailTicketDAO.getTicketListContentList();
        // get(0) throws on an empty list, so initView requires the DAO to return at least one
        // list.
        currentTicketListContent = ticketListContentList.get(0);
        for (JieRailTicketListContent bodyContent : ticketListContentList) {
            addBodyContent(bodyContent);
        }

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                currentTicketListContent.update();
                checkDefaultPage();
                isInitComplete = true;
            }
        });
        addBodyContentChangePageCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // The callback object's string form is parsed as the page index, so "1" selects
                // the second list.
                int position = getInt(object.toString());
                currentTicketListContent = ticketListContentList.get(position);
                currentTicketListContent.update();
            }
        });
    }
    /**
     * Only in "ALL" mode, when the launch argument at index 0 is "THSR", the pager moves to
     * position 1. The move goes through JieDelayCall with 0.1 rather than being made at once.
     */
    private void checkDefaultPage() {
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            if (passObject != null && passObject.contains(0)) {
                String queryType = passObject.getString(0);
                if (checkPassObjectNotNull(queryType)) {
                    if (queryType.equals("THSR")) {
                        JieDelayCall.delay(0.1, new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject passObject) {
                                bodyContentViewPager.setCurrentItem(1);
                            }
                        });
                    }
                }
            }
        }
    }
    @Override
    protected void setUpTabLayout() {
        // Outside "ALL" mode the superclass tab layout is never set up, so the screen shows no
        // tabs.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            super.setUpTabLayout();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the app also returns to its main activity.
        backToMainActivity();
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("排序訂票紀錄", com.evsafen.ui.R.drawable.ic_up_down_arrows);
    }

    @Override
    protected void clickToolbarMenu(int menuIndex, String menu) {
        super.clickToolbarMenu(menuIndex, menu);

        // The menu item only shows a tip that records are sorted by long-pressing and dragging.
        // Nothing is sorted here.
        if (menu.equals("排序訂票紀錄")) {
            JieTips.show("排序訂票紀錄\n(長按上下拖拉即可排序訂票紀錄)");
        }
    }
    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);
        // An empty current list lets the ad show top media; a non-empty list disables media.
        if (currentTicketListContent.ticketList.isEmpty()) {
            adViewHolder.enableTopMedia();
        } else {
            adViewHolder.disableMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInitComplete) {
            if (!ticketListContentList.isEmpty()) {
                if (currentTicketListContent != null) {
                    // The list reference is replaced with whatever updateTicketList returns, and
                    // then the current page is refreshed.
                    ticketListContentList = JieRailTicketDAO.updateTicketList(ticketListContentList);
                    currentTicketListContent.update();
                }
            }
        }
    }

    private void setUpStatusFooter() {
        statusFooter = new JieUIStatusFooter(this);

        statusFooter.descTextView.setText("※ 誤刪或遺失訂票紀錄了嗎？");
        statusFooter.valueTextView.setText("   按此查詢線上訂票紀錄   ");
        statusFooter.enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                JiePrint.print(currentTicketListContent.label);
                // The URL is chosen by the current page's label; a label matching neither branch
                // leaves the button doing nothing beyond the print.
                if (currentTicketListContent.label.equals("台鐵訂票紀錄")) {
                    EvsaFenTools.openURL(JieRailTicketTRADAO.getCancelTicketUrl());
                } else if (currentTicketListContent.label.equals("高鐵訂票紀錄")) {
                    EvsaFenTools.openURL(JieRailTicketTHSRDAO.getCancelTicketUrl());
                }
            }
        });
    }
}
