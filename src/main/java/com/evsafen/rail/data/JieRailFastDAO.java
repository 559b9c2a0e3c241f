/*
 * Keeps saved ticket-grab entries in a per-type JieLocalData store, creating each store the first
 * time its type is asked for. Single-entry operations pick the store from the entry's own
 * queryType. List-content builders read JieRailQueryTypeDAO.defaultQueryType to choose TRA, THSR
 * or both. getOrderStatus checks the departure cutoff and then defers to the per-type DAO.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.content.JieRailFastListContent;
import com.evsafen.rail.data.thsr.JieRailFastTHSRDAO;
import com.evsafen.rail.data.tra.JieRailFastTRADAO;
import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class JieRailFastDAO {

    // 資料
    private static final HashMap<String, JieLocalData> fastDataMap = new HashMap<>();

    // 取得資料
    private static JieLocalData getFastData(String queryType) {
        // 建立檔次資料
        if (!fastDataMap.containsKey(queryType)) {
            // The store file name is the type plus "Fast.data", so "TRA" uses "TRAFast.data". Each
            // type gets exactly one store.
            fastDataMap.put(queryType, new JieLocalData(queryType + "Fast.data"));
        }

        return fastDataMap.get(queryType);
    }

    // 取得清單
    public static ArrayList<JieRailFast> getFastList(String queryType) {
        // The list comes from the store on each call and is cast to JieRailFast.
        return (ArrayList<JieRailFast>) getFastData(queryType).getDataList(JieRailFast.class);
    }

    // 是否包含檔次
    public static boolean contains(JieRailFast fast) {
        // contains, insert and remove all route by fast.queryType, so an entry's type decides
        // which store it touches.
        return getFastData(fast.queryType).contains(fast);
    }

    // 插入車次
    public static void insert(JieRailFast fast) {
        getFastData(fast.queryType).insert(fast);
    }

    // 移除車次
    public static void remove(JieRailFast fast) {
        getFastData(fast.queryType).remove(fast);
    }

    // 交換位置
    public static void swap(String queryType, int positionA, int positionB) {
        // Both positions are indexes within that one type's store.
        getFastData(queryType).swap(positionA, positionB);
    }

    // =========================
    // 檔次清單
    // =========================

    // 取得檔次清單
    public static ArrayList<JieRailFastListContent> getFastListContentList() {
        // "TRA" or "THSR" gives one content and "ALL" gives TRA then THSR. Any other value returns
        // an empty list.
        ArrayList<JieRailFastListContent> fastListContentList = new ArrayList<>();

        // 根據訂票類型塞入內容
        switch (JieRailQueryTypeDAO.defaultQueryType) {
            case "TRA":
                fastListContentList.add(getFastListContent("TRA"));
                break;
            case "THSR":
                fastListContentList.add(getFastListContent("THSR"));
                break;
            case "ALL":
                fastListContentList.add(getFastListContent("TRA"));
                fastListContentList.add(getFastListContent("THSR"));
                break;
        }

        return fastListContentList;
    }

    private static JieRailFastListContent getFastListContent(String queryType) {
        JieRailFastListContent content = new JieRailFastListContent();
        content.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "搶票快手";
        content.fastList = getFastList(queryType);
        return content;
    }

    public static ArrayList<JieRailFastListContent> updateFastList(ArrayList<JieRailFastListContent> fastListContentList) {
        // 複製一份
        ArrayList<JieRailFastListContent> newFastListContentList = new ArrayList<>(fastListContentList);
        // 根據訂票類型回傳資料
        switch (JieRailQueryTypeDAO.defaultQueryType) {
            case "TRA":
                newFastListContentList.get(0).fastList = getFastList("TRA");
                break;
            case "THSR":
                newFastListContentList.get(0).fastList = getFastList("THSR");
                break;
            case "ALL":
                newFastListContentList.get(0).fastList = getFastList("TRA");
                newFastListContentList.get(1).fastList = getFastList("THSR");
                break;
        }
        return newFastListContentList;
    }

    // 取得停止訂票訊息
    public static String getDisableOrderMinuteMessage(String queryType) {
        String message = "";

        // Types other than "TRA" and "THSR" get an empty message.
        if (queryType.equals("TRA")) {
            message = JieRailFastTRADAO.disableOrderMinuteMessage;
        } else if (queryType.equals("THSR")) {
            message = JieRailFastTHSRDAO.disableOrderMinuteMessage;
        }

        return message;
    }

    // 取得訂票狀態
    public static String getOrderStatus(JieRailFast fast) {
        String orderStatus = "";

        // 判斷停止訂票時間
        JieRailTrain goTrain = fast.getGoTrain();
        // The date and departure time are joined and parsed as "yyyy/MM/dd HH:mm".
        Date departureTime = JieDateTools.getDateFromString(goTrain.date + " " + goTrain.departureTime, "yyyy/MM/dd HH:mm");
        long timeIntervalMinute = JieDateTools.timeIntervalSinceNowMinute(departureTime);
        // Types other than "TRA" and "THSR" keep a threshold of 0.
        int disableOrderMinute = 0;

        // 根據訂票類型進行判斷
        if (fast.queryType.equals("TRA")) {
            disableOrderMinute = JieRailFastTRADAO.disableOrderMinute;
        } else if (fast.queryType.equals("THSR")) {
            disableOrderMinute = JieRailFastTHSRDAO.disableOrderMinute;
        }

        // 在停止訂票時間前才進行搶票
        if (timeIntervalMinute >= disableOrderMinute) {
            // 根據訂票類型判斷訂票狀態
            if (fast.queryType.equals("TRA")) {
                orderStatus = JieRailFastTRADAO.getOrderStatus(fast);
            } else if (fast.queryType.equals("THSR")) {
                orderStatus = JieRailFastTHSRDAO.getOrderStatus(fast);
            }
        } else {
            // 已截止訂票
            orderStatus = "已截止訂票";
        }

        return orderStatus;
    }
}
