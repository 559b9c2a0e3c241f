/*
 * Shows a list of trains for an order and a train list passed at indexes 0 and 1, titling the
 * screen with the route and using the order's mode as subtitle. The list content is filled and
 * updated only after its body layout completes. In remaining-seat mode, a tips footer is added and
 * a status footer is given the date and the query time window.
 */
package com.evsafen.rail.activity;

import android.widget.RelativeLayout;

import com.evsafen.rail.content.JieRailSpicalTrainListContent;
import com.evsafen.rail.data.tra.JieRailAvailableTRADAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieRailSpicalTrainActivity extends JieUIActivity {

    private JieUIStatusFooter statusFooter = null;

    private JieRailOrder order = null;
    private ArrayList<JieRailTrain> trainList = null;

    private JieRailSpicalTrainListContent spicalTrainListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        // The order is assigned inside the check, so nothing is built when index 0 is null.
        if (checkPassObjectNotNull(order = (JieRailOrder) passObject.getObject(0))) {
            // This is an unchecked cast: index 1 must hold an ArrayList of JieRailTrain.
            trainList = (ArrayList<JieRailTrain>) passObject.getObject(1);
            setTitle(order.getFromStation().name + " → " + order.getToStation().name);
            setSubtitle(order.orderMode);
            spicalTrainListContent = new JieRailSpicalTrainListContent();
            addBodyContent(spicalTrainListContent);
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object response, JiePassObject passObject) {
                    spicalTrainListContent.orderMode = order.orderMode;
                    spicalTrainListContent.order = order;
                    spicalTrainListContent.fromStation = order.getFromStation();
                    spicalTrainListContent.toStation = order.getToStation();
                    spicalTrainListContent.trainList = trainList;
                    spicalTrainListContent.update();
                }
            });
            // This is the same mode string that JieRailQueryActivity gives TRA remaining-seat
            // orders.
            if (order.orderMode.equals("查詢剩餘座位")) {
                RelativeLayout tipsFooter = (RelativeLayout) getLayoutInflater(com.evsafen.rail.R.layout.jie_rail_layout_tips_icon_desc_footer);
                footerLayout.addView(tipsFooter);
                statusFooter = new JieUIStatusFooter(this);
                // The bounds of the window come from JieRailAvailableTRADAO, computed from the
                // order's outbound train.
                statusFooter.valueTextView.setText(order.getGoTrain().date + " " + JieRailAvailableTRADAO.getAvailableTicketQueryFromTime(order.getGoTrain()) + " - " + JieRailAvailableTRADAO.getAvailableTicketQueryToTime(order.getGoTrain()) + " 可訂剩餘座位");
            }
            enableBodyBannerAd();
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // The location argument is ignored; the order's arrival station supplies the name and
        // coordinates.
        super.openHotelSiteActivity(
                new JieLocation(
                        order.getToStation().name,
                        order.getToStation().lat,
                        order.getToStation().lng
                )
        );
    }

}
