/*
 * Shows the stop-by-stop status of the train passed in slot 0, with slots 1 and 2 as the rider's
 * origin and destination. Once the body content is complete, it fetches the station list. A
 * non-empty list fills the content, an empty one shows an error, and a failed fetch closes this
 * screen and opens the web status screen for the same train. The refresh button re-runs the fetch
 * with isUpdateMode set, so only manual refreshes show a confirmation tip. The banner ad's media
 * layout depends on whether any stations were loaded.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailTrainDetailListContent;
import com.evsafen.rail.data.JieRailTrainDAO;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieRailTrainDetailActivity extends JieUIActivity {

    private JieRailTrain train = null;
    private JieRailTrainDetailListContent trainDetailListContent = null;
    /**
     * Starts empty rather than null, so the size check in setBodyBannerAdViewHolder works before
     * any fetch returns.
     */
    private ArrayList<JieRailStation> stationList = new ArrayList<>();

    /**
     * Set only by update() and cleared only on a non-empty success, so an empty result leaves it
     * set for the next success.
     */
    private boolean isUpdateMode = false; // 用來判斷手動或自動更新資訊

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // Without a train in slot 0, nothing is set up and train stays null.
        if (checkPassObjectNotNull(passObject.getObject(0))) {
            loadInterstitialAd();

            train = (JieRailTrain) passObject.getObject(0);

            setTitle("列車動態");
            setSubtitle(train.date + " " + train.code + "次 " + train.type);

            trainDetailListContent = new JieRailTrainDetailListContent();
            trainDetailListContent.train = train;
            trainDetailListContent.fromStation = (JieRailStation) passObject.getObject(1);
            trainDetailListContent.toStation = (JieRailStation) passObject.getObject(2);
            addBodyContent(trainDetailListContent);

            // Deferred until the body content is complete, so the list content exists to receive
            // the stations or an error.
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    getTrainDetailStationList();
                }
            });

            JieUIStatusFooter statusFooter = new JieUIStatusFooter(this);
            statusFooter.descTextView.setText("※ 本時刻表僅供預估時間參考，實際以現場公告時間為準。");
        }
    }

    private void getTrainDetailStationList() {
        showLoading();

        JieRailTrainDAO.getTrainDetailStationList(train, new JieResponse() {
            @Override
            public void onSuccess(Object obj, JiePassObject passObject) {
                closeLoading();

                // Kept in the field because setBodyBannerAdViewHolder reads its size to pick the
                // ad layout.
                stationList = (ArrayList<JieRailStation>) obj;

                if (stationList.size() > 0) {
                    trainDetailListContent.stationList = stationList;
                    trainDetailListContent.update();

                    if (isUpdateMode) {
                        isUpdateMode = false;
                        JieTips.show("已更新列車動態", JieColor.green);
                    }
                } else {
                    trainDetailListContent.showErrorDefaultLayout("查無列車動態", "乘車時間已過");
                }

                enableBodyBannerAd();
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                closeLoading();
                JiePrint.print(errorMessage);

                trainDetailListContent.showErrorDefaultLayout("查詢失敗", errorMessage);
                enableBodyBannerAd();

                // 改以網頁版顯示列車動態
                finish();
                openActivity(JieRailWebTrainDetailActivity.class, train);
            }
        });
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("更新列車動態", com.evsafen.ui.R.drawable.ic_refresh);
    }

    @Override
    protected void clickToolbarMenu(int actionMenuIndex, String title) {
        super.clickToolbarMenu(actionMenuIndex, title);

        if (title.equals("更新列車動態")) {
            if (!showInterstitialAd(new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    update();
                }
            })) {
                update();
            }
        }
    }

    /**
     * Marks the fetch as manual, puts the content in its updating state, then runs the same fetch
     * used on start.
     */
    private void update() {
        isUpdateMode = true;
        trainDetailListContent.updating();
        getTrainDetailStationList();
    }

    @Override
    public void openHotelSiteActivity(JieLocation locationObject) {
        super.openHotelSiteActivity(new JieLocation(trainDetailListContent.toStation.name, trainDetailListContent.toStation.lat, trainDetailListContent.toStation.lng));
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder nativeAdViewHolder) {
        super.setBodyBannerAdViewHolder(nativeAdViewHolder);

        // No stations, which is also the state before any fetch, enables top media. Any loaded
        // stations disable the ad's media.
        if (stationList.size() == 0) {
            nativeAdViewHolder.enableTopMedia();
        } else {
            nativeAdViewHolder.disableMedia();
        }
    }
}
