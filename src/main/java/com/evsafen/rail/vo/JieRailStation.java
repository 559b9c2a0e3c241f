/*
 * Station record with ids, city and ticket codes, address, latitude and longitude, and per-train
 * fields for departure and arrival times, a time description and status.
 */
package com.evsafen.rail.vo;

public class JieRailStation {

    public String id = "";
    public String name = "";
    public String cityCode = "";
    public String ticketCode = "";
    public String address = "";
    public double lat = 0;
    public double lng = 0;
    public double dis = 0;
    public String departureTime = "";
    public String arrivalTime = "";
    public String timeDesc = "";
    public String status = "";

}
