/*
 * Automates the rail operator's web booking pages in a web view and reports the outcome on a
 * JieRailOrder. When a page finishes loading, its HTML is requested under a tag, and
 * loadHTMLComplete routes it to the booking form step or the status step. The form step fills in
 * the trip and shrinks the page to its captcha, after which sendOrder submits the user's code. The
 * status step checks for site errors, asks the user to confirm the price, fills passenger IDs and
 * submits, or on the success page stores the booked ticket. Outcomes reach the caller through
 * statusCode, message and callback.onComplete(order).
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.content.JieRailOrderWebContent;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;

public class JieRailOrderTHSRDAO {
    public static int enableOrderTicketTHSR = 1;

    /**
     * Tags passed to printHtml and matched again in loadHTMLComplete; both uses must stay
     * identical or the returned HTML is dropped by the switch.
     */
    private static final String CHECK_ORDER_BOOKING_FORM = "checkOrderBookingForm";
    private static final String CHECK_ORDER_STATUS = "checkOrderStatus";

    /**
     * The order is not consulted: every booking starts at the same entry page, whose finished load
     * is recognised by the exact-match check in setUpOrderDataOnPageFinished.
     */
    public static String getOrderUrl(JieRailOrder order) {
        return "https://irs.thsrc.com.tw/IMINT/";
    }

    public static void setUpOrderDataOnonPageStarted(
            final JieUIWebContent webContent,
            String url,
            JieRailOrder order
    ) {
        // Only these two exact URLs switch the view to the loading layout while the captcha page
        // loads; any other form, such as a different query or a missing slash, is left untouched.
        // A null url throws here.
        if(url.equals("https://irs.thsrc.com.tw/IMINT?locale=tw")
                || url.equals("https://irs.thsrc.com.tw/IMINT/?student=university")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在載入驗證碼中", "請稍候");
        }
    }

    public static void setUpOrderDataOnPageFinished(
            final JieUIWebContent webContent,
            String url,
            JieRailOrder order
    ) {
        // The bare entry URL gets the booking form tag, while any page whose URL carries the
        // wicket interface query is treated as a later booking step and gets the status tag; all
        // other URLs request nothing.
        if(url.equals("https://irs.thsrc.com.tw/IMINT/")) {
            webContent.printHtml(CHECK_ORDER_BOOKING_FORM, url);
        } else if(url.contains("https://irs.thsrc.com.tw/IMINT/?wicket:interface=")) {
            webContent.printHtml(CHECK_ORDER_STATUS, url);
        }
    }

    public static void loadHTMLComplete(
            final JieUIWebContent webContent,
            final JieRailOrder order,
            JieHTML html,
            JieCallback callback
    ) {
        // Unknown tags fall through without any action. Only the status step receives the
        // callback, because the form step reports problems through its own alerts instead.
        switch (html.tag) {
            case CHECK_ORDER_BOOKING_FORM:
                checkOrderBookingForm(webContent, order, html);
                break;
            case CHECK_ORDER_STATUS:
                checkOrderSataus(webContent, order, html, callback);
                break;
        }
    }

    /**
     * Each section below first checks that its marker text appears in the raw HTML before queuing
     * a script. A missing marker overwrites errorMessage, so when several are missing only the
     * last one's message is shown, and runJavaScript is not called at all.
     */
    private static void checkOrderBookingForm(final JieUIWebContent webContent, final JieRailOrder order, JieHTML html) {
        String errorMessage = null;
        // The maintenance page is handled before anything is queued; its single button closes the
        // activity and the method returns.
        if(html.data.contains("網路訂票系統暫停服務中")) {
            JieAlert.show(
                    "網路訂票系統暫停服務中",
                    "因進行系統維護作業，目前無法提供服務，請稍後再試。 不便之處，敬請見諒。",
                    null,
                    "返回",
                    new JieCallback() {
                        @Override
                        public void onComplete(Object obj, JiePassObject passedObj) {
                            webContent.activity.finish();
                        }
                    });
            return;
        }

        // 點擊隱私權提示「我知道了」
        webContent.addJavaScript(webContent.clickElement(webContent.getElementById("cookieAccpetBtn")));

        // 選擇單程或去回程模式
        if(html.data.contains("BookingS1Form_tripCon_typesoftrip")) {
            // A return train on the order selects value 1 (round trip); otherwise value 0 (one
            // way).
            if(order.getBackTrain() != null) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_tripCon_typesoftrip"), "1"));
            } else {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_tripCon_typesoftrip"), "0"));
            }
        } else {
            errorMessage = "設定訂單程與去回程發生未預期的錯誤！";
        }

        // 選擇標準座車廂與商務車廂
        if(html.data.contains("BookingS1Form_trainCon_trainRadioGroup")) {
            // Only the exact business class type text selects value 1; every other type, including
            // any spelling variant, falls back to value 0. A null go train or null type throws
            // here.
            if(order.getGoTrain().type.equals("商務座")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_trainCon_trainRadioGroup"), "1"));
            } else {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_trainCon_trainRadioGroup"), "0"));
            }
        } else {
            errorMessage = "設定預訂標準車廂與商務車廂發生未預期的錯誤！";
        }

        // 選擇座位偏好
        if(html.data.contains("BookingS1Form_seatCon_seatRadioGroup")) {
            // The seat preference is turned into text by concatenation, so a prefSeat of 2 sets
            // the value "2".
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_seatCon_seatRadioGroup"), order.prefSeat + ""));
        } else {
            errorMessage = "設定座位偏好發生未預期的錯誤！";
        }

        // 設定起訖車站
        if(html.data.contains("selectStartStation") && html.data.contains("selectDestinationStation")) {
            // Stations are located by element name and set to each station's ticketCode, not its
            // display name.
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("selectStartStation"), order.getFromStation().ticketCode));
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("selectDestinationStation"), order.getToStation().ticketCode));
        } else {
            errorMessage = "設定起訖車站發生未預期的錯誤！";
        }

        // 去程車次：選擇車次，
        if(html.data.contains("bookingMethod") && html.data.contains("toTimeInputField") && html.data.contains("toTrainIDInputField")) {
            // The option is picked by position, index 1 among elements named bookingMethod, so a
            // change in the site's option order would select a different method. The date field is
            // found by id, but the train number field by name.
            webContent.addJavaScript(webContent.clickElement(webContent.getElementsByName("bookingMethod", 1))); // 選擇指定車次
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("toTimeInputField"), order.getGoTrain().date)); // 填入去程日期
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("toTrainIDInputField"), order.getGoTrain().code)); // 填入車次號碼
        } else {
            errorMessage = "設定去程車次日期與號碼發生未預期的錯誤！";
        }

        // 回程車次：選擇車次，
        if(order.getBackTrain() != null) {
            // The return fields are only required for round trips, so a one-way order can never
            // fail on this section.
            if(html.data.contains("backTimeInputField") && html.data.contains("backTrainIDInputField")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("backTimeInputField"), order.getBackTrain().date)); // 填入回程日期
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("backTrainIDInputField"), order.getBackTrain().code)); // 填入車次號碼
            } else {
                errorMessage = "設定返程車次日期與號碼發生未預期的錯誤！";
            }
        }

        // 設定訂票張數
        if(html.data.contains("ticketPanel:rows:0:ticketAmount") && html.data.contains("ticketPanel:rows:1:ticketAmount")
                && html.data.contains("ticketPanel:rows:2:ticketAmount") && html.data.contains("ticketPanel:rows:3:ticketAmount")
                && html.data.contains("ticketPanel:rows:4:ticketAmount")) {
            // Each count is used directly as the option index, so 2 adult tickets selects the
            // third option of row 0. All five rows must exist or no count is set at all. The
            // early-bird count is not set on this page.
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:0:ticketAmount"), order.ticketCount)); // 全票張數
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:1:ticketAmount"), order.discountTicketCountChild)); // 孩童優待票張數
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:2:ticketAmount"), order.discountTicketCountLove)); // 愛心票張數
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:3:ticketAmount"), order.discountTicketCountOld)); // 敬老票張數
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:4:ticketAmount"), order.discountTicketCountStudent)); // 學生票張數
        } else {
            errorMessage = "設定訂票張數發生未預期的錯誤！";
        }

        // 設定好網頁樣式為可輸入訂票驗證碼樣式
        if(html.data.contains("BookingS1Form_homeCaptcha_passCode")) {
            // The captcha element is moved to the top and zoomed by a factor of 8, and the page
            // background, navigation bar, containers, feature and notice sections and footer are
            // hidden, leaving the captcha as the main visible content for the user to read.
            webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementById("BookingS1Form_homeCaptcha_passCode")));
            webContent.addJavaScript(webContent.setElementZoom(webContent.getElementById("BookingS1Form_homeCaptcha_passCode"), 8));

            webContent.addJavaScript(webContent.hideElement(webContent.getElementById("heroBG")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("uk-navbar-container uk-navbar-transparent uk-navbar")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("uk-container")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("feature-wrapper")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("notice-wrapper")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByTagName("footer")));
        } else {
            errorMessage = "取得訂票驗證碼發生未預期的錯誤！";
        }

        // 處理 UIkit alert 彈窗
        if(html.data.contains("uk-alert-close uk-icon uk-close")) {
            // A UIkit alert is closed when present; its absence is not an error.
            webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("uk-alert-close uk-icon uk-close")));
        }

        // 結果
        if(errorMessage == null) {
            // The callback result is cast to a boolean, so a null result throws. On success the
            // web content is cast to JieRailOrderWebContent, so this step only works with that
            // subtype.
            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object obj, JiePassObject passedObj) {
                    boolean runResult = (boolean)obj;
                    JiePrint.print("設定訂票資料結果：" + runResult);
                    if (runResult) {
                        ((JieRailOrderWebContent)webContent).loadTicketUrlComplete();
                    } else {
                        showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！");
                    }
                }
            });
        } else {
            showErrorMessageAndReport(webContent, "目前無法訂票", errorMessage);
        }
    }

    /**
     * Shared fatal-error exit: the alert has one button, which opens the report screen and then
     * finishes the activity, so the booking flow ends whichever step called it.
     */
    public static void showErrorMessageAndReport(final JieUIWebContent webContent, String title, String message) {
        JieAlert.show(
                title,
                message,
                null,
                "按此回報錯誤",
                new JieCallback() {
                    @Override
                    public void onComplete(Object o, JiePassObject passedObj) {
                        EvsaFenTools.openReport();
                        webContent.activity.finish();
                    }
                });
    }

    /**
     * Called with the code the user read from the enlarged captcha. Only a failed script run is
     * handled here; on success nothing more is done in this method.
     */
    public static void sendOrder(final JieUIWebContent webContent, String captchaCode) {
        // 填入使用者輸入的驗證碼
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("homeCaptcha:securityCode"), captchaCode));

        // 點選送出按鈕
        webContent.addJavaScript(webContent.clickElement(webContent.getElementById("SubmitButton")));

        // 結果
        webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object obj, JiePassObject passedObj) {
                boolean runResult = (boolean)obj;
                JiePrint.print("按下送出訂票結果：" + runResult);
                if (!runResult) {
                    showErrorMessageAndReport(webContent, "目前無法訂票", "送出訂票發生未預期的錯誤！");
                }
            }
        });
    }

    /**
     * verifyOrder runs first and has already called the callback when it returns false, so nothing
     * else runs then. The confirmation button is checked before the success text, and a page
     * matching neither is reported as an unexpected state, keeping one callback call per path.
     */
    private static void checkOrderSataus(
            final JieUIWebContent webContent,
            final JieRailOrder order,
            JieHTML html,
            JieCallback callback
    ) {
        //////////////////////////////////////////
        // 驗證訂票頁面狀況
        //////////////////////////////////////////
        if(verifyOrder(webContent, order, html, callback)) {
            if(html.data.contains("value=\"完成訂位\"")) {
                confirmOrder(webContent, order, html, callback);
                return;
            }
            if(html.data.contains("<span>您已完成訂位！</span>")) {
                orderSuccess(order, html, callback);
                return;
            }
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
            order.message = "檢查訂票狀態發生未預期的錯誤。";
            callback.onComplete(order);
        }
    }

    /**
     * Returns false only after it has itself set the status and called the callback, so a caller
     * must not report again. An error span means the site rejected the submitted data, which is
     * marked as retryable.
     */
    public static boolean verifyOrder(
            final JieUIWebContent webContent,
            final JieRailOrder order,
            JieHTML html,
            JieCallback callback
    ) {
        boolean isVerified = true;
        try {
            if (html.data.contains("<span class=\"feedbackPanelERROR\">")) {
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                // The span's opening and closing tags are passed as bounds, so the message is the
                // site's own error text shown inside that span.
                order.message = JieStringTools.substringAfterFromTo(
                        html.data,
                        "<span class=\"feedbackPanelERROR\">", "</span>");
                isVerified = false;
                callback.onComplete(order);
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any exception from the parsing helper is treated as a non-retryable failure that
            // asks for a report.
            JiePrint.print(e);
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
            order.message = "驗證訂票發生未預期的錯誤。";
            callback.onComplete(order);
            isVerified = false;

            return isVerified;
        }
    }

    /**
     * Runs the date check before anything else, then stores priceInfo on the order before showing
     * the dialog, because sendConfitmOrderData reads it for the early-bird check and
     * parseTicketTips copies it into the stored ticket text.
     */
    private static void confirmOrder(
            final JieUIWebContent webContent,
            final JieRailOrder order,
            final JieHTML html,
            final JieCallback callback
    ) {
        try {
            //////////////////////////////////////////
            // 檢查日期是否有異常
            //////////////////////////////////////////
            if(!checkOrderDate(webContent, order, html, callback)) {
                return;
            }

            //////////////////////////////////////////
            // 確認訂票
            //////////////////////////////////////////
            order.priceInfo = getPriceInfo(order, html.data);
            JieAlert.showConfirm(
                    "訂票確認",
                    order.priceInfo + "\n\n是否確定送出訂票？",
                    new JieCallback(order) {
                        @Override
                        public void onComplete(Object result, JiePassObject passedObj) {
                            // The order is handed through the JieCallback constructor and read
                            // back with getObject(0).
                            JieRailOrder order = (JieRailOrder) passedObj.getObject(0);
                            // A result of 1 means the user confirmed and the passenger data step
                            // follows; any other answer shows an interstitial ad and returns with
                            // the auto-return status.
                            if(Integer.parseInt(result.toString()) == 1) {
                                sendConfitmOrderData(webContent, order,html,callback);
                            } else {
                                webContent.activity.showInterstitialAd();
                                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_AUTO_RETURN;
                                callback.onComplete(order);
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached when getPriceInfo throws, for example on a missing price block or an ID
            // number too short to mask; this is reported as needing a report rather than a retry.
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
            order.message = "確認訂票發生未預期的錯誤。";
            callback.onComplete(order);
        }
    }

    /**
     * Guards against the confirmation page showing different dates from the order. Each date is
     * cut to the part after its first "/" and must appear right after the matching
     * InfoDepartureDate span, index 0 for the go trip and 1 for the return. Both checks run before
     * reporting, so both mismatches get logged.
     */
    private static boolean checkOrderDate(
            final JieUIWebContent webContent,
            final JieRailOrder order,
            JieHTML html,
            JieCallback callback
    ) {
        boolean isErrorExists = false;

        String goOrderDate = JieStringTools.substringAfterFrom(order.getGoTrain().date, "/");
        if(!html.data.contains("<span id=\"InfoDepartureDate0\">" + goOrderDate)) { // 去程日期
            isErrorExists = true;
            JiePrint.print("去程日期錯誤：" + goOrderDate);
        }

        if(order.getBackTrain() != null) {
            String backOrderDate = JieStringTools.substringAfterFrom(order.getBackTrain().date, "/");
            if(!html.data.contains("<span id=\"InfoDepartureDate1\">" + backOrderDate)) { // 回程日期
                isErrorExists = true;
                JiePrint.print("返程日期錯誤：" + backOrderDate);
            }
        }

        // A mismatch is reported as retryable with a generic connection message; the return value
        // lets confirmOrder stop without calling the callback again.
        if(isErrorExists) {
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
            order.message = "連線發生一些問題...請重試一次，謝謝！";
            callback.onComplete(order);
        }

        return !isErrorExists;
    }

    /**
     * Builds the summary the user confirms, which later also becomes part of the stored ticket
     * text. Parsing errors are thrown on to confirmOrder.
     */
    private static String getPriceInfo(JieRailOrder order, String html) throws Exception {
        // 去程資訊
        String priceInfoGo = parsePriceInfo(order, html, 0);

        // 回程資訊
        String priceInfoBack = null;
        if(order.getBackTrain() != null) {
            priceInfoBack = parsePriceInfo(order, html, 1);
        }

        // 整理資訊
        String priceInfo = priceInfoGo;
        if(priceInfoBack != null) {
            // For round trips each block gets a heading and its total is renamed, so the two
            // totals can be told apart; one-way orders keep the go block as it is.
            priceInfo = "[去程車票]\n" + priceInfoGo.replace("總票價", "去程總票價") + "\n\n" +
                        "[返程車票]\n" + priceInfoBack.replace("總票價", "返程總票價");
        }

        // 如有早鳥票要提醒乘車時須攜帶與票面證號相符之證件
        if(order.discountTicketCountEarlyBird != 0) {
            // The early-bird IDs and notice appear only when the order has early-bird tickets, the
            // parsed prices mention early bird and checkEarlyBirdTicket agrees.
            if (priceInfo.contains("早鳥") && order.checkEarlyBirdTicket()) {
                priceInfo = priceInfo + "\n";
                if (order.discountTicketPersonIdEarlyBirdMap.size() > 0) {
                    for (int i : order.discountTicketPersonIdEarlyBirdMap.keySet()) {
                        String personId = order.discountTicketPersonIdEarlyBirdMap.get(i);
                        if (personId != null) {
                            // Masks the ID by keeping its first 3 characters and everything from
                            // index 7, so "ABCDEFGHIJ" becomes "ABC****HIJ". An ID shorter than 7
                            // characters throws, which confirmOrder reports as a failure.
                            personId = personId.substring(0, 3) + "****" + personId.substring(7);
                            priceInfo = priceInfo + "\n早鳥票證號：" + personId;
                        }
                    }
                }
                priceInfo = priceInfo + "\n\n請注意：早鳥優惠票限記名使用，乘車時應攜帶與票面標示證號相符之證件正本以供查驗，如非本人持用，應依無票乘車規定補票。";
            }
        }

        // 如有愛心票、敬老票要提醒須攜帶身分證明文件至車站售票窗口取票
        if(order.discountTicketCountLove != 0 || order.discountTicketCountOld != 0) {
            // Runs when either the love or senior count is nonzero, and then lists IDs from both
            // maps, skipping null entries, followed by the ticket pickup reminder.
            priceInfo = priceInfo + "\n";
            if(order.discountTicketPersonIdLoveMap.size() > 0) {
                for (int i: order.discountTicketPersonIdLoveMap.keySet()) {
                    String personId = order.discountTicketPersonIdLoveMap.get(i);
                    if(personId != null) {
                        personId = personId.substring(0,3) + "****" + personId.substring(7);
                        priceInfo = priceInfo + "\n愛心票證號：" + personId;
                    }
                }
            }
            if(order.discountTicketPersonIdOldMap.size() > 0) {
                for (int i: order.discountTicketPersonIdOldMap.keySet()) {
                    String personId = order.discountTicketPersonIdOldMap.get(i);
                    if(personId != null) {
                        personId = personId.substring(0,3) + "****" + personId.substring(7);
                        priceInfo = priceInfo + "\n敬老票證號：" + personId;
                    }
                }
            }
            priceInfo = priceInfo + "\n\n提醒您：敬老票及愛心票無法於車站自動售票機或T-EX行動購票App取票，請您攜帶優待旅客之身分證明文件(如:身分證、身心障礙手冊)至車站售票窗口辦理。";
        }

        return priceInfo;
    }

    private static String parsePriceInfo(JieRailOrder order, String html, int index) throws Exception {
        // Takes the HTML after InfoArrival plus the trip index up to the next closing list item,
        // then splits it on the grid class into one chunk per row. Each chunk is stripped of line
        // breaks and spaces before matching, so markers such as a ticket type followed by x only
        // match once whitespace is gone.
        String infoDepartures = JieStringTools.substringAfterFromTo(html, "InfoArrival"+index, "</li>");
        String[] contentArray = infoDepartures.split("uk-grid-small");
        String priceInfo = "";
        String line;
        for(int i=0; i < contentArray.length; i++) {
            line = contentArray[i];
            line = JieStringTools.removeAllNextLineAndSpaces(line);
            // Each ticket type that appears adds one line; a chunk with the subtotal label adds a
            // separator and the total taken from after TWD up to the next tag.
            if(line.contains("全票x"))
                priceInfo = priceInfo + getPriceInfo(line, "全票");
            if(line.contains("孩童票x"))
                priceInfo = priceInfo + getPriceInfo(line, "孩童票");
            if(line.contains("愛心票x"))
                priceInfo = priceInfo + getPriceInfo(line, "愛心票");
            if(line.contains("敬老票x"))
                priceInfo = priceInfo + getPriceInfo(line, "敬老票");
            if(line.contains("學生票x"))
                priceInfo = priceInfo + getPriceInfo(line, "學生票");
            if(line.contains("小計")) {
                String totalFee = JieStringTools.substringAfterFromTo(line,"TWD", "<");
                priceInfo = priceInfo + "\n--------------------\n總票價：" + totalFee;
            }
        }

        return priceInfo;
    }

    /**
     * Produces a line of the form newline, count with the ticket unit, an optional discount label
     * in parentheses, a space and the fee. The count is read from the type plus x up to the next
     * tag, the fee from after TWD, and the label from the first tag text after uk-label.
     */
    private static String getPriceInfo(String line, String type) {
        String quantity = JieStringTools.substringFromTo(line, type + "x","<") + "張";
        String fee = "票價：" + JieStringTools.substringAfterFromTo(line,"TWD", "<");
        String discountType = "";
        if(line.contains("uk-label")) {
            discountType = "(" + JieStringTools.substringAfterFromTo(JieStringTools.substringAfterFrom(line, "uk-label"), ">", "<") + ")";
        }
        return "\n" + quantity + discountType + " " + fee;
    }

    /**
     * Maps an image tag's file name fragments to a discount label, returning an empty string when
     * the input has no img src or matches no known image. The early-bird fragment is checked
     * before the percentage images, and inside each group the specific variants are tried before
     * the generic label.
     */
    public static String getDiscountTypeLabel(String label) {
        String discountType = null;
        if(label.contains("img src")) {
            if (label.contains("irs_ind_eb")) {
                if (label.contains("irs_ind_ebH")) {
                    discountType = "早鳥8折";
                } else if (label.contains("irs_ind_eb2")) {
                    discountType = "早鳥9折";
                } else if (label.contains("irs_ind_ebX")) {
                    discountType = "早鳥65折";
                } else {
                    discountType = "早鳥優惠";
                }
            } else if(label.contains("off.gif")) {
                if (label.contains("15off")) {
                    discountType = "85折優惠";
                } else if (label.contains("30off")) {
                    discountType = "7折優惠";
                } else if (label.contains("50off")) {
                    discountType = "5折優惠";
                } else {
                    discountType = "折扣優惠";
                }
            } else if(label.contains("irs_offpeak_promo")){
                discountType = "離峰優惠";
            }
        }
        if(discountType != null)
            return discountType;
        else
            return "";
    }

    /**
     * errorMessage starts as the discount ID error and is only replaced by the passenger result
     * when discount IDs were filled or none were needed. Later failures on the submit or
     * early-bird buttons overwrite it, and any remaining message stops the scripts from running.
     */
    private static void sendConfitmOrderData(
            final JieUIWebContent webContent,
            JieRailOrder order,
            JieHTML html,
            final JieCallback callback
    ) {
        String errorMessage = "填入優惠票身分證字號發生錯誤！";
        String passengerErrorMessage;

        // 設定全票旅客資料
        if (html.data.contains("idNumber")) {
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("idNumber"), order.personId));
            passengerErrorMessage = null;
        } else {
            passengerErrorMessage = "填入身分證字號發生錯誤！";
        }

        // passengerErrorMessage is null only when the ID field exists; a missing phone field
        // overwrites it, so a missing ID field with a present phone field still reports the ID
        // error.
        if (html.data.contains("mobilePhone")) {
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("mobilePhone"), order.phoneNumber));
        } else {
            passengerErrorMessage = "填入手機號碼發生錯誤！";
        }

        // 針對有優惠資格之票種請填寫身分證字號
        if (order.discountTicketCountEarlyBird != 0 || order.discountTicketCountLove != 0 || order.discountTicketCountOld != 0) {
            // Discount IDs are collected in a fixed order, early bird then love then senior, and
            // matched by position to the ID fields in page order. Early-bird IDs are only included
            // under the same condition used for the price summary.
            ArrayList<String> discountPersonIdList = new ArrayList<>();
            if (order.priceInfo.contains("早鳥") && order.checkEarlyBirdTicket()) {
                if (order.discountTicketPersonIdEarlyBirdMap.size() > 0) {
                    for (int i : order.discountTicketPersonIdEarlyBirdMap.keySet()) {
                        discountPersonIdList.add(order.discountTicketPersonIdEarlyBirdMap.get(i));
                    }
                }
            }
            if (order.discountTicketPersonIdLoveMap.size() > 0) {
                for (int i : order.discountTicketPersonIdLoveMap.keySet()) {
                    discountPersonIdList.add(order.discountTicketPersonIdLoveMap.get(i));
                }
            }
            if (order.discountTicketPersonIdOldMap.size() > 0) {
                for (int i : order.discountTicketPersonIdOldMap.keySet()) {
                    discountPersonIdList.add(order.discountTicketPersonIdOldMap.get(i));
                }
            }
            ArrayList<String> elementPersonIdList = null;
            try {
                elementPersonIdList = getElementPersonIdList(html.data);
                // Fields are only filled when the page has exactly as many ID fields as collected
                // IDs; a mismatch, or an exception while reading the fields, leaves the discount
                // error in place so nothing is submitted.
                if (discountPersonIdList.size() == elementPersonIdList.size()) {
                    for (int i = 0; i < elementPersonIdList.size(); i++) {
                        webContent.addJavaScript(webContent.setElementValue(
                                webContent.getElementById(elementPersonIdList.get(i)),
                                discountPersonIdList.get(i)));
                    }
                    errorMessage = passengerErrorMessage;
                }
            } catch (Exception e) {
                // 無法取得優惠票欄位時保留優惠票錯誤訊息
            }
        } else {
            errorMessage = passengerErrorMessage;
        }

        // 勾選同意條款並送出
        if (html.data.contains("agree") && html.data.contains("isSubmit")) {
            // The agreement box is clicked before the submit button; either marker missing
            // replaces any earlier message.
            webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("agree")));
            webContent.addJavaScript(webContent.clickElement(webContent.getElementById("isSubmit")));
        } else {
            errorMessage = "送出訂票發生錯誤！";
        }

        // 是否有早鳥票，有的話要點確認
        if (order.checkEarlyBirdTicket()) {
            // Orders with early-bird tickets must also click this confirmation button, and a
            // missing button blocks the whole run.
            if (html.data.contains("btn-custom2")) {
                webContent.addJavaScript(webContent.clickElement(webContent.getElementById("btn-custom2")));
            } else {
                errorMessage = "確認早鳥票發生錯誤！";
            }
        }

        // 結果
        if(errorMessage == null) {
            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object obj, JiePassObject passedObj) {
                    boolean runResult = (boolean) obj;
                    JiePrint.print("填入訂票資料結果：" + runResult);
                    if (!runResult) {
                        showErrorMessageAndReport(webContent, "目前無法訂票", "填入訂票資料發生錯誤！");
                    }
                }
            });
        } else {
            showErrorMessageAndReport(webContent, "目前無法訂票", errorMessage);
        }
    }

    /**
     * Each form label on the page adds one entry: the element id text between the passenger panel
     * prefix and the id-number suffix that follow that label. Each pass cuts the HTML past the
     * label it found, so the loop ends once no label remains.
     */
    private static ArrayList<String> getElementPersonIdList(String html) throws  Exception {
        ArrayList<String> elementPersonIdList = new ArrayList<>();
        while (html.contains("<label class=\"uk-form-label\">")) {
            html = JieStringTools.substringAfterFrom(html, "<label class=\"uk-form-label\">");
            String elementName = JieStringTools.substringFrom(JieStringTools.substringFromIncludeTo(html, "id=\"BookingS3Form_TicketPassengerInfoInputPanel", "_passengerDataIdNumber"), "BookingS3Form_TicketPassengerInfoInputPanel");
            JiePrint.print(elementName);
            elementPersonIdList.add(elementName);
        }
        return elementPersonIdList;
    }

    /**
     * Success is set first and only replaced if parsing or saving throws, so a failure after the
     * site confirmed the booking is still reported as needing a report. parseTicketTips never
     * throws, since it returns a fallback text itself.
     */
    private static void orderSuccess(final JieRailOrder order, JieHTML html, JieCallback callback) {
        try {
            order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS; // 訂到車票
            order.message = "已幫您訂到車票。";

            // 取得訂票的車票代碼
            String ticketCode = parseTicketCode(html.data);
            JiePrint.print(ticketCode);

            // 取得車票提示
            String ticketTips = parseTicketTips(order, html.data);
            JiePrint.print(ticketTips);

            // 儲存至車票資料庫
            JieRailTicketDAO.insertTicket(new JieRailTicket("THSR", ticketCode, ticketTips, order));

            // 回傳訂到票
            callback.onComplete(order);

        } catch (Exception e) {
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
            order.message = "取得訂票代碼發生未預期的錯誤。";
            callback.onComplete(order);
        }
    }

    /**
     * Skips to the booking code label first so the pnr-code span found is the one in that section,
     * then returns the span's text.
     */
    private static String parseTicketCode(String html) throws Exception {
        html = JieStringTools.substringAfterFrom(html, "訂位代號");
        return JieStringTools.substringAfterFromTo(html, "<p class=\"pnr-code\"><span>", "</span>");
    }

    /**
     * Builds the HTML note stored with the ticket: seats, the confirmed price summary with line
     * breaks turned into <br>, and the payment deadline. Any exception, including a null
     * priceInfo, yields a fixed error text instead of failing the booking.
     */
    private static String parseTicketTips(JieRailOrder order, String html) {
        try {
            // 定位至「訂位代號」的區塊開頭
            html = JieStringTools.substringAfterFrom(html, "訂位代號");
            // 取得付款期限
            String payDeadlineInfo = JieStringTools.substringAfterFromTo(html, "付款期限：</span><span>", "</span>");
            // 取得車票座位資訊
            String seatInfo = JieStringTools.substringAfterFrom(html, "座位");
            // The presence of the return label marks a round trip; the go seats are then read only
            // between the go and return labels, and the return seats from after the return label.
            boolean isRoundWay = html.contains("回程");
            String backSeatInfo = null;
            if (isRoundWay) {
                seatInfo = JieStringTools.substringAfterFromTo(html, "去程", "回程");
                backSeatInfo = JieStringTools.substringAfterFrom(html, "回程");
            }
            String goSeat = "";
            // Collects the decoded text of each seat-label div, each followed by a full-width bar;
            // the last bar is then cut off, so seats A and B give "A｜B". No seat labels leave an
            // empty string.
            while (seatInfo.contains("<div class=\"seat-label\">")) {
                String seatData = JieStringTools.substringAfterFromTo(seatInfo, "<div class=\"seat-label\">", "</div>");
                seatData = JieStringTools.fromHtml(seatData);
                goSeat += seatData + "｜";
                seatInfo = JieStringTools.substringAfterFrom(seatInfo, "<div class=\"seat-label\">");
            }
            if (goSeat.contains("｜"))
                goSeat = JieStringTools.substringToLast(goSeat, "｜");
            String backSeat = null;
            // Only round trips get a non-null backSeat, which selects the two-line layout below.
            if (backSeatInfo != null) {
                backSeatInfo = JieStringTools.substringAfterFrom(backSeatInfo, "座位");
                backSeat = "";
                while (backSeatInfo.contains("<div class=\"seat-label\">")) {
                    String backSeatData = JieStringTools.substringAfterFromTo(backSeatInfo, "<div class=\"seat-label\">", "</div>");
                    backSeatData = JieStringTools.fromHtml(backSeatData);
                    backSeat += backSeatData + "｜";
                    backSeatInfo = JieStringTools.substringAfterFrom(backSeatInfo, "<div class=\"seat-label\">");
                }
                if (backSeat.contains("｜"))
                    backSeat = JieStringTools.substringToLast(backSeat, "｜");
            }
            // 整理車票資訊提示
            String ticketTips = null;
            // Round trips label both seat lines; one-way tickets show the seats without a label.
            if(backSeat != null) {
                ticketTips = "去程座位：" + goSeat + "<br>" +
                        "返程座位：" + backSeat + "<br><br>" +
                        order.priceInfo.replaceAll("\n", "<br>") +
                        "<br><br>(付款期限：" + payDeadlineInfo + ")";
            } else {
                ticketTips = goSeat + "<br>" +
                        order.priceInfo.replaceAll("\n", "<br>") +
                        "<br><br>(付款期限：" + payDeadlineInfo + ")";
            }
            return ticketTips;
        } catch (Exception e) {
            JiePrint.print(e);
            return "查詢發生錯誤";
        }
    }
}
