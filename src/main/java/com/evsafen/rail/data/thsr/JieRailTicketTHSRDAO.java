/*
 * Drives the THSR web pages that show or cancel a booked ticket, by injecting JavaScript that
 * fills in the ID and booking code, hides page parts and clicks buttons. For cancelling, the page
 * hooks show a waiting layout, fill the lookup form and enable the activity's input, and sendOrder
 * then submits the user's security code. Pages reached after a submit are printed back under a
 * fixed tag for checkCancelTicketStatus, which steps through them until it reports success or
 * failure.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.activity.JieRailCancelActivity;
import com.evsafen.rail.activity.JieRailWebTicketDetailActivity;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

public class JieRailTicketTHSRDAO {

	/**
	 * Tag given to printHtml and checked in checkCancelTicketStatus, so only HTML printed for the
	 * cancel flow is handled there.
	 */
	private static final String CHECK_CANCEL_TICKET_STATUS = "checkCancelTicketStatus";

	public static void openPayTicket(JieRailTicket ticket) {
		JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
	}

	public static void openCancelPayTicket(JieRailTicket ticket) {
		JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
	}

	public static String getCancelTicketUrl() {
		return "https://irs.thsrc.com.tw/IMINT/?wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History";
	}

	public static void setUpCancelTicketDataOnPageStarted(JieUIWebContent webContent, String url, JieRailTicket ticket) {
		// The bookmark URL is the booking-history lookup page; URLs containing wicket:interface
		// follow a form submit, so the waiting message changes to cancelling.
		if (url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
			webContent.updateDefaultLayout(R.drawable.ic_train, "正在設定訂票資訊中", "請稍候");
		} else if (url.contains("wicket:interface")) {
			webContent.updateDefaultLayout(R.drawable.ic_train, "正在取消訂票中", "請稍候");
		}
	}

	public static void setUpCancelTicketDataOnProgressComplete(JieUIWebContent webContent, String url, JieRailTicket ticket) {
		if (url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
			// Scripts are only queued here and run together when runJavaScript is called below.
			webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rocId"), ticket.personId));
			webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("orderId"), ticket.code));
			//隱藏ＵＩ
			webContent.addJavaScript(webContent.hideElement(webContent.getElementByTagName("header")));
			webContent.addJavaScript(webContent.hideElement(webContent.getElementByTagName("footer")));
			// The security code field and submit button are hidden because sendOrder fills and
			// clicks them instead.
			webContent.addJavaScript(webContent.hideElement(webContent.getElementById("securityCode")));
			webContent.addJavaScript(webContent.hideElement(webContent.getElementByName("SubmitButton")));
			//隱藏文字
			webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("section-description")));
			webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("section-title")));
			webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("uk-margin form-field-id")));
			webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("uk-margin form-field-pnr")));
			//執行代碼
			webContent.runJavaScript(new JieCallback() {
				@Override
				public void onComplete(Object startTime, JiePassObject passObject) {
					// Loading and the waiting layout are cleared only after the queued scripts
					// finish, so the form shows up already filled.
					webContent.activity.closeLoading();
					webContent.hideDefaultLayout();
				}
			});
		} else if (url.contains("wicket:interface")) {
			// Each page after a submit is printed with the cancel tag so its HTML can be checked
			// by checkCancelTicketStatus.
			webContent.printHtml(CHECK_CANCEL_TICKET_STATUS, url);
		}
	}

	public static void setUpCancelTicketDataOnPageFinished(JieUIWebContent webContent, String url, JieRailTicket ticket) {
		// Input is enabled only on the lookup page; the cast requires the web content to belong to
		// a JieRailCancelActivity.
		if (url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
			((JieRailCancelActivity) webContent.activity).orderHeaderContent.enableInpute();
		}
	}

	public static void sendOrder(JieUIWebContent webContent, String securityCode) {
		//填寫驗證碼
		webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("securityCode"), securityCode));
		//送出
		webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("SubmitButton")));
		//執行代碼
		webContent.runJavaScript(new JieCallback() {
			@Override
			public void onComplete(Object startTime, JiePassObject passObject) {
				((JieRailCancelActivity) webContent.activity).orderHeaderContent.disableInpute();
				webContent.activity.showLoading();
				webContent.showDefaultLayout();
			}
		});
	}

	/**
	 * 檢查取消票狀態
	 *
	 * @param webContent  網頁元件
	 * @param html        網頁資料
	 * @param ticket      車票資料
	 * @param onsubscribe 回傳事件
	 */
	public static void checkCancelTicketStatus(JieUIWebContent webContent, JieHTML html, JieRailTicket ticket, JieResponse onsubscribe) {
		if (html.tag.equals(CHECK_CANCEL_TICKET_STATUS)) {
			//取消狀態確認
			if (html.data.contains("feedbackPanelERROR")) {
				//顯示錯誤訊息
				String message = parseCancelTicketMessage(html.data);
				// The error panel is checked first, so an error page fails even when it also
				// contains the booking code.
				onsubscribe.onFailure(message);
			} else if (html.data.contains(ticket.code) && html.data.contains("取消訂位</a>")) {
				//訂單已準備好
				int index = -1;
				// Finds the cancel link's position by splitting on anchors: piece 0 is the text
				// before the first link, so piece i holds link i - 1. -1 means no link held the text.
				String[] articleList = html.data.split("<a href=");
				// Example: splitting "x<a href=1>A</a><a href=2>取消訂位</a>" gives three pieces;
				// piece 2 holds the text, so index is 1, the second anchor.
				for (int i = 1; i < articleList.length; i++) {
					if (articleList[i].contains("取消訂位</a>")) {
						index = i - 1;
						break;
					}
				}
				if (index != -1) {
					//點擊取消訂位連結
					webContent.addJavaScript(webContent.clickElement(webContent.getElementsByTagName("a", index)));
					webContent.runJavaScript();
				} else {
					//顯示解析錯誤
					JieAlert.show("無法取消訂票", "發生未預期錯誤", "返回", "回報錯誤", new JieCallback() {
						@Override
						public void onComplete(Object isOpen, JiePassObject passObject) {
							//開啟報告
							if (webContent.activity.getInt(isOpen) == 1) {
								EvsaFenTools.openReport();
							}
							//關閉頁面
							webContent.activity.finish();
						}
					});
				}
			} else if (html.data.contains(ticket.code) && html.data.contains("agree")) {
				//勾選同意
				webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("agree")));
				//送出
				webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("SubmitButton")));
				//執行程式
				webContent.runJavaScript();
			} else if (html.data.contains("取消訂位成功")) {
				//取消成功
				onsubscribe.onSuccess("您訂的車票已取消");
			} else {
				//顯示解析錯誤
				String message = parseCancelTicketMessage(html.data);
				// A page matching none of the cases above also fails, with the default message
				// when it has no error panel.
				onsubscribe.onFailure(message);
			}
		}
	}

	private static String parseCancelTicketMessage(String data) {
		// Returned unchanged when the page has no error span in exactly this attribute form.
		String message = "無法取消訂票";
		if (data.contains("class=\"feedbackPanelERROR\">")) {
			// Takes the text between the error span's opening tag and the next </span>, then
			// converts it from HTML to plain text.
			message = JieStringTools.substringAfterFromTo(data, "class=\"feedbackPanelERROR\">", "</span>");
			message = JieStringTools.fromHtml(message);
			// Any message mentioning a missing booking record is shortened to just that phrase.
			if (message.contains("查無訂位紀錄")) {
				message = "查無訂位紀錄";
			}
		}
		return message;
	}

	/**
	 * 取得網頁票根
	 *
	 * @param webContent 網頁ＵＩ
	 * @param url        網址
	 * @param ticket     車票資料
	 */
	public static void setUpWebTicketOnProgressComplete(JieUIWebContent webContent, String url, JieRailTicket ticket) {
		// Fills the same ID and booking-code fields as the cancel flow, but leaves the page's
		// buttons and layout visible.
		if (url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
			webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rocId"), ticket.personId));
			// 訂位代碼
			webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("orderId"), ticket.code));
		} else if (url.contains("wicket:interface")) {
			//處理完成
		}
		// Runs for every URL, including wicket:interface pages where nothing is queued, so the
		// waiting layout and loading indicator get cleared there too.
		webContent.runJavaScript(new JieCallback() {
			@Override
			public void onComplete(Object startTime, JiePassObject passObject) {
				webContent.hideDefaultLayout();
				webContent.activity.closeLoading();
			}
		});
	}
}
