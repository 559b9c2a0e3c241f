/*
 * Fetches train timetables from the railway website, parses the returned HTML into JieRailTrain
 * and JieRailStation lists, and falls back to other data sources when a page cannot be used.
 * queryTrainList posts a search form and checks the page for markers. It then parses the full
 * layout here, hands a lighter layout to JieRailTrainEfficacyTRADAO, shows a maintenance alert, or
 * delegates to JieRailTrainBackupTRADAO. After a full-layout parse, a second by-station request
 * overlays live status onto the same train objects, so the caller's response receives onSuccess
 * twice, or onSuccess then onFailure. getTrainDetailStationList follows the same
 * marker-then-fallback path for one train's stops, and the static special-date fields must be
 * filled by updateSpicalTicketDate before checkSpicalTicketDate can return true.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTips;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class JieRailTrainTRADAO {

    /**
     * Type words removed from a train's link text so that only the train number remains; for
     * example "區間3000" would become "3000".
     */
    public static final String[] trainTypeTagArray = new String[]{
            "自強", "太魯閣", "普悠瑪",
            "莒光", "復興",
            "電", "區間快", "區間", "普快", "柴快"};

    /**
     * Full type names that need a reserved ticket; parseTrainList gives every train whose type is
     * not in this list the free-seating order status.
     */
    public static final String[] trainTicketTypeArray = new String[]{
            "自強號(3000)", "自強號", "太魯閣", "普悠瑪", "莒光號", "復興號"};

    public static int enableQueryTrainTRA = 1;
    public static int enableSpecialQueryTrainTRA = 1;
    /**
     * Timeout handed to the timetable and train-detail requests; the status request in
     * queryTrainListStatus passes none.
     */
    private static int timeOut = 7000;
    /**
     * Parallel arrays: entry i of the open dates pairs with entry i of the last dates, so the
     * last-dates array must be at least as long as the open-dates array.
     */
    public static String[] spicalTicketOpenDatesTRAArray = null;
    public static String[] spicalTicketLastDatesTRAArray = null;
    /**
     * Stays "" until updateSpicalTicketDate finds an opening that has begun, and while it is ""
     * checkSpicalTicketDate returns false.
     */
    public static String spicalTicketDate = "";

    /**
     * Walks the open dates in order and, for each one whose opening moment minus one hour is not
     * after now, takes the paired last date. A later match overwrites an earlier one, so the last
     * qualifying entry wins. For an opening at 00:00 on day D, the threshold is 23:00 on the day
     * before D. If nothing qualifies, the previous value is kept rather than cleared.
     */
    public static void updateSpicalTicketDate() {

        // Both arrays are needed because the loop reads the last date at the same index as the
        // open date.
        if (spicalTicketOpenDatesTRAArray == null || spicalTicketLastDatesTRAArray == null) {
            return;
        }

        for (int i = 0; i < spicalTicketOpenDatesTRAArray.length; i++) {

            String openDate = spicalTicketOpenDatesTRAArray[i];
            Date date = JieDateTools.getDateFromString(openDate, "yyyy/MM/dd");
            date = JieDateTools.addHour(date, -1);//開放日期前一小時
            String oneHourBeforeDate = JieDateTools.getStringFromDate(date, "yyyy/MM/dd HH:mm:ss");

            if (JieDateTools.compareDate(JieDateTools.getTodayString(), oneHourBeforeDate, "yyyy/MM/dd HH:mm:ss") >= 0) {
                spicalTicketDate = spicalTicketLastDatesTRAArray[i];
            }

        }

        JiePrint.print("目前台鐵特殊節日最後訂票日期：" + spicalTicketDate);

    }

    /**
     * True only when a special last date is set and the given date is on or before it, since
     * compareDate returning -1 or 0 passes the "< 1" test.
     */
    public static boolean checkSpicalTicketDate(String date) {
        return !spicalTicketDate.equals("") && JieDateTools.compareDate(date, spicalTicketDate, "yyyy/MM/dd") < 1;
    }

    public static void queryTrainList(final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, final JieResponse response) {

        String url = "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytime";
        JiePrint.print(url);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Host", "tip.railway.gov.tw");
        headerMap.put("Origin", "https://tip.railway.gov.tw");
        headerMap.put("Referer", "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytime");
        headerMap.put("Upgrade-Insecure-Requests", "1");

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("_csrf", "653c9b60-d1de-4767-8a6f-9c446871cf83");
        // Stations are sent in "id-name" form.
        dataMap.put("startStation", fromStation.id + "-" + fromStation.name);
        dataMap.put("endStation", toStation.id + "-" + toStation.name);
        dataMap.put("transfer", "ONE");
        dataMap.put("rideDate", date);
        dataMap.put("startOrEndTime", "true");
        dataMap.put("startTime", time);
        // The search window runs from the requested time to the end of the day.
        dataMap.put("endTime", "23:59");
        dataMap.put("trainTypeList", "ALL");
        dataMap.put("_isQryEarlyBirdTrn", "on");
        dataMap.put("query", "查詢");

        JieHttpClient.post(url, headerMap, dataMap, new JieResponse() {
            @Override
            public void onSuccess(Object body, JiePassObject passObject) {

                try {

                    // A no-data warning yields an empty list, and no status request is made.
                    if (body.toString().contains("alert-warning") && body.toString().contains("查無資料")) {
                        response.onSuccess(new ArrayList<JieRailTrain>());
                    } else if (body.toString().contains("<tr class=\"trip-column\">")) {
                        ArrayList<JieRailTrain> trainList = parseTrainList(date, body.toString());
                        response.onSuccess(trainList);
                        queryTrainListStatus(fromStation, date, trainList, response);
                    } else if (body.toString().contains("<div class=\"bk_3\">")) {
                        JiePrint.print("目前使用效能模式查詢");
                        JieTips.show("目前使用效能模式查詢", JieColor.cyan);
                        ArrayList<JieRailTrain> trainList = JieRailTrainEfficacyTRADAO.parseTrainList(date, body.toString());
                        response.onSuccess(trainList);
                    } else if (!JieRailTrainTRADAO.checkSystemUpdate(body.toString())) {
                        JieRailTrainTRADAO.queryTrainListFailure("效能模式查詢失敗", fromStation, toStation, date, time, response);
                    }

                } catch (Exception e) {
                    JieRailTrainTRADAO.queryTrainListFailure(e.getLocalizedMessage(), fromStation, toStation, date, time, response);
                }

            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                JieRailTrainTRADAO.queryTrainListFailure(errorMessage, fromStation, toStation, date, time, response);
            }
        }, "utf-8", "url", timeOut);

    }

    /**
     * Splits the page on the trip-row marker; the first chunk and any chunk without the timetable
     * link text are skipped. Each row is split on "<td>", so items[1] is the train link cell, and
     * items 2 to 4 hold departure, arrival and travel time. Items 5, 6 and 8 hold the route, price
     * and remarks. A row with fewer than nine pieces throws, and the caller turns that into the
     * backup fallback.
     */
    private static ArrayList<JieRailTrain> parseTrainList(String date, String html) throws Exception {

        ArrayList<JieRailTrain> trainList = new ArrayList<>();

        String[] htmlArray = JieStringTools.removeAllNextLine(html).split("<tr class=\"trip-column\">");

        for (String line : htmlArray) {

            if (!line.contains("列車時刻表(另開新視窗)\">")) {
                continue;
            }

            String[] items = line.split("<td>");

            JieRailTrain train = new JieRailTrain();
            train.queryType = "TRA";
            // The code is the link text with every type word and "(3000)" removed; for example
            // "自強(3000)152" becomes "152".
            String code = JieStringTools.removeAllNextLineAndSpaces(items[1]);
            code = JieStringTools.substringAfterFromTo(code, "列車時刻表(另開新視窗)\">", "</a>");
            code = JieStringTools.removeStrings(code, trainTypeTagArray);
            code = code.replace("(3000)", "");
            train.code = code;

            // The type is the same link text with the code removed; "自強(3000)152" becomes
            // "自強(3000)", which getTrainTypeFullName turns into "自強號(3000)".
            String type = JieStringTools.removeAllNextLineAndSpaces(items[1]);
            type = JieStringTools.substringAfterFromTo(type, "列車時刻表(另開新視窗)\">", "</a>");
            type = type.replace(code, "");
            type = getTrainTypeFullName(type);
            train.type = type;

            int color = getTrainColor(type);
            train.color = color;

            String departureTime = items[2];
            departureTime = departureTime.replace("</td>", "");
            departureTime = JieStringTools.removeAllNextLineAndSpaces(departureTime);
            train.departureTime = departureTime;

            String arrivalTime = items[3];
            arrivalTime = arrivalTime.replace("</td>", "");
            arrivalTime = JieStringTools.removeAllNextLineAndSpaces(arrivalTime);
            train.arrivalTime = arrivalTime;

            String time = items[4];
            time = time.replace("</td>", "");
            time = JieStringTools.removeAllNextLineAndSpaces(time);
            train.time = time;

            // The route is read only when the cell is closed; hyphens are dropped, and a non-empty
            // route is wrapped as "(經由…)".
            if (items[5].contains("</td>")) {
                String path = items[5];
                path = JieStringTools.substringTo(path, "</td>");
                path = path.replace("-", "");
                train.path = path;
            }
            train.path = train.path.equals("") ? "" : "(經由" + train.path + ")";

            train.date = date;

            // Strips the currency sign, commas, and strike and span tags, so "$1,234" becomes
            // "1234".
            String price = items[6];
            price = price.replace("</td>", "");
            price = price.replace("$", "");
            price = JieStringTools.removeAllNextLineAndSpaces(price).replace(",", "");
            price = price.replace("<s>", "");
            price = price.replace("</s>", "");
            price = price.replace("<span>", "");
            price = price.replace("</span>", "");

            // A discounted row carries the old price before the color-rag element, and keeping
            // only the text after it leaves the discounted price. The status becomes a discount
            // label, replaced by the inline styled note from the train cell when one exists.
            if (price.contains("class=\"color-rag\">")) {

                price = JieStringTools.substringAfterFrom(price, "class=\"color-rag\">");
                train.status = "優惠票價";

                if (items[1].contains("<divstyle=")) {
                    String special = items[1];
                    special = JieStringTools.substringFrom(special, "<divstyle");
                    special = JieStringTools.fromHtml(special);
                    train.status = special;
                }

            }

            train.price = price;

            // Tips come from the last span in the remarks cell; substringAfterFrom then drops the
            // opening tag itself, and two fixed boilerplate clauses are removed.
            if (items[8].contains("<span>") && items[8].contains("</span>")) {

                String tips = items[8];
                tips = tips.substring(tips.lastIndexOf("<span>"), items[8].lastIndexOf("</span>"));
                tips = JieStringTools.substringAfterFrom(tips, "<span>");
                tips = tips.replace("，為本局公告指定不發售無座位車票之車廂", "");
                tips = tips.replace("，本優惠方案電子票證、團體票、團體列車或事後補票者均不適用", "");
                tips = JieStringTools.removeAllNextLineAndSpaces(tips);
                train.tips = tips;

            }

            String[] typeArray = trainTicketTypeArray;
            // For reservable types, booking closes disableOrderMinute minutes before departure.
            // Before that point, the row is bookable if the remarks offer booking. Otherwise it is
            // bookable unless the ride date is after the general enable date, and a date inside
            // the special holiday window reopens it.
            if (JieArrayListTools.arrayToList(typeArray).contains(type)) {
                if (JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm")) >= JieRailFastTRADAO.disableOrderMinute) {
                    if (items[8].contains("訂票")) {
                        train.orderStatus = "按此訂票";
                    } else {
                        train.orderStatus = "按此訂票";
                        if (JieDateTools.compareDate(train.date, JieRailFastTRADAO.getEnableOrderDate(), "yyyy/MM/dd") == 1) {
                            train.orderStatus = "未開放訂票";
                            if (checkSpicalTicketDate(train.date)) {
                                train.orderStatus = "按此訂票";
                            }
                        }
                    }
                } else {
                    train.orderStatus = "已截止訂票";
                }
            } else {
                // Types outside trainTicketTypeArray are free seating, which is what
                // getTicketTrainList and getNoTicketTrainList split on.
                train.orderStatus = "自由座位";
            }

            // A partial suspension only changes the status text, while a full suspension replaces
            // the order status.
            if (items[1].contains("停駛")) {
                if (items[1].contains("部分區間停駛")) {
                    train.status = "部分區間停駛";
                } else {
                    train.orderStatus = "停駛";
                }
            }

            train.tipsIcons = getTipsIcons(items[8]);

            trainList.add(train);

        }

        return trainList;

    }

    /**
     * Appends 號 or 車 to short type names; for example "區間" becomes "區間車". 太魯閣, 普悠瑪, 區間快 and
     * unknown names are returned unchanged.
     */
    public static String getTrainTypeFullName(String type) {
        switch (type) {
            case "自強":
            case "復興":
            case "莒光":
                type = type + "號";
                break;
            case "自強(3000)":
                type = "自強號(3000)";
                break;
            case "電":
            case "區間":
            case "普快":
            case "柴快":
                type = type + "車";
                break;

        }
        return type;
    }

    /**
     * Expects the full names produced by getTrainTypeFullName; any other name gets grayDark.
     */
    public static int getTrainColor(String type) {
        switch (type) {
            case "普悠瑪":
                return JieColor.red;
            case "太魯閣":
                return JieColor.brown;
            case "自強號(3000)":
                return JieColor.purpleDark;
            case "自強號":
                return JieColor.orangeDark;
            case "莒光號":
                return JieColor.orange;
            case "復興號":
            case "普快車":
            case "柴快車":
                return JieColor.cyan;
            case "電車":
            case "區間快":
            case "區間車":
                return JieColor.blue;
        }
        return JieColor.grayDark;
    }

    /**
     * Builds a comma-terminated list of icon names from the remarks text; remarks mentioning 輪椅座
     * and 腳踏車 give "ic_handicapped,ic_bike,".
     */
    public static String getTipsIcons(String tips) {

        String tipsIcons = "";

        if (tips.contains("哺乳室")) {
            tipsIcons += "ic_breastfeeding,";
        }

        if (tips.contains("輪椅座")) {
            tipsIcons += "ic_handicapped,";
        }

        if (tips.contains("跨日列車")) {
            tipsIcons += "ic_acrossnight,";
        }

        if (tips.contains("加班列車")) {
            tipsIcons += "ic_train,";
        }

        if (tips.contains("腳踏車")) {
            tipsIcons += "ic_bike,";
        }

        if (tips.contains("每日列車")) {
            tipsIcons += "ic_date,";
        }

        if (tips.contains("訂便當服務")) {
        }

        if (tips.contains("親子車廂")) {
        }

        if (tips.contains("商務車廂")) {
        }

        return tipsIcons;

    }

    /**
     * Takes one icon name without its trailing comma; an unknown name returns 0.
     */
    public static int getTipsIconColor(String tipsIcon) {

        switch (tipsIcon) {
            case "ic_breastfeeding":
                return JieColor.pink;
            case "ic_handicapped":
                return JieColor.blue;
            case "ic_acrossnight":
                return JieColor.orange;
            case "ic_train":
                return JieColor.red;
            case "ic_bike":
                return JieColor.green;
            case "ic_date":
                return JieColor.cyan;
        }

        return 0;

    }

    /**
     * Passes the same arguments and response to the backup DAO, so the caller still gets its
     * answer from there after the on-screen tip.
     */
    private static void queryTrainListFailure(String errorMessage, JieRailStation fromStation, JieRailStation toStation, String date, String time, JieResponse response) {

        JiePrint.print("查詢列車時刻表失敗 = " + errorMessage);

        JiePrint.print("使用備份網站TDX查詢");
        JieTips.show("目前使用備用模式查詢", JieColor.orange);
        JieRailTrainBackupTRADAO.queryTrainList(fromStation, toStation, date, time, response);

    }

    /**
     * Requests the by-station page for the departure station and date; parseTrainListStatus writes
     * each train's status into the objects already handed to the caller.
     */
    private static void queryTrainListStatus(final JieRailStation fromStation, final String date, final ArrayList<JieRailTrain> trainList, final JieResponse response) {

        String url = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybystation";
        JiePrint.print(url);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Host", "tip.railway.gov.tw");
        headerMap.put("Origin", "https://tip.railway.gov.tw");
        headerMap.put("Referer", "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybystation");
        headerMap.put("Upgrade-Insecure-Requests", "1");

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("_csrf", "faba84ff-c8d9-4626-969c-3dc0ce7fec86");
        dataMap.put("rideDate", date);
        dataMap.put("station", fromStation.id + "-" + fromStation.name);

        JieHttpClient.post(url, headerMap, dataMap, new JieResponse() {
            @Override
            public void onSuccess(Object body, JiePassObject passObject) {
                try {
                    ArrayList<JieRailTrain> newTrainList = parseTrainListStatus(trainList, body.toString());
                    response.onSuccess(newTrainList);
                } catch (Exception e) {
                    queryTrainListStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                queryTrainListStatusFailure(errorMessage, response);
            }
        });

    }

    /**
     * For each train, takes the text from its trainNo link to the end of that row and splits it on
     * "</td>". Java's split drops the empty string after the final cell, so the last element is
     * the last cell, which holds the live status. If the row holds only empty cells, split returns
     * an empty array, which the length check skips.
     */
    private static ArrayList<JieRailTrain> parseTrainListStatus(ArrayList<JieRailTrain> trainList, String html) throws Exception {

        for (JieRailTrain train : trainList) {

            if (!html.contains("trainNo=" + train.code + "\"")) {
                continue;
            }

            String resultData = html;
            resultData = JieStringTools.substringAfterFromTo(resultData, "trainNo=" + train.code + "\"", "</tr>");
            resultData = JieStringTools.removeAllNextLineAndSpaces(resultData);

            String[] htmlArray = resultData.split("</td>");

            if (htmlArray.length <= 0) {
                continue;
            }

            String status = htmlArray[htmlArray.length - 1];
            status = status.replace("<td>", "");

            if (status.equals("")) {
                continue;
            }

            // Discount and early-bird labels are kept unless booking has closed, in which case the
            // live status replaces them.
            if (train.status.contains("優惠") || train.status.contains("早享")) {
                if (train.orderStatus.equals("已截止訂票")) {
                    train.status = JieStringTools.fromHtml(status);
                }
            } else {
                train.status = JieStringTools.fromHtml(status);
            }

        }

        return trainList;

    }

    /**
     * Called after the unrefined list was already delivered, so the caller sees onSuccess followed
     * by this onFailure.
     */
    private static void queryTrainListStatusFailure(String errorMessage, JieResponse response) {

        JiePrint.print("取得時刻表動態失敗 = " + errorMessage);
        response.onFailure("取得時刻表動態失敗");

    }

    /**
     * Keeps trains needing a reservation, which are those not marked free seating, including
     * closed and suspended ones.
     */
    public static ArrayList<JieRailTrain> getTicketTrainList(ArrayList<JieRailTrain> trainList) {

        ArrayList<JieRailTrain> ticketTrainList = new ArrayList<>();

        for (JieRailTrain train : trainList) {
            if (!train.orderStatus.equals("自由座位")) {
                ticketTrainList.add(train);
            }
        }

        return ticketTrainList;

    }

    public static ArrayList<JieRailTrain> getNoTicketTrainList(ArrayList<JieRailTrain> trainList) {

        ArrayList<JieRailTrain> noTicketTrainList = new ArrayList<>();

        for (JieRailTrain train : trainList) {
            if (train.orderStatus.equals("自由座位")) {
                noTicketTrainList.add(train);
            }
        }

        return noTicketTrainList;

    }

    /**
     * Matches on the icon name stored in tipsIcons by getTipsIcons.
     */
    public static ArrayList<JieRailTrain> getHandicappedTrainList(ArrayList<JieRailTrain> trainList) {

        ArrayList<JieRailTrain> handicappedList = new ArrayList<>();

        for (JieRailTrain train : trainList) {
            if (train.tipsIcons.contains("ic_handicapped")) {
                handicappedList.add(train);
            }
        }

        return handicappedList;

    }

    /**
     * Fetches one train's stop list by date and train number; the status column header marks the
     * full layout, and a page with neither marker goes to the backup DAO.
     */
    public static void getTrainDetailStationList(final JieRailTrain train, final JieResponse response) {

        String url = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=" + train.date + "&trainNo=" + train.code;
        JiePrint.print(url);

        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object body, JiePassObject passObject) {

                try {

                    if (body.toString().contains("<th width=\"40%\">狀態</th>")) {
                        ArrayList<JieRailStation> stationList = parseTrainDetailStationList(body.toString());
                        response.onSuccess(stationList);
                    } else if (body.toString().contains("<div class=\"bk_3\">")) {
                        JiePrint.print("目前使用效能模式查詢");
                        JieTips.show("目前使用效能模式查詢", JieColor.cyan);
                        ArrayList<JieRailStation> stationList = JieRailTrainEfficacyTRADAO.parseTrainDetailStationList(body.toString());
                        response.onSuccess(stationList);
                    } else {
                        JieRailTrainTRADAO.getTrainDetailStationListFailure("效能模式查詢失敗", train, response);
                    }

                } catch (Exception e) {
                    JieRailTrainTRADAO.getTrainDetailStationListFailure(e.getLocalizedMessage(), train, response);
                }

            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                getTrainDetailStationListFailure(errorMessage, train, response);
            }
        }, timeOut);

    }

    /**
     * Reads the rows between the status header and the table end, and skips any row without ':'
     * because stop rows carry times. Cells are name, arrival, departure and status. Stations
     * before the first non-empty status are marked 已過站, and that first status is copied to every
     * later station. For example, statuses "", "準點", "" give 已過站, 準點, 準點.
     */
    private static ArrayList<JieRailStation> parseTrainDetailStationList(String html) throws Exception {

        ArrayList<JieRailStation> stationList = new ArrayList<>();

        String resultString = html;
        resultString = JieStringTools.substringAfterFromTo(resultString, "<th width=\"40%\">狀態</th>", "</tbody>");
        resultString = JieStringTools.removeAllNextLineAndSpaces(resultString);
        resultString = resultString.replace("<tr>", "");
        String[] lineArray = resultString.split("</tr>");

        String status = "已過站";
        boolean foundCurrentStatus = false;
        for (String line : lineArray) {

            if (!line.contains(":")) {
                continue;
            }

            JieRailStation station = new JieRailStation();

            String[] items = line.split("</td>");
            for (int i = 0; i < items.length; i++) {
                items[i] = items[i].replace("<td>", "");
            }

            station.name = items[0];
            station.arrivalTime = items[1];
            station.departureTime = items[2];
            station.timeDesc = station.arrivalTime + "到站\n" + station.departureTime + "發車";

            if (!foundCurrentStatus && !items[3].equals("")) {
                status = items[3];
                foundCurrentStatus = true;
            }

            station.status = JieStringTools.fromHtml(status);

            stationList.add(station);

        }

        // With no live status on any row, every stop is shown as an estimate instead of as already
        // passed.
        if (!foundCurrentStatus) {
            for (JieRailStation station : stationList) {
                station.status = "預估時間";
            }
        }

        return stationList;

    }

    private static void getTrainDetailStationListFailure(String errorMessage, JieRailTrain train, JieResponse response) {

        JiePrint.print("無法取得列車動態 = " + errorMessage);

        JiePrint.print("使用備份網站TDX查詢");
        JieTips.show("目前使用備用模式查詢", JieColor.orange);
        JieRailTrainBackupTRADAO.getTrainDetailStationList(train, response);

    }

    /**
     * Detects the maintenance page and shows the first list item as the message, falling back to a
     * default text. Button result 1 opens the report screen, and either button closes the current
     * activity. Returning true tells the caller not to fall back.
     */
    public static boolean checkSystemUpdate(String html) {

        if (html.contains("update_page") && html.contains("系統維護公告")) {

            String message = "目前系統正在維護中，請稍後再試。";
            if (html.contains("<li>") && html.contains("</li>")) {
                message = JieStringTools.substringAfterFromTo(html, "<li>", "</li>");
                message = JieStringTools.fromHtml(message);
            }

            JieAlert.show("系統維護公告", message, "返回", "按此回報錯誤", new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    if (JieActivity.currentActivity.getInt(result) == 1) {
                        EvsaFenTools.openReport();
                    }
                    JieActivity.currentActivity.finish();
                }
            });

            return true;

        }

        return false;

    }

}
