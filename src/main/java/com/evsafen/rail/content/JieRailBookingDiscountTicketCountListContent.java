/*
 * Builds the ticket-count step of a rail booking flow. setData adds one row per fare type plus a
 * next button, and setItemViewHolder sends each row to setDiscountTicketCount. That method shows
 * the row's current count and opens a picker that writes the chosen count back into a per-type
 * field. The adult count lives in the inherited ticketCount field and the four discount counts
 * live here. sendNext checks the total against the trip-type cap, copies all five counts into the
 * shared order, then opens either the person-ID step or the order step. order must be set before
 * setData, which reads its train type.
 */
package com.evsafen.rail.content;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailBookingDiscountTicketPersonIdActivity;
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

public class JieRailBookingDiscountTicketCountListContent extends JieRailBookingListContent {

    /* 訂票張數 */
    private static final int SET_DISCOUNT_TICKET_COUNT_ADULT = 200;
    /**
     * Row type keys: each is compared with activity.getInt(getItem(position)) when binding, so
     * none may equal another row key used in the same list.
     */
    private static final int SET_DISCOUNT_TICKET_COUNT_CHILD = 201;
    private static final int SET_DISCOUNT_TICKET_COUNT_LOVE = 202;
    private static final int SET_DISCOUNT_TICKET_COUNT_OLD = 203;
    private static final int SET_DISCOUNT_TICKET_COUNT_STUDENT = 204;

    /* 優惠票張數 */
    private int discountTicketCountChild = 0;
    /**
     * Each starts at zero and changes only through the picker callback; sendNext adds them to the
     * inherited adult ticketCount.
     */
    private int discountTicketCountLove = 0;
    private int discountTicketCountOld = 0;
    private int discountTicketCountStudent = 0;

    public JieRailOrder order = null;

    @Override
    protected void setData() {

        // 車票類別
        switch (orderMode) {
            case "訂來回車票":
            case "訂單程車票":
                addItem(SET_DISCOUNT_TICKET_COUNT_ADULT);
                addItem(SET_DISCOUNT_TICKET_COUNT_CHILD);
                addItem(SET_DISCOUNT_TICKET_COUNT_LOVE);
                addItem(SET_DISCOUNT_TICKET_COUNT_OLD);

                // 商務座無大學生優惠票
                if (!order.getGoTrain().type.equals("商務座"))
                    addItem(SET_DISCOUNT_TICKET_COUNT_STUDENT);

                addItem(SET_NEXT_BUTTON);
                break;
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        super.setItemViewHolder(holder, position);

        // The cases differ only in the mode they pass, which later picks the title, colour and
        // count field; inputEditText and inputButton are the inherited fields as they stand after
        // super.setItemViewHolder.
        switch (activity.getInt(getItem(position))) {
            case SET_DISCOUNT_TICKET_COUNT_ADULT:
                setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_ADULT);
                break;
            case SET_DISCOUNT_TICKET_COUNT_CHILD:
                setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_CHILD);
                break;
            case SET_DISCOUNT_TICKET_COUNT_LOVE:
                setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_LOVE);
                break;
            case SET_DISCOUNT_TICKET_COUNT_OLD:
                setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_OLD);
                break;
            case SET_DISCOUNT_TICKET_COUNT_STUDENT:
                setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_STUDENT);
                break;
        }
    }

    /**
     * The shared ticketCountItems choices are rebuilt on every bind: 0 to 10 for one-way, 0 to 5
     * for return, and the previous array is kept for any other orderMode.
     */
    private void setDiscountTicketCount(JieUIListItemViewHolder holder, final EditText inputEditText, RelativeLayout inputButton, final int mode) {

        // 單程最多10張
        if (orderMode.equals("訂單程車票"))
            ticketCountItems = getTicketCountItemsArray(0, 10);
            // 來回最多5張
        else if (orderMode.equals("訂來回車票"))
            ticketCountItems = getTicketCountItemsArray(0, 5);

        String title = "";
        String desc = "";
        int color = 0;
        int ticketCount = 0;

        // For example, mode CHILD gives title 孩童票, desc (6-11歲), a light green icon and the
        // current child count.
        switch (mode) {
            case SET_DISCOUNT_TICKET_COUNT_ADULT:
                title = "全票";
                color = JieColor.yellowDark;
                ticketCount = this.ticketCount;
                break;
            case SET_DISCOUNT_TICKET_COUNT_CHILD:
                title = "孩童票";
                desc = "(6-11歲)";
                color = JieColor.lightGreen;
                ticketCount = discountTicketCountChild;
                break;
            case SET_DISCOUNT_TICKET_COUNT_LOVE:
                title = "愛心票";
                color = JieColor.pink;
                ticketCount = discountTicketCountLove;
                break;
            case SET_DISCOUNT_TICKET_COUNT_OLD:
                title = "敬老票";
                desc = "(65歲以上)";
                color = JieColor.orange;
                ticketCount = discountTicketCountOld;
                break;
            case SET_DISCOUNT_TICKET_COUNT_STUDENT:
                title = "大學生";
                desc = "優惠票";
                color = JieColor.blue;
                ticketCount = discountTicketCountStudent;
                break;
        }

        holder.iconImageView.setImageResource(R.drawable.ic_label);
        holder.iconImageView.setColorFilter(color);
        holder.titleTextView.setText(title);

        // Adult and love rows have an empty desc, so their description view is hidden; setting
        // GONE explicitly matters because holders are reused across rows.
        if (!desc.equals("")) {
            holder.descTextView.setVisibility(View.VISIBLE);
            holder.descTextView.setText(desc);
        } else {
            holder.descTextView.setVisibility(View.GONE);
        }

        inputEditText.setVisibility(View.VISIBLE);
        // The count carries the 張 suffix to match the picker items, which the callback strips
        // before parsing.
        inputEditText.setText(ticketCount + "張");
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        inputButton.setVisibility(View.VISIBLE);
        addClickListener(inputButton, new JieCallback() {
            @Override
            public void onComplete(final Object content, JiePassObject passObject) {

                JieAlert.showItems("請選擇訂票張數", ticketCountItems, new JieCallback() {
                    @Override
                    public void onComplete(Object content, JiePassObject passObject) {

                        // content is the chosen index as text; a negative index takes the else
                        // branch instead of changing any count.
                        int pos = activity.getInt(content.toString());

                        // 設定張數
                        if (pos >= 0) {
                            inputEditText.setText(ticketCountItems[pos]);

                            // Picking 3張 strips 張 and parses 3. The captured mode decides which
                            // field changes, and the row text is set directly rather than by
                            // rebinding.
                            int count = activity.getInt(ticketCountItems[pos].replace("張", ""));
                            switch (mode) {
                                case SET_DISCOUNT_TICKET_COUNT_ADULT:
                                    // The qualified this reaches the field, because the enclosing
                                    // method's local ticketCount shadows it.
                                    JieRailBookingDiscountTicketCountListContent.this.ticketCount = count;
                                    break;
                                case SET_DISCOUNT_TICKET_COUNT_CHILD:
                                    discountTicketCountChild = count;
                                    break;
                                case SET_DISCOUNT_TICKET_COUNT_LOVE:
                                    discountTicketCountLove = count;
                                    break;
                                case SET_DISCOUNT_TICKET_COUNT_OLD:
                                    discountTicketCountOld = count;
                                    break;
                                case SET_DISCOUNT_TICKET_COUNT_STUDENT:
                                    discountTicketCountStudent = count;
                                    break;
                            }
                        } else {
                            // 訂票數量按取消下一動插頁廣告
                            activity.showInterstitialAd();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void sendNext() {
        // maxCount stays 0 for any other orderMode, so any nonzero total then fails the cap check.
        int maxCount = 0;

        // 單程最多10張
        if (orderMode.equals("訂單程車票"))
            maxCount = 10;
            // 來回最多5張
        else if (orderMode.equals("訂來回車票"))
            maxCount = 5;

        int totalCount = ticketCount + discountTicketCountChild
                + discountTicketCountLove + discountTicketCountOld
                + discountTicketCountStudent;

        // For example, a return trip with 3 adult and 3 child tickets totals 6 > 5 and stops here;
        // the cap check runs before the empty check.
        if (totalCount > maxCount) {
            JieTips.show("購票張數超過" + maxCount + "張上限，請減少張數。", JieColor.orange);
            return;
        }

        if (totalCount == 0) {
            JieTips.show("請選擇訂票張數。", JieColor.orange);
            return;
        }

        // Counts reach the order only after both checks pass, so a rejected attempt leaves the
        // order unchanged.
        order.ticketCount = ticketCount;
        order.discountTicketCountChild = discountTicketCountChild;
        order.discountTicketCountLove = discountTicketCountLove;
        order.discountTicketCountOld = discountTicketCountOld;
        order.discountTicketCountStudent = discountTicketCountStudent;

        // ID entry follows when checkEarlyBirdTicket is true or any love or senior ticket was
        // chosen; adult, child and student counts alone go straight to the order step.
        if (order.checkEarlyBirdTicket() || order.discountTicketCountLove != 0 || order.discountTicketCountOld != 0)
            openActivity(JieRailBookingDiscountTicketPersonIdActivity.class, order);
        else
            openActivity(JieRailOrderActivity.class, order);
    }
}
