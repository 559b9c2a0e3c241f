/*
 * Returns the city list for a rail type. On a map miss, "TRA" falls back to JieRailCityTRADAO.
 * "THSR" and any other type return null, so callers must handle a missing list.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.tra.JieRailCityTRADAO;
import com.evsafen.rail.vo.JieRailCity;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailCityDAO {

    // 城市清單
    private static final HashMap<String, ArrayList<JieRailCity>> cityMap = new HashMap<>();

    public static ArrayList<JieRailCity> getCityList(String queryType) {
        // 取得資料
        ArrayList<JieRailCity> cityList = cityMap.get(queryType);

        // 如果是空的就重讀
        if (cityList == null) {
            // A list loaded here is returned but is not put into cityMap.
            if (queryType.equals("TRA")) {
                cityList = JieRailCityTRADAO.getCityList();
            } else if (queryType.equals("THSR")) {
                // 高鐵沒有城市資料
            }
        }

        return cityList;
    }

}
