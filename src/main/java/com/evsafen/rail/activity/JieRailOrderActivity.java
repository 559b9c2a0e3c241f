/*
 * Runs the screen that submits a rail ticket order and then acts on the outcome. The JieRailOrder
 * passed in sets the title and is shared with a header content, which holds the verification-code
 * input, and a web content, which loads the ticket page and submits the order. A send click in the
 * header calls sendOrder, which asks the web content to submit. Its result callback then switches
 * on the order's status code to show an alert, close the screen or open the ticket record. The
 * shared isSendingMode flag blocks the back key and the refresh menu while a submission is
 * pending.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailOrderHeaderContent;
import com.evsafen.rail.content.JieRailOrderWebContent;
import com.evsafen.rail.data.tra.JieRailOrderTRADAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;

public class JieRailOrderActivity extends JieUIActivity {

    /**
     * The order taken from index 0 of the pass object. The same instance is handed to both
     * contents, and the success handlers read its go train.
     */
    private JieRailOrder order = null;
    private JieRailOrderHeaderContent orderHeaderContent = null;
    private JieRailOrderWebContent orderWebContent = null;
    /**
     * Set to true by sendOrder and back to false by either send-result callback. checkSendingMode
     * reads it to refuse back and refresh while a submission is pending.
     */
    private boolean isSendingMode = false;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        loadInterstitialAd();

        order = (JieRailOrder) passObject.getObject(0);
        // All setup below runs only when checkPassObjectNotNull accepts the order; otherwise no
        // content or callback is attached.
        if (checkPassObjectNotNull(order)) {
            // A round trip from A to B is titled "A ↔ B", while a seat query or single trip gets
            // "A → B". Any other mode leaves the title unset.
            switch (order.orderMode) {
                case "訂來回車票":
                    setTitle(order.getFromStation().name + " ↔ " + order.getToStation().name);
                    break;

                case "查詢剩餘座位":
                case "訂單程車票":
                    setTitle(order.getFromStation().name + " → " + order.getToStation().name);
                    break;
            }

            setSubtitle(order.orderMode);

            setHeaderContentHeight(125);
            orderHeaderContent = new JieRailOrderHeaderContent();
            orderHeaderContent.order = order;
            addHeaderContent(orderHeaderContent);
            // The send-click callback is attached only after the header content reports
            // completion.
            addHeaderContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object returnObject, JiePassObject passObject) {
                    orderHeaderContent.addClickSendCallback(new JieCallback() {
                        @Override
                        public void onComplete(Object returnObject, JiePassObject passObject) {
                            // The callback's return object is converted to a string and used as
                            // the typed verification code.
                            String inputCode = getString(returnObject);
                            sendOrder(inputCode);
                        }
                    });
                }
            });

            orderWebContent = new JieRailOrderWebContent();
            orderWebContent.order = order;
            addBodyContent(orderWebContent);
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object returnObject, JiePassObject passObject) {
                    // The ticket page is loaded once the body content is ready. The load callback
                    // then runs after each later reload as well.
                    orderWebContent.loadTicketUrl();
                    orderWebContent.addLoadTicketUrlCallback(new JieCallback() {
                        @Override
                        public void onComplete(Object returnObject, JiePassObject passObject) {
                            // After a page load, the code input is enabled only when the go
                            // train's query type is "THSR".
                            if(order.getGoTrain().queryType.equals("THSR"))
                                orderHeaderContent.enableInpute();
                        }
                    });
                }
            });

            enableBodyBannerAd();
            orderWebContent.addSendOrderCallback(new JieCallback() {
                @Override
                public void onComplete(Object returnObject, JiePassObject passObject) {
                    // This local variable shadows the field and carries the status returned by the
                    // web content.
                    JieRailOrder order = (JieRailOrder) returnObject;
                    isSendingMode = false;

                    // 當送出訂票結束後，就移除未完成的訂票資料
                    JieRailOrderTRADAO.removeUnfinishedTicket();

                    // Any status code not listed here falls through to the report dialog.
                    switch (order.statusCode) {
                        case JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY:
                            orderFailAskRetry(order);
                            break;

                        case JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN:
                            orderFailAskReturn(order);
                            break;

                        case JieRailOrder.STATUS_CODE_FAIL_AUTO_RETURN:
                            orderFailAutoReturn();
                            break;

                        case JieRailOrder.STATUS_CODE_SUCCESS:
                            orderSuccess(order);
                            break;

                        case JieRailOrder.STATUS_CODE_SUCCESS_ASK_RETRY:
                            orderSuccessAskRetry(order);
                            break;

                        default:
                            orderFailAskReport(order);
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void addToolbarMenu() {
        // The menu label is also the key matched in clickToolbarMenu, so both strings must stay
        // identical.
        addToolbarMenu("更新驗證碼", com.evsafen.ui.R.drawable.ic_refresh);
    }

    @Override
    protected void clickToolbarMenu(int which, String menu) {
        // While sending, the tap is swallowed after a tip. Otherwise the refresh clears the input
        // and reloads the page to fetch a new code.
        if (!checkSendingMode()) {
            super.clickToolbarMenu(which, menu);
            switch (menu) {
                case "更新驗證碼":
                    orderHeaderContent.disableAndClearInpute();
                    orderWebContent.loadTicketUrl();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!checkSendingMode())
            super.onBackPressed();
    }

    /**
     * Shows the waiting tip only when a send is pending, and returns the flag so callers can skip
     * their action.
     */
    private boolean checkSendingMode() {
        if (isSendingMode)
            JieTips.show("正在送出訂票中，請稍候...", JieColor.orange);
        return isSendingMode;
    }

    public void sendOrder(String inputCode) {
        // The flag is raised before the input is disabled and the submit starts, so back and
        // refresh stay blocked until the result callback clears it.
        isSendingMode = true;
        orderHeaderContent.disableInpute();
        orderWebContent.sendOrder(inputCode, new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                JieRailOrder order = (JieRailOrder) returnObject;
                // The flag is cleared before dispatching, so a retry or return chosen in the
                // dialog is not blocked.
                isSendingMode = false;

                switch (order.statusCode) {
                    case JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY:
                        orderFailAskRetry(order);
                        break;

                    case JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN:
                        orderFailAskReturn(order);
                        break;

                    case JieRailOrder.STATUS_CODE_FAIL_AUTO_RETURN:
                        orderFailAutoReturn();
                        break;

                    case JieRailOrder.STATUS_CODE_SUCCESS:
                        orderSuccess(order);
                        break;

                    case JieRailOrder.STATUS_CODE_SUCCESS_ASK_RETRY:
                        orderSuccessAskRetry(order);
                        break;

                    default:
                        orderFailAskReport(order);
                        break;
                }
            }
        });
    }

    private void orderFailAskRetry(JieRailOrder order) {
        JieAlert.show("訂票失敗", order.message, "返回", "再試一次", new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                // Index 1 is the second button, "再試一次". It clears the input and reloads the page,
                // and a THSR order gets its input re-enabled by the load callback. Any other index
                // closes the screen.
                int which = getInt(returnObject);

                if (which == 1) {
                    orderHeaderContent.disableAndClearInpute();
                    orderWebContent.loadTicketUrl();
                } else
                    finish();
            }
        });
    }

    private void orderFailAskReturn(JieRailOrder order) {
        // The alert has only one button, so its callback always closes the screen.
        JieAlert.show("訂票失敗", order.message, "返回", null, new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                finish();
            }
        });
    }

    private void orderFailAutoReturn() {
        // When showInterstitialAd returns true, closing waits for the ad's callback; when it
        // returns false, the screen closes at once. Either way finish runs on exactly one path.
        if (!showInterstitialAd(new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                finish();
            }
        })) {
            finish();
        }
    }

    private void orderFailAskReport(JieRailOrder order) {
        JieAlert.show("訂票失敗", order.message, "按此回報錯誤", null, new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                // The report page is opened before this screen closes.
                EvsaFenTools.openReport();
                finish();
            }
        });
    }

    private void orderSuccess(JieRailOrder order) {
        JieAlert.show("訂票成功", order.message, "開啟訂票紀錄", null, new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                // The ad show time is reset before the ad is attempted, on every success path.
                EvsaFenTools.resetAdShowTime();
                if (!showInterstitialAd(new JieCallback() {
                    @Override
                    public void onComplete(Object returnObject, JiePassObject passObject) {
                        // Closes this screen and opens JieRailTicketActivity with the go train's
                        // query type, so the record shown matches the same rail service.
                        finish();
                        openActivity(JieRailTicketActivity.class, order.getGoTrain().queryType);
                    }
                })) {
                    finish();
                    openActivity(JieRailTicketActivity.class, order.getGoTrain().queryType);
                }
            }
        });
    }

    private void orderSuccessAskRetry(JieRailOrder order) {
        // The title reports failure, but the first button still leads to the ticket record. Index
        // 1 retries the same way as orderFailAskRetry; any other index follows the ad-then-record
        // path used by orderSuccess.
        JieAlert.show("訂票失敗", order.message, "開啟訂票紀錄", "再試一次", new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                int which = getInt(returnObject);

                if (which == 1) {
                    orderHeaderContent.disableAndClearInpute();
                    orderWebContent.loadTicketUrl();
                } else {
                    EvsaFenTools.resetAdShowTime();
                    if (!showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object returnObject, JiePassObject passObject) {
                            finish();
                            openActivity(JieRailTicketActivity.class, order.getGoTrain().queryType);
                        }
                    })) {
                        finish();
                        openActivity(JieRailTicketActivity.class, order.getGoTrain().queryType);
                    }
                }
            }
        });
    }

}
