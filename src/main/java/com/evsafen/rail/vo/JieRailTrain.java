/*
 * Train result row with display strings for times, price and status. The discount footer
 * overwrites price and status from priceData.
 */
package com.evsafen.rail.vo;

public class JieRailTrain implements Cloneable{

    public String queryType = "";
    public String code = "";
    public String line = "";
    public String type = "";
    public int color = 0;
    public String path = "";
    public String status = "";
    public String date = "";
    public String departureTime = "";
    public String arrivalTime = "";
    public String time = "";
    public String price = "";
    public String tips = "";
    public String orderStatus = "";
    public String tipsIcons = "";
    /**
     * "&"-separated groups, one per list page, each holding comma-separated prices indexed by fare
     * type.
     */
    public String priceData = "";
    public String stationData = "";
    public boolean isEarlyBirdTicket = false;

    /**
     * Shallow copy via Object.clone. All fields are Strings or primitives, so assigning to a field
     * of the copy leaves the original unchanged.
     */
    @Override
    public JieRailTrain clone() throws CloneNotSupportedException {
         return (JieRailTrain)super.clone();
    }
}
