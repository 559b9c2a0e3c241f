/*
 * Runs a ticket cancellation inside the web view. loadCancelTicketUrl stores the response handler,
 * shows a loading layout, and after a half-second delay loads the cancel URL built from ticket.
 * Page-start, progress-complete and page-finish events are each forwarded to JieRailTicketDAO with
 * the same ticket. HTML delivered to the callback registered in initView goes to
 * checkCancelTicketStatus together with cancelTicketResponse. ticket must be set before
 * loadCancelTicketUrl is called.
 */
package com.evsafen.rail.content;

import android.view.View;
import android.webkit.WebView;

import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

public class JieRailCancelWebContent extends JieUIWebContent {
    public JieResponse cancelTicketResponse = null;
    public JieRailTicket ticket = null;
    public boolean isAlreadyTryLogin = false;

    @Override
    protected void initView(View view) {
        super.initView(view);

        // 設定手機版
        if (!checkMobileMode())
            setMobileMode(true);

        // Loading feedback comes from activity.showLoading and the default layout in
        // loadCancelTicketUrl instead.
        showDefaultLoading = false;
        addHTMLCallback(new JieCallback() {
            @Override
            public void onComplete(Object html, JiePassObject passObject) {
                cancelTicketResult((JieHTML) html);
            }
        });
    }

    // 取消訂票網址
    public void loadCancelTicketUrl(JieResponse cancelTicketResponse) {

        // Stored so cancelTicketResult can pass it on once the page HTML arrives.
        this.cancelTicketResponse = cancelTicketResponse;

        // 取消車票網址
        activity.showLoading();
        updateDefaultLayout(R.drawable.ic_train, "取消訂票", "請稍候");
        showDefaultLayout();
        JieDelayCall.delay(0.5, new JieCallback() {
            @Override
            public void onComplete(Object content, JiePassObject passObject) {
                loadUrl(JieRailTicketDAO.getCancelTicketUrl(ticket));
            }
        });

    }

    @Override
    protected void onPageStarted(WebView webView, String url) {
        JiePrint.print("onPageStarted = " + url);

        // 取得起始網頁內容
        JieRailTicketDAO.setUpCancelTicketDataOnPageStarted(this, url, ticket);
    }

    @Override
    protected void onProgressComplete(WebView webView, String url, String title) {
        super.onProgressComplete(webView, url, title);

        JieRailTicketDAO.setUpCancelTicketDataOnProgressComplete(this, url, ticket);
    }

    @Override
    protected void onPageFinished(WebView webView, String url) {
        JiePrint.print("onPageFinished = " + url);

        // 取得網頁內容
        JieRailTicketDAO.setUpCancelTicketDataOnPageFinished(this, url, ticket);
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the web view follow every redirect itself, so each page of the
        // cancel flow reaches the page callbacks above.
        return false;
    }

    private void cancelTicketResult(JieHTML html) {
        // 取消訂票網頁內容
        JieRailTicketDAO.checkCancelTicketStatus(this, html, ticket, cancelTicketResponse);

    }

}
