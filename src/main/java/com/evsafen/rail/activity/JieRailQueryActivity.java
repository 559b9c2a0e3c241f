/*
 * Drives the rail query screen for the queryType given at index 0 of the passed object ("THSR" or
 * "TRA"). An optional Boolean at index 1 switches it to remaining-seat mode. initView builds a
 * body listing past queries, waits for that layout and for the station list, and then builds the
 * query header; returnView writes selector results back into that header. doQuery checks the
 * header, records it in history and opens a train list, a remaining-seat order screen or, for
 * THSR, an early-discount booking flow. Toolbar actions find the nearest station and clear the
 * query history.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailQueryContent;
import com.evsafen.rail.content.JieRailQueryListContent;
import com.evsafen.rail.data.JieRailQueryDAO;
import com.evsafen.rail.data.JieRailStationDAO;
import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.rail.data.tra.JieRailTrainTRADAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

public class JieRailQueryActivity extends JieUIActivity {

    /**
     * Static, so all instances share it and it outlives any one of them: the last arguments that
     * carried index 0 are kept and reused when initView receives a passed object without index 0.
     */
    private static JiePassObject passObjectForSuspendResume = null;

    /**
     * Compared by equals against "THSR" and "TRA" throughout, so any other value gets no title, no
     * version check and no special-ticket branch in doQuery.
     */
    private String queryType = null;
    /**
     * Set only in initView. In doQuery it sends TRA to the remaining-seat order screen and THSR to
     * the early-discount check instead of the train list.
     */
    private boolean isSpicalTicketQuery = false;

    /**
     * Body content listing past queries. It is refreshed once stations have loaded, after each
     * query and after clearing.
     */
    private JieRailQueryListContent queryListContent = null;

    /**
     * Header holding the from and to stations, date and time. It stays null until the station list
     * has loaded, and doQuery, returnView and the toolbar actions all read it.
     */
    public JieRailQueryContent queryContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        // An index 0 entry marks fresh arguments, which are saved; otherwise the saved ones, if
        // any, take their place.
        if (passObject.contains(0)) {
            passObjectForSuspendResume = passObject;
        } else if (passObjectForSuspendResume != null) {
            passObject = passObjectForSuspendResume;
        }
        // When no query type is available nothing is built, leaving only what the base class set
        // up.
        if (checkPassObjectNotNull(passObject.getObject(0))) {
            loadInterstitialAd();
            queryType = passObject.getString(0);
            // A Boolean at index 1 turns on remaining-seat mode; its value is not read. Stations at
            // indexes 1 and 2 set the route instead.
            if (passObject.getObject(1) instanceof Boolean) {
                isSpicalTicketQuery = true;
            }
            if (queryType.equals("THSR")) {
                setTitle("高鐵查詢");
                setSubtitle("列車時刻表/訂票");
                // Each check compares the installed app version code with a threshold held by a
                // DAO; below it, an alert appears that finishes the screen once dismissed. THSR
                // uses one threshold for both modes, while TRA has separate thresholds for normal
                // and remaining-seat queries.
                if (EvsaFenTools.getAppVersionCode() < JieRailTrainTHSRDAO.enableQueryTrainTHSR) {
                    showDisableQueryTrainMessage();
                }
            } else if (queryType.equals("TRA")) {
                setTitle("台鐵查詢");
                if (isSpicalTicketQuery) {
                    setSubtitle("可訂剩餘座位");
                    if (EvsaFenTools.getAppVersionCode() < JieRailTrainTRADAO.enableSpecialQueryTrainTRA) {
                        showDisableQueryTrainMessage();
                    }
                } else {
                    setSubtitle("列車時刻表/訂票");
                    if (EvsaFenTools.getAppVersionCode() < JieRailTrainTRADAO.enableQueryTrainTRA) {
                        showDisableQueryTrainMessage();
                    }
                }
            }
            // The app bar starts collapsed without animation while loading, and is only expanded,
            // with animation, after the header exists.
            setHeaderContentHeight(250);
            appBarLayout.setExpanded(false, false);
            showLoading();

            // passObject may have been replaced above, and the callbacks' own parameter shadows
            // its name, so this final copy is what initQueryContent receives.
            final JiePassObject screenPassObject = passObject;
            queryListContent = new JieRailQueryListContent();
            queryListContent.queryType = queryType;
            addBodyContent(queryListContent);
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object response, JiePassObject passObject) {
                    queryListContent.updateDefaultLayout(
                            com.evsafen.ui.R.drawable.ic_train,
                            "正在載入車站資訊中",
                            "請稍候"
                    );
                    // A placeholder fills the list while stations load; the update at the end of
                    // the station callback replaces it with the history.
                    queryListContent.showDefaultLayout();
                    // The station list must be loaded before the header is built, because
                    // initQueryContent takes the stations passed to this screen or the defaults.
                    JieRailStationDAO.checkLoadStationList(queryType, new JieCallback() {
                        @Override
                        public void onComplete(Object response, JiePassObject passObject) {
                            // The header is added only here, so it exists before loading closes
                            // and the app bar opens.
                            initQueryContent(screenPassObject);
                            closeLoading();
                            appBarLayout.setExpanded(true, true);
                            queryListContent.update();
                        }
                    });
                }
            });
            // The floating action button is the only caller of doQuery within this class.
            enableFloatingActionButton(false, new JieCallback() {
                @Override
                public void onComplete(Object response, JiePassObject passObject) {
                    doQuery();
                }
            });
            enableBodyBannerAd();
        }
    }

    private void initQueryContent(JiePassObject passObject) {
        queryContent = new JieRailQueryContent();
        queryContent.queryType = queryType;
        // Both stations must be present; a single station at index 1 or 2 is ignored.
        if (passObject.contains(1) && passObject.contains(2)) {
            queryContent.fromStation = (JieRailStation) passObject.getObject(1);
            queryContent.toStation = (JieRailStation) passObject.getObject(2);
        }
        addHeaderContent(queryContent);
        addHeaderContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object response, JiePassObject passObject) {
            }
        });
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);
        // A selector result arrives as a code at index 0 and a value at index 1: 0 sets the
        // departure station, 1 the arrival station, 2 the date string and 3 the time string. For
        // codes 0 and 1, a value that is not a JieRailStation is dropped. The header still updates
        // whenever both entries exist, even for an unknown code or a non-Integer index 0. Results
        // with fewer entries are ignored completely.
        if (passObject.contains(0) && passObject.contains(1)) {
            if (passObject.getObject(0) instanceof Integer) {
                switch (passObject.getInt(0)) {
                    case 0:
                        if (passObject.getObject(1) instanceof JieRailStation) {
                            queryContent.fromStation = (JieRailStation) passObject.getObject(1);
                        }
                        break;
                    case 1:
                        if (passObject.getObject(1) instanceof JieRailStation) {
                            queryContent.toStation = (JieRailStation) passObject.getObject(1);
                        }
                        break;
                    case 2:
                        queryContent.date = passObject.getString(1);
                        break;
                    case 3:
                        queryContent.time = passObject.getString(1);
                        break;
                }
            }
            queryContent.update();
        }
    }

    public void doQuery() {
        // checkSameStation returns true on a clash, so the query only proceeds on false.
        if (!checkSameStation()) {
            // The special-ticket dates in both DAOs are refreshed whatever queryType is.
            JieRailTrainTRADAO.updateSpicalTicketDate();
            JieRailTrainTHSRDAO.updateSpicalTicketDate();
            // The query is stored in history and the list refreshed before the next screen opens,
            // so the new entry shows on return.
            JieRailQueryDAO.insertQuery(
                    queryType,
                    queryContent.fromStation,
                    queryContent.toStation
            );
            queryListContent.update();
            if (isSpicalTicketQuery) {
                // Only the date and departure time are copied from the header onto this train,
                // plus its queryType below.
                JieRailTrain train = new JieRailTrain();
                train.date = queryContent.date;
                train.departureTime = queryContent.time;
                if (queryType.equals("TRA")) {
                    train.queryType = "TRA";
                    // The first argument is the same mode title that JieRailSpicalTrainActivity
                    // compares its orderMode against.
                    openActivity(JieRailOrderActivity.class, new JieRailOrder(
                            "查詢剩餘座位",
                            queryContent.fromStation,
                            queryContent.toStation,
                            train,
                            null,
                            "",
                            "",
                            0,
                            0
                    ));
                } else if (queryType.equals("THSR")) {
                    train.queryType = "THSR";
                    checkEarlyDiscountDay(train);
                }
            } else {
                // Normal mode passes the type, both stations, date, time and a trailing 0 as
                // separate arguments to the train list screen.
                openActivity(
                        JieRailTrainActivity.class,
                        queryType,
                        queryContent.fromStation,
                        queryContent.toStation,
                        queryContent.date,
                        queryContent.time,
                        0
                );
            }
        }
    }

    private void showDisableQueryTrainMessage() {
        // The alert offers a back button and a report button. A response of 1 opens the report
        // screen first, and the screen finishes after either choice.
        JieAlert.show("暫時不開放查詢", getSubtitle() + "查詢系統目前正在維護升級中...請稍待新版本更新，感謝您支持與愛用！", "返回", "回報問題", new JieCallback() {
            @Override
            public void onComplete(Object response, JiePassObject passObject) {
                if (getInt(response) == 1) {
                    EvsaFenTools.openReport();
                }
                finish();
            }
        });
    }

    private void checkEarlyDiscountDay(final JieRailTrain train) {
        // The cutoff is today plus 4 days, formatted as yyyy/MM/dd, the same pattern used to
        // compare it with the travel date.
        String notOpenEarlyDiscountDate = JieDateTools.getDateFromToday(4, "yyyy/MM/dd");
        // When compareDate of the travel date against the cutoff returns zero or more, trains are
        // fetched. Otherwise an alert shows the cutoff as the earliest bookable date, and an
        // interstitial ad follows its dismissal.
        if (JieDateTools.compareDate(train.date, notOpenEarlyDiscountDate, "yyyy/MM/dd") >= 0) {
            getTrainListForEarlyDiscount(train);
        } else {
            JieAlert.show(
                    "早鳥優惠時段已過",
                    "請於乘車日（含）前5日提早預訂，最早可預訂時間：" + notOpenEarlyDiscountDate + "。"
                            + "\n\n提醒您：愈早訂位者，愈有機會訂得65折優惠車票。65折銷售完畢即改發售8折，8折銷售完畢即改發售9折，9折銷售完畢即提前截止並改發售原價車票。",
                    null,
                    "我知道了",
                    new JieCallback() {
                        @Override
                        public void onComplete(Object response, JiePassObject passObject) {
                            showInterstitialAd();
                        }
                    }
            );
        }
    }

    private void getTrainListForEarlyDiscount(final JieRailTrain train) {
        // Loading appears and the bar collapses first. The THSR train query then runs inside a
        // callback delayed by 0.25.
        showLoading();
        appBarLayout.setExpanded(false, true);
        JieTips.show("正在查詢中，請稍候...");
        JieDelayCall.delay(0.25, new JieCallback() {
            @Override
            public void onComplete(Object response, JiePassObject passObject) {
                JieRailTrainTHSRDAO.queryTrainList(
                        queryContent.fromStation,
                        queryContent.toStation,
                        queryContent.date,
                        queryContent.time,
                        new JieResponse() {
                            @Override
                            public void onSuccess(Object response, JiePassObject passObject) {
                                // The success payload is not read: the booking screen opens with
                                // the train built in doQuery and the header's stations.
                                appBarLayout.setExpanded(true, true);
                                closeLoading();
                                openActivity(
                                        JieRailBookingActivity.class,
                                        "查詢早鳥優惠",
                                        train,
                                        queryContent.fromStation,
                                        queryContent.toStation
                                );
                            }

                            @Override
                            public void onFailure(String message, JiePassObject passObject) {
                                appBarLayout.setExpanded(true, true);
                                closeLoading();
                                // Both outcomes close loading and reopen the bar; a failure also
                                // shows its message in red.
                                JieTips.show(message, JieColor.red);
                            }
                        }
                );
            }
        });
    }

    private boolean checkSameStation() {
        // Stations are compared by name, not by object identity. A red tip is shown before
        // returning true.
        if (queryContent.fromStation.name.equals(queryContent.toStation.name)) {
            JieTips.show("出發與到達站不能相同喔！", JieColor.red);
            return true;
        }
        return false;
    }

    @Override
    protected void addToolbarMenu() {
        // These items are added before the base class adds its own.
        addToolbarMenu("清除查詢記錄", com.evsafen.ui.R.drawable.ic_delete);
        addToolbarMenu("定位查詢", com.evsafen.ui.R.drawable.ic_my_location);
        super.addToolbarMenu();
    }

    @Override
    protected void clickToolbarMenu(int index, String title) {
        super.clickToolbarMenu(index, title);
        // Menu items are told apart by title, so these strings must match the ones passed in
        // addToolbarMenu.
        if (title.equals("定位查詢")) {
            JieTips.show("正在定位中，請稍候...");
            showLoading();
            appBarLayout.setExpanded(false, true);
            JieDelayCall.delay(0.25, new JieCallback() {
                @Override
                public void onComplete(Object response, JiePassObject passObject) {
                    JieLocationTools.getLocation(new JieResponse() {
                        @Override
                        public void onSuccess(Object response, JiePassObject passObject) {
                            // The location result is reported as a string: "lastLocation" triggers
                            // the nearest-station check, while "changedLocation" only stops
                            // further location updates.
                            if (response.equals("lastLocation")) {
                                closeLoading();
                                appBarLayout.setExpanded(true, true);
                                // The nearest station comes from the station DAO for the current
                                // queryType; this call takes no location argument.
                                final JieRailStation nearestStation = JieRailStationDAO.getNearestFromStation(queryType);
                                // When the nearest station already is the departure station, only
                                // a tip is shown. Otherwise a tip with an action button offers to
                                // set it, and the header changes only if that button is pressed.
                                if (queryContent.fromStation.name.equals(nearestStation.name)) {
                                    JieTips.show("目前出發車站『" + queryContent.fromStation.name + "』\n已經是目前最近的車站");
                                } else {
                                    JieTips.show(
                                            "最近車站：" + nearestStation.name + "\n是否要設定為出發車站？",
                                            "設定為出發車站",
                                            JieColor.accent,
                                            new JieCallback() {
                                                @Override
                                                public void onComplete(Object response, JiePassObject passObject) {
                                                    queryContent.fromStation = nearestStation;
                                                    queryContent.update();
                                                    JieTips.show(
                                                            "已設定『" + queryContent.fromStation.name + "』為出發車站",
                                                            JieColor.green
                                                    );
                                                }
                                            }
                                    );
                                }
                            } else if (response.equals("changedLocation")) {
                                JieLocationTools.stopUpdate();
                            }
                        }

                        @Override
                        public void onFailure(String message, JiePassObject passObject) {
                            // On failure loading closes, the bar opens again and the reason is shown.
                            closeLoading();
                            appBarLayout.setExpanded(true, true);
                            JieTips.show(message, JieColor.orange);
                        }
                    });
                }
            });
        } else if (title.equals("清除查詢記錄")) {
            // If the history for this queryType is empty, only a notice is shown; otherwise a
            // confirmation tip is shown before anything is deleted.
            if (JieRailQueryDAO.getQueryList(queryType).size() == 0) {
                JieTips.show("目前沒有查詢記錄", JieColor.orange);
            } else {
                JieTips.show("要清除所有查詢記錄嗎？", "清除查詢記錄", JieColor.red, new JieCallback() {
                    @Override
                    public void onComplete(Object response, JiePassObject passObject) {
                        // If showInterstitialAd returns false, clearQuery runs at once; otherwise
                        // it runs from the ad's callback.
                        if(!showInterstitialAd(new JieCallback() {
                            @Override
                            public void onComplete(Object response, JiePassObject passObject) {
                                clearQuery();
                            }
                        })){
                            clearQuery();
                        }
                    }
                });
            }
        }
    }

    private void clearQuery() {
        // The stored history is cleared, the list is refreshed to show the empty state, and a
        // notice confirms it.
        JieRailQueryDAO.clear();
        queryListContent.update();
        JieTips.show("已清除所有查詢記錄", JieColor.orange);
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // The location argument is ignored; the hotel search always uses the arrival station's
        // name and coordinates.
        super.openHotelSiteActivity(
                new JieLocation(
                        queryContent.toStation.name,
                        queryContent.toStation.lat,
                        queryContent.toStation.lng
                )
        );
    }

}
