/*
 * Drives a web view through one rail ticket order. It turns on mobile mode, loads the order URL
 * after a short delay, and passes every page event (resource load, page start, progress complete,
 * page finish) and every captured HTML page to JieRailOrderDAO, together with this content and the
 * shared order. The order field must be set before loadTicketUrl or sendOrder runs, because both
 * read it. loadTicketUrlComplete clears the loading overlay and fires the callback registered
 * through addLoadTicketUrlCallback, so that callback must be registered first.
 */
package com.evsafen.rail.content;

import android.view.View;
import android.webkit.WebView;

import com.evsafen.rail.data.JieRailOrderDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

public class JieRailOrderWebContent extends JieUIWebContent {
    /**
     * Stays null until addLoadTicketUrlCallback sets it; loadTicketUrlComplete dereferences it
     * without a check.
     */
    private JieCallback loadTicketUrlCallback = null;
    /**
     * Set by both sendOrder and addSendOrderCallback, so the later call wins; loadHTMLComplete
     * forwards whatever value it holds at capture time.
     */
    private JieCallback sendOrderCallback = null;
    public JieRailOrder order = null;

    @Override
    protected void initView(View v) {
        super.initView(v);
        // The mode is switched only when it is not already on.
        if(!super.checkMobileMode()) {
            super.setMobileMode(true);
        }
        // Turns off the base class's own loading view, so the overlay built with
        // updateDefaultLayout is the only loading UI.
        super.showDefaultLoading = false;
        // Every HTML capture from the base class is routed to loadHTMLComplete.
        super.addHTMLCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                loadHTMLComplete((JieHTML)object);
            }
        });
    }

    public void loadTicketUrl() {
        super.updateDefaultLayout(R.drawable.ic_train, order.orderMode, "請稍候");
        // In debug mode the overlay and loading indicator are skipped, which leaves the web view
        // itself visible.
        if(!JieRailOrderDAO.isDebugMode) {
            super.showDefaultLayout();
            activity.showLoading();
        }
        // The URL is built inside the delayed callback, so it reflects the order as it is when the
        // delay fires, not when this method is called.
        JieDelayCall.delay(0.5, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                loadUrl(JieRailOrderDAO.getOrderUrl(order));
            }
        });
    }

    @Override
    protected void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        JieRailOrderDAO.setUpOrderDataOnLoadResource(this, url, order);

    }

    @Override
    protected void onPageStarted(WebView view, String url) {
        JiePrint.print("onPageStarted = " + url);
        JieRailOrderDAO.setUpOrderDataOnonPageStarted(this, url, order);
    }

    @Override
    protected void onProgressComplete(WebView view, String url, String title) {
        super.onProgressComplete(view, url, title);
        JieRailOrderDAO.setUpOrderDataOnProgressComplete(this, url, order);
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        JiePrint.print("onPageFinished = " + url);
        JieRailOrderDAO.setUpOrderDataOnPageFinished(this, url, order);
    }

    private void loadHTMLComplete(JieHTML html) {
        JieRailOrderDAO.loadHTMLComplete(this, order, html, sendOrderCallback);
    }

    public void addLoadTicketUrlCallback(JieCallback callback) {
        loadTicketUrlCallback = callback;
    }

    public void loadTicketUrlComplete() {
        activity.closeLoading();
        super.hideDefaultLayout();
        // Calls onComplete with no arguments; this throws a NullPointerException if no callback
        // was registered.
        loadTicketUrlCallback.onComplete();
    }

    public void sendOrder(final String code, JieCallback callback) {
        sendOrderCallback = callback;
        if(!JieRailOrderDAO.isDebugMode) {
            // Any order mode containing "查詢" gets the query wording; every other mode gets the
            // booking wording, which warns the user not to leave the page.
            if(order.orderMode.contains("查詢")) {
                super.updateDefaultLayout(R.drawable.ic_train, "正在查詢中", "請耐心等候");
            } else {
                super.updateDefaultLayout(R.drawable.ic_train, "正在送出訂票中", "提醒您：訂票尚未完成前\n請勿離開或關閉此頁面");
            }
            super.showDefaultLayout();
            activity.showLoading();
        }
        // code is final so that the delayed callback can capture it; the DAO receives this
        // content, the order and the code.
        JieDelayCall.delay(0.75, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                JieRailOrderDAO.sendOrder(JieRailOrderWebContent.this, order, code);
            }
        });
    }

    public void addSendOrderCallback(JieCallback callback) {
        sendOrderCallback = callback;
    }

    @Override
    protected void onReceivedError(WebView view, String error, String desc) {
        // An error is handled only when all three tests pass: the description has the
        // resource-load-failure text, the going train's queryType is THSR, and the description
        // does not contain the clickID URL. All other errors are ignored. The shown error layout's
        // button finishes the activity.
        if(desc.contains("WebResource載入失敗") && order.getGoTrain().queryType.equals("THSR") && !desc.contains("properties://browser/clickID")) {
            activity.closeLoading();
            super.showErrorDefaultLayout("目前暫時無法連線", "返回");
            super.enableDefaultLayoutDescButton(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load every URL itself, including redirects during the
        // order flow.
        return false;
    }
}
