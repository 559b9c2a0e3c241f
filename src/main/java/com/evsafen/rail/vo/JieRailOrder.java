/*
 * Booking request: an order mode, stations and trains kept as JSON strings, the passenger's id and
 * phone, full and discounted ticket counts, and per-type maps of person ids. statusCode and
 * message hold the result. Getters rebuild stations and trains from the JSON. checkEarlyBirdTicket
 * sets the early-bird count from ticketCount. getAllTicketCount totals the counts, which
 * JieRailTicket uses when it copies an order.
 */
package com.evsafen.rail.vo;

import com.evsafen.ui.util.JieObjectTools;

import java.util.HashMap;

public class JieRailOrder {
    /**
     * Six result codes run from -1 to 4. statusCode defaults to 0, which equals
     * STATUS_CODE_FAIL_ASK_RETRY until it is set.
     */
    public static final int STATUS_CODE_FAIL_ASK_REPORT = -1;
    public static final int STATUS_CODE_FAIL_ASK_RETRY = 0;
    public static final int STATUS_CODE_FAIL_ASK_RETURN = 1;
    public static final int STATUS_CODE_FAIL_AUTO_RETURN = 2;
    public static final int STATUS_CODE_SUCCESS = 3;
    public static final int STATUS_CODE_SUCCESS_ASK_RETRY = 4;

    public String orderMode = "";
    public String fromStationData = "";
    public String toStationData = "";
    public String goTrainData = "";
    public String backTrainData = "";
    public String personId = "";
    public String phoneNumber = "";
    public int ticketCount = 0;
    public int prefSeat = 0;
    public String priceInfo = "";
    public int orderGoBack = 0;
    public int discountTicketCountEarlyBird = 0;
    public int discountTicketCountChild = 0;
    public int discountTicketCountLove = 0;
    public int discountTicketCountOld = 0;
    public int discountTicketCountStudent = 0;
    /**
     * Maps from Integer keys to person id strings, one map per discount type that needs ids.
     */
    public HashMap<Integer,String> discountTicketPersonIdEarlyBirdMap = new HashMap<>();
    public HashMap<Integer,String> discountTicketPersonIdLoveMap = new HashMap<>();
    public HashMap<Integer,String> discountTicketPersonIdOldMap = new HashMap<>();
    public int statusCode = 0;
    public String message = "";

    public JieRailOrder(String orderMode, JieRailStation fromStation, JieRailStation toStation, JieRailTrain goTrain, JieRailTrain backTrain,
                        String personId, String phoneNumber, int ticketCount, int prefSeat) {
        this.orderMode = orderMode;
        this.fromStationData = JieObjectTools.objectToJSON(fromStation);
        this.toStationData = JieObjectTools.objectToJSON(toStation);
        this.goTrainData = JieObjectTools.objectToJSON(goTrain);
        this.backTrainData = JieObjectTools.objectToJSON(backTrain);
        this.personId = personId;
        this.phoneNumber = phoneNumber;
        this.ticketCount = ticketCount;
        this.prefSeat = prefSeat;
    }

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

    /**
     * The early-bird count is left out because checkEarlyBirdTicket copies it from ticketCount, so
     * adding it would count those tickets twice. For example, ticketCount 2 and child 1 gives 3.
     */
    public int getAllTicketCount() {
        return ticketCount + discountTicketCountChild + discountTicketCountLove + discountTicketCountOld + discountTicketCountStudent;
    }

    /**
     * 去程列車有早鳥票且非商務座時，全部全票計為早鳥票；訂來回車票時不適用。
     */
    public boolean checkEarlyBirdTicket() {
        boolean isEarlyBirdTicket = false;
        // getGoTrain parses goTrainData on each call, so this condition parses it twice.
        if (getGoTrain().isEarlyBirdTicket && ! getGoTrain().type.equals("商務座")) {
            discountTicketCountEarlyBird = ticketCount;
            isEarlyBirdTicket = true;
        }
        // discountTicketCountEarlyBird has already been set by this point. A round-trip order
        // therefore returns false but keeps the changed count.
        if(this.orderMode.contains("訂來回車票")) {
            return false;
        }
        return isEarlyBirdTicket;
    }
}
