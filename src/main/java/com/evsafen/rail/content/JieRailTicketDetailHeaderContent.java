/*
 * Fills the header of a ticket detail screen from ticket. It sets the going train's colour, a
 * train icon, a title with the two stations, and a description built from each train's date, code
 * and type. A THSR ticket with a return train shows both legs under a "↔" title; every other
 * ticket shows only the going train under "→". Tapping the icon, the title or the description
 * calls openTrainDetail on the host.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.activity.JieRailTicketDetailActivity;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIHeaderContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;

public class JieRailTicketDetailHeaderContent extends JieUIHeaderContent {
    /**
     * Must be set before initView, because initView dereferences it without a null check.
     */
    public JieRailTicket ticket = null;
    @Override
    protected void initView(View v) {
        super.initView(v);

        super.setHeaderBackgroundColor(ticket.getGoTrain().color);
        super.headerIconImageView.setImageResource(R.drawable.ic_train);

        // A return train on a non-THSR ticket is not shown in the header.
        if(ticket.queryType.equals("THSR") && ticket.getBackTrain() != null) {
            super.headerTitleTextView.setText(ticket.getFromStation().name + " ↔ " + ticket.getToStation().name);
            // Two lines result: "去程：" followed by date, code + "次" and type, then a newline and
            // the same pattern for "返程：".
            super.headerDescTextView.setText("去程：" + ticket.getGoTrain().date + " " + ticket.getGoTrain().code + "次 " + ticket.getGoTrain().type + "\n" +
                    "返程：" + ticket.getBackTrain().date + " " + ticket.getBackTrain().code + "次 " + ticket.getBackTrain().type);
        } else {
            super.headerTitleTextView.setText(ticket.getFromStation().name + " → " + ticket.getToStation().name);
            super.headerDescTextView.setText(ticket.getGoTrain().date + " " + ticket.getGoTrain().code + "次 " + ticket.getGoTrain().type);
        }

        addClickListener(headerIconImageView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                openTrainDetail();
            }
        });
        addClickListener(headerTitleTextView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                openTrainDetail();
            }
        });
        addClickListener(headerDescTextView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                openTrainDetail();
            }
        });
    }

    /**
     * The cast requires the host to be a JieRailTicketDetailActivity; any other host throws a
     * ClassCastException on click.
     */
    private void openTrainDetail() {
        ((JieRailTicketDetailActivity)activity).openTrainDetail();
    }
}
