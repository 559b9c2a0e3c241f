/*
 * Cancels a stored rail ticket, passed as item 0, through a web content page. Once the body
 * content is ready, the cancel URL loads. On success the ticket is removed from JieRailTicketDAO
 * before the alert; on failure the user can retry or delete the record by hand. For THSR tickets,
 * a header built from the ticket sends a user-entered checksum to the web content. Back navigation
 * is held until the web view reaches the booking-history page.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailCancelWebContent;
import com.evsafen.rail.content.JieRailOrderHeaderContent;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.data.thsr.JieRailTicketTHSRDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

public class JieRailCancelActivity extends JieUIActivity {
	// class
	private JieRailCancelWebContent cancelWebContent = null;
	private JieRailTicket ticket = null;
	public JieRailOrderHeaderContent orderHeaderContent = null;

	@Override
	protected void initView(JiePassObject passObject) {
		super.initView(passObject);

		if (JieRailCancelActivity.this.checkPassObjectNotNull(passObject.getObject(0))) {
			// load ad
			this.loadInterstitialAd();

			// add title
			setTitle("取消/刪除訂票");

			ticket = (JieRailTicket) passObject.getObject(0);
			if (checkPassObjectNotNull(ticket)) {
				// add web content
				cancelWebContent = new JieRailCancelWebContent();
				cancelWebContent.ticket = ticket;
				// A ticket with this code never gets the body content or a page load; the failure
				// dialog opens at once.
				if (cancelWebContent.ticket.code.equals("線上訂票紀錄")) {
					cancelTicketFail("請先查看線上訂票紀錄");
				} else {
					addBodyContent(cancelWebContent);
					addBodyContentCompleteCallback(new JieCallback() {
						@Override
						public void onComplete(Object value, JiePassObject object) {
							loadCancelTicketUrl();
						}
					});
				}

				if (ticket.queryType.equals("THSR")) {
					// The header order is built from the ticket's stations, trains, ID and count,
					// with an empty phone number.
					JieRailOrder order = new JieRailOrder("取消訂票", ticket.getFromStation(), ticket.getToStation(), ticket.getGoTrain(), ticket.getBackTrain(), ticket.personId, "", ticket.ticketCount, 0);
					setHeaderContentHeight(125);
					orderHeaderContent = new JieRailOrderHeaderContent();
					orderHeaderContent.order = order;
					addHeaderContent(orderHeaderContent);
					addHeaderContentCompleteCallback(new JieCallback() {
						@Override
						public void onComplete(Object value, JiePassObject object) {
							// The send callback can be registered only after the header content
							// has finished; its value, turned into a string, is the checksum
							// handed with the web content to sendOrder.
							orderHeaderContent.addClickSendCallback(new JieCallback() {
								@Override
								public void onComplete(Object value, JiePassObject object) {
									String checksum = JieRailCancelActivity.this.getString(value);
									JieRailTicketTHSRDAO.sendOrder(cancelWebContent, checksum);
								}
							});
						}
					});
				}

				enableBodyBannerAd();
			}
		}
	}

	private void loadCancelTicketUrl() {
		cancelWebContent.loadCancelTicketUrl(new JieResponse() {
			@Override
			public void onSuccess(Object value, JiePassObject object) {
				// Loading is closed after the result dialog is opened, on both the success and the
				// failure path.
				cancelTicketSuccess(value.toString());
				closeLoading();
			}

			@Override
			public void onFailure(String value, JiePassObject object) {
				cancelTicketFail(value);
				closeLoading();
			}
		});
	}

	private void cancelTicketSuccess(String value) {
		// The ticket is removed from local storage before the alert appears, so the removal stands
		// even if the button is never pressed.
		JieRailTicketDAO.removeTicket(ticket);
		JieAlert.show("取消訂票成功", value, null, "返回訂票紀錄", new JieCallback() {
			@Override
			public void onComplete(Object value, JiePassObject object) {
				if (!showInterstitialAd(new JieCallback() {
					@Override
					public void onComplete(Object value, JiePassObject object) {
						finish();
					}
				})) {
					finish();
				}
			}
		});
	}

	private void cancelTicketFail(String value) {
		// A checksum error offers a retry: result 0 finishes the screen, and any other result
		// loads the cancel URL again.
		if (value.contains("檢測碼輸入錯誤")) {
			JieAlert.show("取消訂票失敗", value, "返回", "再試一次", new JieCallback() {
				@Override
				public void onComplete(Object value, JiePassObject object) {
					if (JieRailCancelActivity.this.getInt(value.toString()) == 0) {
						if (!showInterstitialAd(new JieCallback() {
							@Override
							public void onComplete(Object value, JiePassObject object) {
								finish();
							}
						})) {
							finish();
						}
					} else {
						loadCancelTicketUrl();
					}
				}
			});
		} else {
			// For other errors, result 0 opens a second confirmation, and only a 0 there deletes
			// the record. Every branch ends in finish, after an interstitial when one is shown.
			JieAlert.show("取消訂票失敗", value + "\n\n如果您的車票是『已領取』、『已取消』或是『已逾期』即可直接刪除。\n\n提醒您：若逾期未取次數過多可能會被系統停權。\n\n是否要直接刪除此筆紀錄?", "直接刪除", "返回訂票紀錄", new JieCallback() {
				@Override
				public void onComplete(Object value, JiePassObject object) {
					if (JieRailCancelActivity.this.getInt(value.toString()) == 0) {
						JieAlert.show("請務必確認", "您的車票是否確定『已領取』、『已取消』或是『已逾期』？\n(確定刪除後將無法恢復紀錄)", "確定刪除", "不確定，再想一下", new JieCallback() {
							@Override
							public void onComplete(Object value, JiePassObject object) {
								if (JieRailCancelActivity.this.getInt(value.toString()) == 0) {
									JieRailTicketDAO.removeTicket(ticket);
								}
								if (!showInterstitialAd(new JieCallback() {
									@Override
									public void onComplete(Object value, JiePassObject object) {
										finish();
									}
								})) {
									finish();
								}
							}
						});
					} else {
						if (!showInterstitialAd(new JieCallback() {
							@Override
							public void onComplete(Object value, JiePassObject object) {
								finish();
							}
						})) {
							finish();
						}
					}
				}
			});
		}
	}

	@Override
	public void openHotelSiteActivity(JieLocation location) {
		JieRailStation toStation = ticket.getToStation();
		super.openHotelSiteActivity(new JieLocation(toStation.name, toStation.lat, toStation.lng));
	}

	@Override
	protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder holder) {
		super.setBodyBannerAdViewHolder(holder);
		// The body banner on this screen also shows its top media.
		holder.enableTopMedia();
	}

	@Override
	public void onBackPressed() {
		// The address is null until the cancel page starts loading.
		String url = String.valueOf(cancelWebContent.webView.getUrl());
		JiePrint.print(url);

		// leaving is only allowed once the booking history page is shown
		if (url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
			super.onBackPressed();
		} else {
			JieTips.show("正在取消訂票中，請稍候...", JieColor.orange);
		}
	}
}
