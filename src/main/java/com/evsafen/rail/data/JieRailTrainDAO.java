/*
 * Routes train queries and train-detail lookups to the TRA or THSR data classes, chosen by a query
 * type of exactly "TRA" or "THSR". It also builds the tab labels and the per-tab train lists for a
 * results screen. The label array and the content map use the same label strings, so each label
 * can look up its list in the map. Order-status strings, such as those returned by the THSR
 * order-status check, are mapped to display colors here.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.rail.data.tra.JieRailTrainTRADAO;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTrainDAO {

	public static void queryTrainList(String queryType, JieRailStation fromStation, JieRailStation toStation,
									  String goTripDate, String returnTripDate, JieResponse response) {
		// Any query type other than the two handled values does nothing, so the response is never
		// called back.
		if (queryType.equals("TRA")) {
			JieRailTrainTRADAO.queryTrainList(fromStation, toStation, goTripDate, returnTripDate, response);
		} else if (queryType.equals("THSR")) {
			JieRailTrainTHSRDAO.queryTrainList(fromStation, toStation, goTripDate, returnTripDate, response);
		}
	}

	public static String[] getTrainListContentLabelArray(String queryType, int selectedId) {
		// Starts empty, so an unknown query type or selected id yields a zero-length array rather
		// than null.
		String[] trainListOrderList = new String[]{};
		//TRA訂票模式
		if (queryType.equals("TRA")) {
			// For TRA, id 0 gives four tabs and id 1 gives two; any other id keeps the empty
			// array.
			if (selectedId == 0) {
				//所有
				trainListOrderList = new String[]{"所有列車", "對號列車", "非對號列車", "身障座"};
			} else if (selectedId == 1) {
				trainListOrderList = new String[]{"對號列車", "身障座"};
			}
			//THSR訂票模式
		} else if (queryType.equals("THSR")) {
			// For THSR, ids 0, 1 and 2 give all three car classes, standard only, or business
			// only.
			if (selectedId == 0) {
				//所有
				trainListOrderList = new String[]{"標準車廂", "商務車廂", "自由座車廂"};
			} else if (selectedId == 1) {
				trainListOrderList = new String[]{"標準車廂"};
			} else if (selectedId == 2) {
				trainListOrderList = new String[]{"商務車廂"};
			}
		}
		return trainListOrderList;
	}

	public static HashMap<String, ArrayList<JieRailTrain>> getTrainListContentMap(String queryType, ArrayList<JieRailTrain> trainList, int selectedId) {
		HashMap<String, ArrayList<JieRailTrain>> trainListContentMap = new HashMap<>();
		if (queryType.equals("TRA")) {
			// Ids 0 and 1 both continue to the two puts after this block, which replace these keys
			// with freshly filtered lists; any other id returns the empty map.
			if (selectedId == 0) {
				trainListContentMap.put("所有列車", trainList);
				trainListContentMap.put("對號列車", JieRailTrainTRADAO.getTicketTrainList(trainList));
				trainListContentMap.put("非對號列車", JieRailTrainTRADAO.getNoTicketTrainList(trainList));
				trainListContentMap.put("身障座", JieRailTrainTRADAO.getHandicappedTrainList(trainList));
			} else if (selectedId != 1) {
				return trainListContentMap;
			}
			trainListContentMap.put("對號列車", JieRailTrainTRADAO.getTicketTrainList(trainList));
			trainListContentMap.put("身障座", JieRailTrainTRADAO.getHandicappedTrainList(trainList));
		} else if (queryType.equals("THSR")) {
			// Ids 0, 1 and 2 all reach the business-car put after this block; any other id returns
			// the empty map.
			if (selectedId == 0) {
				trainListContentMap.put("標準車廂", JieRailTrainTHSRDAO.getStandardTrainList(trainList));
				trainListContentMap.put("商務車廂", JieRailTrainTHSRDAO.getBusinessTrainList(trainList));
				trainListContentMap.put("自由座車廂", JieRailTrainTHSRDAO.getFreeSeatTrainList(trainList));
				trainListContentMap.put("標準車廂", JieRailTrainTHSRDAO.getStandardTrainList(trainList));
			} else if (selectedId == 1) {
				trainListContentMap.put("標準車廂", JieRailTrainTHSRDAO.getStandardTrainList(trainList));
			} else if (selectedId != 2) {
				return trainListContentMap;
			}
			trainListContentMap.put("商務車廂", JieRailTrainTHSRDAO.getBusinessTrainList(trainList));
		}
		return trainListContentMap;
	}

	public static int getOrderStatusColor(String orderStatus) {
		// Any status not matched below, including an unrecognized string, keeps the light gray
		// default.
		int color = JieColor.grayLight;
		if (orderStatus.equals("按此訂票")) {
			color = JieColor.lightGreen;
		} else if (orderStatus.equals("未開放訂票")) {
			color = JieColor.cyan;
		} else if (orderStatus.equals("已截止訂票")) {
			color = JieColor.red;
		}
		return color;
	}

	public static void getTrainDetailStationList(JieRailTrain train, JieResponse response) {
		if (train.queryType.equals("TRA")) {
			JieRailTrainTRADAO.getTrainDetailStationList(train, response);
		} else if (train.queryType.equals("THSR")) {
			JieRailTrainTHSRDAO.getTrainDetailStationList(train, response);
		}
	}

	public static String getOrderLimitDateMessage(JieRailTrain train) {
		return "乘車前四週（二十八天）開始預訂，即週一可預訂至四週之後的週一期間內之乘車票，但每逢週五可多預訂二天至四週後之週日乘車票（即逢週五可預訂至四週後之週五、六、日之乘車票）。";
	}
}
