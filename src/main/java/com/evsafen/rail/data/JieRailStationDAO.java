/*
 * Provides station lists per query type and picks stations for a new search. getStationList fills
 * a static per-type cache on first use from the TRA or THSR source, and the other list lookups go
 * through it. The default from and to stations come from the newest entry in JieRailQueryDAO's
 * history. With no history, they fall back to the station nearest the user or to fixed names.
 * Station objects are shared through the cache, so the distance written by getNearestFromStation
 * is seen by later callers.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.thsr.JieRailStationTHSRDAO;
import com.evsafen.rail.data.tra.JieRailStationTRADAO;
import com.evsafen.rail.vo.JieRailQuery;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 車站資料存取類別
 *
 */
public class JieRailStationDAO {

    // 車站清單資料
    private final static HashMap<String, ArrayList<JieRailStation>> stationMap = new HashMap<>();

    /**
     * 確認是否已經載入車站資料
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @param callback  Callback 物件
     */
    public static void checkLoadStationList(final String queryType, final JieCallback callback) {
        // The callback runs in both branches: at once when the type is already cached, or from the
        // loader's complete step after load has filled the cache.
        ArrayList<JieRailStation> stationList = stationMap.get(queryType);

        // 若尚未載入車站資料，則進行載入 (載入完成後，會呼叫 Callback 物件)
        if (stationList == null) {
            new JieLoader() {

                @Override
                public void load() {
                    getStationList(queryType);
                }

                @Override
                public void complete() {
                    callback.onComplete();
                }
            };
        } else {
            callback.onComplete();
        }
    }

    /**
     * 取得車站清單
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @return arraylist 物件
     */
    public static ArrayList<JieRailStation> getStationList(String queryType) {
        // A type other than TRA or THSR leaves stationList null, and that null is stored and
        // returned.
        ArrayList<JieRailStation> stationList = stationMap.get(queryType);
        if (stationList == null) {
            if (queryType.equals(JieRailQueryTypeDAO.TRA)) {
                stationList = JieRailStationTRADAO.getStationList();
            } else if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
                stationList = JieRailStationTHSRDAO.getStationList();
            }
            stationMap.put(queryType, stationList);
        }
        return stationList;
    }


    /**
     * 取得離使用者最近的車站 (多個站則回傳第一站)
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @return JieRailStation 物件
     */
    public static JieRailStation getNearestFromStation(String queryType) {
        ArrayList<JieRailStation> stationList = getStationList(queryType);
        for (JieRailStation station : stationList) {
            // Writes the distance into the cached station objects themselves before ordering by
            // it.
            station.dis = JieLocationTools.getDistanceFromUser(station.lat, station.lng);
        }

        stationList = JieArrayListTools.orderByKeyList("dis", stationList);
        // Throws if the station list for the type is empty.
        return stationList.get(0);
    }

    /**
     * 取得預設出發車站
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @return JieRailStation 物件
     */
    public static JieRailStation getDefaultFromStation(String queryType) {
        ArrayList<JieRailQuery> queryList = JieRailQueryDAO.getQueryList(queryType);

        // 若還未有查詢紀錄，則由使用者位置距離最近車站開始查詢
        if (queryList.size() == 0) {
            // Without history, the choice depends on the user's position as JieLocationTools
            // reports it.
            return getNearestFromStation(queryType);
        } else {
            // 由查詢紀錄最新的起迄車站開始查詢
            return queryList.get(0).getFromStation();
        }
    }

    /**
     * 取得預設目的地車站
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @param fromStation 出發車站
     * @return JieRailStation 物件
     */
    public static JieRailStation getDefaultToStation(String queryType, JieRailStation fromStation) {
        ArrayList<JieRailQuery> queryList = JieRailQueryDAO.getQueryList(queryType);

        // 若還未有查詢紀錄，則使用預設的目的地車站
        if (queryList.size() == 0) {
            // 若初始車站為台北，則預設查詢桃園
            if (fromStation.name.equals("臺北")) {
                return getStationByName(queryType, "桃園");
            } else {
                return getStationByName(queryType, "臺北");
            }
        } else {
            // 由查詢紀錄最新的起迄車站開始查詢
            return queryList.get(0).getToStation();
        }
    }

    /**
     * 取得車站物件
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @return JieRailStation 物件
     */
    public static JieRailStation getStationByName(String queryType, String stationName) {
        // Matches on the name field of the cached list for the given type.
        return JieArrayListTools.getObjectByKey("name", stationName, getStationList(queryType));
    }

    /**
     * 取得車站清單
     *
     * @param cityCode 縣市代號
     * @param queryType 查詢種類 (TRA、THSR)
     * @return arraylist 物件
     */
    public static ArrayList<JieRailStation> getStationListByCityCode(String queryType, String cityCode) {
        return JieArrayListTools.getObjectArrayListByKey("cityCode", cityCode, getStationList(queryType));
    }

    /**
     * 取得大站清單中的 Index
     *
     * @param stationList arraylist 物件
     * @return Index
     */
    public static int getBigStationIndex(ArrayList<JieRailStation> stationList) {
        // Returns the index of the first big station in list order, or -1 when there is none or
        // the list is empty.
        for (int i = 0; i < stationList.size(); i++) {
            if (isBigStation(stationList.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 判斷車站是否為大站
     * @param stationName 車站名稱
     * @return 是否為大站
     */
    public static boolean isBigStation(String stationName) {
        // Checks against the TRA big-station array, whatever the query type of the list being
        // searched.
        return JieArrayListTools.arrayToList(JieRailStationTRADAO.bigStationArray).contains(stationName);
    }

    /**
     * 取得車站位置
     *
     * @param queryType   查詢種類 (TRA、THSR)
     * @param stationName 車站名稱
     * @return 車站地點
     */
    public static JieLocation getStationLocation(String queryType, String stationName) {
        // The name must match a station in the list, because station is dereferenced right away.
        JieRailStation station = getStationByName(queryType, stationName);
        JieLocation location = new JieLocation(station.name, station.lat, station.lng);

        // A station named 臺北 becomes 高鐵臺北站 for THSR and 臺北車站 for any other type.
        if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            location.name = "高鐵" + location.name + "站";
        } else {
            location.name = location.name + "車站";
        }
        return location;
    }
}
