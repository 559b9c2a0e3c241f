/*
 * Builds the station list by merging two station maps cut out of a bundled page-source asset with
 * a bundled station JSON array that supplies addresses and coordinates. The raw text is loaded
 * into JieRailCityTRADAO.cityAndStationSourceData on first use, and the two extracted maps are
 * cached in static fields. Later calls skip the extraction but still read and parse
 * TDX_TRA_STATION.json. parseStationList turns each city-code key into stations and looks up each
 * one by name in the JSON array.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.Iterator;

public class JieRailStationTRADAO {

    public static final String[] bigStationArray = new String[] {
            "基隆", "七堵", "板橋", "樹林", "瑞芳", "南港", "松山", "臺北",
            "萬華", "桃園", "中壢", "新竹", "竹南", "苗栗", "豐原", "臺中",
            "彰化", "員林", "斗六", "民雄", "嘉義", "新營", "臺南", "岡山",
            "新左營", "高雄", "屏東", "潮州", "臺東", "玉里", "花蓮", "蘇澳新",
            "宜蘭", "成功", "集集", "六家", "內灣", "平溪", "沙崙"
    };
    private static String stationSourceData;
    private static String lineStationSourceData;

    public static ArrayList<JieRailStation> getStationList() {

        ArrayList<JieRailStation> list = new ArrayList<>();

        String stations = JieIOTools.readAssets("TDX_TRA_STATION.json");
        ArrayList<JieJSONObject> stationArray = new JieJSONObject(stations).getJSONArrayList();

        // This field is shared with JieRailCityTRADAO, so it is read from assets only when neither
        // class has loaded it yet.
        if (JieRailCityTRADAO.cityAndStationSourceData == null) {
            JieRailCityTRADAO.cityAndStationSourceData = JieIOTools.readAssets("TRA_CITY_AND_STATION.txt");
        }
        // Both maps are rebuilt together when either one is missing.
        if (stationSourceData == null || lineStationSourceData == null) {
            // The map literal runs from "var stationMap = " to the next ";". Removing newlines and
            // spaces leaves compact JSON text.
            stationSourceData = JieStringTools.substringAfterFromTo(JieRailCityTRADAO.cityAndStationSourceData, "var stationMap = ", ";");
            stationSourceData = JieStringTools.removeAllNextLineAndSpaces(stationSourceData);
            lineStationSourceData = JieStringTools.substringAfterFromTo(JieRailCityTRADAO.cityAndStationSourceData, "var lineStationMap = ", "</script>");
            lineStationSourceData = JieStringTools.removeAllNextLineAndSpaces(lineStationSourceData);
            lineStationSourceData = JieStringTools.removeAllNextLineAndSpaces(lineStationSourceData);
            // Drops the trailing comma before a closing brace so the text parses as JSON: ...",}
            // becomes ..."}.
            lineStationSourceData = lineStationSourceData.replace("\",}", "\"}");
            // Spaces are already gone, so "var bikeSelecterDesc" appears as "varbikeSelecterDesc";
            // everything from there on is cut off.
            if (lineStationSourceData.contains("varbikeSelecterDesc")) {
                lineStationSourceData = JieStringTools.substringTo(lineStationSourceData, "varbikeSelecterDesc");
            }
        }

        // Stations from stationMap come first and line-map stations second, with no merging of
        // entries the two maps share.
        list.addAll(parseStationList(stationSourceData, stationArray));
        list.addAll(parseStationList(lineStationSourceData, stationArray));

        return list;
    }

    /**
     * Each key is a city code mapping to an array of objects with "code" and "name"; the code
     * becomes both id and ticketCode. Every station scans stationArray linearly and the first name
     * match wins. Stations with no match keep JieRailStation's default address and coordinates.
     */
    private static ArrayList<JieRailStation> parseStationList(String allStations, ArrayList<JieJSONObject> stationArray) {
        ArrayList<JieRailStation> list = new ArrayList<>();
        JieJSONObject json = new JieJSONObject(allStations);
        Iterator<String> iterator = json.getJsonObject().keys();
        while (iterator.hasNext()) {
            String cityCode = iterator.next();
            ArrayList<JieJSONObject> stations = json.getJSONArrayList(cityCode);
            for (JieJSONObject stationObject : stations) {
                JieRailStation station = new JieRailStation();
                station.id = stationObject.getString("code");
                station.name = stationObject.getString("name");
                station.cityCode = cityCode;
                station.ticketCode = station.id;
                for (JieJSONObject obj : stationArray) {
                    if (station.name.equals(obj.getObject("StationName").getString("Zh_tw"))) {
                        station.address = obj.getString("StationAddress");
                        station.lat = obj.getObject("StationPosition").getDouble("PositionLat");
                        station.lng = obj.getObject("StationPosition").getDouble("PositionLon");
                        // Coordinates of -1,-1 are printed for checking, except for 南方小站.
                        if (station.lat ==-1 && station.lng ==-1 && !station.name.equals("南方小站")) {
                            JiePrint.print(station.name + " = " + station.lat + "," + station.lng);
                        }
                        break;
                    }
                }
                list.add(station);
            }
        }
        return list;
    }
}
