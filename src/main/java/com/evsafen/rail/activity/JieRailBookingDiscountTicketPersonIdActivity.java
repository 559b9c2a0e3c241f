/*
 * Displays the person-ID step of discount-ticket ordering for a JieRailOrder passed as item 0. It
 * sets the title from the order's stations and mode, copies the order with its trains, stations,
 * ID, phone and ticket count onto the list content, and enables the banner ad.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailBookingDiscountTicketPersonIdListContent;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieRailBookingDiscountTicketPersonIdActivity extends JieUIActivity {
	// class
	private JieRailOrder order = null;
	private JieRailBookingDiscountTicketPersonIdListContent bookingDiscountTicketPersonIdListContent = null;

	@Override
	protected void initView(JiePassObject passObject) {
		super.initView(passObject);

		if (JieRailBookingDiscountTicketPersonIdActivity.this.checkPassObjectNotNull(passObject.getObject(0))) {
			order = (JieRailOrder) passObject.getObject(0);

			// add content
			switch (order.orderMode) {
			// The title is set only for the round-trip and one-way modes; other modes leave only
			// the subtitle.
			case "訂來回車票":
				setTitle(order.getFromStation().name + " ↔ " + order.getToStation().name);
				break;

			case "訂單程車票":
				setTitle(order.getFromStation().name + " → " + order.getToStation().name);
				break;
			}
			setSubtitle(order.orderMode);

			bookingDiscountTicketPersonIdListContent = new JieRailBookingDiscountTicketPersonIdListContent();
			bookingDiscountTicketPersonIdListContent.order = order;
			bookingDiscountTicketPersonIdListContent.orderMode = order.orderMode;
			bookingDiscountTicketPersonIdListContent.goTrain = order.getGoTrain();
			bookingDiscountTicketPersonIdListContent.backTrain = order.getBackTrain();
			bookingDiscountTicketPersonIdListContent.fromStation = order.getFromStation();
			bookingDiscountTicketPersonIdListContent.toStation = order.getToStation();
			bookingDiscountTicketPersonIdListContent.personId = order.personId;
			// The content field named phoneNember is filled from the order's phoneNumber.
			bookingDiscountTicketPersonIdListContent.phoneNember = order.phoneNumber;
			bookingDiscountTicketPersonIdListContent.ticketCount = order.ticketCount;
			addBodyContent(bookingDiscountTicketPersonIdListContent);
			enableBodyBannerAd();
		}
	}

	@Override
	public void openHotelSiteActivity(JieLocation location) {
		// Whatever location is passed, the hotel search goes to the order's destination station.
		super.openHotelSiteActivity(new JieLocation(order.getToStation().name, order.getToStation().lat, order.getToStation().lng));
	}
}
