/*
 * Issued ticket record built from a JieRailOrder plus a query type, a code and tips. It copies the
 * order's JSON strings as they are, with no re-serializing, and the getters parse them into
 * stations and trains. ticketCount is the order's total from getAllTicketCount, and orderTime
 * holds JieDateTools.getTime() as a string. The no-argument constructor leaves every field at its
 * default.
 */
package com.evsafen.rail.vo;

import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieObjectTools;

public class JieRailTicket {

    public String queryType = "";
    public String code = "";
    public String tips = "";
    /**
     * Holds the order's fromStationData; getFromStation reads this field.
     */
    public String formStationData = "";
    public String toStationData = "";
    public String goTrainData = "";
    public String backTrainData = "";
    public String personId = "";
    public int ticketCount = 0;
    public String orderTime = "";

    /**
     * ticketCount includes the child, love, old and student discount counts but not the separate
     * early-bird count.
     */
    public JieRailTicket(String queryType, String code, String tips, JieRailOrder newJieRailOrder) {
        this.queryType = queryType;
        this.code = code;
        this.tips = tips;
        formStationData = newJieRailOrder.fromStationData;
        toStationData = newJieRailOrder.toStationData;
        goTrainData = newJieRailOrder.goTrainData;
        backTrainData = newJieRailOrder.backTrainData;
        personId = newJieRailOrder.personId;
        ticketCount = newJieRailOrder.getAllTicketCount();
        orderTime = JieDateTools.getTime() + "";
    }

    /**
     * Leaves every field at its empty default.
     */
    public JieRailTicket() {

    }

    public JieRailStation getFromStation() {
        return (JieRailStation) JieObjectTools.JSONToObject(formStationData, JieRailStation.class);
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
