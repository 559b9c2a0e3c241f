/*
 * Runs a railway booking flow inside a web view. It picks the start page for an order, and on
 * page-start, resource-load and progress events it sets loading text and requests page HTML under
 * a tag. Each returned page is then dispatched by that tag to a handler that fills the form, picks
 * the train, shows the captcha or parses the result. Handlers queue field values and clicks as
 * JavaScript, run the batch, and continue only when it reports true. Failures set the order's
 * status and message, then go back through the caller's callback or through an alert that closes
 * the activity. The steps are linked by static state (orderPhase and a placeholder ticket), so
 * getOrderUrl must run first; sendOrder follows checkConfirm with the user's captcha, and a round
 * trip repeats the flow as a second order.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.content.JieRailOrderWebContent;
import com.evsafen.rail.data.JieRailOrderDAO;
import com.evsafen.rail.data.JieRailStationDAO;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

public class JieRailOrderTRADAO {

    //台鐵訂票控制開關
    public static int enableOrderTicketTRA = 1; //訂票開放狀態
    /**
     * Booking step reached: getOrderUrl resets it to 0, it becomes 1 once the form-fill scripts
     * report success, and 2 when a bookingTicket resource loads. checkOrderBookingFormError looks
     * for captcha or red error text only above 0, and removes the placeholder only above 1.
     */
    public static int orderPhase = 0;
    /**
     * Placeholder record stored when submission starts; removeUnfinishedTicket deletes it and
     * parseTicket swaps it for the parsed ticket, so if neither runs it stays in the ticket store.
     */
    public static JieRailTicket unfinishedTicket;

    //是否已改用網頁版備份訂票
    private static boolean isPerformance;

    /**
     * Resets the shared phase and drops the placeholder reference without deleting its stored
     * record, then picks the start page. The exact seat-query mode gets the time query page, any
     * mode containing the business-cabin label gets that cabin's page, and every other mode,
     * one-way or return, gets the standard query page.
     */
    public static String getOrderUrl(JieRailOrder order) {

        //重置訂票狀態
        orderPhase = 0;
        JiePrint.print("orderPhase = " + orderPhase);
        unfinishedTicket = null;

        if (order.orderMode.equals("查詢剩餘座位")) {
            //查詢剩餘座位
            return "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip119/queryTime";
        } else {
            if (order.orderMode.contains("騰雲座艙")) {
                //騰雲座艙
                return "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip125/query";
            } else {
                //單程與來回
                return "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip123/query";
            }
        }
    }

    /**
     * Called per loaded resource; each request whose URL contains /bookingTicket sets phase 2 and
     * stores a new placeholder, replacing the reference held in unfinishedTicket.
     */
    public static void setUpOrderDataOnLoadResource(JieUIWebContent webContent, String url, JieRailOrder order) {
        //進入送出訂票階段時，先新增未完成訂票紀錄。
        if (url.contains("/bookingTicket")) {
            orderPhase = 2;
            JiePrint.print("orderPhase = " + orderPhase);
            insertUnfinishedTicket(order);
        }
    }

    /**
     * The placeholder carries a generic code and a note pointing to the online records, and the
     * reference is kept so the same record can be removed later.
     */
    private static void insertUnfinishedTicket(JieRailOrder order) {
        JiePrint.print("新增未完成訂票紀錄");
        unfinishedTicket = new JieRailTicket("TRA",
                "線上訂票紀錄", "請查看線上訂票紀錄", order);
        JieRailTicketDAO.insertTicket(unfinishedTicket);
    }

    /**
     * Has no effect when no placeholder is held; clearing the reference after removal keeps a
     * later error or parseTicket from removing the same record again.
     */
    public static void removeUnfinishedTicket() {
        if (unfinishedTicket != null) {
            JiePrint.print("移除未完成訂票紀錄");
            JieRailTicketDAO.removeTicket(unfinishedTicket);
            unfinishedTicket = null;
        }
    }

    /**
     * Sets the loading overlay text from the URL being started. The checks run in order, so a URL
     * containing both query and booking takes the first text. Only booking and search pages also
     * force the overlay visible, and search also shows the activity's loading indicator.
     */
    public static void setUpOrderDataOnonPageStarted(JieUIWebContent webContent, String url, JieRailOrder order) {
        if (!JieRailOrderDAO.isDebugMode) {
            if (url.contains("query")) {
                webContent.updateDefaultLayout(R.drawable.ic_train, "正在設定訂票資訊中", "請稍候");
            } else if (url.contains("selectTrain")) {
                webContent.updateDefaultLayout(R.drawable.ic_train, "正在開啟驗證中", "請稍候");
            } else if (url.contains("confirm")) {
                webContent.updateDefaultLayout(R.drawable.ic_train, "正在載入驗證碼中", "請稍候");
            } else if (url.contains("booking")) {
                webContent.updateDefaultLayout(R.drawable.ic_train, "正在送出訂票中", "提醒您：訂票尚未完成前\n請勿離開或關閉此頁面");
                webContent.showDefaultLayout();
            } else if (url.contains("search")) {
                webContent.updateDefaultLayout(R.drawable.ic_train, "正在查詢剩餘座位中", "請稍候");
                webContent.showDefaultLayout();
                webContent.activity.showLoading();
            }

        }
    }

    /**
     * Asks for the current page's HTML under a tag chosen from substrings of data; data is handed
     * to printHtml where other handlers hand html.url, and loadHTMLComplete later routes the HTML
     * by that tag.
     */
    public static void setUpOrderDataOnProgressComplete(JieUIWebContent webContent, String data, JieRailOrder order) {
        if (order.orderMode.equals("查詢剩餘座位")) {
            if (data.contains("queryTime")) {
                webContent.printHtml("checkAvailableBookingForm", data);
            } else if (data.contains("search")) {
                webContent.printHtml("checkAvailableTrainResult", data);
            }

            //餘票查詢暫停服務時，提示後返回。
            if (data.contains("byTrainNo")) {

                JieAlert.show("目前暫時無法查詢",
                        "台鐵為提升系統效能，每日23:50至隔日00:30暫停提供餘票查詢服務，請稍後再試。",
                        "", "返回",
                new JieCallback() {
                    @Override
                    public void onComplete(Object returnData, JiePassObject passObject) {
                        webContent.activity.finish();
                    }
                });
                return;
            }

        } else {

            // Tested in this order and the first match wins, so a value containing query never
            // reaches the later branches. The form check also refreshes the overlay text.
            if (data.contains("query")) {
                webContent.updateDefaultLayout(R.drawable.ic_train, "正在檢查訂票資訊中", "請稍候");
                webContent.printHtml("checkOrderBookingForm", data);
            } else if (data.contains("selectTrain")) {
                webContent.printHtml("checkSelectTrain", data);
            } else if (data.contains("confirm")) {
                webContent.printHtml("checkConfirm", data);
            } else if (data.contains("booking/info")) {
                webContent.printHtml("checkOrderStatusResult", data);
            }

            //手機版查詢失效時，改用網頁版備份訂票。
            if (data.contains("byTrainNo")) {
                isPerformance = true;
                JiePrint.print("手機版查詢失效，使用網頁版備份訂票。");
                webContent.printHtml("checkOrderBookingFormBackup", data);
                // The early return skips the bookingTicket check below for this value; a value
                // that also contains query has already requested the normal form check above.
                return;
            }

            // A bookingTicket value matches none of the branches above, so its result page goes
            // only to the backup parser.
            if (data.contains("bookingTicket")) {
                webContent.printHtml("checkOrderStatusResultBackup", data);
            }
        }
    }

    public static void setUpOrderDataOnPageFinished(JieUIWebContent webContent, String data, JieRailOrder order) {

    }

    /**
     * Routes a fetched page by its tag. The switch covers the primary booking tags, and the two if
     * chains cover the backup and seat-query tags handled by other classes. All tags are distinct
     * strings, so at most one handler runs per page, and unknown tags are ignored.
     */
    public static void loadHTMLComplete(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {

        switch (html.tag) {
            case CHECK_ORDER_BOOKING_FORM: {
                checkOrderBookingForm(webContent, order, html, callback);
                break;
            }
            case CHECK_SELECT_TRAIN: {
                checkSelectTrain(webContent, order, html, callback);
                break;
            }
            case CHECK_CONFIRM: {
                checkConfirm(webContent, order, html, callback);
                break;
            }
            case CHECK_ORDER_BOOKING_FORM_INPUT_ERROR: {
                checkOrderBookingFormInputError(webContent, order, html, callback);
                break;
            }
            case CHECK_ORDER_STATUS_RESULT: {
                checkOrderStatusResult(webContent, order, html, callback);
                break;
            }
        }

        //額外後備方案: 檢查訂票資訊
        if (html.tag.equals("checkOrderBookingFormBackup")) {
            JieRailOrderBackupTRADAO.checkOrderBookingFormOneWay(webContent, order, html, callback);
        }
        //額外後備方案: 檢查訂票結果
        else if (html.tag.equals("checkOrderStatusResultBackup")) {
            JieRailOrderBackupTRADAO.checkOrderStatusResult(webContent, order, html, callback);
        }

        //檢查查詢餘票資訊
        if (html.tag.equals("checkAvailableBookingForm")) {
            JieRailAvailableTRADAO.checkAvailableBookingForm(webContent, order, html, callback);
        }
        //檢查列車剩餘座位
        else if (html.tag.equals("checkAvailableTrainResult")) {
            JieRailAvailableTRADAO.checkAvailableTrainResult(webContent, order, html, callback);
        }
    }

    //檢查訂票資訊
    private static final String CHECK_ORDER_BOOKING_FORM = "checkOrderBookingForm";

    /**
     * Only pages whose URL contains query are filled; anything else arriving under this tag is
     * ignored.
     */
    private static void checkOrderBookingForm(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (html.url.contains("query")) {
            checkOrderBookingFormOneWay(webContent, order, html, callback); //單程
        }
    }

    /**
     * Stops at once if the page already shows an error that ends the flow. Otherwise, for each
     * form field whose name appears in the raw HTML, it queues a script setting the order's value,
     * then queues a click on the primary button. A missing marker overwrites errorPosition, so
     * with several missing only the last one checked is reported. runJavaScript is called only
     * when every marker was found.
     */
    private static void checkOrderBookingFormOneWay(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {

        if (!checkOrderBookingFormError(webContent, order, html, callback)) {
            JieRailStation fromStation = order.getFromStation();
            JieRailStation toStation = order.getToStation();
            String fromStationId = fromStation.id;
            String toStationId = toStation.id;

            // Stays null only if every step below found its marker.
            String errorPosition = null;

            if (html.data.contains("startStation")) {
                String setValueScript = webContent.setElementValue(webContent.getElementById("startStation"), fromStationId);
                webContent.addJavaScript(setValueScript);
            } else {
                errorPosition = "設定出發車站發生未預期的錯誤！";
            }

            if (html.data.contains("endStation")) {
                String setValueScript = webContent.setElementValue(webContent.getElementById("endStation"), toStationId);
                webContent.addJavaScript(setValueScript);
            } else {
                errorPosition = "設定到達車站發生未預期的錯誤！";
            }

            if (html.data.contains("rideDate1")) {
                String setValueScript = webContent.setElementValue(webContent.getElementById("rideDate1"), order.getGoTrain().date);
                webContent.addJavaScript(setValueScript);
            } else {
                errorPosition = "設定出發日期發生未預期的錯誤！";
            }

            if (html.data.contains("trainNoList1")) {
                String setValueScript = webContent.setElementValue(webContent.getElementById("trainNoList1"), order.getGoTrain().code);
                webContent.addJavaScript(setValueScript);
            } else {
                errorPosition = "設定車次編號發生未預期的錯誤！";
            }

            if (html.data.contains("pid")) {
                String setValueScript = webContent.setElementValue(webContent.getElementById("pid"), order.personId);
                webContent.addJavaScript(setValueScript);
            } else {
                errorPosition = "設定身分證字號發生未預期的錯誤！";
            }

            //騰雲座艙使用不同的張數欄位
            String ticketCountFieldName = "normQty";

            if (order.orderMode.contains("騰雲座艙")) {
                ticketCountFieldName = "businessQty";
            }

            if (html.data.contains(ticketCountFieldName)) {
                // The count is applied as the dropdown's selected index rather than as an option
                // value, so ticketCount must match the option positions.
                String setValueScript = webContent.setElementSelectedIndex(
                        webContent.getElementById(ticketCountFieldName), order.ticketCount);
                webContent.addJavaScript(setValueScript);
            } else {
                errorPosition = "設定訂票張數發生未預期的錯誤！";
            }

            //有指定座位偏好時才設定
            if (order.prefSeat != 0) {
                if (html.data.contains("pref_seat")) {
                    String setValueScript = webContent.clickElement(webContent.getElementsByName("pref_seat", order.prefSeat));
                    webContent.addJavaScript(setValueScript);
                } else {
                    errorPosition = "設定座位偏好發生未預期的錯誤！";
                }
            }

            // The same primary button class is clicked again in sendOrder to submit the captcha.
            if (html.data.contains("btn btn-embossed btn-primary btn-block")) {
                String clickScript = webContent.clickElement(
                        webContent.getElementByClassName("btn btn-embossed btn-primary btn-block"));

                webContent.addJavaScript(clickScript);
            } else {
                errorPosition = "送出訂票發生未預期的錯誤！";
            }

            if (errorPosition == null) {
                webContent.runJavaScript(new JieCallback() {
                    @Override
                    public void onComplete(Object returnData, JiePassObject passObject) {
                        boolean result = (Boolean) returnData;
                        JiePrint.print("設定訂票資料結果：" + result);
                        if (result) {
                            orderPhase = 1;
                            JiePrint.print("orderPhase = " + orderPhase);
                            // After a successful fill, the phase becomes 1 and the page at the
                            // same URL is fetched again under the input-error tag, so
                            // checkOrderBookingFormInputError can inspect the form's validation
                            // messages.
                            webContent.printHtml(CHECK_ORDER_BOOKING_FORM_INPUT_ERROR, html.url);
                        } else {
                            showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！");
                        }
                    }
                });
            } else {
                showErrorMessageAndReport(webContent, "目前無法訂票", errorPosition);
            }
        }
    }

    /**
     * Returns true when the page shows a condition that ends the flow, after setting the order's
     * status and message and calling back. The per-passenger ticket limit is checked on every
     * load. Captcha failure and the red error block count only from phase 1 on, once the form has
     * been filled and submitted.
     */
    private static boolean checkOrderBookingFormError(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        boolean stopAndShowError = false;

        // Checked regardless of phase, so the limit message is caught even on the first load of
        // the form.
        if (html.data.contains("超過每人乘車日允許訂票張數")) {
            stopAndShowError = true;
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
            order.message = "超過每人乘車日允許訂票張數";
            callback.onComplete(order);
        }

        if (orderPhase > 0) {
            if (html.data.contains("驗證碼驗證失敗")) {
                stopAndShowError = true;
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                order.message = "驗證碼驗證失敗";
                callback.onComplete(order);

                // The placeholder is only created at phase 2, so removal is limited to that case.
                if (orderPhase > 1) {
                    removeUnfinishedTicket();
                }
            }
            else if (html.data.contains("<!-- 錯誤提示 (紅色提醒) -->")) {
                stopAndShowError = true;
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
                // The message is cut down in three steps: the text after the red-error marker,
                // then the first span's content, then with line breaks and spaces stripped.
                // Blacklist or suspension messages also show the overlay and get an appended note
                // about uncollected bookings.
                order.message = JieStringTools.substringAfterFrom(html.data, "<!-- 錯誤提示 (紅色提醒) -->");
                order.message = JieStringTools.substringAfterFromTo(order.message, "<span>", "</span>");
                order.message = JieStringTools.removeAllNextLineAndSpaces(order.message);
                if (order.message.contains("黑名單") || order.message.contains("停權")) {
                    webContent.showDefaultLayout();
                    order.message += "\n\n請注意：若您在1個月內有6次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。";
                }
                callback.onComplete(order);

                if (orderPhase > 1) {
                    removeUnfinishedTicket();
                }
            }
        }
        return stopAndShowError;
    }

    /**
     * Runs on the refetched form after the fill script. An ID-number error ends the flow directly.
     * The page must still contain a hidden error tag; if there is none, the layout is treated as
     * unexpected and the alert with a report option appears. A visible error tag, whose class is
     * followed directly by the closing bracket without the display:none style, is a validation
     * failure, and its span text becomes the message. With only hidden tags, nothing is done here.
     */
    private static void checkOrderBookingFormInputError(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (html.data.contains("身分證字號錯誤")) {
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
            order.message = "身分證字號錯誤";
            callback.onComplete(order);
        } else if (!html.data.contains("class=\"error-danger small pam errTag\" style=\"display: none\"")) {
            showErrorMessageAndReport(webContent, "目前無法訂票", "設定資料欄位發生未預期錯誤");
        } else if (html.data.contains("class=\"error-danger small pam errTag\">")) {
            String rawMessage = JieStringTools.substringAfterFrom(html.data, "class=\"error-danger small pam errTag\">");
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
            order.message = JieStringTools.removeAllNextLineAndSpaces(JieStringTools.substringAfterFromTo(rawMessage, "<span>", "</span>"));
            callback.onComplete(order);
        }
    }

    /**
     * Shows an alert offering to return or to report. When the alert's return value reads as 1 the
     * report screen opens first; either way the activity finishes, ending the booking.
     */
    public static void showErrorMessageAndReport(JieUIWebContent webContent, String title, String message) {
        JieAlert.show(title, message,
                "返回", "按此回報錯誤",
                new JieCallback() {
                    @Override
                    public void onComplete(Object returnData, JiePassObject passObject) {
                        if (webContent.activity.getInt(returnData) == 1) {
                            EvsaFenTools.openReport();
                        }
                        webContent.activity.finish();
                    }
                });
    }

    //選取場次
    private static final String CHECK_SELECT_TRAIN = "checkSelectTrain";

    /**
     * Checks that the train list summary names both stations, the date, the train code and the
     * ticket count, then clicks the trip-column element. If extracting the summary throws, it is
     * only logged and the click still goes ahead. Any failed check or a missing trip column
     * overwrites errorMessage and blocks the script run.
     */
    private static void checkSelectTrain(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (!checkSelectTrainError(webContent, order, html, callback)) {

            String errorMessage = null;
            try {
                String routeArray = JieStringTools.substringAfterFrom(html.data, "search-summary-way-badge");
                if (routeArray.contains(order.getFromStation().name) &&
                        routeArray.contains(order.getToStation().name)) {
                    JiePrint.print("檢查起迄站名正確 = "+ order.getFromStation().name + " → " + order.getToStation().name);
                } else {
                    errorMessage = "檢查起迄站點發生未預期錯誤！";
                }

                if (routeArray.contains(order.getGoTrain().date)) {
                    JiePrint.print("檢查訂票日期正確 = " + order.getGoTrain().date);
                } else {
                    errorMessage = "檢查訂票日期發生未預期錯誤！";
                }

                if (routeArray.contains(order.getGoTrain().code)) {
                    JiePrint.print("檢查車次正確 = "+ order.getGoTrain().code);
                } else {
                    errorMessage = "檢查車次發生未預期錯誤！";
                }

                // Counts appear as "X n" in the summary; for example, ticketCount 2 is matched by
                // the text "X 2".
                if (routeArray.contains("X " + order.ticketCount)) {
                    JiePrint.print("檢查訂票張數正確 = "+ order.ticketCount);
                }  else {
                    errorMessage = "檢查訂票張數發生未預期錯誤！";
                }
            } catch (Exception e) {
                JiePrint.print("無法檢查訂票資訊 = " + e.getLocalizedMessage());
            }

            if (html.data.contains("trip-column")) {
                String selectScript = webContent.clickElement(webContent.getElementByClassName("trip-column"));
                webContent.addJavaScript(selectScript);
            } else {
                errorMessage = "設定選擇車次發生未預期的錯誤！";
            }

            // On success nothing more happens here; the next page load moves the flow forward.
            if (errorMessage == null) {
                webContent.runJavaScript(new JieCallback() {
                    @Override
                    public void onComplete(Object returnData, JiePassObject passObject) {
                        boolean result = (Boolean) returnData;
                        JiePrint.print("設定訂票資料結果：" + result);
                        if (!result) {
                            showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！");
                        }
                    }
                });
            } else {
                showErrorMessageAndReport(webContent, "目前無法訂票", errorMessage);
            }
        }
    }

    /**
     * Any text-danger marker ends the flow with the first danger span's text, with 已無 replaced by
     * 目前沒有. A return leg (orderGoBack 1) is reported as success-with-retry because its outbound
     * ticket was already stored before that order was opened. Any other order gets a plain retry
     * failure.
     */
    private static boolean checkSelectTrainError(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (html.data.contains("text-danger")) {
            if (order.orderGoBack == 1) {
                order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS_ASK_RETRY;
            } else {
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
            }
            order.message = JieStringTools.substringAfterFromTo(html.data, "text-danger\">", "</span>");
            order.message = order.message.replace("已無", "目前沒有");
            callback.onComplete(order);
            return true;
        } else {
            return false;
        }
    }

    //輸入驗證碼
    private static final String CHECK_CONFIRM = "checkConfirm";

    /**
     * Hides the page's wrapper and footer and moves the captcha container to the top so only the
     * captcha shows. On success it closes the loading indicator and overlay and hands control to
     * the web content, which must be a JieRailOrderWebContent or the cast fails. The user's answer
     * comes back through sendOrder.
     */
    private static void checkConfirm(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {

        //只顯示驗證碼圖片，其他一律隱藏。
        String hideWrapper = webContent.hideElement(webContent.getElementById("wrapper"));
        String hideFooter = webContent.hideElement(webContent.getElementById("footer"));
        webContent.addJavaScript(hideWrapper);
        webContent.addJavaScript(hideFooter);

        String showCaptcha = webContent.insertElementToTop(webContent.getElementByClassName("col-xs-12 mvl"));
        webContent.addJavaScript(showCaptcha);

        webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object returnData, JiePassObject passObject) {
                boolean result = (Boolean) returnData;
                JiePrint.print("取得驗證圖結果：" + result);
                if (result) {
                    webContent.activity.closeLoading();
                    webContent.hideDefaultLayout();

                    ((JieRailOrderWebContent) webContent).loadTicketUrlComplete();

                } else {
                    showErrorMessageAndReport(webContent, "目前無法訂票", "取得驗證圖發生未預期的錯誤！");
                }
            }
        });
    }

    /**
     * Puts the user's captcha text into verifyCode and clicks the primary button. Only a failed
     * script run is handled here; the outcome arrives through later page loads handled by the
     * error check or the result check.
     */
    public static void sendOrder(JieUIWebContent webContent, String captcha) {
        String setCaptcha = webContent.setElementValue(webContent.getElementById("verifyCode"), captcha);
        webContent.addJavaScript(setCaptcha);

        String sendCaptcha = webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-primary btn-block"));
        webContent.addJavaScript(sendCaptcha);
        webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                boolean result = (Boolean) object;
                JiePrint.print("按下送出訂票結果：" + result);
                if (!result) {
                    showErrorMessageAndReport(webContent, "目前無法訂票", "送出訂票發生未預期的錯誤！");
                }
            }
        });
    }

    //檢查訂票結果
    private static final String CHECK_ORDER_STATUS_RESULT = "checkOrderStatusResult";

    /**
     * Handles the result page by mode: modes containing the one-way label, and the exact
     * round-trip label. A success is parsed into a ticket and stored. A round trip's outbound
     * success opens a new order activity for the return leg instead of calling back. Any
     * exception, including one from parsing, becomes a report-worthy failure, and modes matching
     * neither label produce no callback.
     */
    private static void checkOrderStatusResult(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        try {
            if (order.orderMode.contains("訂單程車票")) {
                if (html.data.contains("訂票成功")) {
                    JieRailTicket ticket = parseTicket(html.data, order);
                    JieRailTicketDAO.insertTicket(ticket);

                    order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS;
                    order.message = "已幫您訂到車票。";
                    callback.onComplete(order);
                } else {
                    order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                    order.message = "目前沒有車票可以預訂。";
                    callback.onComplete(order);
                }
            } else if (order.orderMode.equals("訂來回車票")) {
                if (html.data.contains("訂票成功")) {
                    JieRailTicket ticket = parseTicket(html.data, order);
                    JieRailTicketDAO.insertTicket(ticket);
                    if (order.orderGoBack == 0) {
                        //去程完成，繼續訂購返程
                        JieAlert.show("訂票成功", "已幫您訂到去程車票。",
                                null, "按此繼續訂購返程車票",
                                new JieCallback() {
                                    @Override
                                    public void onComplete(Object returnData, JiePassObject passObject) {
                                        // The return order swaps the stations and the trains so
                                        // the back train becomes its go train, and keeps
                                        // passenger, count and seat preference; orderGoBack 1
                                        // makes that run report the return-leg messages.
                                        JieRailOrder returnOrder = new JieRailOrder(order.orderMode, order.getToStation(), order.getFromStation(),
                                                order.getBackTrain(), order.getGoTrain(),
                                                order.personId, order.phoneNumber, order.ticketCount, order.prefSeat);
                                        returnOrder.orderGoBack = 1;
                                        webContent.activity.openActivity(JieRailOrderActivity.class, returnOrder);
                                        webContent.activity.finish();
                                    }
                                });
                    } else if (order.orderGoBack == 1) {
                        //返程票，訂票程序結束
                        order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS;
                        order.message = "已幫您訂到返程車票。";
                        callback.onComplete(order);
                    }
                } else {
                    //如果去程訂票失敗，返程票不執行，直接結束訂票程序。
                    if (order.orderGoBack == 0) {
                        order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                        order.message = "目前去程沒有車票可以預訂。";
                        callback.onComplete(order);
                    } else if (order.orderGoBack == 1) {
                        order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS_ASK_RETRY;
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
     * Captures and deletes the placeholder before parsing, so a successful parse stores only the
     * parsed ticket. If reading the booking code throws, the captured placeholder is returned for
     * the caller to store again. The helpers called afterwards catch their own exceptions and
     * return what they built.
     */
    private static JieRailTicket parseTicket(String data, JieRailOrder order) throws Exception {
        JieRailTicket placeholderTicket = unfinishedTicket;
        removeUnfinishedTicket();
        try {
            //訂票代碼
            String ticketCode = JieStringTools.substringAfterFromTo(data, "訂票代碼：", "</div>");
            // Only the first space-separated token is kept, so "AB12 more" becomes "AB12", before
            // HTML entities are decoded.
            if (ticketCode.contains(" ")) {
                ticketCode = ticketCode.split(" ")[0];
            }
            ticketCode = JieStringTools.fromHtml(ticketCode);
            JiePrint.print("訂票代碼：" + ticketCode);

            //訂票資訊
            //座位資訊
            String seatInfomation = getTicketSeats(data, order);
            //繳費期限
            String payTime = getTicketPayTime(data, ticketCode);
            //逾期未取紀錄通知
            String ticketAlert = getTicketAlert(data);
            //訂票資訊確定
            String description = seatInfomation + payTime + ticketAlert;

            //順向起迄站
            order = getTicketFromToStation(data, order);

            //從回傳的網頁拆解車次資訊，組合車次物件。
            order = getTicketTrain(data, order);

            // Built from the order after both helpers above have rewritten its station and train
            // data.
            return new JieRailTicket("TRA", ticketCode, description,
                    order);
        } catch (Exception e) {
            JiePrint.print("無法取得訂票代碼 = " + e.getLocalizedMessage());
            return placeholderTicket;
        }
    }

    /**
     * Replaces the order's station data with stations looked up by the names on the result page,
     * with spaces removed. The same order object is mutated and returned, so a failure leaves
     * whatever was written before the exception.
     */
    private static JieRailOrder getTicketFromToStation(String data, JieRailOrder order) {
        try {
            String fromStationName = JieStringTools.substringAfterFromTo(data, "<span class=\"from\">", "</span>");
            String toStationName = JieStringTools.substringAfterFromTo(data, "<span class=\"to\">", "</span>");
            fromStationName = JieStringTools.removeAllSpaces(fromStationName);
            toStationName = JieStringTools.removeAllSpaces(toStationName);

            //比對站名取得站點資料
            JieRailStation fromStation = JieRailStationDAO.getStationByName("TRA", fromStationName);
            JieRailStation toStation = JieRailStationDAO.getStationByName("TRA", toStationName);

            //寫入物件
            order.fromStationData = JieObjectTools.objectToJSON(fromStation);
            order.toStationData = JieObjectTools.objectToJSON(toStation);

            JiePrint.print("已更新訂票紀錄起迄站點資料 = " + fromStationName + " → " + toStationName);

            return order;
        } catch (Exception e) {
            JiePrint.print("無法取得訂票紀錄起訖站名 = " + e.getLocalizedMessage());
            return order;
        }
    }

    /**
     * Rebuilds the go-train data from the block between the header grid and the bordered grid. The
     * block is split on col divs, each piece is stripped of spaces and line breaks, and pieces are
     * classified by markers. A slash plus the weekday text marks the date; from plus a colon and a
     * tag marks the departure time; an icon close plus a div close marks the train. A later
     * matching piece overwrites an earlier one.
     */
    private static JieRailOrder getTicketTrain(String data, JieRailOrder order) {
        try {
            JieRailTrain train = new JieRailTrain();
            train.queryType = "TRA";

            //將每一欄去除換行與空格後逐一判斷內容。

            String ticketData = JieStringTools.substringAfterFromTo(data, "<div class=\"grid header pam\">", "<div class=\"grid border-t mtm ptm\">");
            String[] mixArray = ticketData.split("<div class=\"col\">");
            for (String mixString : mixArray) {
                mixString = JieStringTools.removeAllNextLineAndSpaces(mixString);
                if (mixString.contains("/") && mixString.contains("(星期")) {
                    //取日期，1個
                    train.date =  JieStringTools.substringTo(mixString, "(星期");
                } else if (mixString.contains("from") && mixString.contains(":") && mixString.contains("<")) {
                    //取開車時間，1個
                    train.departureTime = JieStringTools.substringTo(mixString, "<");
                } else if (mixString.contains("</i>") && mixString.contains("</div>")) {
                    //車種與車次編碼
                    String fullName = JieStringTools.substringAfterFromTo(mixString, "</i>", "</div>");
                    // The code is what remains after removing known train type tags and the (3000)
                    // suffix. The type is looked up from the full name with the code removed, and
                    // the colour from the type.
                    train.code = JieStringTools.removeStrings(fullName, JieRailTrainTRADAO.trainTypeTagArray);
                    //移除3000
                    train.code = train.code.replace("(3000)", "");

                    train.type = JieRailTrainTRADAO.getTrainTypeFullName(fullName.replace(train.code, ""));
                    train.color = JieRailTrainTRADAO.getTrainColor(train.type);

                    JiePrint.print(train.code + " " + train.type);
                }
            }
            //轉換成JSON存入order訂單物件。
            order.goTrainData = JieObjectTools.objectToJSON(train);

            JiePrint.print("已更新訂票紀錄班次資訊 = " + train.date + " " + train.departureTime + " " + train.code + " " + train.type);

            return order;
        } catch (Exception e) {
            JiePrint.print("無法取得訂票紀錄班次資訊 = " + e.getLocalizedMessage());
            return order;
        }
    }

    /**
     * Collects the text after every seat label. Each pass appends one block, decodes entities,
     * adds a ｜ separator and cuts data past that label so the loop reaches the next one. Blocks A
     * and B give "A｜B｜", which is trimmed to "A｜B". The order's station names are then removed. On
     * an exception, the text gathered so far is returned.
     */
    private static String getTicketSeats(String data, JieRailOrder order) {
        String mixString = "";
        try {
            while (data.contains("<div class=\"col col-4\">座位</div>")) {
                mixString += JieStringTools.removeAllNextLineAndSpaces(
                        JieStringTools.substringAfterFromTo(
                                data, "<div class=\"col col-4\">座位</div>", "</div>"
                        ).replace("<div class=\"col col-8\">", ""));
                mixString = JieStringTools.fromHtml(mixString);
                mixString += "｜";
                //將處理完的資料網頁去除，等候下一個資料。
                data = JieStringTools.substringAfterFrom(data, "<div class=\"col col-4\">座位</div>");
            }
            if (mixString.contains("｜")) {
                //因為迴圈後面多一個直線符號，扣回來。
                mixString = mixString.substring(0, mixString.length() - 1);
            }
            //去除起迄站名
            mixString = mixString.replace(order.getFromStation().name, "");
            mixString = mixString.replace(order.getToStation().name, "");
            JiePrint.print(mixString);

            return mixString;
        } catch (Exception e) {
            JiePrint.print("無法取得座位資訊 = " + e.getLocalizedMessage());
            return mixString;
        }
    }

    /**
     * Builds the payment deadline note from the text between the success heading and the next
     * closing paragraph, with the listed tags and whitespace removed. The result is wrapped as
     * "<br>(...)" after the booking-code phrase and a payment instruction phrase are removed, so
     * it follows the seat text in the description. On an exception the partly built text is
     * returned without the wrapper.
     */
    private static String getTicketPayTime(String data, String ticketCode) {
        String mixString = "";
        try {
            //取「訂票成功！」之後的說明文字
            mixString = JieStringTools.substringAfterFromTo(data, "訂票成功！", "</p>");
            //移除多餘的標籤
            mixString = JieStringTools.removeStrings(mixString,
                    new String[]{"</div>", "<p>", "</span>", "<span class=\"red\">"});
            //最後才能整理換行之類的問題。
            mixString = JieStringTools.removeAllNextLineAndSpaces(mixString);
            //在時間前補回空格
            if (mixString.contains("/") && mixString.contains(":")) {
                // Spaces were stripped above, so one is put back two characters before the first
                // colon: "xx10:30" becomes "xx&nbsp;10:30". A colon within the first two
                // characters makes substring throw, and the partly processed text is returned.
                int insertSpaceIndex = mixString.indexOf(":") - 2;
                mixString = mixString.substring(0, insertSpaceIndex) + "&nbsp;" + mixString.substring(insertSpaceIndex);
            }
            mixString = JieStringTools.fromHtml(mixString);
            //去除訂票代碼與多餘說明
            mixString = "<br>(" + mixString.replace("訂票代碼：" + ticketCode, "").replace("選擇票種/付款方式，並", "") + ")";

            JiePrint.print(mixString);

            return mixString;
        } catch (Exception e) {
            JiePrint.print("無法取得付款期限 = " + e.getLocalizedMessage());
            return mixString;
        }
    }

    /**
     * Returns an empty string unless both phrases appear. Otherwise it takes the text from the
     * first 您有 through the closing phrase, prefixes a one-month note, decodes entities and puts
     * two line breaks in front.
     */
    private static String getTicketAlert(String data) {
        String mixString = "";
        try {
            if (data.contains("您有") && data.contains("次逾期未取紀錄")) {
                mixString = "※ 最近1個月內" + JieStringTools.substringFromIncludeTo(data, "您有", "次逾期未取紀錄");
                mixString = JieStringTools.fromHtml(mixString);
                mixString = "<br><br>" + mixString;
            }
            JiePrint.print(mixString);

            return mixString;
        } catch (Exception e) {
            JiePrint.print("無法取得逾期未取紀錄" + e.getLocalizedMessage());
            return mixString;
        }
    }

    /**
     * Tag under which checkOrderBookingFormOneWay refetches the filled form. As a
     * literal-initialised static final String, it is a compile-time constant that the switch in
     * loadHTMLComplete can use despite being declared last.
     */
    private static final String CHECK_ORDER_BOOKING_FORM_INPUT_ERROR = "checkOrderBookingFormInputError";
}
