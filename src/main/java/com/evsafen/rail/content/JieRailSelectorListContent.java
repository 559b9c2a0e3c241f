/*
 * Builds one picker list for a station, area, date or time, chosen by mode: 0 is the from-station,
 * 1 the to-station, 2 the date and 3 the time. For THSR, stations come in one flat list. Other
 * query types take two steps: a city list while cityCode is null, where tapping a city reopens the
 * picker with that city's code, and then that city's stations. initView fills the items, scrolls
 * to the current selection or to a big station, and then adds either a banner ad or repeated ad
 * items. clickItemViewHolder hands the picked value back through returnActivity, tagged with mode.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.activity.JieRailSelectorActivity;
import com.evsafen.rail.data.JieRailCityDAO;
import com.evsafen.rail.data.JieRailQueryDAO;
import com.evsafen.rail.data.JieRailStationDAO;
import com.evsafen.rail.vo.JieRailCity;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;
import java.util.Date;

public class JieRailSelectorListContent extends JieUIListContent {
    /**
     * The default -1 matches no case, so initView adds no items and only runs the ad step.
     */
    public int mode = -1;
    public String queryType = null;
    /**
     * Compared with station names, date strings and time strings; it must not be null, because
     * checkCurrentSelectedData calls equals on it.
     */
    public String currentSelectedData = "";
    public String cityCode = null;
    /**
     * When set, the date list starts from this date instead of using the DAO's default list.
     */
    public String startDate = null;

    @Override
    protected void initView(View v) {
        super.initView(v);
        switch (mode) {
            case 0:
                // THSR skips the city step and lists all stations at once.
                if(queryType.equals("THSR")) {
                    activity.setTitle("請選擇出發車站");
                    ArrayList<JieRailStation> stationList = JieRailStationDAO.getStationList(queryType);
                    addAllItems(stationList);
                    scrollToCurrentSelectedStation(stationList);
                } else {
                    if(cityCode == null) {
                        activity.setTitle("請選擇出發地區");
                        ArrayList<JieRailCity> cityList = JieRailCityDAO.getCityList(queryType);
                        addAllItems(cityList);
                    } else {
                        activity.setTitle("請選擇出發車站");
                        ArrayList<JieRailStation> stationList = JieRailStationDAO.getStationListByCityCode(queryType, cityCode);
                        // "臺北-環島" is dropped from the departure list only; the arrival list built
                        // below keeps it.
                        stationList.remove(JieArrayListTools.getObjectByKey("name", "臺北-環島", stationList));
                        addAllItems(stationList);
                        // Non-THSR station lists scroll to the big station rather than to the
                        // current selection.
                        scrollToBigStation(stationList);
                    }
                }
                break;
            case 1:
                if(queryType.equals("THSR")) {
                    activity.setTitle("請選擇到達車站");
                    ArrayList<JieRailStation> stationList = JieRailStationDAO.getStationList(queryType);
                    addAllItems(stationList);
                    scrollToCurrentSelectedStation(stationList);
                } else {
                    if(cityCode == null) {
                        activity.setTitle("請選擇到達地區");
                        ArrayList<JieRailCity> cityList = JieRailCityDAO.getCityList(queryType);
                        addAllItems(cityList);
                    } else {
                        activity.setTitle("請選擇到達車站");
                        ArrayList<JieRailStation> stationList = JieRailStationDAO.getStationListByCityCode(queryType, cityCode);
                        addAllItems(stationList);
                        scrollToBigStation(stationList);
                    }
                }
                break;
            case 2:
                activity.setTitle("請選擇出發日期");

                ArrayList<String> dateList = null;
                if(startDate != null) {
                    dateList = JieRailQueryDAO.getQueryDateListFromStartDate(queryType, startDate);
                } else {
                    dateList = JieRailQueryDAO.getQueryDateList(queryType);
                }
                addAllItems(dateList);

                scrollToCurrentSelectedData(dateList);
                break;
            case 3:
                activity.setTitle("請選擇出發時間");
                ArrayList<String> timeList = JieRailQueryDAO.getQueryTimeList(queryType);
                addAllItems(timeList);
                scrollToCurrentSelectedData(timeList);
                break;
        }

        // Exactly one of the two ad forms is used, each with half probability.
        if(JieRandomTools.getHalFProbability()) {
            activity.enableHeaderOrBodyBannerAd();
        } else {
            insertRepeatAdItem();
        }
    }

    /**
     * An index of -1 means the list has no big station, so no scroll happens.
     */
    private void scrollToBigStation(ArrayList<JieRailStation> dataList) {
        int bigIndex = JieRailStationDAO.getBigStationIndex(dataList);
        if(bigIndex != -1) {
            scrollToCenter(bigIndex, true);
        }
    }

    private void scrollToCurrentSelectedStation(ArrayList<JieRailStation> dataList) {
        int index = JieArrayListTools.getObjectIndexByKey("name", currentSelectedData, dataList);
        if(index != -1) {
            scrollToCenter(index, true);
        }
    }

    private void scrollToCurrentSelectedData(ArrayList<String> dataList) {
        int index = JieArrayListTools.getObjectIndex(currentSelectedData, dataList);
        if(index != -1) {
            scrollToCenter(index, true);
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        // Rows are told apart by item type first; only string items fall through to the date and
        // time branches, which are chosen by mode.
        if(getItem(position) instanceof JieRailCity) {
            JieRailCity city = (JieRailCity) getItem(position);

            holder.iconImageView.setImageResource(R.drawable.ic_place);
            holder.iconImageView.setColorFilter(JieColor.lightGreen);
            holder.titleTextView.setText(city.name);
            holder.descTextView.setVisibility(View.GONE);
            holder.valueTextView.setText("選擇地區");
            holder.setValueTextViewBackgroundColor(JieColor.cyan);
        } else if(getItem(position) instanceof JieRailStation) {
            JieRailStation station = (JieRailStation) getItem(position);

                holder.iconImageView.setImageResource(R.drawable.ic_place);
                holder.iconImageView.setColorFilter(JieColor.lightGreen);
                holder.descTextView.setVisibility(View.GONE);
                holder.valueTextView.setText("選擇車站");
                holder.setValueTextViewBackgroundColor(JieColor.cyan);

                // THSR rows are titled "高鐵" + name + "站" and highlight the current selection.
                // Other rows show the bare name and are highlighted in orange when they are big
                // stations.
                if(queryType.equals("THSR")) {
                    holder.titleTextView.setText("高鐵" + station.name + "站");
                    checkCurrentSelectedData(holder, station.name);
                } else {
                    holder.titleTextView.setText(station.name);
                    if(JieRailStationDAO.isBigStation(station.name)) {
                        holder.iconImageView.setColorFilter(JieColor.orange);
                        holder.setValueTextViewBackgroundColor(JieColor.orange);
                        // The label set above, "選擇車站", becomes "常用車站".
                        String value = holder.valueTextView.getText().toString();
                        value = value.replace("選擇", "常用");
                        holder.valueTextView.setText(value);
                    }
                }
        } else if(mode == 2) {
            {
                // The item is parsed as yyyy/MM/dd and formatted again with the weekday name.
                // Splitting on the space gives the date in part 0 and the weekday in part 1, which
                // become the title and the description.
                Date date = JieDateTools.getDateFromString(getItem(position).toString(), "yyyy/MM/dd");
                String dateFormat = "yyyy/MM/dd EEEE";
                String str = JieDateTools.getStringFromDate(date, dateFormat);

                holder.iconImageView.setImageResource(R.drawable.ic_date);
                holder.iconImageView.setColorFilter(JieColor.cyan);
                String[] dateTextArray = str.split(" ");
                holder.titleTextView.setText(dateTextArray[0]);
                holder.descTextView.setText(dateTextArray[1]);
                // Other row kinds set the description to GONE, so date rows set it to VISIBLE
                // explicitly.
                holder.descTextView.setVisibility(View.VISIBLE);

                holder.valueTextView.setText("選擇日期");
                holder.setValueTextViewBackgroundColor(JieColor.cyan);
                checkCurrentSelectedData(holder, getItem(position).toString());
            }
        } else if(mode == 3) {
            String str = getItem(position).toString();

            holder.iconImageView.setImageResource(R.drawable.ic_time);
            holder.iconImageView.setColorFilter(JieColor.cyan);
            holder.titleTextView.setText(str);
            holder.descTextView.setVisibility(View.GONE);
            holder.valueTextView.setText("選擇時間");
            holder.setValueTextViewBackgroundColor(JieColor.cyan);
            checkCurrentSelectedData(holder, str);
        }
    }

    /**
     * On a match the row turns orange and "選擇" is replaced with "預設" in the label; for example,
     * "選擇日期" becomes "預設日期". Rows that do not match are left unchanged.
     */
    private void checkCurrentSelectedData(JieUIListItemViewHolder holder, String str) {
        if(currentSelectedData.equals(str)) {
            holder.iconImageView.setColorFilter(JieColor.orange);
            holder.setValueTextViewBackgroundColor(JieColor.orange);
            String value = holder.valueTextView.getText().toString();
            value = value.replace("選擇", "預設");
            holder.valueTextView.setText(value);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        // Modes 0 and 1 share the station logic; mode is passed to returnActivity so the caller
        // knows which field was picked.
        switch (mode) {
            case 0:
            case 1:
                if(queryType.equals("THSR")) {
                    JieRailStation station = (JieRailStation) getItem(position);
                    returnActivity(mode, station);
                } else {
                    if(cityCode == null) {
                        JieRailCity city = (JieRailCity) getItem(position);
                        // The picker is reopened with the same mode and selection plus city.code
                        // as an extra argument, and this screen is finished, so it is removed from
                        // the back stack.
                        openActivity(JieRailSelectorActivity.class, queryType, mode, currentSelectedData, city.code);
                        activity.finish();
                    } else {
                        JieRailStation station = (JieRailStation) getItem(position);
                        returnActivity(mode, station);
                    }
                }
                break;
            case 2:
            case 3:
                // Date and time items are plain strings and are returned as they are; despite its
                // name, the variable also carries times.
                String selectedDate = getItem(position).toString();
                returnActivity(mode, selectedDate);
                break;
        }
    }
}
