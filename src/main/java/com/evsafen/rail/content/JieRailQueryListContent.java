/*
 * Lists the recent queries for queryType from JieRailQueryDAO and shows an empty-state layout when
 * there are none. Tapping an entry copies its stations into the query form of the hosting
 * JieRailQueryActivity, refreshes the form and runs the query.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.data.JieRailQueryDAO;
import com.evsafen.rail.vo.JieRailQuery;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailQueryListContent extends JieUIListContent {
    public String queryType = null;

    @Override
    protected void initView(View v) {
        // Only the base view is set up here; the list stays empty until update runs.
        super.initView(v);
    }

    /**
     * Each call reloads the full list from the DAO and replaces all items, so stale entries do not
     * remain.
     */
    public void update() {
        ArrayList<JieRailQuery> queryList = JieRailQueryDAO.getQueryList(queryType);
        if(queryList.size() == 0) {
            super.updateDefaultLayout(R.drawable.ic_update, "最近查詢", "目前沒有查詢記錄");
            showDefaultLayout();
        } else {
            hideDefaultLayout();
            updateAllItems(queryList);
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieRailQuery query = (JieRailQuery) getItem(position);
        holder.iconImageView.setImageResource(R.drawable.ic_update);
        holder.iconImageView.setColorFilter(JieColor.gray);
        // The title reads "from → to", using the stored station names.
        holder.titleTextView.setText(query.fromStationName + " → " + query.toStationName);
        holder.descTextView.setText("最近查詢記錄");
        holder.valueTextView.setVisibility(View.GONE);
        holder.arrowImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieRailQuery query = (JieRailQuery) getItem(position);
        // This cast requires the host to be a JieRailQueryActivity; any other host throws a
        // ClassCastException.
        JieRailQueryActivity queryActivity = (JieRailQueryActivity) activity;
        // Only the stations are copied; the form keeps its current date and time.
        queryActivity.queryContent.fromStation = query.getFromStation();
        queryActivity.queryContent.toStation = query.getToStation();
        // The form's text views are refreshed before doQuery, so they show the stations being
        // queried.
        queryActivity.queryContent.update();
        queryActivity.doQuery();
    }
}
