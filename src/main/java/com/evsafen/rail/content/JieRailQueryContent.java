/*
 * Holds the from and to stations, date and time of a rail query form and shows them in the
 * inherited text views. initView fills any null station with a DAO default for queryType; the
 * default to-station depends on the from-station. It always resets the date to today and the time
 * to the current query time, then calls update. Clicking the circles, the date or the time opens
 * JieRailSelectorActivity with a mode number 0–3 and the current value, and the arrow swaps the
 * stations. Callers must call update after changing fields so the views match.
 */
package com.evsafen.rail.content;

import android.view.View;
import android.widget.TextView;

import com.evsafen.rail.activity.JieRailSelectorActivity;
import com.evsafen.rail.data.JieRailQueryDAO;
import com.evsafen.rail.data.JieRailStationDAO;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.ui.content.JieUIQueryFromToContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;

public class JieRailQueryContent extends JieUIQueryFromToContent {
    /**
     * Must be set before initView, because every DAO and selector call receives it.
     */
    public String queryType = null;
    public JieRailStation fromStation = null;
    public JieRailStation toStation = null;
    public String date = "";
    public String time = "";

    @Override
    protected void initView(View v) {
        super.initView(v);
        // A preset station is kept; only a null station gets the default.
        if(fromStation == null) {
            fromStation = JieRailStationDAO.getDefaultFromStation(queryType);
        }
        if(toStation == null) {
            toStation = JieRailStationDAO.getDefaultToStation(queryType, fromStation);
        }
        // Date and time are overwritten on every initView, whatever they held before.
        date = JieDateTools.getTodayString("yyyy/MM/dd");
        time = JieRailQueryDAO.getCurrentQueryTime(queryType);
        tipsTextView.setText("請選擇出發/到達車站、設定出發日期與時間：");

        update();
    }

    public void update() {
        super.fromTextView.setText(fromStation.name);
        super.toTextView.setText(toStation.name);

        updateTextViewSize(fromTextView, fromStation.name);
        updateTextViewSize(toTextView, toStation.name);

        super.dateTextView.setText(date);
        super.timeTextView.setText(time + " 出發");
    }

    /**
     * Font size is chosen by name length: 2 characters gives 35, 3 gives 30, and any other length
     * (1, or 4 and more) gives 25. For example, a four-character station name is drawn at 25.
     */
    private void updateTextViewSize(TextView textView, String str) {
        if(str.length() == 2) {
            JieTextViewTools.setSize(textView, 35);
            return;
        }
        if(str.length() == 3) {
            JieTextViewTools.setSize(textView, 30);
            return;
        }
        JieTextViewTools.setSize(textView, 25);
    }

    @Override
    protected void clickFromCircle() {
        // Modes 0 (from), 1 (to), 2 (date) and 3 (time) match the mode switch in
        // JieRailSelectorListContent.
        openActivity(JieRailSelectorActivity.class, queryType, 0, fromStation.name);
    }

    @Override
    protected void clickToCircle() {
        openActivity(JieRailSelectorActivity.class, queryType, 1, toStation.name);
    }

    @Override
    protected void clickArrow() {
        // Stations are compared by name. When the names are equal the swap is refused with a red
        // tip instead of the green confirmation.
        if(fromStation.name.equals(toStation.name)) {
            JieTips.show("出發車站與到達車站不能相同喔!", JieColor.red);
        } else {
            JieRailStation stationTemp = fromStation;
            fromStation = toStation;
            toStation = stationTemp;
            update();
            JieTips.show("出發車站與到達車站已互換", JieColor.green);
        }
    }

    @Override
    protected void clickDate() {
        openActivity(JieRailSelectorActivity.class, queryType, 2, date);
    }

    @Override
    protected void clickTime() {
        openActivity(JieRailSelectorActivity.class, queryType, 3, time);
    }
}
