/*
 * Fetches a settings page once, pulls a JSON block out of an HTML comment, and keeps the
 * open-booking dates for TRA and THSR in one static list. Callers run loadOpenBookingDateList
 * first, then filter the list by type with getOpenBookingDateList. It also builds one list-content
 * object per rail type selected by JieRailQueryTypeDAO.defaultQueryType.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.content.JieRailOpenBookingDateListContent;
import com.evsafen.rail.vo.JieRailDate;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

public class JieRailDateDAO {

    // 開放訂票日期
    private static final ArrayList<JieRailDate> openDateList = new ArrayList<>();

    // 取得訂票日期清單
    public static ArrayList<JieRailOpenBookingDateListContent> getOpenBookingDateListContentList() {
        // "ALL" yields TRA then THSR, while "TRA" or "THSR" yields one entry. Any other value
        // leaves the list empty.
        ArrayList<JieRailOpenBookingDateListContent> openBookingDateListContentList = new ArrayList<>();

        // 根據訂票類型塞入內容
        switch (JieRailQueryTypeDAO.defaultQueryType) {
            case "ALL":
                openBookingDateListContentList.add(getOpenBookingDateListContent("TRA"));
                openBookingDateListContentList.add(getOpenBookingDateListContent("THSR"));
                break;
            case "TRA":
                openBookingDateListContentList.add(getOpenBookingDateListContent("TRA"));
                break;
            case "THSR":
                openBookingDateListContentList.add(getOpenBookingDateListContent("THSR"));
                break;
        }

        return openBookingDateListContentList;
    }

    private static JieRailOpenBookingDateListContent getOpenBookingDateListContent(String queryType) {
        JieRailOpenBookingDateListContent content = new JieRailOpenBookingDateListContent();
        content.queryType = queryType;
        // The label is the display name of the type followed by "開放訂票日期".
        content.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "開放訂票日期";
        return content;
    }

    // 取得開放訂票日期
    public static ArrayList<JieRailDate> getOpenBookingDateList(String type) {
        // 尚未載入日期時印出提示
        if (openDateList.isEmpty()) {
            // An empty list is only logged; the filter below still runs and returns no matches.
            JiePrint.print("尚未載入日期資料");
        }

        // Filters the shared list to entries whose type field equals the argument, for example
        // only the "THSR" dates.
        return (ArrayList<JieRailDate>) JieArrayListTools.getObjectArrayListByKey("type", type, openDateList);
    }

    // 載入開放訂票日期
    public static void loadOpenBookingDateList(final JieResponse response) {
        // 判斷看看是不是第一次載入
        if (openDateList.isEmpty()) {
            // 設定檔網址
            final String configUrl = "https://settings.example/2025/10/openorderticketdate.html";
            // The download runs only while the list is empty. After a failed load, or a config
            // with no entries, the next call fetches again.
            JiePrint.print(configUrl);
            // 開始取得設定檔
            JieHttpClient.get(configUrl, new JieResponse() {
                @Override
                public void onSuccess(Object obj, JiePassObject passObj) {
                    // 進行資料解析
                    // 取得設定值
                    String config = obj.toString();
                    // Keeps only the text between "<!--<config>" and "</config>-->". A page
                    // containing <!--<config>{"TRA":[...],"THSR":[...]}</config>--> therefore
                    // yields just the JSON object.
                    config = JieStringTools.substringAfterFromTo(config
                            , "<!--<config>", "</config>-->");
                    JieJSONObject json = new JieJSONObject(config);

                    // 解析
                    // 台鐵
                    parseOpenBookingDate("TRA", json);
                    // 高鐵
                    parseOpenBookingDate("THSR", json);

                    // 成功
                    response.onSuccess("LOAD_SUCCESS");
                }

                @Override
                public void onFailure(String message, JiePassObject passObj) {
                    // The raw error goes to the log, and the caller receives a fixed message.
                    loadOpenBookingDateListFailure(message, response);
                }
            });
        } else {
            // 回傳成功訊息
            response.onSuccess("LOAD_SUCCESS");
        }
    }

    /**
     * The caller's response gets only the generic message, never the underlying error text.
     */
    private static void loadOpenBookingDateListFailure(String errorMessage, JieResponse response) {
        // 顯示錯誤訊息
        JiePrint.print("載入日期發生錯誤 = " + errorMessage);
        // 回傳失敗
        response.onFailure("載入日期發生錯誤");
    }

    // 解析訂票日期
    private static void parseOpenBookingDate(String queryType, JieJSONObject json) {
        // Each object in the array under the type key becomes one JieRailDate, read from the Name,
        // Range, OpenDate and EndDate fields and appended to the shared list.
        ArrayList<JieJSONObject> jsonList = json.getJSONArrayList(queryType);
        for (JieJSONObject data : jsonList) {
            JieRailDate openDate = new JieRailDate();
            // 儲存類型
            openDate.type = queryType;
            // 儲存名稱
            openDate.name = data.getString("Name");
            // 儲存範圍
            openDate.range = data.getString("Range");
            // 儲存開始
            openDate.openDateString = data.getString("OpenDate");
            // 儲存結束
            openDate.endDateString = data.getString("EndDate");
            // 儲存開放日期
            openDateList.add(openDate);
        }
    }

}
