/*
 * Named date entry whose open and end dates are stored as strings and parsed into Date objects on
 * request.
 */
package com.evsafen.rail.vo;

import com.evsafen.ui.util.JieDateTools;

import java.util.Date;

public class JieRailDate {

    public String type = "";
    public String name = "";
    public String range = "";
    public String openDateString = "";
    public String endDateString = "";

    /**
     * Both getters parse with the pattern yyyy/MM/dd, so the stored strings must use that format.
     */
    public Date getOpenDate() {
        return JieDateTools.getDateFromString(openDateString, "yyyy/MM/dd");
    }

    public Date getEndDate() {
        return JieDateTools.getDateFromString(endDateString, "yyyy/MM/dd");
    }
}
