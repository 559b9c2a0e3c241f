/*
 * Opens the online ticket-record page in mobile mode, behind a placeholder and a loading
 * indicator. Each HTML snapshot and each finished page load is handed, together with this content
 * and ticket, to JieRailTicketDAO. The DAO decides login state and what to do on each page, so
 * this class only wires WebView events to it.
 */
package com.evsafen.rail.content;

import android.view.View;
import android.webkit.WebView;

import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

public class JieRailWebTicketDetailContent extends JieUIWebContent {

    /**
     * Passed into every JieRailTicketDAO call, so it should be set before the page starts loading.
     */
    public JieRailTicket ticket = null;
    public boolean isAlreadyTryLogin = false;

    @Override
    protected void initView(View view) {
        // The placeholder and loading indicator shown below stay up until the DAO hides them; no
        // hook here hides them.
        super.initView(view);

        // 尚未是行動版模式時
        if (!checkMobileMode()) {
            // 設定成行動版模式
            setMobileMode(true);
        }

        // 設定預設訊息
        updateDefaultLayout(R.drawable.ic_get_app
                , "正在開啟線上訂票紀錄中"
                , "請稍候"
        );

        // 顯示預設訊息
        showDefaultLayout();

        // 顯示載入提示
        activity.showLoading();

        // 設定 HTML 回調
        addHTMLCallback(new JieCallback() {
            // Each HTML snapshot is checked by the DAO for login state against the same ticket.
            @Override
            public void onComplete(Object obj, JiePassObject passObj) {
                // 判斷登入狀態
                JieRailTicketDAO.checkWebTicketLoginStatus(JieRailWebTicketDetailContent.this, (JieHTML) obj, ticket);
            }
        });
    }

    @Override
    protected void onPageStarted(WebView webView, String url) {

    }

    @Override
    protected void onProgressComplete(WebView webView, String url, String title) {
        // The super call runs first, then the URL is logged and the DAO decides the next step for
        // that page.
        super.onProgressComplete(webView, url, title);
        // 顯示網址
        JiePrint.print(url);
        // 判斷當前網頁
        JieRailTicketDAO.setUpWebTicketOnProgressComplete(JieRailWebTicketDetailContent.this, url, ticket);
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // 判斷當前網址
        // google play & app store
        if (url.contains("play.google.com") || url.contains("itunes.apple.com")) {
            // Returning true stops the WebView from loading links to the Google Play or Apple app
            // store pages. Every other URL loads in place.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPageFinished(WebView webView, String url) {

    }
}
