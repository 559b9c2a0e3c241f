/*
 * Looks up high-speed rail trains between two stations on a date, and the stop list of a single
 * train, from the TDX timetable API, then turns the JSON into JieRailTrain and JieRailStation
 * lists for a JieResponse callback. Each query first asks JieTDXTools for a token, stores it in
 * the shared static token and sends a GET with headers built from it. A failure whose message
 * contains "401" triggers one re-query with alreadyUpdatedToken set to true, passed on to
 * getToken. Fares come from a bundled JSON asset that is split into text records once and then
 * cached for every later query.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTDXTools;

import java.util.ArrayList;
import java.util.Date;

public class JieRailTrainBackupTHSRDAO {

    /**
     * Shared by both query paths and overwritten on every successful token fetch; the request
     * headers are built from it right after it is set.
     */
    private static String token = "";

    
    /**
     * Entry point that always starts with alreadyUpdatedToken false, so the first token request is
     * an ordinary one.
     */
    public static void queryTrainList(final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, final JieResponse response) {
        queryTrainList(fromStation, toStation, date, time, response, false);
    }

    /**
     * Nested callbacks: token fetch, then timetable GET, then parse; every failure path ends in
     * queryTrainListFailure, so the caller gets exactly one onSuccess or onFailure per attempt.
     */
    private static void queryTrainList(final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, final JieResponse response, final boolean alreadyUpdatedToken) {

        JieTDXTools.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                JieRailTrainBackupTHSRDAO.token = object.toString();

                // The API path wants a yyyy-MM-dd date, while the rest of the class keeps the
                // yyyy/MM/dd form for date comparisons.
                String dashDate = date.replace("/", "-");
                final String url = "https://tdx.transportdata.tw/api/basic/v2/Rail/THSR/DailyTimetable/OD/" + fromStation.cityCode + "/to/" + toStation.cityCode + "/" + dashDate + "?%24top=99&%24format=JSON";
                JiePrint.print(url);

                JieHttpClient.get(url, JieTDXTools.getHeadersMap(token), new JieResponse() {
                    @Override
                    public void onSuccess(Object object, JiePassObject passObject) {
                        try {
                            // Any parse or fare-lookup exception, such as a short fare record, is
                            // turned into the generic failure rather than escaping the callback.
                            ArrayList<JieRailTrain> trainList = parseTrainList(fromStation, toStation, date, time, object.toString());
                            response.onSuccess(trainList);
                        } catch (Exception e) {
                            queryTrainListFailure(e.getLocalizedMessage(), response);
                        }
                    }
                    @Override
                    public void onFailure(String errorMessage, JiePassObject passObject) {
                        // A rejected token is recognised only by "401" appearing in the error
                        // text; other failures are not retried.
                        if (errorMessage.contains("401")) {
                            // The retry decision reads JieTDXTools.alreadyUpdatedToken, not this
                            // call's parameter; once that flag is set, a second 401 is reported as
                            // a failure instead of recursing again.
                            if (!JieTDXTools.alreadyUpdatedToken) {
                                queryTrainList(fromStation, toStation, date, time, response, true);
                            } else {
                                queryTrainListFailure(errorMessage, response);
                            }
                        } else {
                            queryTrainListFailure(errorMessage, response);
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                queryTrainListFailure(errorMessage, response);
            }
        }, alreadyUpdatedToken);
    }

    /**
     * Builds one train per record in the top-level JSON array, then keeps only trains departing at
     * or after the requested time.
     */
    private static ArrayList<JieRailTrain> parseTrainList(JieRailStation fromStation, JieRailStation toStation, String date, String time, String sourceData) throws Exception {

        ArrayList<JieRailTrain> trainList = new ArrayList<>();
        JieJSONObject jsonObject = new JieJSONObject(sourceData);
        ArrayList<JieJSONObject> jsonArrayList = jsonObject.getJSONArrayList();
        // The fare string is looked up once per query and the same string is given to every train
        // in the list.
        String priceData = getTicketPriceData(fromStation, toStation);

        for (JieJSONObject data : jsonArrayList) {

            JieRailTrain train = new JieRailTrain();
            train.queryType = "THSR";
            train.code = data.getObject("DailyTrainInfo").getString("TrainNo");

            train.departureTime = data.getObject("OriginStopTime").getString("DepartureTime");
            train.arrivalTime = data.getObject("DestinationStopTime").getString("ArrivalTime");
            // Travel time is derived from the HH:mm departure and arrival strings by the helper in
            // JieRailTrainTHSRDAO.
            train.time = JieRailTrainTHSRDAO.calculateTime(train.departureTime, train.arrivalTime);
            train.tips = "";

            train.date = date;
            train.type = "標準座";
            train.color = JieColor.orangeDark;

            // The early-bird flag is set when the travel date is on or after the date four days
            // from today.
            if (JieDateTools.compareDate(date, JieDateTools.getDateFromToday(4, "yyyy/MM/dd"), "yyyy/MM/dd") >= 0) {
                train.isEarlyBirdTicket = true;
            }

            // Booking stays open while the minutes left until departure are at least
            // disableOrderMinute; even then, a travel date later than getEnableOrderDate means
            // booking has not opened yet.
            if (JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm")) >= JieRailFastTHSRDAO.disableOrderMinute) {
                train.orderStatus = "按此訂票";
                if (JieDateTools.compareDate(train.date, JieRailFastTHSRDAO.getEnableOrderDate(), "yyyy/MM/dd") == 1) {
                    train.orderStatus = "未開放訂票";
                }
            } else {
                train.orderStatus = "已截止訂票";
            }

            // Special ticket dates from JieRailTrainTHSRDAO override the not-yet-open status and
            // make the train bookable.
            if (train.orderStatus.equals("未開放訂票")) {
                if (JieRailTrainTHSRDAO.checkSpicalTicketDate(train.date)) {
                    train.orderStatus = "按此訂票";
                }
            }

            train.priceData = priceData;

            // The HH:mm strings are compared by compareDate; for example, with time "10:00" a
            // 09:45 train is dropped and a 10:00 train is kept.
            if (JieDateTools.compareDate(train.departureTime, time, "HH:mm") >= 0) {
                trainList.add(train);
            }
        }
        return trainList;
    }


    /**
     * Lazily filled from the asset on first use; each element is the text of one fare record,
     * split on "VersionID".
     */
    private static String[] ticketPriceSourceDataArray;

    /**
     * Fare lookup works on raw text, not parsed JSON: the first chunk holding both the origin and
     * the destination station ID is chosen, then split on "CabinClass" and read by fixed index.
     */
    private static String getTicketPriceData(JieRailStation fromStation, JieRailStation toStation) throws Exception {

        if (ticketPriceSourceDataArray == null) {
            String sourceData = JieIOTools.readAssets("TDX_THSR_TICKET_PRICE.json");
            ticketPriceSourceDataArray = sourceData.split("VersionID");
        }

        String fareRecord = "";
        for (String record : ticketPriceSourceDataArray) {
            if (record.contains("\"OriginStationID\":\"" + fromStation.cityCode + "\"")) {
                if (record.contains("\"DestinationStationID\":\"" + toStation.cityCode + "\"")) {
                    fareRecord = record;
                    break;
                }
            }
        }

        // With no matching station pair, the trains get an empty priceData.
        if (fareRecord.equals("")) {
            return "";
        }

        // At least nine chunks are needed; the result is three "&"-separated groups of three
        // comma-separated prices, taken from chunks 1/4/7, 2/5/8 and 3/6, with the third group
        // ending in "-".
        String[] stringArray = fareRecord.split("CabinClass");
        String price301 = JieStringTools.substringAfterFromTo(stringArray[1], "\"Price\":", "}") + "," + JieStringTools.substringAfterFromTo(stringArray[4], "\"Price\":", "}") + "," + JieStringTools.substringAfterFromTo(stringArray[7], "\"Price\":", "}");
        String price302 = JieStringTools.substringAfterFromTo(stringArray[2], "\"Price\":", "}") + "," + JieStringTools.substringAfterFromTo(stringArray[5], "\"Price\":", "}") + "," + JieStringTools.substringAfterFromTo(stringArray[8], "\"Price\":", "}");
        String price303 = JieStringTools.substringAfterFromTo(stringArray[3], "\"Price\":", "}") + "," + JieStringTools.substringAfterFromTo(stringArray[6], "\"Price\":", "}") + ",-";
        return price301 + "&" + price302 + "&" + price303;
    }

    /**
     * The detailed error is only printed; the caller always receives the same generic message.
     */
    private static void queryTrainListFailure(String errorMessage, JieResponse response) {
        JiePrint.print("查詢列車時刻表失敗 = " + errorMessage);
        response.onFailure("查詢列車時刻表失敗");
    }



    /**
     * Entry point for one train's stop list, keyed by train.code and train.date, with the same
     * token and 401 retry flow as queryTrainList.
     */
    public static void getTrainDetailStationList(final JieRailTrain train, final JieResponse response) {
        getTrainDetailStationList(train, response, false);
    }

    private static void getTrainDetailStationList(final JieRailTrain train, final JieResponse response, final boolean alreadyUpdatedToken) {

        JieTDXTools.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                token = object.toString();
                String dashDate = train.date.replace("/", "-");
                final String url = "https://tdx.transportdata.tw/api/basic/v2/Rail/THSR/DailyTimetable/TrainNo/" + train.code + "/TrainDate/" + dashDate + "?%24top=999&%24format=JSON";
                JiePrint.print(url);

                JieHttpClient.get(url, JieTDXTools.getHeadersMap(token), new JieResponse() {
                    @Override
                    public void onSuccess(Object object, JiePassObject passObject) {
                        try {
                            ArrayList<JieRailStation> stationList = parseTrainDetailStationList(train, object.toString());
                            response.onSuccess(stationList);
                        } catch (Exception e) {
                            getTrainDetailStationListFailure(e.getLocalizedMessage(), response);
                        }
                    }
                    @Override
                    public void onFailure(String errorMessage, JiePassObject passObject) {
                        if (errorMessage.contains("401")) {
                            if (!JieTDXTools.alreadyUpdatedToken) {
                                getTrainDetailStationList(train, response, true);
                            } else {
                                getTrainDetailStationListFailure(errorMessage, response);
                            }
                        } else {
                            getTrainDetailStationListFailure(errorMessage, response);
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                getTrainDetailStationListFailure(errorMessage, response);
            }
        }, alreadyUpdatedToken);
    }

    /**
     * Only the first train record's StopTimes are used; an empty response yields an empty list.
     */
    private static ArrayList<JieRailStation> parseTrainDetailStationList(JieRailTrain train, String sourceData) throws Exception {

        ArrayList<JieRailStation> stationList = new ArrayList<>();
        JieJSONObject jsonObject = new JieJSONObject(sourceData);
        ArrayList<JieJSONObject> trainRecords = jsonObject.getJSONArrayList();

        if (trainRecords.size() > 0) {

            ArrayList<JieJSONObject> jsonArrayList = trainRecords.get(0).getJSONArrayList("StopTimes");

            boolean foundFirstDepartureFlag = false;
            int foundNextStationIndex = -1;

            for (int index = 0; index < jsonArrayList.size(); index++) {
                JieJSONObject data = jsonArrayList.get(index);

                JieRailStation station = new JieRailStation();
                station.name = data.getObject("StationName").getString("Zh_tw");
                // Names are normalised to use "臺" so the major-station checks below and the
                // arrival-time lookup see one spelling.
                station.name = station.name.replace("台", "臺");
                station.arrivalTime = data.getString("ArrivalTime");
                station.departureTime = data.getString("DepartureTime");
                station.timeDesc = station.arrivalTime + "到站\n" + station.departureTime + "發車";

                Date departureDate = JieDateTools.getDateFromString(train.date + " " + station.departureTime, "yyyy/MM/dd HH:mm");
                // Status is based on the arrival time from JieRailTrainTHSRDAO.getArrivalTime, not
                // on the raw timetable times; a result of zero or fewer minutes means that time
                // has passed.
                String arrivalTime = JieRailTrainTHSRDAO.getArrivalTime(station.name, departureDate);
                int timeIntervalSinceNowMinute = JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + arrivalTime, "yyyy/MM/dd HH:mm"));
                // A past stop counts as "arrived" only inside a short window, three minutes at the
                // three major stations and two elsewhere; for example, -1 minute at 臺中 is arrived,
                // while -3 is passed.
                if (timeIntervalSinceNowMinute <= 0) {

                    // Longer dwell window at the major stations before the train counts as departed
                    int pastMinute = -2;
                    if (station.name.contains("臺北") || station.name.contains("臺中") || station.name.contains("左營")) {
                        pastMinute = -3;
                    }

                    if (timeIntervalSinceNowMinute > pastMinute) {
                        foundNextStationIndex = index;
                        station.status = "已抵達";
                    } else {
                        station.status = "已過站";
                    }
                    foundFirstDepartureFlag = true;

                } else {

                    // Among upcoming stops, the first one becomes the next station unless an
                    // arrived stop already claimed it; later stops read "expected" once any
                    // earlier stop is past, otherwise "not departed". With every stop in the
                    // future, stop 0 reads "expected" and the rest "not departed".
                    if (foundNextStationIndex == -1) {
                        foundNextStationIndex = index;
                    }

                    if (foundNextStationIndex == index) {
                        station.status = "預計抵達";
                    } else {
                        if (foundFirstDepartureFlag) {
                            station.status = "預計抵達";
                        } else {
                            station.status = "未發車";
                        }
                    }
                }
                stationList.add(station);
            }
        }
        return stationList;
    }

    /**
     * Logs the detailed error and gives the caller only the generic train-status failure message.
     */
    private static void getTrainDetailStationListFailure(String errorMessage, JieResponse response) {
        JiePrint.print("無法取得列車動態 = " + errorMessage);
        response.onFailure("無法取得列車動態");
    }
}
