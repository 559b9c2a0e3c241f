/*
 * Keeps the recent station-pair search history in one local store and builds the date and time
 * choices offered for a search. insertQuery and getQueryList share queryLocalData, and the history
 * is filtered by query type when it is read. getQueryDateListFromStartDate builds on
 * getQueryDateList, which for THSR may extend past its normal window to
 * JieRailTrainTHSRDAO.spicalTicketDate. Dates are yyyy/MM/dd strings and times are HH:mm strings,
 * so all matching is plain string equality.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.rail.vo.JieRailQuery;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;

/**
 * 車次查詢資料存取類別
 *
 */
public class JieRailQueryDAO {

    // 查詢本地端資料
    private static final JieLocalData queryLocalData = new JieLocalData("query.data");

    /**
     * 新增車次查詢歷史記錄
     *
     * @param queryType   查詢種類 (TRA、THSR)
     * @param fromStation 出發車站
     * @param toStation   到達車站
     */
    public static void insertQuery(String queryType, JieRailStation fromStation, JieRailStation toStation) {
        // An equal query already in the store is removed first, so the same pair is never kept
        // twice and comes back as a fresh entry.
        JieRailQuery inputQuery = new JieRailQuery(queryType, fromStation, toStation);
        if (queryLocalData.contains(inputQuery)) {
            queryLocalData.remove(inputQuery);
        }
        queryLocalData.insert(inputQuery);

        // 最多儲存10筆資料
        ArrayList<JieRailQuery> queryList = getQueryList(queryType);
        // The cap is per query type because the list is filtered by type. Dropping one entry keeps
        // it at 10 as long as each call adds at most one, and the entry dropped is the last one in
        // the filtered list.
        if (queryList.size() > 10) {
            queryLocalData.remove(queryList.get(queryList.size() - 1));
        }
    }

    /**
     * 取得車次查詢歷史記錄
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @return arraylist 物件
     */
    public static ArrayList<JieRailQuery> getQueryList(String queryType) {
        // Filters the whole store by the queryType key, so TRA and THSR history share one file but
        // are read separately.
        return JieArrayListTools.getObjectArrayListByKey("queryType", queryType, queryLocalData.<JieRailQuery>getDataList(JieRailQuery.class));
    }

    /**
     * 取得可查詢日期 (從今天開始，台鐵93天、高鐵29天)
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @return arraylist 物件
     */
    public static ArrayList<String> getQueryDateList(String queryType) {
        ArrayList<String> queryDateList = new ArrayList<>();
        int limitDays;
        // Any type other than THSR, including ALL, gets the 93-day TRA window.
        if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            limitDays = 29;
        } else {
            limitDays = 93;
        }
        // i starts at 0, so today is the first entry; THSR yields 29 dates, from today through 28
        // days ahead.
        for (int i = 0; i < limitDays; i++) {
            queryDateList.add(JieDateTools.getDateFromToday(i, "yyyy/MM/dd"));
        }
        // 若有特殊票期，則延長到特殊票期當天 (最多99天)
        if (queryType.equals(JieRailQueryTypeDAO.THSR) && !JieRailTrainTHSRDAO.spicalTicketDate.equals("")) {
            String limitDate = queryDateList.get(queryDateList.size() - 1);
            // Extends only when the special date falls after the last normal date. The list is
            // then rebuilt from today and stops on the matching date; a date 40 days ahead gives
            // 41 entries. A date 99 or more days ahead is never matched, so the list stops at 99
            // entries.
            if (JieDateTools.compareDate(JieRailTrainTHSRDAO.spicalTicketDate, limitDate, "yyyy/MM/dd") > 0) {
                queryDateList = new ArrayList<>();
                for (int i = 0; i < 99; i++) {
                    String date = JieDateTools.getDateFromToday(i, "yyyy/MM/dd");
                    queryDateList.add(date);
                    if (date.equals(JieRailTrainTHSRDAO.spicalTicketDate)) {
                        break;
                    }
                }
            }
        }

        return queryDateList;
    }

    /**
     * 取得從輸入日期開始的可查詢日期
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @param startDate 開始日期
     * @return arraylist 物件
     */
    public static ArrayList<String> getQueryDateListFromStartDate(String queryType, String startDate) {
        // Keeps the dates from startDate onward. If startDate is not in the list, the result is
        // empty.
        ArrayList<String> queryDateList = getQueryDateList(queryType);
        ArrayList<String> newQueryDateList = new ArrayList<>();
        boolean isStart = false;
        for (String date : queryDateList) {
            if (date.equals(startDate)) {
                isStart = true;
            }

            if (isStart) {
                newQueryDateList.add(date);
            }
        }
        return newQueryDateList;
    }

    /**
     * 取得可查詢時間 (台鐵24小時整點、高鐵5點~23點每半小時)
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @return arraylist 物件
     */
    public static ArrayList<String> getQueryTimeList(String queryType) {
        ArrayList<String> queryTimeList = new ArrayList<>();

        if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            // THSR hours 5 to 23, each with :00 and :30, give 38 entries from 05:00 to 23:30.
            // Hours below 10 get a leading zero so they match the HH form.
            for (int i = 5; i < 24; i++) {
                if (i < 10) {
                    queryTimeList.add("0" + i + ":00");
                    queryTimeList.add("0" + i + ":30");
                } else {
                    queryTimeList.add(i + ":00");
                    queryTimeList.add(i + ":30");
                }
            }
        } else {
            // TRA gives 24 whole hours, 00:00 to 23:00.
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    queryTimeList.add("0" + i + ":00");
                } else {
                    queryTimeList.add(i + ":00");
                }
            }
        }
        return queryTimeList;
    }

    /**
     * 取得目前查詢時間 (高鐵為目前小時的 :00 或 :30，台鐵為目前小時的 :00)
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @return 時間
     */
    public static String getCurrentQueryTime(String queryType) {
        String hour = JieDateTools.getTodayString("HH");
        String queryTime;

        // 高鐵0~5點時預設是5點
        if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            int hourInt = Integer.parseInt(JieDateTools.getTodayString("HH"));
            // Hours 0 through 5 all map to 05:00, the first THSR slot. Later hours round the
            // minute down to the half hour: 14:42 becomes 14:30 and 14:12 becomes 14:00.
            if ((hourInt >= 0) && (hourInt <= 5)) {
                queryTime = "05:00";
            } else {
                int minute = Integer.parseInt(JieDateTools.getTodayString("mm"));
                if (minute >= 30) {
                    queryTime = hour + ":30";
                } else {
                    queryTime = hour + ":00";
                }
            }
        } else {
            // TRA rounds down to the whole hour, so 14:42 becomes 14:00.
            queryTime = hour + ":00";
        }
        return queryTime;
    }

    /**
     * 清除車次查詢歷史記錄
     */
    public static void clear() {
        // Empties the store for all query types at once.
        queryLocalData.clear();
    }

}
