/*
 * Routes each step of an order's web-page flow to the TRA or THSR handler, chosen by the query
 * type of the order's outbound train. The caller drives a JieUIWebContent through page start,
 * resource load, progress complete and page finish, passing the same order each time. It then
 * sends the order and hands the loaded HTML, with a callback, to loadHTMLComplete. The only state
 * is the isDebugMode flag. Every method reads order.getGoTrain().queryType, so the order and its
 * outbound train must be non-null.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.thsr.JieRailOrderTHSRDAO;
import com.evsafen.rail.data.tra.JieRailOrderTRADAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.vo.JieHTML;

/**
 * 訂票資料存取類別
 *
 */
public class JieRailOrderDAO {

    // 是否開啟除錯模式
    public static boolean isDebugMode = false;

    /**
     * Returns an empty string when the outbound train's type is neither TRA nor THSR, so the
     * caller gets no URL rather than an exception.
     */
    public static String getOrderUrl(JieRailOrder order) {
        String url = "";
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            url = JieRailOrderTRADAO.getOrderUrl(order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            url = JieRailOrderTHSRDAO.getOrderUrl(order);
        }
        return url;
    }

    public static void setUpOrderDataOnLoadResource(JieUIWebContent content, String url, JieRailOrder order) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.setUpOrderDataOnLoadResource(content, url, order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {

        }

    }

    public static void setUpOrderDataOnonPageStarted(JieUIWebContent content, String url, JieRailOrder order) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.setUpOrderDataOnonPageStarted(content, url, order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailOrderTHSRDAO.setUpOrderDataOnonPageStarted(content, url, order);
        }

    }

    public static void setUpOrderDataOnProgressComplete(JieUIWebContent content, String url, JieRailOrder order) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.setUpOrderDataOnProgressComplete(content, url, order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {

        }
    }

    public static void setUpOrderDataOnPageFinished(JieUIWebContent content, String url, JieRailOrder order) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.setUpOrderDataOnPageFinished(content, url, order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailOrderTHSRDAO.setUpOrderDataOnPageFinished(content, url, order);
        }
    }

    /**
     * The order is used only to pick the handler; the handlers themselves receive just the content
     * and the url.
     */
    public static void sendOrder(JieUIWebContent content, JieRailOrder order, String url) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.sendOrder(content, url);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailOrderTHSRDAO.sendOrder(content, url);
        }

    }

    /**
     * Passes the order, loaded HTML and callback through unchanged. For an order of any other
     * type, nothing is called, so the callback is never invoked.
     */
    public static void loadHTMLComplete(JieUIWebContent content, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.loadHTMLComplete(content, order, html, callback);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailOrderTHSRDAO.loadHTMLComplete(content, order, html, callback);
        }

    }


}
