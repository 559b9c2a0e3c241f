/*
 * Shows one booking record, taken from index 0 of the launch arguments, through a header content
 * and a list content that share the same JieRailTicket. After the body is attached,
 * JieRailTicketDAO checks the ticket's status against the list content. cancelTicket later
 * branches on that content's status string. The toolbar offers online payment and a cancel/delete
 * flow built from chained JieAlert dialogs. In those dialogs, button index 1 is always the second
 * label. onResume closes the screen once the DAO no longer holds the ticket.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailTicketDetailHeaderContent;
import com.evsafen.rail.content.JieRailTicketDetailListContent;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieRailTicketDetailActivity extends JieUIActivity {

    private JieRailTicketDetailHeaderContent ticketDetailHeaderContent = null;
    private JieRailTicketDetailListContent ticketDetailListContent = null;
    /**
     * Set only when initView receives an object at index 0. onResume null-checks it before use.
     */
    private JieRailTicket ticket = null;

    @Override
    protected void initView(JiePassObject object) {
        super.initView(object);

        // Without an object at index 0, no ad, title, header or body content is set up at all.
        if (checkPassObjectNotNull(object.getObject(0))) {
            // Loaded here, before any of the dialogs below call showInterstitialAd.
            loadInterstitialAd();
            ticket = (JieRailTicket) object.getObject(0);

            setTitle(JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType) + "訂票紀錄");

            // The header grows by 120 dp, converted to pixels, on top of its current height so the
            // ticket header fits.
            updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(120));
            ticketDetailHeaderContent = new JieRailTicketDetailHeaderContent();
            ticketDetailHeaderContent.ticket = ticket;
            addHeaderContent(ticketDetailHeaderContent);

            ticketDetailListContent = new JieRailTicketDetailListContent();
            ticketDetailListContent.ticket = ticket;
            addBodyContent(ticketDetailListContent);

            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    // Runs only after the body content is attached, so the status check has a live
                    // list content to work with.
                    JieRailTicketDAO.checkTicketStatus(ticketDetailListContent,
                            ticket);
                }
            });
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("前往線上付款", com.evsafen.rail.R.drawable.ic_money);
        addToolbarMenu("取消/刪除訂票", com.evsafen.ui.R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int menuIndex, String menu) {
        super.clickToolbarMenu(menuIndex, menu);

        // Menu titles are matched by substring, so only these two texts trigger the actions.
        if (menu.contains("線上付款")) {
            JieRailTicketDAO.openPayTicket(this, ticket);
        } else if (menu.contains("取消/刪除訂票")) {
            cancelTicket();
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // The passed location is ignored; hotel search always uses the ticket's destination
        // station name and coordinates.
        JieRailStation toStation = ticket.getToStation();
        super.openHotelSiteActivity(new JieLocation(toStation.name,
                toStation.lat,toStation.lng));
    }

    public void cancelTicket() {
        // These four statuses skip the payment questions and lead straight to deleting the record.
        // Other statuses go on to the expiry check.
        if (ticketDetailListContent.status.equals("已逾期") ||
                ticketDetailListContent.status.equals("已取消") ||
                ticketDetailListContent.status.equals("已取票") ||
                ticketDetailListContent.status.equals("已過期")) {
            confirmCancelTicketDirectly();
        } else {
            // When checkExpired is true, the ticket goes to the cancel confirmation without any
            // payment questions.
            if (JieRailTicketDAO.checkExpired(ticket)) {
                confirmCancelTicket();
            } else {
                JieAlert.show("取消/刪除訂票", "此訂票是否已經付款？",
                        "尚未付款", "已經付款",
                        new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject passObject) {
                                // 1 is the second button, "已經付款" (paid). Any other value,
                                // including 0 for not yet paid, goes straight to
                                // confirmCancelTicket.
                                if (getInt(object.toString()) == 1) {
                                    JieAlert.show("取消/刪除訂票", "此訂票是否已經取票或退款？",
                                            "已取票或退款", "尚未取票或退款",
                                            new JieCallback() {
                                                @Override
                                                public void onComplete(Object object, JiePassObject passObject) {
                                                    // Here 1 is "尚未取票或退款" (not yet picked up or
                                                    // refunded), which leads to the refund instruction
                                                    // dialog. 0 (already picked up or refunded) goes to
                                                    // confirmCancelTicket. Example: paid and not
                                                    // refunded means 1 then 1, reaching the refund
                                                    // notice.
                                                    if (getInt(object.toString()) == 1) {
                                                        JieAlert.show("取消/刪除訂票",
                                                                "請先前往" + JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType)
                                                                        + "訂票網站或實體車站辦理退款！",
                                                                "前往訂票網站取消付款", "我知道了",
                                                                new JieCallback() {
                                                                    @Override
                                                                    public void onComplete(Object object, JiePassObject passObject) {
                                                                        // 1 is "我知道了" and only shows an ad. The first button
                                                                        // opens the booking site's cancel-payment page.
                                                                        if (getInt(object.toString()) == 1) {
                                                                            showInterstitialAd();
                                                                        } else {
                                                                            JieRailTicketDAO.openCancelPayTicket(ticket);
                                                                        }
                                                                    }
                                                                });
                                                    } else {
                                                        confirmCancelTicket();
                                                    }
                                                }
                                            });
                                } else {
                                    confirmCancelTicket();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Only the second button hands the ticket to JieRailCancelActivity. Declining shows an
     * interstitial instead.
     */
    private void confirmCancelTicket() {
        JieAlert.show("取消/刪除訂票", "確定要取消/刪除訂票嗎？\n" +
                        "(取消/刪除後將無法恢復紀錄)",
                "不確定，再考慮一下", "確定取消/刪除",
                new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        if (getInt(object.toString()) == 1) {
                            openActivity(JieRailCancelActivity.class,
                                    ticket);
                        } else {
                            showInterstitialAd();
                        }
                    }
                });
    }

    private void confirmCancelTicketDirectly() {
        JieAlert.show("刪除訂票紀錄", "確定要刪除訂票紀錄嗎？\n" +
                        "(刪除後將無法恢復紀錄)",
                "不確定，再考慮一下", "確定刪除",
                new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        if (getInt(object.toString()) == 1) {
                            // The ticket is removed from the DAO before the confirmation dialog,
                            // so leaving this screen by any path still drops the record.
                            JieRailTicketDAO.removeTicket(ticket);
                            JieAlert.show("已刪除訂票紀錄",
                                    "", "", "返回",
                                    new JieCallback() {
                                        @Override
                                        public void onComplete(Object object, JiePassObject passObject) {
                                            // When showInterstitialAd returns false, finish is
                                            // called here. Otherwise closing the screen is left to
                                            // the ad's callback.
                                            if (!showInterstitialAd(new JieCallback() {
                                                @Override
                                                public void onComplete(Object object, JiePassObject passObject) {
                                                    finish();
                                                }
                                            })) {
                                                finish();
                                            }
                                        }
                                    });
                        } else {
                            showInterstitialAd();
                        }
                    }
                });
    }

    /**
     * Only a THSR ticket with a return train offers a leg choice. The return leg swaps the
     * stations, so it runs from the destination back to the origin.
     */
    public void openTrainDetail() {
        if (ticket.queryType.equals("THSR") &&
                ticket.getBackTrain() != null) {
            JieAlert.showItems("請選擇", new String[]{
                            "去程列車動態",
                            "返程列車動態"},
                    new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            int value = getInt(object.toString());
                            // 0 opens the outbound leg, 1 the return leg, and any other value just
                            // shows an interstitial.
                            if (value == 0) {
                                openActivity(JieRailTrainDetailActivity.class,
                                        ticket.getGoTrain(),
                                        ticket.getFromStation(),
                                        ticket.getToStation());
                            } else if (value == 1) {
                                openActivity(JieRailTrainDetailActivity.class,
                                        ticket.getBackTrain(),
                                        ticket.getToStation(),
                                        ticket.getFromStation());
                            } else {
                                showInterstitialAd();
                            }
                        }
                    });
        } else {
            // A single-leg or non-THSR ticket opens the outbound train directly, without asking.
            openActivity(JieRailTrainDetailActivity.class,
                    ticket.getGoTrain(),
                    ticket.getFromStation(),
                    ticket.getToStation());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ticket != null) {
            // Once the DAO no longer contains this ticket, for example after the delete above, the
            // screen closes on returning.
            if (!JieRailTicketDAO.containsTicket(ticket)) {
                finish();
            }
        }
    }
}
