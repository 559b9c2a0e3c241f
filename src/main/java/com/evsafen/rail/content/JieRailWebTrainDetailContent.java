/*
 * Shows a train-status web page with its surrounding layout hidden by injected JavaScript. Each
 * page start shows a loading placeholder. Each finish runs two batches of DOM edits, and each
 * batch's callback hides the placeholder, closes loading and prints the HTML. Separately, the HTML
 * callback swaps in an error layout when the page reports a disallowed date range.
 */
package com.evsafen.rail.content;

import android.view.View;
import android.webkit.WebView;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

public class JieRailWebTrainDetailContent extends JieUIWebContent {

    @Override
    protected void initView(View view) {
        super.initView(view);

        // 設定 HTML 回調
        addHTMLCallback(new JieCallback() {
            @Override
            public void onComplete(Object obj, JiePassObject passObj) {
                JieHTML html = (JieHTML) obj;

                // The site's "date range not allowed" text means the trip time has passed, so an
                // error layout replaces the page.
                if (html.data.contains("日期區間不允許")) {
                    showErrorDefaultLayout("查無列車動態", "乘車時間已過");
                }
            }
        });
    }

    @Override
    protected void onPageStarted(WebView webView, String url) {
        // This runs for every page start, including redirects, so the placeholder reappears for
        // each load until onPageFinished hides it.
        JiePrint.print(url);

        // 顯示載入提示
        activity.showLoading();

        // 設定預設訊息
        updateDefaultLayout(R.drawable.ic_get_app
                , "正在載入列車動態中"
                , "請稍候"
        );

        // 顯示預設訊息
        showDefaultLayout();
    }

    /**
     * Scripts are added and then run in two batches. The first hides the header, footer and right
     * column. The second hides content, moves bk_3 to the top and hides the dark footer. The two
     * callbacks are identical, so the loading UI closes after whichever batch completes first.
     */
    @Override
    protected void onPageFinished(WebView webView, final String url) {
        // 隱藏頁首
        addJavaScript(hideElement(getElementById("header")));

        // 隱藏頁尾
        addJavaScript(hideElement(getElementById("footer")));

        // 隱藏右側欄位
        addJavaScript(hideElement(getElementByClassName("col col-4 text-right")));

        // 執行上述JavaScript
        runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object obj, JiePassObject passObj) {
                // 隱藏預設訊息
                hideDefaultLayout();

                // 關閉載入提示
                activity.closeLoading();

                // 輸出網頁內容
                printHtml("", url);
            }
        });

        // 隱藏 content 區塊
        addJavaScript(hideElement(getElementById("content")));

        // 將 bk_3 區塊移至最上方
        addJavaScript(insertElementToTop(getElementByClassName("bk_3")));

        // 隱藏頁腳
        addJavaScript(hideElement(getElementByClassName("bg-dark footerFrag")));

        // 執行上述JavaScript
        runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object obj, JiePassObject passObj) {
                // 隱藏預設訊息
                hideDefaultLayout();

                // 關閉載入提示
                activity.closeLoading();

                // 輸出網頁內容
                printHtml("", url);
            }
        });
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets every link load inside this WebView.
        return false;
    }
}
