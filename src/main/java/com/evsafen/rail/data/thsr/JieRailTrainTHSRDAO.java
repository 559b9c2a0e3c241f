/*
 * Looks up high-speed rail trains between two stations by posting a search form to the operator's
 * timetable endpoint. It parses the JSON reply into train rows with fares, stop lists and booking
 * status, and hands any request or parse failure to JieRailTrainBackupTHSRDAO. Static fields hold
 * shared state: a counter for 405 retries, and the special-holiday booking cutoff.
 * updateSpicalTicketDate must fill that cutoff from the two date arrays before
 * checkSpicalTicketDate can return true. Each parsed row carries all three fare classes in
 * priceData, and the seat-class methods clone the list and pick one class from it.
 * getTrainDetailStationList turns a row's stop string back into per-station statuses by comparing
 * estimated arrival times with the current time.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class JieRailTrainTHSRDAO {

    public static int enableQueryTrainTHSR = 1;
    /**
     * Counts consecutive 405 replies across calls. It is reset on any reply that reaches onSuccess
     * and when the retry limit is hit.
     */
    private static int retryCount = 0;
    /**
     * An empty string means no special cutoff is active, and checkSpicalTicketDate then returns
     * false.
     */
    public static String spicalTicketDate = "";
    /**
     * Parallel to spicalTicketLastDatesTHSRArray: entry i of that array is the last bookable date
     * that opens on entry i here, so it must be at least as long as this one.
     */
    public static String[] spicalTicketOpenDatesTHSRArray;
    public static String[] spicalTicketLastDatesTHSRArray;


    /**
     * 更新特殊節日高鐵最後訂票日期
     */
    public static void updateSpicalTicketDate() {
        if (spicalTicketOpenDatesTHSRArray == null || spicalTicketLastDatesTHSRArray == null) {
            return;
        }

        // Every opening date on or before today overwrites the cutoff, so the last opened entry in
        // array order wins. If entries 0 and 2 have opened, entry 2's last date is kept. If none
        // has opened, the previous value is left unchanged rather than cleared.
        for (int i = 0; i < spicalTicketOpenDatesTHSRArray.length; i++) {

            String openTicketDate = spicalTicketOpenDatesTHSRArray[i];

            // A result of 0 or more means today is on or after this opening date.
            if (JieDateTools.compareDate(
                    JieDateTools.getTodayString(),
                    openTicketDate,
                    "yyyy/MM/dd")
                    >= 0) {
                spicalTicketDate = spicalTicketLastDatesTHSRArray[i];
            }
        }

        JiePrint.print("目前高鐵特殊節日最後訂票日期：" + spicalTicketDate);
    }

    /**
     * 比對要查詢的日期是否在高鐵特殊節日最後訂票日期內
     *
     * @param packageDate 要查詢訂票的日期
     * @return 在最後訂票日期內
     */
    public static boolean checkSpicalTicketDate(String packageDate) {
        // 沒有設定特殊日期
        if (spicalTicketDate.equals("")) {
            return false;
        }

        // 比對該日期是否在最後可訂票日期內
        if (JieDateTools.compareDate(packageDate, spicalTicketDate, "yyyy/MM/dd") < 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 依起迄站查可搭乘的車次與班別
     *
     * @param from     起站
     * @param to       目的地
     * @param fromDate 起站乘車日期
     * @param fromTime 當前乘車時間
     * @param response 回傳該日期該起迄站區間所有可搭乘的高鐵車次
     */
    public static void queryTrainList(
            JieRailStation from,
            JieRailStation to,
            String fromDate,
            String fromTime,
            JieResponse response) {

        // The return-trip date and time below copy the outbound values, so both halves of the form
        // describe the same search.
        String url = "https://www.thsrc.com.tw/TimeTable/Search";
        JiePrint.print(url);

        HashMap<String, String> data = new HashMap<>();
        data.put("SearchType", "S");
        data.put("Lang", "TW");
        data.put("StartStation", from.id);
        data.put("EndStation", to.id);
        data.put("OutWardSearchDate", fromDate);
        data.put("OutWardSearchTime", fromTime);
        data.put("ReturnSearchDate", fromDate);
        data.put("ReturnSearchTime", fromTime);
        data.put("DiscountType", "");

        JieHttpClient.post(url, data, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {

                // Any exception thrown while parsing, including missing keys, lands in the catch
                // below.
                try {
                    // The counter is reset as soon as a reply arrives, even if parsing that reply
                    // then fails.
                    retryCount = 0;
                    ArrayList<JieRailTrain> list = parseTrainList(from, to, fromDate, fromTime, object.toString());
                    response.onSuccess(list);
                } catch (Exception e) {
                    // A maintenance page is recognised only when both phrases appear. It shows an
                    // alert whose button closes the current activity, and the backup source is not
                    // tried.
                    if (object.toString().contains("維護作業") && object.toString().contains("無法提供服務")) {
                        JieAlert.show(
                                "系統維護中",
                                "高鐵系統維護中，請稍後再試。\n"
                                        + "不便之處，敬請見諒！",
                                "",
                                "返回",
                                new JieCallback() {
                                    @Override
                                    public void onComplete(Object completeObject, JiePassObject passObject) {
                                        JieActivity.currentActivity.finish();
                                    }
                                });
                    } else {
                        queryTrainListFailure(e.getLocalizedMessage(), from, to, fromDate, fromTime, response);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                // A 405 is detected by searching the error text. The first two 405s re-send the
                // same query (counter 0→1, then 1→2). The third sees 2, resets the counter and
                // falls back, so at most three requests are sent.
                if (errorMessage.contains("405")) {
                    if (retryCount == 2) {
                        retryCount = 0;
                        queryTrainListFailure(errorMessage, from, to, fromDate, fromTime, response);
                    } else {
                        retryCount++;
                        JiePrint.print("遇到405重試中..." + retryCount);
                        queryTrainList(from, to, fromDate, fromTime, response);
                    }
                } else {
                    queryTrainListFailure(errorMessage, from, to, fromDate, fromTime, response);
                }
            }
        });
    }

    /**
     * Throws when the expected data/PriceTable/DepartureTable structure is missing, which the
     * caller treats as a reason to fall back.
     */
    private static ArrayList<JieRailTrain> parseTrainList(
            JieRailStation from,
            JieRailStation to,
            String fromDate,
            String fromTime,
            String object) throws Exception {

        ArrayList<JieRailTrain> trains = new ArrayList<>();

        JieJSONObject
                priceTable = new JieJSONObject(object)
                .getObject("data")
                .getObject("PriceTable");

        JSONArray coachArray = priceTable.getJsonObject().getJSONArray("Coach");
        JSONArray businessArray = priceTable.getJsonObject().getJSONArray("Business");
        JSONArray unreservedArray = priceTable.getJsonObject().getJSONArray("Unreserved");

        // Each fare array must have at least three entries, or get() throws. Only the first three
        // are kept.
        String coachPrices = coachArray.get(0) + "," + coachArray.get(1) + "," + coachArray.get(2);
        String businessPrices = businessArray.get(0) + "," + businessArray.get(1) + "," + businessArray.get(2);
        String unreservedPrices = unreservedArray.get(0) + "," + unreservedArray.get(1) + "," + unreservedArray.get(2);
        // The result looks like "c0,c1,c2&b0,b1,b2&u0,u1,u2" with "$" removed; for example,
        // ["$100","$90","$80"] becomes "100,90,80". The seat-class methods split on "&" and then
        // "," and read the first value of their group.
        String priceData = coachPrices + "&" + businessPrices + "&" + unreservedPrices;
        priceData = priceData.replace("$", "");


        ArrayList<JieJSONObject>
                objects = new JieJSONObject(object)
                .getObject("data")
                .getObject("DepartureTable")
                .getJSONArrayList("TrainItem");

        for (JieJSONObject item : objects) {
            JieRailTrain row = new JieRailTrain();
            row.queryType = "THSR";
            row.code = item.getString("TrainNumber");
            row.departureTime = item.getString("DepartureTime");
            row.arrivalTime = item.getString("DestinationTime");
            row.time = calculateTime(row.departureTime, row.arrivalTime);
            row.tips = "自由座車廂：" + item.getString("NonReservedCar") + "車廂";
            row.date = fromDate;

            row.type = "標準座";
            row.color = JieColor.orangeDark;

            // Only the first discount whose name contains the early-bird word is used, stored as
            // name plus value. Other discounts are ignored.
            ArrayList<JieJSONObject>
                    items2 = item.getJSONArrayList("Discount");
            if (items2.size() > 0) {
                for (int i = 0; i < items2.size(); i++) {
                    String name = items2.get(i).getString("Name");
                    if (name.contains("早鳥")) {
                        row.status = name + items2.get(i).getString("Value");
                        break;
                    }
                }
            }

            if (row.status.contains("早鳥")) {
                row.isEarlyBirdTicket = true;
            }

            // The departure moment is built from the query date plus the row's HH:mm time.
            Date ticketDepartureDate = JieDateTools.getDateFromString(row.date + " " + row.departureTime, "yyyy/MM/dd HH:mm");

            // A train is bookable only if it leaves at least disableOrderMinute minutes from now.
            // Otherwise it shows as closed, regardless of the date checks below.
            if (JieDateTools.timeIntervalSinceNowMinute(ticketDepartureDate) >= JieRailFastTHSRDAO.disableOrderMinute) {
                row.orderStatus = "按此訂票";

                String enableOrderDate = JieRailFastTHSRDAO.getEnableOrderDate();

                // 訂票時間大於可訂票日期（未開放訂票）
                if (JieDateTools.compareDate(row.date, enableOrderDate, "yyyy/MM/dd") == 1) {
                    row.orderStatus = "未開放訂票";
                }
            } else {
                row.orderStatus = "已截止訂票";
            }

            // 特殊日期
            if (row.orderStatus.equals("未開放訂票")) {
                if (checkSpicalTicketDate(row.date)) {
                    row.orderStatus = "按此訂票";
                }
            }

            // The price table covers the whole query, not a single train, so every row gets the
            // same string.
            row.priceData = priceData;

            ArrayList<JieJSONObject>
                    items3 = item.getJSONArrayList("StationInfo");

            // Builds "name,HH:mm&name,HH:mm&...", keeping only stops flagged Show. Names are
            // normalised to the 臺 character form and lose the 站 suffix, so they match the station
            // names used elsewhere.
            for (JieJSONObject i : items3) {
                if (i.getBoolean("Show")) {
                    row.stationData += i.getString("StationName").replace("台", "臺").replace("站", "") + "," + i.getString("DepartureTime") + "&";
                }
            }

            // The trailing "&" is trimmed. A train with no shown stops is left out of the result
            // entirely.
            if (row.stationData.length() > 0 && row.stationData.contains("&")) {
                row.stationData = row.stationData.substring(0, row.stationData.length() - 1);
            } else {
                continue;
            }

            // index holds the last stop whose text contains from.name before the destination is
            // found. The count includes both ends: from at stop 1 and to at stop 4 gives 4-1+1 = 4
            // stops. If from.name never matches, counting starts at stop 0.
            int index = 0;

            String[] stops = row.stationData.split("&");
            for (int i = 0; i < stops.length; i++) {

                if (stops[i].contains(from.name)) {
                    index = i;
                } else if (stops[i].contains(to.name)) {
                    row.path = "停靠" + (i - index + 1) + "站";
                    break;
                }
            }


            // 排除去程小於現在出發時間者
            if (JieDateTools.compareDate(row.departureTime, fromTime, "HH:mm") >= 0) {
                trains.add(row);
            }

        }

        return trains;
    }


    /**
     * Logs the reason and re-runs the same query against the backup source, passing the original
     * response through.
     */
    private static void queryTrainListFailure(
            String errorMessage,
            JieRailStation from,
            JieRailStation to,
            String date,
            String time,
            JieResponse response) {

        JiePrint.print("查詢列車時刻表失敗 = " + errorMessage);
        JiePrint.print("使用備份網站TDX查詢");

        JieRailTrainBackupTHSRDAO.queryTrainList(from, to, date, time, response);
    }

    /**
     * 設為標準座的資料結構
     *
     * @return 標準座車次列表資料
     */
    public static ArrayList<JieRailTrain> getStandardTrainList(ArrayList<JieRailTrain> sourceTrainList) {

        // The list is cloned so that setting this class's fields does not change the source rows
        // or the lists built for other seat classes.
        ArrayList<JieRailTrain> targetTrainList = getCopyTrainList(sourceTrainList);

        for (JieRailTrain targetTrain : targetTrainList) {
            targetTrain.type = "標準座";

            // The booking tip is shown only for rows that kept an early-bird status from parsing.
            if (targetTrain.status.contains("早鳥")) {
                targetTrain.tips = "提醒您：愈早訂位者，愈有機會訂得愈高折扣優惠車票。";
            } else {
                targetTrain.tips = "";
            }

            // The standard price is the first value of the first (Coach) group in priceData.
            targetTrain.price = targetTrain.priceData.split("&")[0].split(",")[0];
            targetTrain.color = JieColor.orangeDark;
        }

        return targetTrainList;
    }

    /**
     * 設為商務座的資料結構
     *
     * @return 商務座車次列表資料
     */
    public static ArrayList<JieRailTrain> getBusinessTrainList(ArrayList<JieRailTrain> sourceTrainList) {

        ArrayList<JieRailTrain> targetTrainList = getCopyTrainList(sourceTrainList);

        for (JieRailTrain targetTrain : targetTrainList) {
            targetTrain.type = "商務座";
            // Reads the first value of the second (Business) group. The status is cleared so
            // early-bird text does not appear on business rows.
            targetTrain.price = targetTrain.priceData.split("&")[1].split(",")[0];
            targetTrain.tips = "";
            targetTrain.color = JieColor.red;
            targetTrain.status = "";
        }

        return targetTrainList;
    }

    /**
     * 設為自由座的資料結構
     *
     * @return 自由座車次列表資料
     */
    public static ArrayList<JieRailTrain> getFreeSeatTrainList(ArrayList<JieRailTrain> sourceTrainList) {

        ArrayList<JieRailTrain> targetTrainList = getCopyTrainList(sourceTrainList);

        for (JieRailTrain targetTrain : targetTrainList) {
            targetTrain.type = "自由座";
            // Reads the first value of the third (Unreserved) group. orderStatus is replaced, so
            // the booking state computed during parsing is not shown for these rows.
            targetTrain.price = targetTrain.priceData.split("&")[2].split(",")[0];
            targetTrain.orderStatus = "自由座位";
            targetTrain.color = JieColor.yellowDark;
            targetTrain.status = "";
        }

        return targetTrainList;
    }

    /**
     * 複製車次列表
     *
     * @param sourceTrainList 原始車次列表
     * @return 複製後的車次列表
     */
    private static ArrayList<JieRailTrain> getCopyTrainList(ArrayList<JieRailTrain> sourceTrainList) {

        ArrayList<JieRailTrain> targetTrainList = new ArrayList<>();

        // A row whose clone throws is logged and skipped, so the result can be shorter than the
        // source.
        for (JieRailTrain train : sourceTrainList) {
            try {
                targetTrainList.add(train.clone());
            } catch (CloneNotSupportedException e) {
                JiePrint.print(e);
            }
        }

        return targetTrainList;
    }

    /**
     * 取得列車班別站別動態
     *
     * @param train    查詢的車次
     * @param response 回調資訊
     */
    public static void getTrainDetailStationList(JieRailTrain train, JieResponse response) {

        ArrayList<JieRailStation> stationList = new ArrayList<>();

        try {
            // Expects the "name,HH:mm&..." format built by parseTrainList. A stop without a time
            // makes stationInfo[1] throw, which sends the request to the backup source.
            String[] stations = train.stationData.split("&");
            int currentStationIndex = -1;

            boolean isInTransit = false;

            for (int i = 0; i < stations.length; i++) {
                String station = stations[i];
                String[] stationInfo = station.split(",");
                JieRailStation row = new JieRailStation();
                row.name = stationInfo[0];
                row.departureTime = stationInfo[1];

                Date trainDepartureDate = JieDateTools.getDateFromString(train.date + " " + row.departureTime, "yyyy/MM/dd HH:mm");
                // The arrival time is estimated as the stop's departure minus 3 minutes at 臺北, 臺中
                // and 左營, and minus 2 minutes elsewhere.
                String stationArrivalTime = getArrivalTime(row.name, trainDepartureDate);
                String nextStationTime = getArrivalTime(row.name, trainDepartureDate);

                row.timeDesc = nextStationTime + "到站\n" + row.departureTime + "發車";

                // Minutes from now until the estimated arrival. Zero or less means the train has
                // already reached this stop.
                int minute = JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + stationArrivalTime, "yyyy/MM/dd HH:mm"));

                // 已到達車站
                if (minute <= 0) {
                    // 出發站、途經站
                    if (minute > (row.name.contains("臺北") || row.name.contains("臺中") || row.name.contains("左營") ? -3 : -2)) {
                        currentStationIndex = i;
                        row.status = "已抵達";
                    } else {
                        // PASS站
                        row.status = "已過站";
                    }
                    // Once any stop has been reached, every later stop that has not been reached
                    // shows as expected rather than not departed.
                    isInTransit = true;
                }
                // 未到達車站
                else {
                    // If no stop has been reached yet, the first stop becomes current and shows as
                    // expected, and the remaining stops show as not departed.
                    if (currentStationIndex == -1) {
                        currentStationIndex = i;
                    }
                    if (currentStationIndex == i) {
                        // 時間最近的即將行駛到達的車站
                        row.status = "預計抵達";
                    } else {
                        if (isInTransit) {
                            row.status = "預計抵達";
                        } else {
                            // 還在出發站
                            row.status = "未發車";
                        }
                    }
                }
                stationList.add(row);
            }

        } catch (Exception e) {
            JiePrint.print("計算列車動態失敗 = " + e.getLocalizedMessage());
            JiePrint.print("使用備份網站TDX查詢");
            JieRailTrainBackupTHSRDAO.getTrainDetailStationList(train, response);
            return;
        }

        response.onSuccess(stationList);

    }

    /**
     * 取得高鐵各站抵達時間
     *
     * @param stationName   高鐵站名（臺北、臺中、左營、其他）
     * @param departureTime 高鐵發車時間
     * @return 到站時間，HH:mm 格式（臺北、臺中、左營提前3分鐘，其他站提前2分鐘）
     */
    public static String getArrivalTime(String stationName, Date departureTime) {
        // 180000 ms is 3 minutes and 120000 ms is 2 minutes, matching the dwell thresholds used in
        // getTrainDetailStationList.
        return JieDateTools.getDateStringFromTime(departureTime.getTime()
                - (stationName.contains("臺北") || stationName.contains("臺中") || stationName.contains("左營") ? 180000L : 120000L), "HH:mm");
    }

    /**
     * 計算兩個時刻之間相差的小時和分鐘
     * （不可能不滿一分鐘，所以不算到「秒」或「秒以下」）
     *
     * @param startTime 起始時間，HH:mm 格式
     * @param endTime   結束時間，HH:mm 格式
     * @return 相差的小時和分鐘 HH小時mm分 格式
     */
    public static String calculateTime(String startTime, String endTime) {
        // 分割起始時間和結束時間為小時和分鐘
        String[] timeStart = startTime.split(":");
        String[] timeEnd = endTime.split(":");

        int startHour = Integer.parseInt(timeStart[0]);
        int startMinute = Integer.parseInt(timeStart[1]);
        int endHour = Integer.parseInt(timeEnd[0]);
        int endMinute = Integer.parseInt(timeEnd[1]);

        // 計算時間差
        int hourDiff = endHour - startHour;
        // Example: 23:50 to 00:20 gives an hour difference of -23, which becomes 1. The minutes
        // then give -30, which becomes 30 with the hour reduced to 0, so the result is "30分".
        if (hourDiff < 0) {
            hourDiff += 24; // 處理跨午夜時間
        }

        // Borrowing an hour keeps the minutes between 0 and 59. For example, 10:45 to 12:15 gives
        // 1 hour and 30 minutes.
        int minuteDiff = endMinute - startMinute;
        if (minuteDiff < 0) {
            minuteDiff += 60;
            hourDiff--;
        }

        String time = "";

        // 超過一小時才顯示小時
        if (hourDiff > 0) {
            // An exact hour still shows its minutes, so 10:00 to 11:00 gives "1小時0分".
            time = hourDiff + "小時" + minuteDiff + "分";
        } else {
            time = minuteDiff + "分";
        }

        return time;
    }
}
