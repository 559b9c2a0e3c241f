/*
 * Main rail screen built on the weather main activity: it adds one JieRailMainListContent page and
 * a floating action button that starts a train query. Whenever the activity returns to view, it
 * refreshes the special ticket dates in both the TRA and THSR data.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailMainListContent;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.rail.data.tra.JieRailTrainTRADAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.weather.activity.JieWeatherMainActivity;

public class JieRailMainActivity extends JieWeatherMainActivity {

    private JieRailMainListContent mainListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        mainListContent = new JieRailMainListContent();
        addBodyContent(mainListContent);

        // The button's first argument is the boolean that enableHeaderOrBodyBannerAd() returns;
        // clicks are routed to clickFloatingActionButton.
        enableFloatingActionButton(enableHeaderOrBodyBannerAd(), new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                clickFloatingActionButton();
            }
        });
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        JieRailTrainTRADAO.updateSpicalTicketDate();
        JieRailTrainTHSRDAO.updateSpicalTicketDate();
    }

    private void clickFloatingActionButton() {
        // A default type of "TRA" or "THSR" opens the query screen with that type. Any other
        // value, such as "ALL", lets the list content ask the user to choose one.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("TRA")) {
            openActivityWithoutShowInterstitialAd(JieRailQueryActivity.class, "TRA");
        } else if (JieRailQueryTypeDAO.defaultQueryType.equals("THSR")) {
            openActivityWithoutShowInterstitialAd(JieRailQueryActivity.class, "THSR");
        } else {
            mainListContent.selectQueryType();
        }
    }

}
