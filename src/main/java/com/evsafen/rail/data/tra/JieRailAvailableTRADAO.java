/*
 * Drives the seat-availability query on the rail booking web page in two stages.
 * checkAvailableBookingForm checks that the query form's fields exist in the loaded HTML, then
 * queues JavaScript that fills in the stations, the date and a time window taken from the order's
 * outbound train, and runs it. After short delays it hides the page chrome and hands control to
 * the order web content. Later, checkAvailableTrainResult parses the result page through
 * parseAvailabelTrainList. It either opens the train selection activity with the trains found, or
 * writes a status code and message onto the order and returns the order through the callback.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.activity.JieRailSpicalTrainActivity;
import com.evsafen.rail.content.JieRailOrderWebContent;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;
import java.util.Date;

public class JieRailAvailableTRADAO {

    /**
     * Each value equals the name of one of the two public page handlers below.
     */
    public static final String CHECK_AVALIABLE_BOOKING_FORM = "checkAvailableBookingForm";
    public static final String CHECK_AVALIABLE_TRAIN_RESULT = "checkAvailableTrainResult";

    /**
     * Every field is checked before anything runs. Each missing field overwrites errorPrompt, so
     * when several are missing only the last one's message is shown. Values are queued with
     * addJavaScript and run together by runJavaScript, whose callback value is cast to boolean and
     * so must not be null. Stations are written as id, dash, name, so id 100 with name Taipei
     * becomes "100-Taipei". The last delayed step casts webContent to JieRailOrderWebContent, so
     * callers must pass that subtype or that step throws ClassCastException.
     */
    public static void checkAvailableBookingForm(final JieUIWebContent webContent, final JieRailOrder order, JieHTML html, final JieCallback callback) {
        String errorPrompt = null;
        String start = order.getFromStation().id + "-" + order.getFromStation().name;
        String end = order.getToStation().id + "-" + order.getToStation().name;
        if (html.data.contains("startStation"))
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("startStation"), start));
        else
            errorPrompt = "設定出發車站發生未預期的錯誤！";
        if (html.data.contains("endStation"))
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("endStation"), end));
        else
            errorPrompt = "設定到達車站發生未預期的錯誤！";
        if (html.data.contains("rideDate"))
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rideDate"), order.getGoTrain().date));
        else
            errorPrompt = "設定日期發生未預期的錯誤！";
        if (html.data.contains("rideDateTime1"))
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rideDateTime1"), getAvailableTicketQueryFromTime(order.getGoTrain())));
        else
            errorPrompt = "設定開始時間發生未預期的錯誤！";
        if (html.data.contains("rideDateTime2"))
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rideDateTime2"), getAvailableTicketQueryToTime(order.getGoTrain())));
        else
            errorPrompt = "設定結束時間發生未預期的錯誤！";
        // Only a fully filled form goes on; the batch queued above runs here and reports its
        // result as a boolean.
        if (errorPrompt == null) {
            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object value, JiePassObject passObject) {
                    boolean isSetSearchTicketsOnlyVerificationBMP = (boolean) value;
                    JiePrint.print("設定查詢剩餘座位：" + isSetSearchTicketsOnlyVerificationBMP);
                    if (!isSetSearchTicketsOnlyVerificationBMP) {
                        JieRailOrderTRADAO.showErrorMessageAndReport(webContent, "目前無法查詢剩餘座位", "設定訂票資料發生未預期的錯誤！");
                        return;
                    }
                    // A 0.1 second delay separates the form-filling run from a second batch. That
                    // batch hides the header, footer, navigation and grid blocks and paints the
                    // content area white.
                    JieDelayCall.delay(0.1, new JieCallback() {
                        @Override
                        public void onComplete(Object value, JiePassObject passObject) {
                            webContent.addJavaScript(webContent.hideElement(webContent.getElementById("header")));
                            webContent.addJavaScript(webContent.hideElement(webContent.getElementById("footer")));
                            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("pages-header row pvm")));
                            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("pages-nav col-xs-12")));
                            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("grid ptl")));
                            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("grid mtl")));
                            webContent.addJavaScript(webContent.setElementBackgroundColor(webContent.getElementByClassName("pages-content pbh"), "white"));
                            webContent.runJavaScript(new JieCallback() {
                                @Override
                                public void onComplete(Object value, JiePassObject passObject) {
                                    boolean isSetShowOnlyVerificationBMP = (boolean) value;
                                    JiePrint.print("設定只顯示驗證圖：" + isSetShowOnlyVerificationBMP);
                                    if (!isSetShowOnlyVerificationBMP) {
                                        JieRailOrderTRADAO.showErrorMessageAndReport(webContent, "目前無法查詢剩餘座位", "取得驗證圖發生未預期的錯誤！");
                                        return;
                                    }
                                    // After a further 0.75 seconds the loading indicator closes
                                    // and the default layout is hidden before the ticket page is
                                    // marked as loaded.
                                    JieDelayCall.delay(0.75, new JieCallback() {
                                        @Override
                                        public void onComplete(Object value, JiePassObject passObject) {
                                            webContent.activity.closeLoading();
                                            webContent.hideDefaultLayout();
                                            ((JieRailOrderWebContent) webContent).loadTicketUrlComplete();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // When checkSystemUpdate returns true, the method stops without showing its own error
            // message.
            if (JieRailTrainTRADAO.checkSystemUpdate(html.data))
                return;
            JieRailOrderTRADAO.showErrorMessageAndReport(webContent, "目前無法查詢剩餘座位", errorPrompt);
        }
    }

    /**
     * Maps the parse result to one of four outcomes. A non-empty list opens
     * JieRailSpicalTrainActivity with the order and the trains, then finishes the current activity
     * without calling the callback. An empty list means no free seats in the queried window and
     * asks the user to go back. A null list is classified from the page text as a failed
     * verification code (retry), a site error message (return) or an unknown failure (report).
     */
    public static void checkAvailableTrainResult(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        ArrayList<JieRailTrain> availableTrainList = parseAvailabelTrainList(webContent, order, html, callback);
        if (availableTrainList != null) {
            if (availableTrainList.size() > 0) {
                webContent.activity.openActivity(JieRailSpicalTrainActivity.class, order, availableTrainList);
                webContent.activity.finish();
            } else {
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
                order.message = "目前查詢時段皆無剩餘空位！\n(建議選擇別的查詢時段再試)";
                callback.onComplete(order);
            }
        } else {
            // This check comes first, so a verification failure gets the retry status even if the
            // page also carries an error tag.
            if (html.data.contains("驗證碼驗證失敗")) {
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                order.message = "驗證碼驗證失敗";
                callback.onComplete(order);
            } else if (html.data.contains("class=\"error-danger small pam errTag\">")) {
                String error = JieStringTools.substringAfterFrom(html.data, "class=\"error-danger small pam errTag\">");
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
                order.message = JieStringTools.fromHtml(JieStringTools.substringTo(error, "</p>"));
                order.message = JieStringTools.removeAllNextLineAndSpaces(order.message);
                callback.onComplete(order);
            } else {
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
                order.message = "查詢剩餘座位發生未預期錯誤！\n(請立即回報錯誤，我們會儘速修復)";
                callback.onComplete(order);
            }
        }
    }

    /**
     * Returns an empty list when the page says there is no data. Returns null when the result-list
     * markers are absent or parsing throws.
     */
    private static ArrayList<JieRailTrain> parseAvailabelTrainList(JieUIWebContent webContent,
                                                                   JieRailOrder order, JieHTML html, JieCallback callback) {
        // The no-data text (查無資料) takes priority, even when the result-list markers are also
        // present.
        if (html.data.contains("查無資料")) {
            return new ArrayList<>();
        }
        ArrayList<JieRailTrain> availableTrainList = null;
        try {
            // All three markers must be present, otherwise the method falls through to return
            // null. Only the text between the start and end result-list comments is split, giving
            // one chunk per train card.
            if (html.data.contains("<!--結果列表-->") && html.data.contains("<!--結果列表 end-->") && html.data.contains("<div class=\"body mtl\"")) {
                availableTrainList = new ArrayList<>();
                String list = JieStringTools.substringAfterFromTo(html.data, "<!--結果列表-->", "<!--結果列表 end-->");
                String[] trainInfos = list.split("<div class=\"body mtl\"");
                for (String trainInfo : trainInfos) {
                    // Chunks without a button are skipped, which drops the text that comes before
                    // the first card after the split.
                    if (trainInfo.contains("</button>")) {
                        JieRailTrain train = new JieRailTrain();
                        train.queryType = "TRA";
                        train.code = JieStringTools.substringAfterFromTo(trainInfo, "trainNo=", "\"");
                        // The link text holds the train type followed by its number, so removing
                        // the code leaves the type: text "X123" with code "123" gives "X" before
                        // the full-name lookup.
                        train.type = JieStringTools.substringAfterFromTo(trainInfo, "臺鐵列車時刻表(另開新視窗)\">", "</a>")
                                .replace(train.code, "");
                        train.type = JieRailTrainTRADAO.getTrainTypeFullName(train.type);
                        train.color = JieRailTrainTRADAO.getTrainColor(train.type);
                        // Spaces are removed and the station name stripped, so a cell reading
                        // "Taipei 08:15" with from-station Taipei becomes "08:15"; arrival is
                        // handled the same way with the destination name.
                        train.departureTime = JieStringTools.substringAfterFromTo(trainInfo, "<div class=\"col pvs\">", "<");
                        train.departureTime = JieStringTools.removeAllSpaces(train.departureTime);
                        train.departureTime = train.departureTime.replace(order.getFromStation().name, "");
                        train.arrivalTime = JieStringTools.substringAfterFromTo(trainInfo, "aria-hidden=\"true\"></i>", "<");
                        train.arrivalTime = JieStringTools.removeAllSpaces(train.arrivalTime);
                        train.arrivalTime = train.arrivalTime.replace(order.getToStation().name, "");
                        // Each column is examined on its own, and a later matching column
                        // overwrites an earlier value. A column containing both 時 and 分 (hour,
                        // minute) gives the travel time, cut at the first comma.
                        String[] infos = trainInfo.split("<div class=\"col pvs\">");
                        for (String info : infos) {
                            if (info.contains("時") && info.contains("分")) {
                                train.time = JieStringTools.substringAfterFromTo(info, "<div class=\"col-12 pvs\">", ",");
                                train.time = JieStringTools.removeAllSpaces(train.time);
                            }
                            // The full fare (全票$) is read up to a comma. When a discount (優惠)
                            // section follows with its own full fare, that price, cut at '<',
                            // replaces it. The status then becomes 優惠票價, unless the card has a
                            // badge after 'border-radius: 5px;">', whose text is used instead.
                            if (info.contains("全票$")) {
                                train.price = JieStringTools.substringAfterFromTo(info, "全票$", ",");
                                train.price = JieStringTools.removeAllSpaces(train.price);
                                if (info.contains("優惠")) {
                                    String discountInfo = JieStringTools.substringAfterFrom(info, "優惠");
                                    if (discountInfo.contains("全票$")) {
                                        train.price = JieStringTools.substringAfterFromTo(discountInfo, "全票$", "<");
                                        train.price = JieStringTools.removeAllSpaces(train.price);
                                        train.status = "優惠票價";
                                        if (trainInfo.contains("border-radius: 5px;\">") && trainInfo.contains("</div>")) {
                                            train.status = JieStringTools.substringAfterFromTo(trainInfo, "border-radius: 5px;\">", "</div>");
                                        }
                                    }
                                }
                            }
                            // The remaining-seats (剩餘座位) text is kept as tips, bounded by the
                            // closing div.
                            if (info.contains("剩餘座位")) {
                                train.tips = JieStringTools.substringFromTo(info, "剩餘座位", "</div>");
                            }
                        }
                        // Every parsed train takes its date from the order's outbound train and
                        // starts as bookable (按此訂票).
                        train.date = order.getGoTrain().date;
                        train.orderStatus = "按此訂票";
                        train.tipsIcons = JieRailTrainTRADAO.getTipsIcons(trainInfo);
                        availableTrainList.add(train);
                    }
                }
                return availableTrainList;
            }
        } catch (Exception e) {
            JiePrint.print(e.toString());
            // A page that fails to parse is reported as an error, not as a shorter list
            return null;
        }
        return null;
    }

    /**
     * Start of the query window: the departure hour with minutes set to zero, so a 14:35 departure
     * gives 14:00. goTrain.date must be yyyy/MM/dd and departureTime HH:mm to match the parse
     * pattern.
     */
    public static String getAvailableTicketQueryFromTime(JieRailTrain goTrain) {
        Date fromTime = JieDateTools.getDateFromString(goTrain.date + " " + goTrain.departureTime, "yyyy/MM/dd HH:mm");
        return JieDateTools.getDateStringFromTime(fromTime.getTime(), "HH") + ":00";
    }

    /**
     * End of the query window: departure plus 8 hours, rounded down to the hour. A 14:35 departure
     * gives 22:35, returned as 22:00. A 17:20 departure gives 01:20 the next day, so 23:59 is
     * returned instead.
     */
    public static String getAvailableTicketQueryToTime(JieRailTrain goTrain) {
        Date filterTime = JieDateTools.getDateFromString(goTrain.date + " " + goTrain.departureTime, "yyyy/MM/dd HH:mm");
        filterTime = JieDateTools.addHour(filterTime, 8);
        // The cap compares the shifted date with the original date string, so it applies exactly
        // when the 8 hours cross midnight.
        if (JieDateTools.getDateStringFromTime(filterTime.getTime(), "yyyy/MM/dd").equals(goTrain.date)) {
            return JieDateTools.getDateStringFromTime(filterTime.getTime(), "HH") + ":00";
        } else {
            return "23:59";
        }
    }

}
