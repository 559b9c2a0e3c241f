/*
 * Shows the timetable for one route, built from six arguments: query type, origin, destination,
 * date, time and go/back mode. A first list page is added at once, and the train query starts only
 * after the body content reports it is complete. The first successful result is split by label
 * into pages, adding any pages beyond the first, and the footers are built then. Later successful
 * fetches only reassign each page's list. The arguments are cached in a static field, so a resume
 * that arrives without arguments can rebuild the same query, and the favorite toggle is re-checked
 * on each resume.
 */
package com.evsafen.rail.activity;

import android.widget.RelativeLayout;

import com.evsafen.rail.content.JieRailTrainListContent;
import com.evsafen.rail.data.JieRailFavoriteDAO;
import com.evsafen.rail.data.JieRailTrainDAO;
import com.evsafen.rail.view.JieRailTHSRSearchDiscountFooter;
import com.evsafen.rail.vo.JieRailFavorite;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTrainActivity extends JieUITabActivity {

    /**
     * Compared against "THSR" and "TRA" in addFooter, and also sent to the DAO queries and used as
     * part of the favorite key.
     */
    private String queryType = null; // JieRailQueryType
    private JieUIStatusFooter statusFooter = null; // 底部狀態列
    /**
     * Read from argument slots 1 and 2; used in the title, in every page, in the status footer
     * text, in the favorite key and as the hotel location.
     */
    private JieRailStation fromStation = null, toStation = null;
    private String date = "", time = "";
    /**
     * Read from slot 5 and passed to the DAO, which picks the page labels and grouping from it,
     * and to every page.
     */
    private int goBackMode = 0;
    /**
     * Stays false until the first successful fetch has built the pages. It decides whether
     * onSuccess builds pages or refreshes them, whether a failure shows the error layout, and
     * whether onResume re-checks the favorite.
     */
    private boolean isInitComplete = false;

    private ArrayList<JieRailTrain> trainList = null;
    /**
     * Index i is the body pager's page i. Entry 0 is created in initView and the rest are appended
     * on the first success, so the change-page callback and the refresh loop can index by page
     * number.
     */
    private final ArrayList<JieRailTrainListContent> trainListContentList = new ArrayList<>();

    /**
     * Because it is static, it outlives this activity instance and is replaced each time arguments
     * arrive.
     */
    private static JiePassObject passObjectForSuspendResume; // 被暫停後須恢復時才需要參數時可使用的暫存變數

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // Slot 0 holds the query type. When it is absent, the call is treated as a resume, and the
        // cached arguments are used if any exist.
        if (passObject.contains(0)) {
            // 只要有帶入參數，就先處理一般流程的參數，同時設定為重置暫存參數
            passObjectForSuspendResume = passObject;
        } else {
            // 視為從背景恢復，則直接使用保留的參數物件
            if (passObjectForSuspendResume != null) {
                // 暫停後恢復
                passObject = passObjectForSuspendResume;
            }
        }

        // Nothing below runs unless slot 0 passes this check. Otherwise every field keeps its null
        // or empty default.
        if (checkPassObjectNotNull(passObject.getObject(0))) {
            loadInterstitialAd();

            queryType = passObject.getString(0);
            fromStation = (JieRailStation) passObject.getObject(1);
            toStation = (JieRailStation) passObject.getObject(2);
            date = passObject.getString(3);
            time = passObject.getString(4);
            goBackMode = passObject.getInt(5);

            setTitle(fromStation.name + " → " + toStation.name);

            // Page 0 exists before any data so loading errors have somewhere to show. Its
            // placeholder label is replaced by the DAO's first label on success.
            trainListContentList.add(new JieRailTrainListContent());
            trainListContentList.get(0).label = "列車時刻表";
            trainListContentList.get(0).fromStation = fromStation;
            trainListContentList.get(0).toStation = toStation;
            trainListContentList.get(0).goBackMode = goBackMode;
            addBodyContent(trainListContentList.get(0));

            // The query is deferred until the body content is complete, so page 0 is ready to
            // receive the data or an error layout.
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    getTrainList();
                }
            });
            // data carries the newly shown page index. That page is redrawn from its current
            // trainList, which the refresh branch may have replaced without drawing it.
            addBodyContentChangePageCallback(new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    int page = getInt(data);
                    trainListContentList.get(page).update();
                }
            });

            // Toolbar item 0 is the favorite entry added in addToolbarMenu. It is set here from
            // the stored favorites before any data loads.
            checkFavorite();
            enableBodyBannerAd();
        }
    }

    private void getTrainList() {
        showLoading();

        JieRailTrainDAO.queryTrainList(queryType, fromStation, toStation, date, time, new JieResponse() {
            @Override
            public void onSuccess(Object obj, JiePassObject passObject) {
                closeLoading();

                trainList = (ArrayList<JieRailTrain>) obj;

                // First success: the label array decides the page count. For example, with three
                // labels, page 0 is reused and two pages are appended, giving three. Each page's
                // list is the map entry under its label, so a label with no entry gets null.
                if (!isInitComplete) {
                    String[] trainListContentLabelArray = JieRailTrainDAO.getTrainListContentLabelArray(queryType, goBackMode);
                    HashMap<String, ArrayList<JieRailTrain>> trainListContentMap = JieRailTrainDAO.getTrainListContentMap(queryType, trainList, goBackMode);

                    for (int i = 0; i < trainListContentLabelArray.length; i++) {
                        String textField = trainListContentLabelArray[i];

                        if (i == 0) {
                            trainListContentList.get(0).label = textField;
                            trainListContentList.get(0).trainList = trainListContentMap.get(textField);
                            trainListContentList.get(0).update();
                        } else {
                            // 允許列車清單可左右切換，針對去程或回程而有不同
                            JieRailTrainListContent trainListContent = new JieRailTrainListContent();
                            trainListContent.label = textField;
                            trainListContent.fromStation = fromStation;
                            trainListContent.toStation = toStation;
                            trainListContent.trainList = trainListContentMap.get(textField);
                            trainListContent.goBackMode = goBackMode;
                            trainListContentList.add(trainListContent);
                            addBodyContent(trainListContent);
                        }
                    }

                    // Set only after all pages exist and before the footer, so later fetches take
                    // the refresh branch and later failures leave the pages untouched.
                    isInitComplete = true;
                    addFooter();
                } else {
                    // Refresh: every page looks up its own label in the new map, but only the page
                    // currently shown is redrawn. The others redraw through the change-page
                    // callback when they are shown.
                    HashMap<String, ArrayList<JieRailTrain>> trainListContentMap = JieRailTrainDAO.getTrainListContentMap(queryType, trainList, goBackMode);

                    for (int i = 0; i < trainListContentList.size(); i++) {
                        JieRailTrainListContent trainListContent = trainListContentList.get(i);
                        trainListContent.trainList = trainListContentMap.get(trainListContent.label);

                        if (bodyContentViewPager.getCurrentItem() == i) {
                            trainListContent.update();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                closeLoading();
                JiePrint.print(errorMessage);

                // Before initialisation, page 0 shows the error with a button that opens the
                // report screen. After it, a failure is only logged and the pages keep their
                // earlier data.
                if (!isInitComplete) {
                    trainListContentList.get(0).showErrorDefaultLayout(errorMessage, "回報錯誤");
                    trainListContentList.get(0).enableDefaultLayoutDescButton(new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            EvsaFenTools.openReport();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs once, after the first success. THSR gets a discount footer that holds the shared page
     * list; TRA gets the tips layout inflated into footerLayout; any other type gets only the
     * status footer.
     */
    private void addFooter() {
        if (queryType.equals("THSR")) {
            JieRailTHSRSearchDiscountFooter searchTHSRDiscountFooter = new JieRailTHSRSearchDiscountFooter(this);
            searchTHSRDiscountFooter.trainListContentList = trainListContentList;
        } else if (queryType.equals("TRA")) {
            RelativeLayout tipsLayout = (RelativeLayout) getLayoutInflater(com.evsafen.rail.R.layout.jie_rail_layout_tips_icon_desc_footer);
            footerLayout.addView(tipsLayout);
        }

        // 設置底部狀態列
        statusFooter = new JieUIStatusFooter(this);
        // Summarises the query, for example date, then "origin → destination", then time and "出發".
        statusFooter.valueTextView.setText("目前查詢：" + date + " " + fromStation.name + " → " + toStation.name + " " + time + " 出發");
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        // This becomes item 0. checkFavorite and clickToolbarMenu rewrite index 0 and later match
        // on its title text.
        addToolbarMenu("加入最愛路線", com.evsafen.ui.R.drawable.ic_favorite_border);
    }

    @Override
    public void openHotelSiteActivity(JieLocation locationObject) {
        // The argument is ignored; the destination station's name and coordinates are always used
        // instead.
        super.openHotelSiteActivity(new JieLocation(toStation.name, toStation.lat, toStation.lng));
    }

    private void checkFavorite() {
        // A favorite is identified by query type plus both stations, built freshly each time for
        // the lookup.
        if (JieRailFavoriteDAO.contains(new JieRailFavorite(queryType, fromStation, toStation))) {
            updateToolbarMenu(0, "取消最愛路線", com.evsafen.ui.R.drawable.ic_favorite);
        } else {
            updateToolbarMenu(0, "加入最愛路線", com.evsafen.ui.R.drawable.ic_favorite_border);
        }
    }

    @Override
    protected void clickToolbarMenu(int actionMenuIndex, String title) {
        super.clickToolbarMenu(actionMenuIndex, title);

        // Dispatch is by title text, so these strings must match those given to updateToolbarMenu.
        // Adding saves at once and flips the item; the tip's action only opens the favorites list.
        if (title.equals("加入最愛路線")) {
            JieRailFavorite favorite = new JieRailFavorite(queryType, fromStation, toStation);
            JieRailFavoriteDAO.insert(favorite);
            updateToolbarMenu(0, "取消最愛路線", com.evsafen.ui.R.drawable.ic_favorite);
            JieTips.show("『" + favorite.fromStationName + " → " + favorite.toStationName + "』\n已加入最愛路線", "查看最愛路線", JieColor.green, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    // When showInterstitialAd returns true, navigation waits for the ad's
                    // callback. The false branch opens the favorites list directly.
                    if (!showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            openActivity(JieRailFavoriteActivity.class, favorite.queryType);
                        }
                    })) {
                        openActivity(JieRailFavoriteActivity.class, favorite.queryType);
                    }
                }
            });
        } else if (title.equals("取消最愛路線")) {
            JieRailFavorite favorite = new JieRailFavorite(queryType, fromStation, toStation);
            // Removal is a confirmation: nothing is deleted unless the tip's action is tapped.
            JieTips.show("『" + favorite.fromStationName + " → " + favorite.toStationName + "』\n確定要取消最愛路線嗎？", "取消最愛", JieColor.red, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    JieRailFavoriteDAO.remove(favorite);
                    updateToolbarMenu(0, "加入最愛路線", com.evsafen.ui.R.drawable.ic_favorite_border);
                    if (!showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            JieTips.show("已取消最愛路線『" + favorite.fromStationName + " → " + favorite.toStationName + "』", JieColor.orange);
                        }
                    })) {
                        JieTips.show("已取消最愛路線『" + favorite.fromStationName + " → " + favorite.toStationName + "』", JieColor.orange);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The favorite may have changed on another screen. Before initialisation is complete,
        // initView has already set the item.
        if (isInitComplete) {
            // 重開後可即時更新「加入最愛路線」狀態
            checkFavorite();
        }
    }
}
