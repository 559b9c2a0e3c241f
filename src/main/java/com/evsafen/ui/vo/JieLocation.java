package com.evsafen.ui.vo;

/**
 * A named place shown on a map or used to search near it.
 */
public class JieLocation {

    public String name;
    public double lat;
    public double lng;
    public int iconResource = 0;
    public int color = 0;

    public JieLocation(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }
}
