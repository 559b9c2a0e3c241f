/*
 * Shows the saved rail tickets as a list that can be reordered by dragging, and each row opens the
 * detail screen for its ticket. The owner assigns ticketList, and update() does nothing until both
 * the view exists and the list is set. Once both are ready, update() rebinds the rows and picks
 * either the body banner ad or an in-list ad item based on how many tickets fit on screen. It
 * shows an empty state when there are no tickets. A drag swap is applied both to the DAO's stored
 * order and to ticketList, so the two stay aligned.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.activity.JieRailTicketDetailActivity;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailTicketListContent extends JieUIListContent {
    /**
     * Swapped in place on drag; while it is null, update() returns without touching the rows.
     */
    public ArrayList<JieRailTicket> ticketList = null;

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        enableLongPressDrag(true);

        // Picks up a list that was assigned before the view existed, since update() ignores calls
        // made earlier.
        update();
    }

    public void update() {
        if (!isInitView) return;
        if (ticketList == null) return;

        updateAllItems(ticketList);

        if (!ticketList.isEmpty()) {
            // The banner is turned off first and turned back on only for long lists: if
            // getVisibleItemCount(80) returns 8, seven or more tickets use the banner, and six or
            // fewer get an ad item inside the list.
            activity.disableBodyBannerAd();
            if (ticketList.size() >= activity.getVisibleItemCount(80)-1) {
                activity.enableBodyBannerAd();
            } else {
                addAdItem();
            }
        }

        checkDefault();
    }

    private void checkDefault() {
        // The empty state builds its text from label, and its button opens the query screen for
        // "TRA" or "THSR" depending on which name label contains; finish() runs even when label
        // matches neither.
        if (ticketList.isEmpty()) {
            updateDefaultLayout(R.drawable.ic_label, "目前沒有"+label, "按此訂票");
            enableDefaultLayoutDescButton(new JieCallback() {
                @Override
                public void onComplete(Object obj, JiePassObject args) {
                    if (label.contains("台鐵")) {
                        openActivity(JieRailQueryActivity.class, "TRA");
                    } else if (label.contains("高鐵")) {
                        openActivity(JieRailQueryActivity.class, "THSR");
                    }

                    activity.finish();
                }
            });
            showDefaultLayout();
            activity.enableBodyBannerAd(1);
        } else {
            hideDefaultLayout();
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int index) {
        JieRailTicket ticket = (JieRailTicket) getItem(index);
        // The tag and the icon both take their colour from the outbound train, even for round
        // trips.
        JieRailTrain train = ticket.getGoTrain();

        holder.tagTextView.setVisibility(View.VISIBLE);
        holder.tagTextView.setText(train.type);
        holder.tagTextView.setTextColor(train.color);
        holder.setTagTextViewBackgroundColor(0);

        holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_train);
        holder.iconImageView.setColorFilter(train.color);

        // Only "THSR" round trips get the two-way arrow and a second line for the return train.
        if (ticket.queryType.equals("THSR") && ticket.getBackTrain() != null) {
            JieRailTrain backTrain = ticket.getBackTrain();
            holder.titleTextView.setText(ticket.getFromStation().name+" ↔ "+ticket.getToStation().name);
            holder.descTextView.setText(train.code+"次 "+train.date+" "+train.departureTime+"\n"+backTrain.code+"次 "+backTrain.date+" "+ backTrain.departureTime);
        } else {
            holder.titleTextView.setText(ticket.getFromStation().name+" → "+ticket.getToStation().name);
            holder.descTextView.setText(train.code+"次 "+train.date+" "+train.departureTime);
        }

        JieTextViewTools.setAutoSize(holder.descTextView, 14, 12, 10);

        // A ticket that has not expired shows a red button with its pickup code, or a lookup
        // prompt for the placeholder value; an expired ticket shows a grey button.
        if (!JieRailTicketDAO.checkExpired(ticket)) {
            if (ticket.code.equals("線上訂票紀錄")) {
                holder.valueTextView.setText("查詢線上\n訂票紀錄");
            } else {
                holder.valueTextView.setText("取票代碼\n"+ticket.code);
            }
            holder.setValueTextViewBackgroundColor(JieColor.red);
        } else {
            holder.valueTextView.setText("已過期");
            holder.setValueTextViewBackgroundColor(JieColor.gray);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int index) {
        openActivity(JieRailTicketDetailActivity.class, (JieRailTicket) getItem(index));
    }

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_rail_layout_list_ticket;
    }

    @Override
    protected void swapItemViewHolder(JieUIListItemViewHolder holderA, JieUIListItemViewHolder holderB, int fromPosition, int toPosition) {
        super.swapItemViewHolder(holderA, holderB, fromPosition, toPosition);

        // Only queryType is read from this ticket, to choose which stored list the DAO reorders;
        // the in-memory list is then swapped with the same positions, so both orders agree.
        JieRailTicket ticket = (JieRailTicket) getItem(fromPosition);
        JieRailTicketDAO.swap(ticket.queryType, fromPosition, toPosition);
        JieArrayListTools.swap(ticketList, fromPosition, toPosition);
    }

}
