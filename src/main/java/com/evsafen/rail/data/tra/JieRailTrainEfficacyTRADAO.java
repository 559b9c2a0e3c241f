/*
 * Scrapes rail query result pages in HTML into the same JieRailTrain and JieRailStation objects
 * that the JSON reader builds, by cutting the page between fixed markup markers and splitting it
 * into one chunk per train or per stop. Most fields are found by a label text, then read from the
 * next bk_3bg2 cell with spaces and entities stripped. Type names, colors, bookable types and icon
 * names come from JieRailTrainTRADAO, and booking status follows the same 30-minute and
 * weekday-window rules as the JSON timetable reader.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

public class JieRailTrainEfficacyTRADAO {

    public static ArrayList<JieRailTrain> parseTrainList(String date, String result) throws Exception {
        ArrayList<JieRailTrain> list = new ArrayList<>();
        // Keeps only the section between the results block and the modal markup. Splitting on the
        // list-row marker gives one chunk per train, and chunks without the ts_1 marker, such as
        // the text before the first row, are skipped.
        result = JieStringTools.substringAfterFromTo(result, "<div class=\"bk_3\">", "<div class=\"modal fade\"");
        String[] areas = result.split("<div class=\"bk_3_list columns\">");
        for (String area : areas) {
            if (area.contains("<div class=\"ts_1\">")) {
                JieRailTrain train = new JieRailTrain();
                //車次種類
                train.queryType = "TRA";
                //車次
                train.code = JieStringTools.substringAfterFromTo(area, "trainNo=", "\"");
                //車次名稱
                train.type = JieStringTools.substringAfterFromTo(area, "_blank\">", "</a>");
                // Spaces are removed before the train code is deleted from the link text, so link
                // text "X 123" with code 123 becomes "X".
                train.type = JieStringTools.removeAllSpaces(train.type);
                train.type = train.type.replace(train.code, "");
                train.type = JieRailTrainTRADAO.getTrainTypeFullName(train.type);
                train.color = JieRailTrainTRADAO.getTrainColor(train.type);
                //出發時間
                train.departureTime = JieStringTools.substringAfterFrom(area, "出發時間");
                train.departureTime = JieStringTools.substringAfterFromTo(train.departureTime, "bk_3bg2\">", "</div>");
                train.departureTime = JieStringTools.removeAllSpaces(train.departureTime);
                //抵達時間
                train.arrivalTime = JieStringTools.substringAfterFrom(area, "抵達時間");
                train.arrivalTime = JieStringTools.substringAfterFromTo(train.arrivalTime, "bk_3bg2\">", "</div>");
                train.arrivalTime = JieStringTools.removeAllSpaces(train.arrivalTime);
                //行駛時間
                train.time = JieStringTools.substringAfterFrom(area, "行駛時間");
                train.time = JieStringTools.substringAfterFromTo(train.time, "bk_3bg2\">", "</div>");
                train.time = JieStringTools.removeAllSpaces(train.time);
                //路線
                train.path = JieStringTools.substringAfterFrom(area, "經由");
                train.path = JieStringTools.substringAfterFromTo(train.path, "bk_3bg2\">", "</div>");
                train.path = JieStringTools.removeAllSpaces(train.path);
                // A "-" cell means there is no route and gives an empty path; any other value is
                // wrapped in the same bracketed route-label format that the JSON reader uses.
                if (train.path.equals("-")) {
                    train.path = "";
                } else {
                    train.path = "(經由" + train.path + ")";
                }
                //日期
                train.date = date;
                //票價
                train.price = JieStringTools.substringAfterFrom(area, "全票");
                train.price = JieStringTools.substringAfterFromTo(train.price, "bk_3bg2\">", "</div>");
                train.price = JieStringTools.removeAllSpaces(train.price);
                // Strips non-breaking-space entities, dollar signs and thousands separators, so
                // "$1,234" becomes "1234".
                train.price = train.price.replace("&nbsp;", "");
                train.price = train.price.replace("$", "");
                train.price = train.price.replace(",", "");
                // If a styled span is still present, the price becomes its inner text and the
                // train gets the discount status.
                if (train.price.contains(";\">") && train.price.contains("</span>")) {
                    train.price = JieStringTools.substringAfterFromTo(train.price, ";\">", "</span>");
                    train.status = "優惠票價";
                }
                //提示訊息
                train.tips = JieStringTools.substringAfterFrom(area, "m100_x65 columns");
                // The tips text is the span that follows the pl-1 marker in the icon column.
                train.tips = JieStringTools.substringAfterFromTo(train.tips, "</span>  <span class=\"pl-1\">", "</span>");
                train.tips = JieStringTools.removeAllSpaces(train.tips);
                train.tips = train.tips.replace("&nbsp;", "");
                //訂票狀態
                if (JieArrayListTools.arrayToList(JieRailTrainTRADAO.trainTicketTypeArray).contains(train.type)) {
                    long minute = JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm"));
                    if (minute >= 30) {
                        // A booking link with the matching title sets the open label directly.
                        // Without it, the weekday window decides (30 days ahead on Friday, 29 on
                        // Saturday, 28 otherwise), and the special-date check can still reopen
                        // booking.
                        if (area.contains("title=\"訂票\"")) {
                            train.orderStatus = "按此訂票";
                        } else {
                            train.orderStatus = "按此訂票";
                            String todayString = JieDateTools.getTodayString("EEEE");
                            String postDate = "";
                            if (todayString.equals("星期五") || todayString.equals("Friday")) {
                                postDate = JieDateTools.getDateFromToday(30, "yyyy/MM/dd");
                            } else if (todayString.equals("星期六") || todayString.equals("Saturday")) {
                                postDate = JieDateTools.getDateFromToday(29, "yyyy/MM/dd");
                            } else {
                                postDate = JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
                            }
                            if (JieDateTools.compareDate(train.date, postDate, "yyyy/MM/dd") == 1) {
                                train.orderStatus = "未開放訂票";
                                if (!JieRailTrainTRADAO.spicalTicketDate.equals("")) {
                                    if (JieRailTrainTRADAO.checkSpicalTicketDate(train.date)) {
                                        train.orderStatus = "按此訂票";
                                    }
                                }
                            }
                        }
                    } else {
                        train.orderStatus = "已截止訂票";
                    }
                } else {
                    train.orderStatus = "自由座位";
                }
                //列車提示Icon
                String icons = JieStringTools.substringAfterFrom(area, "m100_x65 columns");
                icons = JieRailTrainTRADAO.getTipsIcons(icons);
                train.tipsIcons = icons;
                list.add(train);
            }
        }
        return list;
    }

    /**
     * Splits the stop table into rows and each row into cells. Cell 0 is the text before the first
     * cell, and indexes 1 to 4 hold the station name, arrival, departure and status, so a row with
     * fewer cells throws.
     */
    public static ArrayList<JieRailStation> parseTrainDetailStationList(String result) throws Exception {
        ArrayList<JieRailStation> list = new ArrayList<>();
        result = JieStringTools.substringAfterFromTo(result, "<div class=\"bk_3\">", "<div class=\"modal fade\"");
        String[] areas = result.split("<div class=\"columns col-gapless col-12 query_dtl_item\">");
        // statusStr starts as the passed-station label, and statusStopFlag records whether a
        // non-empty status cell has been seen yet.
        String statusStr = "已過站";
        boolean statusStopFlag = false;
        for (String area:areas) {
            if (area.contains("<div class=\"column col-3\"> <div class=\"bk_3bg2\">")) {
                JieRailStation station = new JieRailStation();
                String[] itemArray = area.split("<div class=\"column col-3\"> <div class=\"bk_3bg2\">");
                for (int i = 0;i < itemArray.length;i++) {
                    String item = itemArray[i];
                    // Removes plain spaces, div tags and non-breaking-space entities from every
                    // cell before any cell is read.
                    item = item.replace(" ", "");
                    item = item.replace("<div>", "");
                    item = item.replace("</div>", "");
                    item = item.replace("&nbsp;", "");
                    itemArray[i] = item;
                }
                //車站
                station.name = itemArray[1];
                //抵達時間
                station.arrivalTime = itemArray[2];
                //出發時間
                station.departureTime = itemArray[3];
                station.timeDesc = station.arrivalTime + "到站\n" + station.departureTime + "發車";
                String statusCell = itemArray[4];
                //狀態
                if (!statusStopFlag) {
                    if (!statusCell.equals("")) {
                        statusStr = statusCell;
                        statusStopFlag = true;
                    }
                }
                station.status = JieStringTools.fromHtml(statusStr);
                list.add(station);
            }
        }
        // If no row had a status, every stop is reset to the estimated-time label.
        if (!statusStopFlag) {
            for (JieRailStation station : list) {
                station.status = "預估時間";
            }
        }
        return list;
    }

}
