/*
 * Decides whether a fast-booking entry can be ordered yet, by comparing its outbound train date
 * with the furthest open booking date, which depends on today's weekday.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.util.JieDateTools;

public class JieRailFastTRADAO {

    public static int disableOrderMinute = 30;
    /**
     * Built once when the class loads, so it reads 30分鐘 and does not follow later changes to
     * disableOrderMinute.
     */
    public static String disableOrderMinuteMessage = disableOrderMinute + "分鐘";

    public static String getOrderStatus(JieRailFast fast) {
        String orderStatus = "按此訂票";
        JieRailTrain goTrain = fast.getGoTrain();
        // Only a compareDate result of 1 can give 未開放訂票 (not open), and then only when
        // checkSpicalTicketDate rejects the date.
        int compare = JieDateTools.compareDate(goTrain.date, JieRailFastTRADAO.getEnableOrderDate(), "yyyy/MM/dd");
        if (compare == 1) {
            if (JieRailTrainTRADAO.checkSpicalTicketDate(goTrain.date)) {
                orderStatus = "按此訂票";
            } else {
                orderStatus = "未開放訂票";
            }
        } else {
            orderStatus = "按此訂票";
        }
        return orderStatus;
    }

    /**
     * Weekday names are matched in Chinese and English. Friday uses 30 and Saturday 29 instead of
     * 28, so both reach the Sunday four weeks ahead.
     */
    public static String getEnableOrderDate() {
        String enableOrderDate;
        if (JieDateTools.getTodayString("EEEE").equals("星期五") || JieDateTools.getTodayString("EEEE").equals("Friday")) {
            enableOrderDate = JieDateTools.getDateFromToday(28 + 2, "yyyy/MM/dd");
        } else if (JieDateTools.getTodayString("EEEE").equals("星期六") || JieDateTools.getTodayString("EEEE").equals("Saturday")) {
            enableOrderDate = JieDateTools.getDateFromToday(28 + 1, "yyyy/MM/dd");
        } else {
            enableOrderDate = JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
        }
        return enableOrderDate;
    }

}
