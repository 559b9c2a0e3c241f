/*
 * Shows the holiday booking periods in `dateList` as list rows, each with its booking-open date,
 * its period range and a status badge. The status is worked out each time a row is bound or
 * tapped, by comparing today with the period's open and end dates. Tapping a row shows a dialog.
 * For a period that is not yet open, it can add a calendar event. Otherwise it opens
 * `JieRailQueryActivity`. The dialog wording and the query argument both come from `queryType`.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.rail.vo.JieRailDate;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieCalender;

import java.util.ArrayList;

/**
 * 假期開放訂票日期的內容頁面
 */

public class JieRailOpenBookingDateListContent extends JieUIListContent {
    /**
     * Used in the dialog title, in the calendar text and as the argument to the query activity, so
     * set it before rows are tapped.
     */
    public String queryType = "TRA";
    /**
     * Filled from outside; after it is replaced or changed, call update so the rows show the new
     * contents.
     */
    public ArrayList<JieRailDate> dateList = new ArrayList<JieRailDate>();

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Shows any dateList that was assigned before the view existed.
        update();
    }

    /* ----------------------------- Function ----------------------------- */

    /**
     * 更新清單
     */
    public void update() {
        // Before initView this does nothing; initView calls update itself, so a list set earlier
        // still appears.
        if(isInitView&&dateList!=null) {
            updateAllItems(dateList);
        }
    }

    /**
     * 設定 列表項目資料
     *
     * @param holder 對應到項目的畫面元件
     * @param position 第幾個項目
     */
    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        //依序取得每個 item
        JieRailDate model = ((JieRailDate) getItem(position));

        holder.iconImageView.setImageResource(R.drawable.ic_date);
        holder.iconImageView.setColorFilter(JieColor.orange);

        // 設定標題
        holder.titleTextView.setText(model.name);

        // 內容文字說明
        String openDateString = JieDateTools.getStringFromDate(model.getOpenDate(),"MM/dd EEEE");
        // 美化日期字串
        if(openDateString.contains(" 星期")) {
            // Only changes the text when the weekday name contains " 星期", as under a Chinese
            // locale; for example "01/02 星期五" becomes "01/02(五)". Other locales keep the formatted
            // string.
            openDateString = openDateString.replace(" 星期","(")+")";
        }

        holder.descTextView.setText("開放訂票日期："+openDateString+"\n疏運期間："+model.range);


        // Worked out on every bind, so a row rebound on a later day shows that day's status.
        int openStatus = checkOpenStatus(model);

        // 即將開放
        if(openStatus==0) {
            holder.valueTextView.setText("未開放訂票");
            holder.setValueTextViewBackgroundColor(JieColor.cyan);
        }
        // 已開放
        else if(openStatus==1) {
            holder.valueTextView.setText("已開放訂票");
            holder.setValueTextViewBackgroundColor(JieColor.lightGreen);
        }
        else {
            // Covers -1 and any other value that is neither 0 nor 1.
            holder.valueTextView.setText("已過期");
            holder.setValueTextViewBackgroundColor(JieColor.grayLight);
        }
    }

    /**
     * 點選項目時執行
     *
     * @param holder 對應到項目的畫面元件
     * @param position 第幾個項目
     */
    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieRailDate model = (JieRailDate) getItem(position);
        // Declared final so the dialog callback below can read it.
        final int openStatus = checkOpenStatus(model);
        String buttonText = "";

        // Only a period that is not yet open offers the calendar action; both open and ended
        // periods offer the query button.
        if(openStatus ==0) {
            buttonText = "新增至行事曆";
        }
        else {
            buttonText = "前往查詢訂票";
        }

        JieAlert.show(JieRailQueryTypeDAO.getQueryTypeName(queryType)+" - "+model.name,"開放訂票日期："+model.openDateString,"關閉",buttonText,new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                // Only a value of 1 runs the button action; every other value shows the
                // interstitial ad instead.
                int position = activity.getInt(value.toString());

                if(position == 1) {
                    if(openStatus ==0) {
                        // The event starts and ends on the open date, and its text combines the
                        // query type name with the period name.
                        EvsaFenTools.addToCalendar(new JieCalender("預訂"+JieRailQueryTypeDAO.getQueryTypeName(queryType)+"車票","預訂"+model.name+JieRailQueryTypeDAO.getQueryTypeName(queryType)+"車票",model.getOpenDate(),model.getOpenDate()), new JieResponse() {
                            @Override
                            public void onSuccess(Object object, JiePassObject passObject) {
                                // The success message is shown with a button that opens the
                                // calendar app.
                                JieTips.show(object.toString(),"開啟行事曆", JieColor.lightGreen, new JieCallback() {
                                    @Override
                                    public void onComplete(Object value, JiePassObject passObject) {
                                        EvsaFenTools.openCalendar();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String error, JiePassObject passObject) {
                                JieTips.show(error,JieColor.red);
                            }
                        });
                    }
                    else {
                        // Ended periods also reach this branch, because only status 0 takes the
                        // calendar path.
                        activity.openActivity(JieRailQueryActivity.class, queryType);
                    }
                }
                else {
                    activity.showInterstitialAd();
                }
            }
        });
    }

    /**
     * 計算開放狀態
     *
     * @param model
     * @return 0：尚未開放，1：開放中，-1：已經結束
     */
    private int checkOpenStatus(JieRailDate model) {
        // Today is formatted with the same pattern the comparisons below use.
        String todayString = JieDateTools.getTodayString("yyyy/MM/dd");
        int openStatus  =0;

        // Status 1 needs compareDate(today, open) >= 0 and compareDate(today, end) <= 0, so a zero
        // result on either boundary day counts as open.
        if(JieDateTools.compareDate(todayString,model.openDateString,"yyyy/MM/dd")>=0) {
            if(JieDateTools.compareDate(todayString,model.endDateString,"yyyy/MM/dd")>0) {
                // 已經結束開放訂票
                openStatus = -1;
            }
            // 開放訂票中
            else {
                openStatus = 1;
            }
        }

        // Stays 0 when the comparison with the open date is negative.
        return openStatus;
    }
}
