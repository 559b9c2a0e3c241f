/*
 * Fetches rail timetables, fares and a single train's stop list from the TDX transport data API,
 * and turns the JSON into JieRailTrain and JieRailStation objects for a JieResponse callback. Each
 * public query first gets a token through JieTDXTools.getToken, stores it in the shared static
 * token field, and then sends the HTTP request. A 401 reply makes the query run again with the
 * token-refresh flag set, unless JieTDXTools.alreadyUpdatedToken is already true. A successful
 * timetable query reports the train list at once, then chains a fare query that reuses the stored
 * token, rewrites each train's price and reports the same list a second time.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTDXTools;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTrainBackupTRADAO {

    /**
     * Holds the last token returned by JieTDXTools.getToken and is shared by every query in this
     * class; getTicketPrice reads it without fetching a new one, so it relies on queryTrainList
     * having set it just before.
     */
    private static String token = "";

    /**
     * Callers should expect onSuccess up to twice: first with the filtered, sorted trains whose
     * price still holds a lookup key, then with the same list after fares are filled in, but only
     * if the fare request and its parse succeed.
     */
    public static void queryTrainList(final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, final JieResponse response) {
        queryTrainList(fromStation, toStation, date, time, response, false);
    }

    /**
     * isNeedUpdateToken is passed straight to getToken; it is false on the first call and true
     * only on the retry after a 401.
     */
    private static void queryTrainList(final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, final JieResponse response, final boolean isNeedUpdateToken) {
        JieTDXTools.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                token = object.toString();
                // The API path uses dashes, so a yyyy/MM/dd date becomes yyyy-MM-dd here, while
                // the slash form is kept for parsing and date comparisons.
                String apiDate = date.replace("/", "-");
                // Requests the daily origin-destination timetable between the two stations'
                // ticketCode values, asking for up to 999 rows as JSON.
                String url = "https://tdx.transportdata.tw/api/basic/v3/Rail/TRA/DailyTrainTimetable/OD/" + fromStation.ticketCode + "/to/" + toStation.ticketCode + "/" + apiDate + "?%24top=999&%24format=JSON";
                JiePrint.print(url);
                JieHttpClient.get(url, JieTDXTools.getHeadersMap(JieRailTrainBackupTRADAO.token), new JieResponse() {
                    @Override
                    public void onSuccess(Object object, JiePassObject passObject) {
                        try {
                            ArrayList<JieRailTrain> list = parseTrainList(date, time, object.toString());
                            response.onSuccess(list);
                            // The fare lookup starts after the first onSuccess and changes the
                            // same train objects the caller already holds.
                            getTicketPrice(fromStation, toStation, list, response);
                        } catch (Exception e) {
                            // Any parse exception, including a missing key, goes through the same
                            // failure path as a network error.
                            queryTrainListFailure(e.getLocalizedMessage(), date, response);
                        }
                    }

                    @Override
                    public void onFailure(String errorStr, JiePassObject passObject) {
                        // Only an error string containing "401" is retried, and only while
                        // JieTDXTools.alreadyUpdatedToken is false, which stops the retry from
                        // repeating; every other error fails at once.
                        if (errorStr.contains("401")) {
                            if (!JieTDXTools.alreadyUpdatedToken) {
                                queryTrainList(fromStation, toStation, date, time, response, true);
                            } else {
                                queryTrainListFailure(errorStr, date, response);
                            }
                        } else {
                            queryTrainListFailure(errorStr, date, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorStr, JiePassObject passObject) {
                queryTrainListFailure(errorStr, date, response);
            }
        }, isNeedUpdateToken);
    }

    /**
     * Builds one JieRailTrain per TrainTimetables entry, drops trains leaving before the requested
     * date and time, and sorts the rest by departureTime.
     */
    private static ArrayList<JieRailTrain> parseTrainList(String date, String time, String result) throws Exception {
        ArrayList<JieRailTrain> list = new ArrayList<>();
        JieJSONObject jsonObject = new JieJSONObject(result);
        ArrayList<JieJSONObject> listJSON = jsonObject.getJSONArrayList("TrainTimetables");
        for (JieJSONObject json:listJSON) {
            JieRailTrain train = new JieRailTrain();
            train.queryType = "TRA";
            JieJSONObject trainInfo = json.getObject("TrainInfo");
            train.code = trainInfo.getString("TrainNo");
            train.type = trainInfo.getObject("TrainTypeName").getString("Zh_tw");
            // A type name with a bracketed suffix is cut at the last "(" so that only the base
            // name is used to look up the full name and color.
            if (train.type.contains("(")) {
                train.type = JieStringTools.substringToLast(train.type, "(");
            }
            train.type = JieRailTrainTRADAO.getTrainTypeFullName(train.type);
            train.color = JieRailTrainTRADAO.getTrainColor(train.type);
            ArrayList<JieJSONObject> stopTimes = json.getJSONArrayList("StopTimes");
            // The StopTimes of an origin-destination timetable are read as the origin at index 0
            // and the destination at index 1; a list shorter than two throws and sends the whole
            // query to the failure path.
            JieJSONObject departureJSON = stopTimes.get(0);
            train.departureTime = departureJSON.getString("DepartureTime");
            JieJSONObject arrivalJSON = stopTimes.get(1);
            train.arrivalTime = arrivalJSON.getString("ArrivalTime");
            train.time = JieRailTrainTHSRDAO.calculateTime(train.departureTime, train.arrivalTime);
            // TripLine values 1 and 2 map to the two route labels; any other value leaves path
            // unset.
            int pathValue = trainInfo.getInt("TripLine");
            if (pathValue == 1) {
                train.path = "(經由山線)";
            } else if (pathValue == 2) {
                train.path = "(經由海線)";
            }
            train.date = date;
            train.tips = trainInfo.getString("Note");
            int ticketType = trainInfo.getInt("Direction");
            int ticketLine = trainInfo.getInt("TrainTypeCode");
            // price holds a lookup key for now, Direction and TrainTypeCode joined by "&": for
            // example 0 and 3 give "0&3". parseTrainPriceList later replaces it with the fare that
            // has the same key.
            train.price = ticketType + "&" + ticketLine;
            // Only types listed in trainTicketTypeArray are bookable; every other type gets the
            // free-seating label.
            if (JieArrayListTools.arrayToList(JieRailTrainTRADAO.trainTicketTypeArray).contains(train.type)) {
                long minute = JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm"));
                // Booking closes when departure is less than 30 minutes away; at 30 minutes or
                // more the open label is set first and may be overridden below.
                if (minute >= 30) {
                    train.orderStatus = "按此訂票";
                    String todayString = JieDateTools.getTodayString("EEEE");
                    String postDate = "";
                    // The last bookable date is 30 days ahead when today is Friday, 29 days on
                    // Saturday and 28 days otherwise; both Chinese and English weekday names are
                    // matched so either locale's "EEEE" output is handled.
                    if (todayString.equals("星期五") || todayString.equals("Friday")) {
                        postDate = JieDateTools.getDateFromToday(30, "yyyy/MM/dd");
                    } else if (todayString.equals("星期六") || todayString.equals("Saturday")) {
                        postDate = JieDateTools.getDateFromToday(29, "yyyy/MM/dd");
                    } else {
                        postDate = JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
                    }
                    // A train date later than that window gets the not-open label, unless a
                    // special ticket date is configured and checkSpicalTicketDate accepts this
                    // date.
                    if (JieDateTools.compareDate(train.date, postDate, "yyyy/MM/dd") == 1) {
                        train.orderStatus = "未開放訂票";
                        if (!JieRailTrainTRADAO.spicalTicketDate.equals("")) {
                            if (JieRailTrainTRADAO.checkSpicalTicketDate(train.date)) {
                                train.orderStatus = "按此訂票";
                            }
                        }
                    }
                } else {
                    train.orderStatus = "已截止訂票";
                }
            } else {
                train.orderStatus = "自由座位";
            }
            train.tipsIcons = getTipsIcons(trainInfo);
            // Keeps trains that depart at or after the requested time: with time 08:00, a 07:45
            // train is dropped and an 08:00 train is kept.
            if (JieDateTools.compareDate(train.date + " " + train.departureTime, date + " " + time, "yyyy/MM/dd HH:mm") >= 0) {
                list.add(train);
            }
        }
        list = JieArrayListTools.orderByKeyList("departureTime", list);
        return list;
    }

    /**
     * Returns a comma-terminated list of icon names for each flag set to 1, so the breast-feeding
     * and bike flags give "ic_breastfeeding,ic_bike,", and no flags give an empty string.
     * OverNightStationID is checked with contains first because the key may be absent, and an
     * empty value adds no icon.
     */
    public static String getTipsIcons(JieJSONObject trainInfo) {
        String tipsIcons = "";
        if (trainInfo.getInt("BreastFeedFlag") == 1) {
            tipsIcons = tipsIcons + "ic_breastfeeding,";
        }
        if (trainInfo.getInt("WheelChairFlag") == 1) {
            tipsIcons = tipsIcons + "ic_handicapped,";
        }
        if (trainInfo.contains("OverNightStationID") && !trainInfo.getString("OverNightStationID").equals("")) {
            tipsIcons = tipsIcons + "ic_acrossnight,";
        }
        if (trainInfo.getInt("ExtraTrainFlag") == 1) {
            tipsIcons = tipsIcons + "ic_train,";
        }
        if (trainInfo.getInt("BikeFlag") == 1) {
            tipsIcons = tipsIcons + "ic_bike,";
        }
        if (trainInfo.getInt("DailyFlag") == 1) {
            tipsIcons = tipsIcons + "ic_date,";
        }

        return tipsIcons;
    }

    /**
     * Every failure is logged first. The user message then depends on the requested date: a date
     * more than 60 days past today gets the 60-day-limit message, and any other date gets the
     * generic failure message.
     */
    private static void queryTrainListFailure(String errorStr, String date, JieResponse response) {
        JiePrint.print("查詢列車時刻表失敗 = " + errorStr);
        String overDate = JieDateTools.getDateFromToday(60, "yyyy/MM/dd");
        if (JieDateTools.compareDate(date, overDate,"yyyy/MM/dd") > 0) {
            response.onFailure("目前僅提供60天內查詢");
        } else {
            response.onFailure("查詢列車時刻表失敗");
        }
    }

    /**
     * Fetches the origin-destination fare table with the stored token and does no 401 retry; a
     * failure is only printed, so the caller keeps the first list, in which price still holds the
     * lookup key.
     */
    private static void getTicketPrice(final JieRailStation fromStation, final JieRailStation toStation, final ArrayList<JieRailTrain> trainList, final JieResponse response) {
        String url = "https://tdx.transportdata.tw/api/basic/v3/Rail/TRA/ODFare/" + fromStation.ticketCode + "/to/" + toStation.ticketCode + "?%24top=999&%24format=JSON";
        JiePrint.print(url);
        JieHttpClient.get(url, JieTDXTools.getHeadersMap(token), new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                try {
                    ArrayList<JieRailTrain> list = parseTrainPriceList(object.toString(), trainList);
                    response.onSuccess(list);
                } catch (Exception e) {
                    JiePrint.print("查詢票價失敗 = " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String errorStr, JiePassObject passObject) {
                JiePrint.print("查詢票價失敗 = " + errorStr);
            }
        });
    }

    /**
     * Maps each fare entry's Direction&TrainType key to the first price in its Fares array, and a
     * repeated key keeps the last entry's price. Each train's price key is then replaced by its
     * fare, or by an empty string when no fare matches, and the same list is returned.
     */
    private static ArrayList<JieRailTrain> parseTrainPriceList(String result, ArrayList<JieRailTrain> trainList) throws Exception {
        HashMap<String, String> priceMap = new HashMap<>();
        JieJSONObject jsonObject = new JieJSONObject(result);
        ArrayList<JieJSONObject> listJSON = jsonObject.getJSONArrayList("ODFares");
        for (JieJSONObject json:listJSON) {
            int ticketType = json.getInt("Direction");
            int ticketLine = json.getInt("TrainType");
            ArrayList<JieJSONObject> fareListJSON = json.getJSONArrayList("Fares");
            JieJSONObject fareJSON = fareListJSON.get(0);
            int ticketPrice = fareJSON.getInt("Price");
            priceMap.put(ticketType + "&" + ticketLine, ticketPrice + "");
        }
        for (JieRailTrain train:trainList) {
            if (priceMap.containsKey(train.price)) {
                train.price = priceMap.get(train.price);
            } else {
                train.price = "";
            }
        }
        return trainList;
    }

    public static void getTrainDetailStationList(final JieRailTrain train, final JieResponse response) {
        getTrainDetailStationList(train, response, false);
    }

    /**
     * Uses the same token and 401-retry flow as queryTrainList, but fetches one train's full stop
     * list.
     */
    private static void getTrainDetailStationList(final JieRailTrain train, final JieResponse response, final boolean isNeedUpdateToken) {
        JieTDXTools.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                token = object.toString();
                String date = train.date.replace("/", "-");
                // Filters that day's timetable with the URL-encoded OData condition
                // TrainInfo/TrainNo eq '<code>'.
                String url = "https://tdx.transportdata.tw/api/basic/v3/Rail/TRA/DailyTrainTimetable/TrainDate/" + date + "?%24filter=TrainInfo%2FTrainNo%20eq%20%27" + train.code + "%27&%24top=999&%24format=JSON";
                JiePrint.print(url);
                JieHttpClient.get(url, JieTDXTools.getHeadersMap(token), new JieResponse() {
                    @Override
                    public void onSuccess(Object object, JiePassObject passObject) {
                        try {
                            ArrayList<JieRailStation> list = parseTrainDetailStationList(object.toString());
                            response.onSuccess(list);
                        } catch (Exception e) {
                            getTrainDetailStationListFailure(e.getLocalizedMessage(), response);
                        }
                    }

                    @Override
                    public void onFailure(String errorStr, JiePassObject passObject) {
                        if (errorStr.contains("401")) {
                            if (!JieTDXTools.alreadyUpdatedToken) {
                                getTrainDetailStationList(train, response, true);
                            } else {
                                getTrainDetailStationListFailure(errorStr, response);
                            }
                        } else {
                            getTrainDetailStationListFailure(errorStr, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorStr, JiePassObject passObject) {
                getTrainDetailStationListFailure(errorStr, response);
            }
        }, isNeedUpdateToken);
    }

    /**
     * Only the first matching timetable is read; an empty TrainTimetables gives an empty list
     * rather than an error.
     */
    private static ArrayList<JieRailStation> parseTrainDetailStationList(String result) throws Exception {
        ArrayList<JieRailStation> list = new ArrayList<>();
        JieJSONObject jsonObject = new JieJSONObject(result);
        ArrayList<JieJSONObject> listJSON = jsonObject.getJSONArrayList("TrainTimetables");
        if (listJSON.size() > 0) {
            JieJSONObject json = listJSON.get(0);
            ArrayList<JieJSONObject> listArea = json.getJSONArrayList("StopTimes");
            for (JieJSONObject area : listArea) {
                JieRailStation station = new JieRailStation();
                JieJSONObject stationJSON = area.getObject("StationName");
                station.name = stationJSON.getString("Zh_tw");
                station.arrivalTime = area.getString("ArrivalTime");
                station.departureTime = area.getString("DepartureTime");
                // timeDesc puts the arrival on one line and the departure on the next, each
                // followed by its label.
                station.timeDesc = station.arrivalTime + "到站\n" + station.departureTime + "發車";
                // Every stop gets the same estimated-time label; no live status is read here.
                station.status = "預估時間";
                list.add(station);
            }
        }
        return list;
    }

    /**
     * Logs the raw error but gives the caller only a fixed message.
     */
    private static void getTrainDetailStationListFailure(String errorStr, JieResponse response) {
        JiePrint.print("無法取得列車動態 = " + errorStr);
        response.onFailure("無法取得列車動態");
    }

}
