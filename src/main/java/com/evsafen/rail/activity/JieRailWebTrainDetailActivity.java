/*
 * Shows a train's status as a web page, and is the screen that the native train detail screen
 * opens when its fetch fails. The query address is built from the train's date and code, loaded
 * once the body content is complete, and reloaded by the refresh button. The reload waits for the
 * interstitial ad when one is shown and otherwise runs at once.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailWebTrainDetailContent;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;

public class JieRailWebTrainDetailActivity extends JieUIActivity {

    private JieRailWebTrainDetailContent webTrainDetailContent = null;
    private JieRailTrain train = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        loadInterstitialAd();

        // The train comes from slot 0. Its date and code feed both the subtitle and the query
        // parameters rideDate and trainNo.
        train = (JieRailTrain) passObject.getObject(0);

        setTitle("列車動態");
        setSubtitle(train.date + " " + train.code + "次 " + train.type);

        webTrainDetailContent = new JieRailWebTrainDetailContent();
        addBodyContent(webTrainDetailContent);

        // The first load is deferred until the body content is complete, so the web content can
        // receive the URL.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                webTrainDetailContent.loadUrl("https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=" + train.date + "&trainNo=" + train.code);
            }
        });

        // The shared base class decides whether the banner goes in the header or the body.
        enableHeaderOrBodyBannerAd();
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
            // When showInterstitialAd returns true, the reload runs from the ad's callback. The
            // false branch reloads directly.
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
     * Rebuilds the same address as the initial load, so changes to the query must be made in both
     * places.
     */
    private void update() {
        webTrainDetailContent.loadUrl("https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=" + train.date + "&trainNo=" + train.code);
    }
}
