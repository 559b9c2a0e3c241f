/*
 * Automates the railway's web ticket pages inside an embedded web content so a booked ticket can
 * be shown or cancelled, and polls a ticket's status with a direct HTTP post. The page callbacks
 * (page started, progress complete, page finished) act on URL fragments: the order-number query
 * page, the history page and the completion page. On each of these pages they queue JavaScript
 * that fills the form, clicks buttons or tidies the layout, then run it. After a submit they print
 * the page HTML under a tag, and the HTML handlers read the site's wording to retry the form,
 * report success or failure, or show an error screen. A per-content isAlreadyTryLogin flag, set
 * once the form has been tried, turns a later return to the query page into failure instead of
 * another submit.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.activity.JieRailWebTicketDetailActivity;
import com.evsafen.rail.content.JieRailCancelWebContent;
import com.evsafen.rail.content.JieRailTicketDetailListContent;
import com.evsafen.rail.content.JieRailWebTicketDetailContent;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

import java.util.HashMap;

public class JieRailTicketTRADAO {
    public static final String ticketAlertMessage = "請注意：若您在1個月內有6次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。";
    /**
     * Tags that label printed HTML so the handlers below know which check the page belongs to.
     */
    private static final String CHECK_LOGIN_STATUS = "checkLoginStatus";
    private static final String CHECK_CANCEL_TICKET_STATUS = "checkCancelTicketStatus";

    public static void openPayTicket(JieRailTicket ticket) {
        // Opens the web ticket detail screen with the ticket as its payload; the cancel variant
        // below does the same.
        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    public static void openCancelPayTicket(JieRailTicket ticket) {
        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    public static String getCancelTicketUrl() {
        // Start page of the cancellation flow; the handlers recognise it by its "tip115/query"
        // fragment.
        return "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/query";
    }

    /**
     * Only changes the overlay text for the stage being loaded; a URL matching none of the
     * fragments leaves the overlay as it is.
     */
    public static void setUpCancelTicketDataOnPageStarted(JieUIWebContent content, String url, JieRailTicket ticket) {
        if (url.contains("tip115/query")) {
            content.updateDefaultLayout(R.drawable.ic_train, "正在設定訂票資訊中", "請稍候");
        } else if (url.contains("mobile/queryHistory")) {
            content.updateDefaultLayout(R.drawable.ic_train, "正在取消訂票中", "請稍候");
        } else if (url.contains("complete")) {
            content.updateDefaultLayout(R.drawable.ic_train, "已取消訂票", "請稍候");
        }
    }

    public static void setUpCancelTicketDataOnProgressComplete(JieUIWebContent webContent, String url, JieRailTicket ticket) {
        JieRailCancelWebContent cancelContent = (JieRailCancelWebContent) webContent;
        if (url.contains("tip115/query")) {
            // The flag is set once the history page is reached, no record is found or the form
            // was resubmitted. Until then, the form is submitted again.
            if (!cancelContent.isAlreadyTryLogin) {
                // Queues the form fill and submit; the callback prints the result page so
                // checkCancelTicketStatus can see whether the site accepted the input.
                setUpWebTicket(webContent, ticket);
                webContent.runJavaScript(new JieCallback() {
                    @Override
                    public void onComplete(Object element, JiePassObject data) {
                        webContent.printHtml(CHECK_LOGIN_STATUS, url);
                    }
                });
            } else {
                // Reaching the query page again after the flag is set means the form got nowhere,
                // so the caller's response gets a failure.
                cancelContent.cancelTicketResponse.onFailure("無法取消訂票");
            }
        } else if (url.contains("mobile/queryHistory")) {
            // Set before the history check so that any later landing on the query page is treated
            // as failure rather than a new submit.
            cancelContent.isAlreadyTryLogin = true;
            webContent.printHtml(CHECK_CANCEL_TICKET_STATUS, url);
        } else if (url.contains("complete")) {
            webContent.printHtml(CHECK_CANCEL_TICKET_STATUS, url);
        }
    }

    public static void setUpCancelTicketDataOnPageFinished(JieUIWebContent content, String url, JieRailTicket ticket) {
        JieRailCancelWebContent cancelContent = (JieRailCancelWebContent) content;
        if(url.contains("tip115/query")) {
            // Also reports failure once the query page finishes loading while the flag is set.
            if (cancelContent.isAlreadyTryLogin) {
                cancelContent.cancelTicketResponse.onFailure("無法取消訂票");
                return;
            }
        }
    }

    /**
     * Handles HTML printed under one of the two tags. A rejected form is resubmitted once.
     */
    public static void checkCancelTicketStatus(JieUIWebContent webContent, JieHTML html, JieRailTicket ticket, JieResponse response) {
        JieRailCancelWebContent cancelContent = (JieRailCancelWebContent) webContent;
        if (html.tag.equals(CHECK_LOGIN_STATUS)) {
            // No booking record, or a date outside the allowed range: the flag is set so the next
            // query page load ends the flow with a failure.
            if (html.data.contains("無訂票記錄") || html.data.contains("日期不符合規定")) {
                cancelContent.isAlreadyTryLogin = true;
            } else if (html.data.contains("輸入資料有誤")) {
                // One more try: if it brings the query page back, that load reports failure.
                JiePrint.print("查詢失敗，再重試一次...");
                cancelContent.isAlreadyTryLogin = true;
                setUpWebTicket(webContent, ticket);
                // Runs without a callback, so no HTML is printed here; the next page load drives
                // the flow.
                webContent.runJavaScript();
            }
        } else if (html.tag.equals(CHECK_CANCEL_TICKET_STATUS)) {
            if (html.url.contains("mobile/queryHistory")) {
                // The history page already says cancelled ("已取消"), so success is reported without
                // clicking anything.
                if (html.data.contains("已取消")) {
                    JiePrint.print("原本就取消");
                    response.onSuccess("您訂的車票已取消");
                } else {
                    // Two clicks in order: the first button, then the second only after the first
                    // script completes, so its element exists. The page that follows is checked
                    // under the same tag.
                    webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-default btn-block")));
                    webContent.runJavaScript(new JieCallback() {
                        @Override
                        public void onComplete(Object element, JiePassObject data) {
                            webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-primary btn-wide")));
                            webContent.runJavaScript();
                        }
                    });
                }
            } else if (html.url.contains("complete")) {
                if (html.data.contains("已取消")) {
                    response.onSuccess("您訂的車票已取消");
                } else {
                    response.onFailure("無法取消訂票");
                }
            }
        }
    }

    /**
     * Posts the order-number query form directly and scans the returned page for this ticket. When
     * it finds one of the status words, it writes that status into the list item and refreshes it.
     */
    public static void checkTicketStatus(JieRailTicketDetailListContent ticketDetailListContent, JieRailTicket ticket) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Host", "tip.railway.gov.tw");
        headers.put("Origin", "https://tip.railway.gov.tw");
        headers.put("Referer", "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/query");
        headers.put("Upgrade-Insecure-Requests", "1");

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("_csrf", "a67596b1-4152-4d9d-a7a4-01e4ff5c117d");
        parameters.put("custIdTypeEnum", "PERSON_ID");
        parameters.put("pid", ticket.personId);
        parameters.put("queryMethod", "ORD_NO");
        parameters.put("recNo", ticket.code);

        JieHttpClient.post("https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/queryHistory", headers, parameters, new JieResponse() {
            @Override
            public void onSuccess(Object element, JiePassObject data) {
                try {
                    String text = element.toString();
                    String status = "";
                    // The status words count only if the page contains this ticket's code, so a
                    // page without the order leaves the status unchanged.
                    if (text.contains(ticket.code)) {
                        // Precedence is cancelled, then overdue unpaid, then collected. A page
                        // holding both "已取消" and "已取票" yields "已取消", and a page with none of the
                        // three words keeps the empty string and skips the update.
                        if (text.contains("已取消")) {
                            status = "已取消";
                        } else if (text.contains("逾期未付款")) {
                            status = "已逾期";
                        } else if (text.contains("已取票")) {
                            status = "已取票";
                        }
                        if (!status.equals("")) {
                            ticketDetailListContent.status = status;
                            ticketDetailListContent.update();
                        }
                    }
                } catch (Exception e) {
                    JiePrint.print("檢查線上訂票紀錄狀態失敗 = " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String element, JiePassObject data) {
                JiePrint.print("檢查線上訂票紀錄狀態失敗 = " + element);
            }
        });
    }

    /**
     * Builds the ticket view page by page. The layout is tidied on every load until the flag is
     * set; after that, any load shows the not-found screen.
     */
    public static void setUpWebTicketOnProgressComplete(JieUIWebContent webContent, String url, JieRailTicket ticket) {
        JieRailWebTicketDetailContent webTicketContent = (JieRailWebTicketDetailContent) webContent;
        if (!webTicketContent.isAlreadyTryLogin) {
            setUpWebTicketHeaderAndFooter(webContent, ticket);
            if (url.contains("tip115/query")) {
                // This code value switches the form to a query by ride date and stations instead
                // of by order number.
                if (ticket.code.equals("線上訂票紀錄")) {
                    setUpQueryWebTicket(webContent, ticket);
                } else {
                    setUpWebTicket(webContent, ticket);
                }
            } else if (url.contains("mobile/queryHistory")) {
                if (ticket.code.equals("線上訂票紀錄")) {
                    webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("btn btn-inverse btn-sm")));
                } else {
                    // The static modify flag is used once: it is cleared before the click is
                    // queued, so later loads of the history page do not press "modify" again.
                    if (JieRailTicketDAO.openTRAModifyMode) {
                        JieRailTicketDAO.openTRAModifyMode = false;
                        webContent.addJavaScript(webContent.clickElement(webContent.getElementById("modify")));
                    }
                }
            }

            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object element, JiePassObject data) {
                    // On the query page the result is checked through CHECK_LOGIN_STATUS; on other
                    // pages the filled page is revealed by hiding the overlay and closing the
                    // loading indicator.
                    if (url.contains("tip115/query")) {
                        webContent.printHtml(CHECK_LOGIN_STATUS, url);
                    } else {
                        webContent.hideDefaultLayout();
                        webContent.activity.closeLoading();
                    }
                }
            });
        } else {
            closeWebTicket(webContent);
        }
    }

    public static void checkWebTicketLoginStatus(JieUIWebContent content, JieHTML html, JieRailTicket ticket) {
        JieRailWebTicketDetailContent webTicketContent = (JieRailWebTicketDetailContent) content;
        if (html.tag.equals(CHECK_LOGIN_STATUS)) {
            // Not-found or date messages mark the flag and show the error screen at once.
            if (html.data.contains("無訂票記錄") || html.data.contains("日期不符合規定")) {
                webTicketContent.isAlreadyTryLogin = true;
                closeWebTicket(content);
            } else if (html.data.contains("輸入資料有誤")) {
                JiePrint.print("查詢失敗，再重試一次...");
                setUpWebTicketHeaderAndFooter(content, ticket);
                if (ticket.code.equals("線上訂票紀錄")) {
                    setUpQueryWebTicket(content, ticket);
                } else {
                    setUpWebTicket(content, ticket);
                }
                content.runJavaScript();
            }
        }
    }

    /**
     * Hides the header and footer, moves the wrapper to the top and resets the container's margin
     * and scrolling, so only the form or result fills the view.
     */
    private static void setUpWebTicketHeaderAndFooter(JieUIWebContent content, JieRailTicket ticket) {
        content.addJavaScript(content.hideElement(content.getElementById("header")));
        content.addJavaScript(content.hideElement(content.getElementById("footer")));
        content.addJavaScript(content.insertElementToTop(content.getElementById("wrapper")));
        content.addJavaScript(content.getElementByClassName("container-fluid") +
                ".style=\"margin-top: 0px; overflow: scroll;\";");
    }

    /**
     * Values are queued before the submit click so the form posts the person ID and order number.
     */
    private static void setUpWebTicket(JieUIWebContent content, JieRailTicket ticket) {
        content.addJavaScript(content.setElementValue(content.getElementById("pid"), ticket.personId));
        content.addJavaScript(content.setElementValue(content.getElementById("recNo"), ticket.code));
        content.addJavaScript(content.clickElement(content.getElementByClassName("btn btn-embossed btn-primary btn-block mvh")));
    }

    /**
     * The info-query button is clicked after the person ID and before the ride date and stations
     * are filled. Stations are written as id-name; an id of 1000 and name A becomes "1000-A".
     */
    private static void setUpQueryWebTicket(JieUIWebContent content, JieRailTicket ticket) {
        content.addJavaScript(content.setElementValue(content.getElementById("pid"), ticket.personId));
        content.addJavaScript(content.clickElement(content.getElementById("by_info_btn")));
        content.addJavaScript(content.setElementValue(content.getElementById("rideDate"), ticket.getGoTrain().date));
        content.addJavaScript(content.setElementValue(content.getElementById("startStation"), ticket.getFromStation().id + "-" + ticket.getFromStation().name));
        content.addJavaScript(content.setElementValue(content.getElementById("endStation"), ticket.getToStation().id + "-" + ticket.getToStation().name));
        content.addJavaScript(content.clickElement(content.getElementByClassName("btn btn-embossed btn-primary btn-block mvh")));
    }

    private static void closeWebTicket(JieUIWebContent webContent) {
        // The error screen's button finishes the activity, and the loading indicator is closed so
        // it does not stay over the error.
        webContent.showErrorDefaultLayout("查無訂票記錄", "返回");
        webContent.enableDefaultLayoutDescButton(new JieCallback() {
            @Override
            public void onComplete(Object element, JiePassObject data) {
                webContent.activity.finish();
            }
        });
        webContent.activity.closeLoading();
    }
}
