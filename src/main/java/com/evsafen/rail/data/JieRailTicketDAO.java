/*
 * Stores booked tickets per query type and routes each ticket action to the TRA or THSR handler
 * chosen by the ticket's queryType. Storage is one JieLocalData per type, created on first use and
 * kept in ticketDataMap. Listing, inserting, removing and swapping for a type all act on that same
 * store. getTicketListContentList and updateTicketList both shape their sections by
 * JieRailQueryTypeDAO.defaultQueryType, so they must see the same value. The web flows for paying,
 * cancelling, checking login and status pass the same ticket through each page-event method so
 * every step reaches the same handler.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.content.JieRailTicketDetailListContent;
import com.evsafen.rail.content.JieRailTicketListContent;
import com.evsafen.rail.data.thsr.JieRailTicketTHSRDAO;
import com.evsafen.rail.data.tra.JieRailTicketTRADAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 車票資料存取類別
 *
 */
public class JieRailTicketDAO {

    // 是否開啟台鐵訂票紀錄修改模式
    public static boolean openTRAModifyMode = false;

    // 車票本地端資料
    private final static HashMap<String, JieLocalData> ticketDataMap = new HashMap<>();


    /**
     * Creates the store on first use, named after the type; TRA uses TRATicket.data. Later calls
     * for that type return the same instance.
     */
    private static JieLocalData getTicketData(String queryType) {
        if (!ticketDataMap.containsKey(queryType)) {
            ticketDataMap.put(queryType, new JieLocalData(queryType + "Ticket.data"));
        }
        return ticketDataMap.get(queryType);
    }

    /**
     * 取得車票清單
     *
     * @param queryType 查詢種類 (TRA、THSR)
     * @return arraylist 物件
     */
    public static ArrayList<JieRailTicket> getTicketList(String queryType) {
        // Reads the type's whole store as JieRailTicket objects, in stored order.
        return getTicketData(queryType).getDataList(JieRailTicket.class);
    }

    /**
     * 確認車票紀錄是否已存在
     *
     * @param ticket 車票物件
     * @return 是否存在
     */
    public static boolean containsTicket(JieRailTicket ticket) {
        // Looks in the store of the ticket's own type, so the ticket's queryType must be set.
        return getTicketData(ticket.queryType).contains(ticket);
    }

    /**
     * 新增車票
     *
     * @param ticket 車票物件
     */
    public static void insertTicket(JieRailTicket ticket) {
        // Adds to the store of the ticket's type without checking for an equal ticket, so callers
        // can use containsTicket first.
        getTicketData(ticket.queryType).insert(ticket);
    }

    /**
     * 刪除車票
     *
     * @param ticket 車票物件
     */
    public static void removeTicket(JieRailTicket ticket) {
        // Removes from the store of the ticket's type, so queryType must be the same as when the
        // ticket was inserted.
        getTicketData(ticket.queryType).remove(ticket);
    }

    /**
     * 交換車票
     *
     * @param index1 Index
     * @param index2 Index
     */
    public static void swap(String queryType, int index1, int index2) {
        // Indexes are positions in the type's store, in the order getTicketList returns them.
        getTicketData(queryType).swap(index1, index2);
    }

    /**
     * 取得車票紀錄內容總覽列表
     *
     * @return arraylist 物件
     */
    public static ArrayList<JieRailTicketListContent> getTicketListContentList() {
        ArrayList<JieRailTicketListContent> contentList = new ArrayList<>();

            // ALL gives two sections, TRA first and THSR second. A defaultQueryType that matches
            // none of the three cases leaves the list empty.
            switch (JieRailQueryTypeDAO.defaultQueryType) {
                case JieRailQueryTypeDAO.ALL:
                    contentList.add(getTicketListContent(JieRailQueryTypeDAO.TRA));
                    contentList.add(getTicketListContent(JieRailQueryTypeDAO.THSR));
                    break;
                case JieRailQueryTypeDAO.TRA:
                    contentList.add(getTicketListContent(JieRailQueryTypeDAO.TRA));
                    break;
                case JieRailQueryTypeDAO.THSR:
                    contentList.add(getTicketListContent(JieRailQueryTypeDAO.THSR));
                    break;
            }

        return contentList;
    }

    private static JieRailTicketListContent getTicketListContent(String queryType) {
        JieRailTicketListContent content = new JieRailTicketListContent();
        // For TRA the label comes out as 台鐵訂票紀錄.
        content.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "訂票紀錄";
        content.ticketList = getTicketList(queryType);
        return content;
    }

    /**
     * 更新車票內容總覽列表
     *
     * @param contentList arraylist 物件
     * @return arraylist 物件
     */
    public static ArrayList<JieRailTicketListContent> updateTicketList(ArrayList<JieRailTicketListContent> contentList) {
        // Copies only the list, so the section objects are the caller's own and their ticketList
        // fields are updated in place.
        ArrayList<JieRailTicketListContent> newContentList = new ArrayList<>(contentList);
        // Relies on contentList having the layout getTicketListContentList built for the same
        // defaultQueryType. With ALL, fewer than two sections makes get(1) throw.
        switch (JieRailQueryTypeDAO.defaultQueryType) {
            case JieRailQueryTypeDAO.ALL:
                newContentList.get(0).ticketList = getTicketList(JieRailQueryTypeDAO.TRA);
                newContentList.get(1).ticketList = getTicketList(JieRailQueryTypeDAO.THSR);
                break;
            case JieRailQueryTypeDAO.TRA:
                newContentList.get(0).ticketList = getTicketList(JieRailQueryTypeDAO.TRA);
                break;
            case JieRailQueryTypeDAO.THSR:
                newContentList.get(0).ticketList = getTicketList(JieRailQueryTypeDAO.THSR);
                break;
        }

        return newContentList;
    }

    public static void openWebTicket(final JieUIActivity activity, final JieRailTicket ticket) {

        // For TRA, the object returned by JieObjectTools.copy, not the passed ticket, gets the
        // code 線上訂票紀錄 before the confirm dialog. THSR tickets go through as passed, and other
        // types do nothing.
        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailTicket webTicket = JieObjectTools.copy(ticket, JieRailTicket.class);
            webTicket.code = "線上訂票紀錄";

            openPayTicket(activity, webTicket);
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            openPayTicket(activity, ticket);
        }
    }

    /**
     * 開啟線上訂票紀錄
     *
     * @param ticket        車票物件
     */
    public static void openPayTicket(final JieUIActivity activity, final JieRailTicket ticket) {
        // Both the site sentence and the refund sentence use the type's label, such as 台鐵 or 高鐵.
        String warnMessage = "為避免不必要的糾紛，請先特別注意："
                + "這將會前往" + JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType)
                + "線上訂票紀錄網站，本App不負責任何金流相關業務與法律責任，任何線上付款交易都與本App無關。\n\n"
                + "如果您付款之後需要退款，一樣必須在"
                + JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType) + "線上訂票網站上或自行至實體車站辦理退款。\n\n"
                + "※在App中取消/刪除訂票無法幫您自動退款喔！\n\n"
                + "確定要開啟線上訂票紀錄嗎？\n(確定表示您已完全理解並同意)";

        JieAlert.showConfirm("開啟線上訂票紀錄", warnMessage, new JieCallback() {

            @Override
            public void onComplete(Object sender, JiePassObject data) {
                    // Opens the type's pay site only when activity.getInt on the sender's string
                    // form returns 1. Any other result shows an interstitial ad instead.
                    if (activity.getInt(sender.toString()) == 1) {
                        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
                            JieRailTicketTRADAO.openPayTicket(ticket);
                        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {
                            JieRailTicketTHSRDAO.openPayTicket(ticket);
                        }
                    } else {
                        activity.showInterstitialAd();
                    }
            }
        });

    }

    /**
     * 開啟取消線上訂票
     *
     * @param ticket 車票物件
     */
    public static void openCancelPayTicket(JieRailTicket ticket) {
        // Tickets of any type other than TRA or THSR are ignored.
        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailTicketTRADAO.openCancelPayTicket(ticket);
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailTicketTHSRDAO.openCancelPayTicket(ticket);
        }
    }

    /**
     * Returns an empty string for a type other than TRA or THSR.
     */
    public static String getCancelTicketUrl(JieRailTicket ticket) {
        String url = "";
        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            url = JieRailTicketTRADAO.getCancelTicketUrl();
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            url = JieRailTicketTHSRDAO.getCancelTicketUrl();
        }

        return url;
    }

    public static void setUpCancelTicketDataOnPageStarted(JieUIWebContent content, String url, JieRailTicket ticket) {

        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailTicketTRADAO.setUpCancelTicketDataOnPageStarted(content, url, ticket);
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailTicketTHSRDAO.setUpCancelTicketDataOnPageStarted(content, url, ticket);
        }

    }

    public static void setUpCancelTicketDataOnProgressComplete(JieUIWebContent content, String url, JieRailTicket ticket) {

        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailTicketTRADAO.setUpCancelTicketDataOnProgressComplete(content, url, ticket);
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailTicketTHSRDAO.setUpCancelTicketDataOnProgressComplete(content, url, ticket);
        }

    }

    public static void setUpCancelTicketDataOnPageFinished(JieUIWebContent content, String url, JieRailTicket ticket) {

        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailTicketTRADAO.setUpCancelTicketDataOnPageFinished(content, url, ticket);
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailTicketTHSRDAO.setUpCancelTicketDataOnPageFinished(content, url, ticket);
        }

    }

    /**
     * The response is passed straight to the type's handler; this method does not use it itself.
     */
    public static void checkCancelTicketStatus(JieUIWebContent content, JieHTML html, JieRailTicket ticket, JieResponse response) {
        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailTicketTRADAO.checkCancelTicketStatus(content, html, ticket, response);
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailTicketTHSRDAO.checkCancelTicketStatus(content, html, ticket, response);
        }

    }

    /**
     * 檢查線上訂票狀態
     * @param ticket 車票物件
     */
    public static void checkTicketStatus(JieRailTicketDetailListContent content, JieRailTicket ticket) {
        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailTicketTRADAO.checkTicketStatus(content, ticket);
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {

        }
    }

    /**
     * 檢查線上訂票是否已過期
     *
     * @param ticket 車票物件
     * @return 是否已過期
     */
    public static boolean checkExpired(JieRailTicket ticket) {
        // Starts from the outbound train's date and departure time, joined into the yyyy/MM/dd
        // HH:mm form used for the comparison.
        String dateTime = ticket.getGoTrain().date + " " + ticket.getGoTrain().departureTime;
        // A THSR round trip is judged by its return train, so it stays unexpired until the return
        // train departs.
        if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR) && (ticket.getBackTrain() != null)) {
            dateTime = ticket.getBackTrain().date + " " + ticket.getBackTrain().departureTime;
        }
        // Compares against the current minute. Only -1 counts as expired, so a departure in the
        // current minute or later is not expired.
        int compareDate = JieDateTools.compareDate(dateTime, JieDateTools.getTodayString("yyyy/MM/dd HH:mm"), "yyyy/MM/dd HH:mm");
        // 已過期
        if (compareDate == -1) {
            JiePrint.print("訂票紀錄已過期");
            return true;
        } else {
            return false;
        }
    }

    public static void setUpWebTicketOnProgressComplete(JieUIWebContent content, String url, JieRailTicket ticket) {
        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailTicketTRADAO.setUpWebTicketOnProgressComplete(content, url, ticket);
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailTicketTHSRDAO.setUpWebTicketOnProgressComplete(content, url, ticket);
        }

    }

    public static void checkWebTicketLoginStatus(JieUIWebContent content, JieHTML html, JieRailTicket ticket) {
        if (ticket.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailTicketTRADAO.checkWebTicketLoginStatus(content, html, ticket);
        } else if (ticket.queryType.equals(JieRailQueryTypeDAO.THSR)) {

        }
    }
}
