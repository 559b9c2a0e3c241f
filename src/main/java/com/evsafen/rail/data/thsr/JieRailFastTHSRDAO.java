/*
 * Decides whether a THSR go trip can be booked yet, by comparing its date with a booking-open date
 * that depends on today's weekday.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.util.JieDateTools;

public class JieRailFastTHSRDAO {

	public static int disableOrderMinute = 60;
	public static String disableOrderMinuteMessage = "1小時";

	public static String getOrderStatus(JieRailFast rail) {
		// When compareDate returns 1 for the go-train date against the opening date, the trip is
		// bookable only if the special-ticket date check accepts it.
		JieRailTrain trainInfo = rail.getGoTrain();
		//檢查未開放訂票
		if (JieDateTools.compareDate(rail.getGoTrain().date, getEnableOrderDate(), "yyyy/MM/dd") == 1) {
			//檢查特殊票
			if (JieRailTrainTHSRDAO.checkSpicalTicketDate(trainInfo.date)) {
				return "按此訂票";
			} else {
				return "未開放訂票";
			}
		}
		return "按此訂票";
	}

	/**
	 * 取得可以開放訂票的日期
	 *
	 * @return 日期
	 */
	public static String getEnableOrderDate() {
		//星期五
		if (JieDateTools.getTodayString("EEEE").equals("星期五") || JieDateTools.getTodayString("EEEE").equals("Friday")) {
			// On a Friday, 30 days ahead and, on a Saturday, 29 days ahead both land on the Sunday
			// four weeks later; other days get 28.
			return JieDateTools.getDateFromToday(30, "yyyy/MM/dd");
		}
		//星期六
		else if (JieDateTools.getTodayString("EEEE").equals("星期六") || JieDateTools.getTodayString("EEEE").equals("Saturday")) {
			return JieDateTools.getDateFromToday(29, "yyyy/MM/dd");
		}
		//其他日
		return JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
	}
}
