/*
 * Builds the fixed list of twelve THSR stations from two name and code arrays that share one
 * index. Each station then gets its ID, address and coordinates by matching its name against the
 * station records in a bundled JSON asset.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;

import java.util.ArrayList;

public class JieRailStationTHSRDAO {

	private static final String[] stationNameArray = new String[]{
			"南港", "臺北", "板橋", "桃園", "新竹", "苗栗", "臺中", "彰化", "雲林", "嘉義", "臺南", "左營"
	};

	/**
	 * Must keep the same length and order as stationNameArray, since both are read with the same
	 * index.
	 */
	private static final String[] staticCodeArray = new String[]{
			"NanGang", "TaiPei", "BanQiao", "TaoYuan", "XinZhu", "MiaoLi", "TaiZhong", "ZhangHua", "YunLin", "JiaYi", "TaiNan", "ZuoYing"

	};

	/**
	 * 取得高鐵列車站別列表
	 *
	 * @return 高鐵列車站別列表
	 */
	public static ArrayList<JieRailStation> getStationList() {
		String jsonStationString = JieIOTools.readAssets("TDX_THSR_STATION.json");
		ArrayList<JieJSONObject> apiStationList = new JieJSONObject(jsonStationString).getJSONArrayList();

		//初始化站別清單
		ArrayList<JieRailStation> thsrStationList = new ArrayList<>();
		for (int i = 0; i < stationNameArray.length; i++) {
			//加入站別INFO
			JieRailStation station = new JieRailStation();
			station.name = stationNameArray[i];
			station.id = staticCodeArray[i];
			// Ticket code is the 1-based position, so 南港 gets "1" and 左營 gets "12".
			station.ticketCode = (i + 1) + "";
			//比對API資料加入額外欄位
			for (JieJSONObject thsrStationInfo : apiStationList) {
				// Replacing 台 with 臺 lets API names match local names such as 臺北; a station with
				// no match keeps its extra fields unset but is still added.
				String thsrStationName = thsrStationInfo.getObject("StationName").getString("Zh_tw").replace("台", "臺");
				if (station.name.equals(thsrStationName)) {
					station.cityCode = thsrStationInfo.getString("StationID");
					station.address = thsrStationInfo.getString("StationAddress");
					station.lat = thsrStationInfo.getObject("StationPosition").getDouble("PositionLat");
					station.lng = thsrStationInfo.getObject("StationPosition").getDouble("PositionLon");
					break;
				}
			}
			//加入資料
			thsrStationList.add(station);
		}
		return thsrStationList;
	}
}
