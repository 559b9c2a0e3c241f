/*
 * Builds the rail home menu and handles taps on it. `initView` adds entries in three groups: first
 * those picked by the static `JieRailQueryTypeDAO.defaultQueryType`, then shared ones, then a
 * route-planning entry on some devices, and finally `addMoreMenu`. `openMenu` matches the tapped
 * entry by its title text. It opens `JieRailQueryActivity` with "TRA" or "THSR", shows the chooser
 * from `selectQueryType`, or hands the tap to the base class. `getConfigComplete` copies optional
 * remote config values into static fields on the TRA and THSR DAO classes, which those classes
 * share with the rest of the rail code.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.activity.JieRailFastActivity;
import com.evsafen.rail.activity.JieRailFavoriteActivity;
import com.evsafen.rail.activity.JieRailOpenBookingDateActivity;
import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.activity.JieRailTicketActivity;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.rail.data.thsr.JieRailOrderTHSRDAO;
import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.rail.data.tra.JieRailOrderTRADAO;
import com.evsafen.rail.data.tra.JieRailTrainTRADAO;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieMenu;

/**
 * 鐵路資訊系統首頁的內容頁面
 */

public class JieRailMainListContent extends JieUIMainListContent {

    @Override
    protected void initView(View view) {
        super.initView(view);

        // 加入鐵路部分的相關選單項目
        switch (JieRailQueryTypeDAO.defaultQueryType) {
            // In ALL mode both entries pass an empty string as their target, so only their titles
            // route them: openMenu sends the first to the TRA/THSR chooser and the second to the
            // TRA seat query.
            case "ALL":
                addMenu("activity","時刻表查詢/訂票","雙鐵列車動態時刻表查詢與快速訂票","","",R.drawable.ic_train,JieColor.primary);
                addMenu("activity","剩餘座位查詢","台鐵可訂剩餘座位查詢與快速訂票","","",com.evsafen.rail.R.drawable.ic_seat,JieColor.blue);
                break;
            // The THSR-only entry gets a class target, and its title still matches the THSR branch
            // in openMenu, which opens the query with "THSR".
            case "THSR":
                addMenu("activity","高鐵查詢/訂票","高鐵列車動態時刻表查詢與快速訂票",JieRailQueryActivity.class,"",R.drawable.ic_train,JieColor.orangeDark);
                break;
            // If defaultQueryType matches none of the three cases, no mode entries are added and
            // the list starts with the holiday-dates entry.
            case "TRA":
                addMenu("activity","台鐵查詢/訂票","台鐵列車動態時刻表查詢與快速訂票",JieRailQueryActivity.class,"",R.drawable.ic_train,JieColor.lightGreen);
                addMenu("activity","剩餘座位查詢","台鐵可訂剩餘座位查詢與快速訂票","","",com.evsafen.rail.R.drawable.ic_seat,JieColor.blue);
                break;
        }
        // Entries from here on are added in every mode; this one also has an empty target and is
        // opened by its title in openMenu.
        addMenu("activity","假期開放訂票日期","各假期疏運期間開放訂票期程表","","",R.drawable.ic_date,JieColor.orange);
        // No branch in openMenu matches this title or the titles of the entries below, so their
        // taps all go to super.openMenu.
        addMenu("activity","最愛路線","常搭路線一鍵收藏，再次查詢省時快速",JieRailFavoriteActivity.class,"",R.drawable.ic_favorite,JieColor.red);
        addMenu("activity","搶票快手","幫助您可以快速進入訂票頁面搶訂車票",JieRailFastActivity.class,"",com.evsafen.rail.R.drawable.ic_flash,JieColor.cyanDark);

        addMenu("activity","訂票紀錄","取票代碼與搭乘資訊輕鬆查詢方便快速",JieRailTicketActivity.class,"",com.evsafen.rail.R.drawable.ic_label,JieColor.yellowDark);

        // 華為設備不顯示路線規劃
        if(!EvsaFenTools.isHWDevice()) {
            addMenu("activity","路線規劃","大眾運輸工具搭乘建議路徑與規劃系統",JieUINearbyActivity.class,"",R.drawable.ic_directions,JieColor.purple);
        }
        addMenu("activity","預訂飯店住宿","全球飯店搜尋引擎讓您輕鬆訂房比價",JieUIHotelSiteActivity.class,"",R.drawable.ic_hotel,JieColor.blue);

        // 加入更多選單
        addMoreMenu();
    }

    /**
     * 點選選單時執行
     */
    @Override
    public void openMenu(JieMenu menu) {

        // Dispatch relies on the exact title strings used in initView, so renaming an entry there
        // without changing these tests sends its tap to super.openMenu.
        if(menu.title.equals("時刻表查詢/訂票")) {
            selectQueryType();
        }
        else if(menu.title.equals("剩餘座位")) {
            openActivity(JieRailQueryActivity.class, "TRA",true);
        }
        else if(menu.title.contains("台鐵查詢/訂票")) {
            // These are substring tests, so any title that contains this text opens the TRA query.
            openActivity(JieRailQueryActivity.class, "TRA");
        } else if(menu.title.contains("高鐵查詢/訂票")) {
            openActivity(JieRailQueryActivity.class, "THSR");
        } else if(menu.title.contains("剩餘座位查詢")) {
            // The only difference from the TRA timetable call is the extra true argument.
            openActivity(JieRailQueryActivity.class, "TRA",true);
        }
        else if(menu.title.contains("假期開放訂票日期")) {
            openActivity(JieRailOpenBookingDateActivity.class);
        }
        else {
            // Favorites, fast booking, ticket records, route planning, hotel and any entries from
            // addMoreMenu end up here.
            super.openMenu(menu);
        }
    }

    /**
     * 選擇查詢方式
     */
    public void selectQueryType() {
        // The item order sets the position mapping: index 0 opens TRA and index 1 opens THSR.
        JieAlert.showItems("請選擇", new String[]{"台鐵時刻表查詢/訂票", "高鐵時刻表查詢/訂票"}, new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                int position = activity.getInt(value);

                // A result of -1, or any index other than 0 or 1, opens nothing.
                if(position!= -1) {
                    if(position == 0) {
                        openActivity(JieRailQueryActivity.class, "TRA");
                    } else if(position ==1) {
                        openActivity(JieRailQueryActivity.class, "THSR");
                    }
                }

                // Runs after every choice, including when nothing was opened.
                activity.showInterstitialAd();
            }
        });
    }

    /**
     * 遠端資料處理好之後執行
     */
    @Override
    protected void getConfigComplete(JieJSONObject json) {
        // The base class processes the config first; the rail keys below are then read from the
        // same json.
        super.getConfigComplete(json);

        // 台鐵時刻表開放查詢版本
        if(json.contains("enableQueryTrainTRA")) {
            // Each key is optional, and a missing key leaves its static field unchanged; for
            // example, a config with only enableOrderTicketTHSR changes just that one field.
            JieRailTrainTRADAO.enableQueryTrainTRA = json.getInt("enableQueryTrainTRA");
            JiePrint.print("台鐵時刻表開放查詢版本："+ JieRailTrainTRADAO.enableQueryTrainTRA);
        }
        if(json.contains("enableSpecialQueryTrainTRA")) {
            JieRailTrainTRADAO.enableSpecialQueryTrainTRA = json.getInt("enableSpecialQueryTrainTRA");
            JiePrint.print("台鐵剩餘座位開放查詢版本："+JieRailTrainTRADAO.enableSpecialQueryTrainTRA);
        }

        // 台鐵訂票系統開放訂票版本
        if(json.contains("enableOrderTicketTRA")) {
            JieRailOrderTRADAO.enableOrderTicketTRA = json.getInt("enableOrderTicketTRA");
            JiePrint.print("台鐵訂票系統開放訂票版本："+ JieRailOrderTRADAO.enableOrderTicketTRA);
        }

        // 特殊節日期間訂票
        if(json.contains("spicalTicketOpenDatesTRA") && json.contains("spicalTicketLastDatesTRA")) {
            // Both the open and the last key must be present; if only one is sent, neither array
            // is replaced.
            String spicalTicketOpenDatesTRA = json.getString("spicalTicketOpenDatesTRA");
            String spicalTicketLastDatesTRA = json.getString("spicalTicketLastDatesTRA");

            JiePrint.print("台鐵特殊節日開放訂票日期："+spicalTicketOpenDatesTRA);
            JiePrint.print("台鐵特殊節日最後訂票日期："+spicalTicketLastDatesTRA);

            // The two strings are split on commas independently, so "A,B" gives two elements and a
            // string with no comma gives one; the two arrays line up only if both lists are sent
            // in the same order and with the same count.
            JieRailTrainTRADAO.spicalTicketOpenDatesTRAArray = spicalTicketOpenDatesTRA.split(",");
            JieRailTrainTRADAO.spicalTicketLastDatesTRAArray = spicalTicketLastDatesTRA.split(",");
            // Called only after both arrays have been replaced, so the update sees a matching
            // pair.
            JieRailTrainTRADAO.updateSpicalTicketDate();
        }

        // 高鐵時刻表開放查詢版本
        if(json.contains("enableQueryTrainTHSR")) {
            JieRailTrainTHSRDAO.enableQueryTrainTHSR = json.getInt("enableQueryTrainTHSR");
            JiePrint.print("高鐵時刻表開放查詢版本："+JieRailTrainTHSRDAO.enableQueryTrainTHSR);
        }

        // 高鐵訂票系統開放訂票版本
        if(json.contains("enableOrderTicketTHSR")) {
            JieRailOrderTHSRDAO.enableOrderTicketTHSR = json.getInt("enableOrderTicketTHSR");
            JiePrint.print("高鐵訂票系統開放訂票版本："+JieRailOrderTHSRDAO.enableOrderTicketTHSR);
        }

        // 特殊節日期間訂票
        if(json.contains("spicalTicketOpenDatesTHSR") && json.contains("spicalTicketLastDatesTHSR")) {
            String spicalTicketOpenDatesTHSR = json.getString("spicalTicketOpenDatesTHSR");
            String spicalTicketLastDatesTHSR = json.getString("spicalTicketLastDatesTHSR");

            JiePrint.print("高鐵特殊節日開放訂票日期："+spicalTicketOpenDatesTHSR);
            JiePrint.print("高鐵特殊節日最後訂票日期："+spicalTicketLastDatesTHSR);

            // This follows the same pattern as the TRA block: split both comma lists, then update
            // once both arrays are set.
            JieRailTrainTHSRDAO.spicalTicketOpenDatesTHSRArray = spicalTicketOpenDatesTHSR.split(",");
            JieRailTrainTHSRDAO.spicalTicketLastDatesTHSRArray = spicalTicketLastDatesTHSR.split(",");
            JieRailTrainTHSRDAO.updateSpicalTicketDate();
        }
    }
}
