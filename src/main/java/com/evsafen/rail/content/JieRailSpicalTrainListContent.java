/*
 * Turns the inherited train list into a seat-query step. When orderMode is "查詢剩餘座位", tapping a
 * train's order action opens JieRailBookingActivity for a one-way ticket with that train and the
 * inherited from and to stations. In any other order mode the tap does nothing.
 */
package com.evsafen.rail.content;

import com.evsafen.rail.activity.JieRailBookingActivity;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailTrain;

public class JieRailSpicalTrainListContent extends JieRailTrainListContent {
    public String orderMode = "";
    public JieRailOrder order = null;

    @Override
    protected void clickOrderTicket(int position) {
        JieRailTrain train = (JieRailTrain) getItem(position);
        if(orderMode.equals("查詢剩餘座位")) {
            openActivity(JieRailBookingActivity.class, "訂單程車票", train, fromStation, toStation);
        }
    }
}
