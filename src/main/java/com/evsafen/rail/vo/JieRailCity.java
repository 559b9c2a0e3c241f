/*
 * Plain data holder pairing a city code with its display name.
 */
package com.evsafen.rail.vo;

public class JieRailCity {

    public String code = "";
    public String name = "";

}
