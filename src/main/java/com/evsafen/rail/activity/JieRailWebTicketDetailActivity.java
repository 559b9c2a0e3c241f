/*
 * Shows the online booking record of the ticket passed in slot 0 inside a web content view. The
 * page address comes from JieRailTicketDAO.getCancelTicketUrl and is loaded once the body content
 * is complete. The refresh button reloads that same address, resets the content to its default
 * layout and shows an interstitial ad.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailWebTicketDetailContent;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;

public class JieRailWebTicketDetailActivity extends JieUIActivity {

    private JieRailTicket ticket = null;
    private JieRailWebTicketDetailContent webTicketDetailContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        if (checkPassObjectNotNull(passObject.getObject(0))) {
            loadInterstitialAd();

            ticket = (JieRailTicket) passObject.getObject(0);

            if (checkPassObjectNotNull(ticket)) {
                // The title is the display name of the ticket's query type followed by the online
                // booking record label.
                setTitle(JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType) + "線上訂票紀錄");

                webTicketDetailContent = new JieRailWebTicketDetailContent();
                webTicketDetailContent.ticket = ticket;
                addBodyContent(webTicketDetailContent);

                // Loading waits until the body content is complete, so the web content can take
                // the URL.
                addBodyContentCompleteCallback(new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        webTicketDetailContent.loadUrl(JieRailTicketDAO.getCancelTicketUrl(ticket));
                    }
                });

                enableBodyBannerAd();
            }
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("更新線上訂票紀錄", com.evsafen.ui.R.drawable.ic_refresh);
    }

    @Override
    protected void clickToolbarMenu(int actionMenuIndex, String title) {
        super.clickToolbarMenu(actionMenuIndex, title);

        // Unlike the other refresh buttons, the reload does not wait on the interstitial ad's
        // callback; the ad is shown after the reload starts.
        if (title.equals("更新線上訂票紀錄")) {
            webTicketDetailContent.loadUrl(JieRailTicketDAO.getCancelTicketUrl(ticket));
            webTicketDetailContent.showDefaultLayout();
            showInterstitialAd();
        }
    }
}
