/*
 * Shows a train's stops as a vertical timeline and highlights the stretch between a boarding and
 * an alighting station. initView first shows a loading placeholder. The caller fills train,
 * fromStation, toStation and stationList, then calls update, which loads the rows, finds both
 * stations' indices by name and scrolls to the train's current stop, kept within that stretch.
 * Each row is styled by whether its index lies in the stretch. Tapping a row opens a map at that
 * station.
 */
package com.evsafen.rail.content;

import android.view.View;
import android.widget.RelativeLayout;

import com.evsafen.rail.R;
import com.evsafen.rail.data.JieRailStationDAO;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUILocationMapActivity;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieRailTrainDetailListContent extends JieUIListContent {

    /**
     * Both indices start at -1, so before update no row index (0 or more) can fall in the range
     * -1..-1, and every row draws as outside the stretch.
     */
    private int fromStationIndex = -1;
    private int toStationIndex = -1;

    /**
     * These must be set before update; fromStation and toStation are read by name there and on
     * every row bind.
     */
    public JieRailTrain train = null;
    public JieRailStation fromStation = null;
    public JieRailStation toStation = null;
    public ArrayList<JieRailStation> stationList = null;

    @Override
    protected int getItemViewSource() {
        // Row layout providing the icon, the text views and the top and bottom connector layouts
        // used in setItemViewHolder.
        return R.layout.jie_rail_layout_list_station;
    }

    @Override
    protected void initView(View _view) {
        super.initView(_view);
        updating();
    }
    /**
     * Placeholder with a train icon and a "loading train status, please wait" message, shown until
     * update hides it.
     */
    public void updating() {
        String title = "正在載入列車動態中";
        String desc = "請稍候";
        int icon = com.evsafen.ui.R.drawable.ic_train;
        updateDefaultLayout(icon, title, desc);
        showDefaultLayout();
    }
    public void update() {
        updateAllItems(stationList);
        hideDefaultLayout();
        // Indices follow stationList order, so rows between them form the rider's stretch.
        fromStationIndex = JieArrayListTools.getObjectIndexByKey("name", fromStation.name, stationList);
        toStationIndex = JieArrayListTools.getObjectIndexByKey("name", toStation.name, stationList);
        scrollToStation();
    }
    private void scrollToStation() {
        // Scrolling runs through the delay helper, after updateAllItems has replaced the rows.
        JieDelayCall.delay(0.25, new JieCallback() {
            @Override
            public void onComplete(Object _object, JiePassObject _passObject) {
                int scrollIndex = fromStationIndex;
                // Takes the first stop whose status is on time (準點) or contains delay (誤點) and
                // clamps its index to the stretch: with from 3 and to 8, a match at 1 gives 3, at
                // 5 gives 5, at 10 gives 8. With no match the list centres on fromStationIndex.
                for(int i = 0; i < stationList.size(); i++) {
                    JieRailStation station = stationList.get(i);
                    if(station.status.equals("準點") || station.status.contains("誤點")) {
                        scrollIndex = (i <= fromStationIndex) ? fromStationIndex : (i >= toStationIndex) ? toStationIndex : i;
                        break;
                    }
                }
                scrollToCenter(scrollIndex, true);
            }
        });
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder _viewHolder, int _index) {
        JieRailStation station = (JieRailStation) getItem(_index);
        _viewHolder.iconImageView.setElevation(10);

        int circleRadius = EvsaFenTools.dpToPx(18);
        int circleStroke = EvsaFenTools.dpToPx(6);
        RelativeLayout topLineLayout = _viewHolder.itemView.findViewById(R.id.topLineLayout);
        RelativeLayout bottomLineLayout = _viewHolder.itemView.findViewById(R.id.bottomLineLayout);
        // Both connectors are reset to visible because holders are reused. The first row then
        // hides the line above it and the last row the line below. Because of the else, a
        // single-row list hides only the top.
        topLineLayout.setVisibility(View.VISIBLE);
        bottomLineLayout.setVisibility(View.VISIBLE);
        if (_index == 0) {
            topLineLayout.setVisibility(View.INVISIBLE);
        }
        else if (_index == getItemListSize() - 1) {
            bottomLineLayout.setVisibility(View.INVISIBLE);
        }

        _viewHolder.titleTextView.setText(JieStringTools.breakLine(station.name, 4));
        _viewHolder.descTextView.setText(station.timeDesc);
        _viewHolder.valueTextView.setText(station.status);

        // Rows outside the stretch, and statuses not matched below, keep this light gray status
        // background.
        int statusColor = JieColor.grayLight;
        if (_index >= fromStationIndex && _index <= toStationIndex) {
            // Endpoint rows get accent-filled circles. The boarding row colours only its lower
            // connector and the alighting row only its upper one, so the coloured line runs just
            // between them.
            if (station.name.equals(fromStation.name) || station.name.equals(toStation.name)) {
                _viewHolder.iconImageView.setBackground(JieResource.getRadiusDrawable(circleRadius, JieColor.accent, circleStroke, JieColor.primary));
                _viewHolder.titleTextView.setTextColor(JieColor.primaryDark);
                _viewHolder.descTextView.setTextColor(JieColor.primaryDark);
                if (station.name.equals(fromStation.name)) {
                    topLineLayout.setBackgroundColor(JieColor.grayLight);
                    bottomLineLayout.setBackgroundColor(JieColor.primary);
                }
                else {
                    topLineLayout.setBackgroundColor(JieColor.primary);
                    bottomLineLayout.setBackgroundColor(JieColor.grayLight);
                }
            } else {
                _viewHolder.iconImageView.setBackground(JieResource.getRadiusDrawable(circleRadius, JieColor.white, circleStroke, JieColor.primary));
                _viewHolder.titleTextView.setTextColor(JieColor.grayDark);
                _viewHolder.descTextView.setTextColor(JieColor.grayDark);
                topLineLayout.setBackgroundColor(JieColor.primary);
                bottomLineLayout.setBackgroundColor(JieColor.primary);
            }
            // Passed or not departed shows gray, on time or expected arrival green, arrived or
            // estimated time cyan, and any status containing delay red.
            if (station.status.equals("已過站") || station.status.equals("未發車")) {
                statusColor = JieColor.gray;
            } else if (station.status.equals("準點") || station.status.equals("預計抵達")) {
                statusColor = JieColor.lightGreen;
            } else if (station.status.equals("已抵達") || station.status.equals("預估時間")) {
                statusColor = JieColor.cyan;
            } else if (station.status.contains("誤點")) {
                statusColor = JieColor.red;
            }
            JieTextViewTools.setBlod(_viewHolder.titleTextView, true);
            JieTextViewTools.setBlod(_viewHolder.descTextView, true);
        }
        else {
            // Outside the stretch, the circle, text and both connectors are all drawn in light
            // gray with normal weight.
            _viewHolder.iconImageView.setBackground(JieResource.getRadiusDrawable(circleRadius, JieColor.white, circleStroke, JieColor.grayLight));
            _viewHolder.titleTextView.setTextColor(JieColor.grayLight);
            _viewHolder.descTextView.setTextColor(JieColor.grayLight);
            JieTextViewTools.setBlod(_viewHolder.titleTextView, false);
            JieTextViewTools.setBlod(_viewHolder.descTextView, false);
            topLineLayout.setBackgroundColor(JieColor.grayLight);
            bottomLineLayout.setBackgroundColor(JieColor.grayLight);
        }
        _viewHolder.setValueTextViewBackgroundColor(statusColor);

        _viewHolder.arrowImageView.setVisibility(View.VISIBLE);
        _viewHolder.lineLayout.setVisibility(View.GONE);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder _viewHolder, int _index) {
        JieRailStation station = (JieRailStation) getItem(_index);
        // The loading indicator covers the wait for checkLoadStationList. The location is looked
        // up only in its callback, once station data for this train's query type is available.
        activity.showLoading();
        JieRailStationDAO.checkLoadStationList(train.queryType, new JieCallback() {
            @Override
            public void onComplete(Object _object, JiePassObject _passObject) {
                activity.closeLoading();
                // The location is looked up by query type and station name, then given the train
                // icon and dark primary colour before the map opens.
                JieLocation loc = JieRailStationDAO.getStationLocation(train.queryType, station.name);
                loc.iconResource = com.evsafen.ui.R.drawable.ic_train;
                loc.color = JieColor.primaryDark;
                openActivity(JieUILocationMapActivity.class, loc);
            }
        });
    }
}
