/*
 * Route query that keeps a query type and two station names rather than full station objects. Each
 * getter looks its station up through JieRailStationDAO using queryType and the stored name.
 */
package com.evsafen.rail.vo;

import com.evsafen.rail.data.JieRailStationDAO;

public class JieRailQuery {

    public String queryType;
    public String fromStationName = "";
    public String toStationName = "";

    /**
     * fromStation and toStation must not be null, because their name fields are read.
     */
    public JieRailQuery(String queryType, JieRailStation fromStation, JieRailStation toStation) {
        this.queryType = queryType;
        this.fromStationName = fromStation.name;
        this.toStationName = toStation.name;
    }

    public JieRailStation getFromStation() {
        return JieRailStationDAO.getStationByName(queryType, fromStationName);
    }

    public JieRailStation getToStation() {
        return JieRailStationDAO.getStationByName(queryType, toStationName);
    }
}
