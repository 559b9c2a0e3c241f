/*
 * Builds a fixed detail list for one rail ticket, where each stored item is an integer key from 0
 * to 6 rather than a data object. The same key decides how a row is drawn in setItemViewHolder and
 * what a tap does in clickItemViewHolder, so the two switches must stay in step. The owner must
 * assign ticket, and optionally status, before the view is initialised, because initView already
 * reads ticket.queryType and every row reads ticket fields. Row 3 is added only for "TRA" tickets,
 * and an ad item follows the last row. Taps go either to the hosting activity, cast to
 * JieRailTicketDetailActivity, or to JieRailTicketDAO helpers.
 */
package com.evsafen.rail.content;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailTicketDetailActivity;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

public class JieRailTicketDetailListContent extends JieUIListContent {
    /**
     * Must be set before initView runs; neither initView nor any row binding checks it for null.
     */
    public JieRailTicket ticket = null;
    /**
     * Pickup status text; the empty string means no status is appended to the code, while the four
     * terminal values in row 1 force the button to read as delete-record.
     */
    public String status = "";

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        // Items are the keys themselves, so position and key differ once row 3 is skipped: for a
        // "THSR" ticket, position 3 holds key 4.
        addItem(0);
        addItem(1);
        addItem(2);
        if (ticket.queryType.equals("TRA")) {
            addItem(3);
        }
        addItem(4);
        addItem(5);
        addItem(6);
        addAdItem();
    }

    public void update() {
        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int index) {
        // Recovers the row key from the stored item's text, so the switch follows the key, not the
        // list position.
        int i = Integer.parseInt(getItem(index).toString());

        JieTextViewTools.setSize(holder.titleTextView, 14); // 全域預設尺寸

        switch(i) {
            case 0 :
                holder.iconImageView.setImageResource(R.drawable.ic_person);
                holder.iconImageView.setColorFilter(JieColor.blueDark);
                holder.titleTextView.setText("身分證字號");
                // Keeps the first three characters and everything from index 7 on, so a
                // ten-character id like A123456789 shows as A12****789; an id shorter than seven
                // characters would make substring throw.
                holder.descTextView.setText(ticket.personId.substring(0, 3)+"****"+ticket.personId.substring(7));
                holder.valueTextView.setText("畫面截圖");
                holder.setValueTextViewBackgroundColor(JieColor.cyan);
                JieTextViewTools.setSize(holder.descTextView, 18);
                break;
            case 1 :
                holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_info);
                holder.iconImageView.setColorFilter(JieColor.red);
                // The placeholder value "線上訂票紀錄" means there is no real pickup code, so the title
                // offers a lookup; clickItemViewHolder makes the same check to choose between
                // opening the booking page and copying.
                if (ticket.code.equals("線上訂票紀錄")) {
                    holder.titleTextView.setText("取票代碼（按此查詢）");
                } else {
                    holder.titleTextView.setText("取票代碼 (按此複製）");
                }
                holder.descTextView.setText(ticket.code);
                if (!status.equals("")) {
                    holder.descTextView.setText(ticket.code+" ("+status+")");
                }
                holder.descTextView.setTextColor(JieColor.red);
                JieTextViewTools.setBlod(holder.descTextView);
                // Label choice: any of the four terminal statuses gives delete-record; otherwise a
                // ticket that checkExpired reports as not expired gives cancel-booking, and an
                // expired one gives delete-record again.
                if (status.equals("已逾期") || status.equals("已取消") || status.equals("已取票") || status.equals("已過期")) {
                    holder.valueTextView.setText("刪除紀錄");
                } else if (!JieRailTicketDAO.checkExpired(ticket)) {
                    holder.valueTextView.setText("取消訂票");
                } else {
                    holder.valueTextView.setText("刪除紀錄");
                }
                holder.setValueTextViewBackgroundColor(JieColor.red);
                // The listener sits on the value text view and is the same for both labels, so
                // cancelTicket runs whether the button reads cancel or delete.
                addClickListener(holder.valueTextView, new JieCallback() {
                    @Override
                    public void onComplete(Object obj, JiePassObject args) {
                        ((JieRailTicketDetailActivity) activity).cancelTicket();
                    }
                });
                JieTextViewTools.setSize(holder.descTextView, 18);
                break;
            case 2 :
                holder.iconImageView.setImageResource(R.drawable.ic_label);
                holder.iconImageView.setColorFilter(JieColor.yellowDark);
                holder.titleTextView.setText("訂票張數（座位資訊）");
                // Only "THSR" round trips show a per-direction count: ticketCount 2 with a back
                // train gives "來回票各2張", while every other case gives "2張".
                if (ticket.queryType.equals("THSR")) {
                    if (ticket.getBackTrain() != null) {
                        holder.descTextView.setText("來回票各" +ticket.ticketCount+"張");
                    } else {
                        holder.descTextView.setText(ticket.ticketCount+"張");
                    }
                } else {
                    holder.descTextView.setText(ticket.ticketCount+"張");
                }
                holder.valueTextView.setText("取票期限");
                holder.setValueTextViewBackgroundColor(0);
                holder.setValueTextViewBackgroundColor(JieColor.cyan);
                JieTextViewTools.setSize(holder.descTextView, 18);
                break;
            case 3 :
                holder.iconImageView.setImageResource(R.drawable.ic_seat);
                holder.iconImageView.setColorFilter(JieColor.pink);
                holder.titleTextView.setText("設定票種");
                holder.descTextView.setText("可在取票前預先設定全票/孩童/敬老/愛心票");
                holder.valueTextView.setText("按此設定");
                holder.setValueTextViewBackgroundColor(0);
                holder.setValueTextViewBackgroundColor(JieColor.cyan);
                JieTextViewTools.setAutoSize(holder.descTextView, 14, 12, 10);
                break;
            case 4 :
                holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_date);
                holder.iconImageView.setColorFilter(JieColor.green);
                holder.titleTextView.setText("乘車時刻");
                // A "THSR" round trip shows two lines, the outbound and the return, each with its
                // own date and departure time; any other ticket shows only the outbound train.
                if (ticket.queryType.equals("THSR") && ticket.getBackTrain() != null) {
                    holder.descTextView.setText("去程：" + ticket.getGoTrain().date + " " + ticket.getGoTrain().departureTime + "\n返程：" + ticket.getBackTrain().date + " " + ticket.getBackTrain().departureTime);
                } else {
                    holder.descTextView.setText(ticket.getGoTrain().date + " " + ticket.getGoTrain().departureTime);
                }
                holder.valueTextView.setText("列車動態");
                holder.setValueTextViewBackgroundColor(0);
                holder.setValueTextViewBackgroundColor(JieColor.cyan);
                JieTextViewTools.setAutoSize(holder.descTextView, 14, 12, 10);
                break;
            case 5 :
                holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_public);
                holder.iconImageView.setColorFilter(JieColor.cyan);
                holder.valueTextView.setText("按此查詢");
                holder.setValueTextViewBackgroundColor(JieColor.cyan);
                // "TRA" tickets get an orange warning about uncollected bookings; other types hide
                // the title and give the button a fixed width.
                if (ticket.queryType.equals("TRA")) {
                    holder.titleTextView.setText("線上訂票紀錄（避免停權）");
                    holder.descTextView.setText("請確認有無逾期未取或重複誤訂車票");
                    holder.descTextView.setTextColor(JieColor.orange);
                    JieTextViewTools.setBlod(holder.descTextView);
                    JieTextViewTools.setAutoSize(holder.descTextView, 14, 12, 10);
                } else {
                    holder.titleTextView.setVisibility(View.GONE);
                    holder.descTextView.setText("線上訂票紀錄");
                    ViewGroup.LayoutParams params = holder.valueTextView.getLayoutParams();
                    // The width is given in dp and converted to pixels, so the button keeps the
                    // same physical size on screens of any density.
                    params.width = EvsaFenTools.dpToPx(92);
                    holder.valueTextView.setLayoutParams(params);
                    JieTextViewTools.setSize(holder.descTextView, 18);
                }
                break;
            case 6 :
                holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_hotel);
                holder.iconImageView.setColorFilter(JieColor.blue);
                holder.titleTextView.setVisibility(View.GONE);
                // The destination station name is inserted into the label, so the hotel offer
                // matches the end of the trip.
                holder.descTextView.setText("預訂"+ticket.getToStation().name+"住宿");
                holder.valueTextView.setText("訂房比價");
                holder.setValueTextViewBackgroundColor(JieColor.cyan);
                ViewGroup.LayoutParams params = holder.valueTextView.getLayoutParams();
                params.width = EvsaFenTools.dpToPx(92);
                holder.valueTextView.setLayoutParams(params);
                JieTextViewTools.setSize(holder.descTextView, 18);
                break;
        }

    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int index) {
        // Same key recovery as in setItemViewHolder, so a tap reaches the case that matches the
        // row that was drawn.
        int i = Integer.parseInt(getItem(index).toString());

        switch(i) {
            case 0 :
                screenshot();
                break;
            case 1 :
                if (ticket.code.equals("線上訂票紀錄")) {
                    JieRailTicketDAO.openPayTicket(activity, ticket);
                } else {
                    // The real code is copied to the clipboard, and a green tip repeats it so the
                    // user sees what was copied.
                    EvsaFenTools.copyText(ticket.code);
                    JieTips.show("已複製取票代碼："+ticket.code, JieColor.green);
                }
                break;
            case 2 :
                // The ticket's HTML tips are turned into plain text first, so the "TRA" suspension
                // notice can be appended with ordinary newlines.
                String tips = JieStringTools.fromHtml(ticket.tips);
                if (ticket.queryType.equals("TRA")) {
                    tips += "\n\n請注意：若您在1個月內有6次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。";
                }
                JieAlert.show("座位資訊", tips, "前往線上付款", "我知道了", new JieCallback() {
                    @Override
                    public void onComplete(Object obj, JiePassObject args) {
                        // The callback's argument goes through activity.getInt; a result of 0
                        // opens the payment page, and any other result shows an interstitial ad.
                        if (activity.getInt(obj.toString()) == 0) {
                            JieRailTicketDAO.openPayTicket(activity, ticket);
                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });
                break;
            case 3 :
                // The shared static flag is raised right before openPayTicket is called, so it is
                // already set when that call runs.
                JieRailTicketDAO.openTRAModifyMode = true;
                JieRailTicketDAO.openPayTicket(activity, ticket);
                break;
            case 4 :
                ((JieRailTicketDetailActivity) activity).openTrainDetail();
                break;
            case 5 :
                JieRailTicketDAO.openWebTicket(activity, ticket);
                break;
            case 6 :
                // Opens the hotel site with a null argument; no station or ticket data is passed
                // along.
                activity.openHotelSiteActivity(null);
                break;
        }

    }

    private void screenshot() {
        // Captures the whole window's decor view, not just this list, and hands the bitmap to a
        // share chooser.
        Bitmap bitmap = EvsaFenTools.getScreenshot(activity.getWindow().getDecorView());
        EvsaFenTools.shareImage(bitmap, "請選擇儲存畫面截圖至");
    }

    @Override
    protected void setNativeAdViewHolder(JieUINativeAdViewHolder holder, int index) {
        super.setNativeAdViewHolder(holder, index);

        // The base class sets up the ad first; bottom media is switched on afterwards for this
        // screen only.
        holder.enableBottimMedia();
    }

}
