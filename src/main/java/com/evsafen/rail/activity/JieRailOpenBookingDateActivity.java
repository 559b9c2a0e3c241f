/*
 * Shows holiday dates on which booking opens, one tabbed page per query type, all filled from a
 * single load. When the body content is ready, loadOpenBookingDateList puts the current page into
 * a loading state and asks JieRailDateDAO to load. On success every page gets the date list for
 * its own queryType. On failure the current page shows the error with a retry button that calls
 * the loader again. In "ALL" mode the tabs stay hidden until a load succeeds.
 */
package com.evsafen.rail.activity;

import android.view.View;

import com.evsafen.rail.content.JieRailOpenBookingDateListContent;
import com.evsafen.rail.data.JieRailDateDAO;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIStatusFooter;

import java.util.ArrayList;

public class JieRailOpenBookingDateActivity extends JieUITabActivity {

    private ArrayList<JieRailOpenBookingDateListContent> openBookingDateList = new ArrayList<>();
    /**
     * The visible page; only this page displays the loading and error states.
     */
    private JieRailOpenBookingDateListContent currentOpenBookingDateListList = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        setTitle("假期開放訂票日期");
        loadInterstitialAd();

        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            // Tabs stay hidden until onSuccess makes them visible again.
            tabLayout.setVisibility(View.GONE);
        }

        openBookingDateList = JieRailDateDAO.getOpenBookingDateListContentList();
        // Requires at least one page from the DAO; page 0 is current until the user switches.
        currentOpenBookingDateListList = openBookingDateList.get(0);

        for (JieRailOpenBookingDateListContent openBookingDateListContent : openBookingDateList) {
            addBodyContent(openBookingDateListContent);
        }

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                currentOpenBookingDateListList.update();

                loadOpenBookingDateList();
            }
        });
        addBodyContentChangePageCallback(new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                // Only tracks the visible page; no reload is needed because a successful load
                // fills every page at once.
                String index = value.toString();

                currentOpenBookingDateListList = openBookingDateList.get(getInt(index));
            }
        });

        enableBodyBannerAd();

        JieUIStatusFooter statusFooter = new JieUIStatusFooter(this);
        // The footer holds a notice that the table is for reference only and official
        // announcements take precedence.
        statusFooter.descTextView.setText("※ 本表僅供參考，實際依照官方最新公佈資訊為準。");
    }

    private void loadOpenBookingDateList() {
        // The default layout carries the loading message now and is reused for the error message
        // if the load fails.
        currentOpenBookingDateListList.updateDefaultLayout(com.evsafen.ui.R.drawable.ic_date, "正在載入日期中", "請稍候");
        currentOpenBookingDateListList.showDefaultLayout();

        showLoading();

        JieRailDateDAO.loadOpenBookingDateList(new JieResponse() {
            @Override
            public void onSuccess(Object value, JiePassObject passObject) {
                closeLoading();

                if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
                    tabLayout.setVisibility(View.VISIBLE);
                }

                currentOpenBookingDateListList.hideDefaultLayout();

                // Every page, visible or not, is given the dates fetched for its own queryType and
                // redrawn.
                for (JieRailOpenBookingDateListContent openBookingDateListContent : openBookingDateList) {
                    openBookingDateListContent.dateList = JieRailDateDAO.getOpenBookingDateList(openBookingDateListContent.queryType);
                    openBookingDateListContent.update();
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                closeLoading();

                currentOpenBookingDateListList.updateDefaultLayout(com.evsafen.ui.R.drawable.ic_error, errorMessage, "按此重試");
                currentOpenBookingDateListList.enableDefaultLayoutDescButton(new JieCallback() {
                    @Override
                    public void onComplete(Object value, JiePassObject passObject) {
                        // The retry button is removed before reloading, so only one retry can be
                        // started per failure; a new failure enables it again.
                        currentOpenBookingDateListList.disableDefaultLayoutDescButton();

                        loadOpenBookingDateList();
                    }
                });
            }
        });
    }

    @Override
    protected void setUpTabLayout() {
        // The tab layout is set up only for the "ALL" default query type.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            super.setUpTabLayout();
        }
    }

}
