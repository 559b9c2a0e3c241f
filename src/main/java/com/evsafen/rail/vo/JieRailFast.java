/*
 * Snapshot of a booking choice: the order mode, the two stations and the go and back trains. The
 * stations and trains are stored as JSON strings through JieObjectTools, and each getter parses
 * them back. Only the strings are stored, so edits to an object returned by a getter are not saved
 * back into this object.
 */
package com.evsafen.rail.vo;

import com.evsafen.ui.util.JieObjectTools;

public class JieRailFast {

    public String queryType = "";
    public String orderMode = "";
    public String fromStationData = "";
    public String toStationData = "";
    public String goTrainData = "";
    public String backTrainData = "";

    /**
     * goTrain must not be null because its queryType is read. The other objects are stored only as
     * their JSON form at this moment.
     */
    public JieRailFast(String orderMode, JieRailStation fromStation, JieRailStation toStation, JieRailTrain goTrain, JieRailTrain backTrain) {
        queryType = goTrain.queryType;
        this.orderMode = orderMode;
        fromStationData = JieObjectTools.objectToJSON(fromStation);
        toStationData = JieObjectTools.objectToJSON(toStation);
        goTrainData = JieObjectTools.objectToJSON(goTrain);
        backTrainData = JieObjectTools.objectToJSON(backTrain);
    }

    /**
     * Parses the JSON again on each call; the same applies to the other three getters.
     */
    public JieRailStation getFromStation() {
        return (JieRailStation) JieObjectTools.JSONToObject(fromStationData, JieRailStation.class);
    }

    public JieRailStation getToStation() {
        return (JieRailStation) JieObjectTools.JSONToObject(toStationData, JieRailStation.class);
    }

    public JieRailTrain getGoTrain() {
        return (JieRailTrain) JieObjectTools.JSONToObject(goTrainData, JieRailTrain.class);
    }

    public JieRailTrain getBackTrain() {
        return (JieRailTrain) JieObjectTools.JSONToObject(backTrainData, JieRailTrain.class);
    }

}
