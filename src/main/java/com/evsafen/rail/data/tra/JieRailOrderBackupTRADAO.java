/*
 * Fills in and reads back a rail booking web page shown in a web view, then turns the result into
 * an order status. checkOrderBookingFormOneWay hides the page chrome and queues scripts that fill
 * the query form from the order. On success it sets the shared JieRailOrderTRADAO.orderPhase to 1,
 * which checkOrderBookingFormError needs before it treats a date error as "not yet open".
 * checkOrderStatusResult reads the result page, stores a ticket built by parseTicket, sets the
 * order's status and message, and passes the order to the callback. For round trips, a booked
 * outbound leg opens a new order activity for the return leg.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

public class JieRailOrderBackupTRADAO {

    public static final String CHECK_ORDER_BOOKING_FORM_BACKUP = "checkOrderBookingFormBackup";
    public static final String CHECK_ORDER_STATUS_RESULT_BACKUP = "checkOrderStatusResultBackup";

    /**
     * Returns early when checkOrderBookingFormError has already sent the order to the callback.
     * Each field is set only if its form name appears in html.data, and the scripts run only when
     * all six were found.
     */
    public static void checkOrderBookingFormOneWay(final JieUIWebContent webContent, final JieRailOrder order, JieHTML html, JieCallback callback) {
        if (!checkOrderBookingFormError(webContent, order, html, callback)) {

            /* 隱藏內容 */
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("bottom-border")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementById("content")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("bg-dark footerFrag")));

            /* 編輯表單 */
            webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementByName("queryForm")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementById("tabContent")));

            /* 設定入力資料 */
            String fromStationId = order.getFromStation().id;
            String toStationId = order.getToStation().id;
            // Stays null while every field is found; each missing field overwrites it, so with
            // several missing fields only the last one's message is shown (ticket count is checked
            // last).
            String couldNotOrderReason = null;

            if (html.data.contains("ticketOrderParamList[0].startStation")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("ticketOrderParamList[0].startStation"), fromStationId));
            } else {
                couldNotOrderReason = "設定出發車站發生未預期的錯誤！";
            }

            if (html.data.contains("ticketOrderParamList[0].endStation")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("ticketOrderParamList[0].endStation"), toStationId));
            } else {
                couldNotOrderReason = "設定到達車站發生未預期的錯誤！";
            }

            if (html.data.contains("ticketOrderParamList[0].rideDate")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("ticketOrderParamList[0].rideDate"), order.getGoTrain().date));
            } else {
                couldNotOrderReason = "設定出發日期發生未預期的錯誤！";
            }

            if (html.data.contains("ticketOrderParamList[0].trainNoList[0]")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("ticketOrderParamList[0].trainNoList[0]"), order.getGoTrain().code));
            } else {
                couldNotOrderReason = "設定車次編號發生未預期的錯誤！";
            }

            if (html.data.contains("pid")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("pid"), order.personId));
            } else {
                couldNotOrderReason = "設定身分證字號發生未預期的錯誤！";
            }

            if (html.data.contains("ticketOrderParamList[0].normalQty")) {
                // ticketCount is applied as the quantity selector's selected index, not as an
                // option value.
                webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketOrderParamList[0].normalQty"), order.ticketCount));
            } else {
                couldNotOrderReason = "設定訂票張數發生未預期的錯誤！";
            }

            if (couldNotOrderReason == null) {
                // The callback casts its result to boolean. False reports an error; true closes
                // the loading view and hides the default layout so the filled page is shown.
                webContent.runJavaScript(new JieCallback() {
                    public void onComplete(Object o, JiePassObject passObject) {
                        boolean isSet = (boolean) o;
                        JiePrint.print("設定訂票資料結果：" + isSet);
                        if (!isSet) {
                            JieRailOrderTRADAO.showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！");
                        } else {
                            webContent.activity.closeLoading();
                            webContent.hideDefaultLayout();
                            // Marks the form as filled, so a later page with a date-format error
                            // is caught by checkOrderBookingFormError.
                            JieRailOrderTRADAO.orderPhase = 1;
                        }
                    }
                });
            } else {
                JieRailOrderTRADAO.showErrorMessageAndReport(webContent, "目前無法訂票", couldNotOrderReason);
            }
        }
    }

    private static boolean checkOrderBookingFormError(final JieUIWebContent content, final JieRailOrder order, JieHTML checkOrderBookingForm, JieCallback callback) {
        // The date-format error counts only once orderPhase is 1. The order gets
        // STATUS_CODE_FAIL_ASK_RETURN, the callback receives it and the default layout comes back.
        // Returning true stops the form from being filled again.
        if (JieRailOrderTRADAO.orderPhase == 1 && checkOrderBookingForm.data.contains("日期格式錯誤")) {
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
            order.message = "日期尚未開放訂票";
            callback.onComplete(order);
            content.showDefaultLayout();
            return true;
        } else {
            return false;
        }
    }

    /**
     * An orderMode other than the two texts below sets nothing and never calls the callback. Any
     * exception, including from parseTicket or insertTicket, turns into
     * STATUS_CODE_FAIL_ASK_REPORT.
     */
    public static void checkOrderStatusResult(final JieUIWebContent webContent, final JieRailOrder order, JieHTML html, JieCallback callback) {
        try {
            if (order.orderMode.equals("訂單程車票")) {
                if (html.data.contains("訂票成功")) {
                    JieRailTicketDAO.insertTicket(parseTicket(html.data, order));
                    order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS;
                    order.message = "已幫您訂到車票。";
                } else {
                    // Starts from a generic "no tickets" message and replaces it when the page
                    // names the per-person quota or a seat shortage; the quota text is checked
                    // first.
                    order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                    order.message = "目前沒有車票可以預訂。";
                    if (html.data.contains("超過每人乘車日允許訂票張數")) {
                        order.message = "超過每人乘車日允許訂票張數";
                    } else if (html.data.contains("該區間剩餘座位不足")) {
                        order.message = "該區間剩餘座位不足";
                    }
                }
                callback.onComplete(order);
            } else if (order.orderMode.equals("訂來回車票")) {
                if (html.data.contains("訂票成功")) {
                    JieRailTicketDAO.insertTicket(parseTicket(html.data, order));
                    /* 訂到車票，判斷還要不要繼續 */
                    if (order.orderGoBack == 0) {
                        JieAlert.show("訂票成功", "已幫您訂到去程車票。", null, "按此繼續訂購返程車票", new JieCallback() {
                            public void onComplete(Object o, JiePassObject passObject) {
                                // Swaps the stations and passes the back train as the new go
                                // train, because the form filling reads the date and train code
                                // from getGoTrain.
                                JieRailOrder returnOrder = new JieRailOrder(order.orderMode, order.getToStation(), order.getFromStation(), order.getBackTrain(), order.getGoTrain(), order.personId, order.phoneNumber, order.ticketCount, order.prefSeat);
                                returnOrder.orderGoBack = 1;
                                webContent.activity.openActivity(JieRailOrderActivity.class, returnOrder);
                                // Closes this activity so only the new return-leg booking screen
                                // remains.
                                webContent.activity.finish();
                            }
                        });
                    } else if (order.orderGoBack == 1) {
                        order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS;
                        order.message = "已幫您訂到返程車票。";
                        callback.onComplete(order);
                    }
                } else {
                    if (order.orderGoBack == 0) {
                        order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                        order.message = "目前去程沒有車票可以預訂。";
                        callback.onComplete(order);
                    } else if (order.orderGoBack == 1) {
                        order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                        order.message = "目前返程沒有車票可以預訂。";
                        callback.onComplete(order);
                    }
                }
            }
        } catch (Exception e) {
            JiePrint.print(e);
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
            order.message = "訂票發生未預期的錯誤。";
            callback.onComplete(order);
        }
    }

    /**
     * Takes unfinishedTicket before clearing it so it can serve as the fallback. The seat and
     * deadline helpers catch their own errors, so only a failure while reading the booking code
     * falls back to it.
     */
    private static JieRailTicket parseTicket(String html, JieRailOrder order) throws Exception {
        JieRailTicket ticket = JieRailOrderTRADAO.unfinishedTicket;
        JieRailOrderTRADAO.removeUnfinishedTicket();
        /* 解析訂票資訊 */
        try {
            String code;
            /* 票號代碼 */
            code = JieStringTools.substringAfterFromTo(html, "訂票代碼", "</span>");
            code = code.replace(" ", "");
            code = code.replace("<span>", "");
            code = JieStringTools.fromHtml(code);
            JiePrint.print("訂票代碼：" + code);
            /* 座位資訊 */
            String info = "";
            info += getTicketSeats(html);
            info += getTicketPayTime(html);
            // Ticket info is the seat text followed by "<br>(deadline)". Either part may be an
            // empty string.
            ticket = new JieRailTicket("TRA", code, info, order);
        } catch (Exception e) {
            /* 無法解析時沿用未完成的車票 */
            JiePrint.print("無法取得座位資訊 = " + e.getLocalizedMessage());
        }
        return ticket;
    }

    private static String getTicketSeats(String html) {
        String info = "";
        try {
            // Takes the first col-3 column after a closing div. Spaces are removed and each <br>
            // becomes a full-width bar, so "A<br>B" becomes "A｜B".
            info = JieStringTools.substringAfterFromTo(html, "</div> <div class=\"column col-3\">", "</div>");
            info = info.replace(" ", "");
            info = info.replace("<br>", "｜");
            JiePrint.print(info);
        } catch (Exception e) {
            /* 沒有座位資訊 */
            JiePrint.print("無法取得座位資訊 = " + e.getLocalizedMessage());
        }
        return info;
    }

    /* 拿取訂票後付款期限 */
    private static String getTicketPayTime(String html) {
        String time = "";
        try {
            // The text after the success mark is decoded, newlines are removed and fixed
            // instruction phrases are deleted. It is then wrapped as "<br>(...)" so it sits on its
            // own line after the seats. On failure "" is returned and nothing is appended.
            time = JieStringTools.substringAfterFromTo(html, "訂票成功！", "</span>");
            time = JieStringTools.fromHtml(time);
            time = JieStringTools.removeAllNextLine(time);
            time = time.replace("利用", "");
            time = time.replace("個人訂票紀錄查詢/取消訂票/網路付款", "");
            time = "<br>" + "(" + time + ")";
            JiePrint.print(time);
        } catch (Exception e) {
            /* 沒有付款期限 */
            JiePrint.print("無法取得付款期限 = " + e.getLocalizedMessage());
        }
        return time;
    }
}
