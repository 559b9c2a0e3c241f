/*
 * Fills the early-discount booking form on the rail site's page and turns its results page into a
 * list of early-discount trains. checkEarlyDiscountBookingForm maps the order's departure time to
 * a half-hour slot with getEarlyDiscountQueryTime, then finds that slot's position in the page's
 * time select. It queues JavaScript on the shared web content and runs it as one batch.
 * checkEarlyDiscountStatus runs later on the results page: it parses the marked trains and either
 * opens the special-train screen with them or reports back through the callback.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.activity.JieRailSpicalTrainActivity;
import com.evsafen.rail.content.JieRailOrderWebContent;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;

public class JieRailEarlyDiscountTHSRDAO {

    /**
     * Does nothing unless the slot is found in html.data. Each field is set only if its element
     * name appears in the page; a missing element replaces message, so only the last missing one
     * is reported and no script runs.
     */
    public static void checkEarlyDiscountBookingForm(final JieUIWebContent webContent, JieRailOrder order, JieHTML html) {
        int index = getEarlyDiscountQueryTimeIndex(webContent, getEarlyDiscountQueryTime(order.getGoTrain()), html.data);
        if (index != -1) {
            String message = null;
            // The confirm click is queued first, so it sits ahead of the field settings in the
            // script batch.
            webContent.addJavaScript(webContent.clickElement( //點選確定
                    webContent.getElementByName("confirm")));
            if (html.data.contains("selectStartStation")
                    && html.data.contains("selectDestinationStation")) {
                webContent.addJavaScript(webContent.setElementValue( //設定啟訖車站
                        webContent.getElementByName("selectStartStation"), order.getFromStation().ticketCode));
                webContent.addJavaScript(webContent.setElementValue( //設定啟訖車站
                        webContent.getElementByName("selectDestinationStation"), order.getToStation().ticketCode));
            } else {
                message = "設定起訖車站資料發生未預期的錯誤！";
            }
            if (html.data.contains("toTimeInputField")) {
                webContent.addJavaScript(webContent.setElementValue( //設定出發日期
                        webContent.getElementByName("toTimeInputField"), order.getGoTrain().date));
            } else {
                message = "設定出發日期發生未預期的錯誤！";
            }
            if (html.data.contains("toTimeTable")) {
                webContent.addJavaScript(webContent.setElementSelectedIndex( //設定出發時段
                        webContent.getElementByName("toTimeTable"), index));
            } else {
                message = "設定出發時間發生未預期的錯誤！";
            }
            if (html.data.contains("ticketPanel:rows:0:ticketAmount")
                    && html.data.contains("ticketPanel:rows:1:ticketAmount")
                    && html.data.contains("ticketPanel:rows:2:ticketAmount")
                    && html.data.contains("ticketPanel:rows:3:ticketAmount")) {
                // The four ticket selects take the counts as selected indexes, so a count of 2
                // picks the third option, which assumes each select's options start at zero.
                webContent.addJavaScript(webContent.setElementSelectedIndex( //設定全票張數
                        webContent.getElementByName("ticketPanel:rows:0:ticketAmount"), order.ticketCount));
                webContent.addJavaScript(webContent.setElementSelectedIndex( //設定孩童票張數
                        webContent.getElementByName("ticketPanel:rows:1:ticketAmount"), order.discountTicketCountChild));
                webContent.addJavaScript(webContent.setElementSelectedIndex( //設定愛心票張數
                        webContent.getElementByName("ticketPanel:rows:2:ticketAmount"), order.discountTicketCountLove));
                webContent.addJavaScript(webContent.setElementSelectedIndex( //設定敬老票張數
                        webContent.getElementByName("ticketPanel:rows:3:ticketAmount"), order.discountTicketCountOld));
            } else {
                message = "設定訂票張數發生未預期的錯誤！";
            }
            if (html.data.contains("BookingS1Form_homeCaptcha_passCode")) {
                // The captcha image is lifted above the page, enlarged eight times and the wrap
                // block hidden, so the user can read the code on a small screen.
                webContent.addJavaScript(webContent.insertElementToTop( //插入驗證圖片到最上層
                        webContent.getElementById("BookingS1Form_homeCaptcha_passCode")));
                webContent.addJavaScript(webContent.setElementZoom( //放大驗證碼圖片
                        webContent.getElementById("BookingS1Form_homeCaptcha_passCode"), 8));
                webContent.addJavaScript(webContent.hideElement( //隱藏網頁多餘元素
                        webContent.getElementsByClassName("wrap", 0)));
            } else {
                message = "取得訂票驗證碼發生未預期的錯誤！";
            }

            if (message == null) { //執行 JavaScript
                webContent.runJavaScript(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        boolean result = (Boolean) object;
                        JiePrint.print("設定訂票資料結果：" + result);
                        if (result) {
                            // After a quarter-second pause the web content is cast to
                            // JieRailOrderWebContent, so this path needs that subclass or the cast
                            // fails.
                            JieDelayCall.delay(0.25, new JieCallback() {
                                @Override
                                public void onComplete(Object object, JiePassObject passObject) {
                                    ((JieRailOrderWebContent) webContent).loadTicketUrlComplete(); //完成訂票網址載入
                                }
                            });
                        } else {
                            JieRailOrderTHSRDAO.showErrorMessageAndReport(webContent, "目前無法查詢",
                                    "設定訂票資料發生未預期的錯誤！");
                        }
                    }
                });
            } else {
                JieRailOrderTHSRDAO.showErrorMessageAndReport(webContent, "目前無法查詢", message);
            }
        }
    }

    /**
     * Returns -1 when the slot text is in no option or parsing throws; on a throw the error is
     * also shown here, so the caller only has to skip its work.
     */
    private static int getEarlyDiscountQueryTimeIndex(JieUIWebContent webContent, String queryTime, String html) {
        int result = -1;
        try {
            html = JieStringTools.substringAfterFromTo(html, "toTimeTable", "</select>");
            // The text up to and including the first closing option tag is dropped. After
            // splitting on option openings, piece 0 is the leftover after the first option, so
            // piece i lines up with option i and i can be used as the select index.
            html = JieStringTools.substringAfterFrom(html, "</option>");
            html = html.replaceAll("</option>", "");
            String[] times = html.split("<option value=\"");
            for (int i = 0; i < times.length; i++) {
                // A plain contains test picks the first piece holding the slot text anywhere, in
                // the value or in the label.
                if (times[i].contains(queryTime)) {
                    result = i;
                    break;
                }
            }
        } catch (Exception e) {
            JiePrint.print(e);
            JieRailOrderTHSRDAO.showErrorMessageAndReport(webContent, "目前無法查詢",
                    "取得早鳥優惠查詢時段發生未預期的錯誤！");
        }
        return result;
    }

    /**
     * Rounds an "HH:mm" departure time down to a half-hour slot, with hours 1 to 5 moved to
     * "06:00": "14:47" gives "14:30", "00:10" gives "00:00", "03:20" gives "06:00". The hour text
     * is kept as given, so "9:05" gives "9:00". Malformed input throws NumberFormatException or
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public static String getEarlyDiscountQueryTime(JieRailTrain train) {
        String[] times = train.departureTime.split(":");
        int hour = Integer.parseInt(times[0]);
        int min = Integer.parseInt(times[1]);
        String result = times[0];
        if (hour == 0) {
            if (min < 30) {
                result += ":00";
            } else {
                result += ":30";
            }
        } else if (hour < 6) {
            result = "06:00";
        } else {
            if (min < 30) {
                result += ":00";
            } else {
                result += ":30";
            }
        }
        return result;
    }

    public static void checkEarlyDiscountStatus(JieUIWebContent webContent,
            final JieRailOrder order, JieHTML html, JieCallback callback) {
        // Work goes on only when verifyOrder accepts the page; otherwise this method neither calls
        // the callback nor opens a screen itself.
        if (JieRailOrderTHSRDAO.verifyOrder(webContent, order, html, callback)) {
            String title = "查詢早鳥優惠票發生未預期的錯誤。";
            try {
                ArrayList<JieRailTrain> earlyDiscounts = parseEarlyDiscountTrainList(order, html.data);
                if (earlyDiscounts.size() > 0) {
                    webContent.activity.openActivity(JieRailSpicalTrainActivity.class,
                            order, earlyDiscounts);
                    // The current screen is closed once the special-train screen has the order and
                    // the train list, so the callback is not called on this path.
                    webContent.activity.finish();
                } else {
                    // An empty list is an ask-return failure with a user message. A parse
                    // exception is an ask-report failure instead.
                    order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
                    order.message = "很抱歉，您查詢的時段目前沒有早鳥優惠。";
                    callback.onComplete(order);
                }
            } catch (Exception e) {
                JiePrint.print(e);
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
                order.message = title;
                callback.onComplete(order);
            }
        }
    }

    /**
     * Walks each train row from the TrainGroup input to the end of its table row. It keeps only
     * rows marked irs_ind_eb whose query code resolves through JieRailTrainTHSRDAO.getTrainByCode,
     * and sets each kept train's status to that row's discount label. Codes that don't resolve are
     * skipped.
     */
    private static ArrayList<JieRailTrain> parseEarlyDiscountTrainList(JieRailOrder order, String html) throws Exception {
        ArrayList<JieRailTrain> trains = new ArrayList<>();
        while (html.contains("<input name=\"TrainQueryDataViewPanel:TrainGroup\"")) {
            JieRailTrain queryTrain = new JieRailTrain();
            String trainChunk = JieStringTools.substringAfterFromTo(html,
                    "<input name=\"TrainQueryDataViewPanel:TrainGroup\"", "</tr>");
            if (trainChunk.contains("irs_ind_eb")) {
                queryTrain.code = JieStringTools.substringAfterFromTo(trainChunk, "QueryCode\">", "<");
                JieRailTrain train = JieRailTrainTHSRDAO.getTrainByCode(queryTrain.code);
                if (train != null) {
                    train.status = JieRailOrderTHSRDAO.getDiscountTypeLabel(trainChunk);
                    trains.add(train);
                }
            }
            // Moves html past the current chunk so the next pass finds the next row; the loop ends
            // only when this step removes the marker it just matched.
            html = JieStringTools.substringAfterFrom(html, trainChunk);
        }
        return trains;
    }
}
