/*
 * Displays the ticket-count step of discount-ticket ordering for a JieRailOrder passed as item 0.
 * It titles the screen from the order's stations and mode, copies the order and its trains,
 * stations, ID, phone and ticket count onto the list content, then enables the banner ad.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailBookingDiscountTicketCountListContent;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieRailBookingDiscountTicketCountActivity extends JieUIActivity {
	// class
	private JieRailOrder order = null;
	private JieRailBookingDiscountTicketCountListContent bookingDiscountTicketCountListContent = null;

	@Override
	protected void initView(JiePassObject passObject) {
		super.initView(passObject);

		if (JieRailBookingDiscountTicketCountActivity.this.checkPassObjectNotNull(passObject.getObject(0))) {
			order = (JieRailOrder) passObject.getObject(0);

			// add content
			switch (order.orderMode) {
			// Only the round-trip and one-way modes set a title; any other mode shows only the
			// subtitle.
			case "訂來回車票":
				setTitle(order.getFromStation().name + " ↔ " + order.getToStation().name);
				break;

			case "訂單程車票":
				setTitle(order.getFromStation().name + " → " + order.getToStation().name);
				break;
			}
			setSubtitle(order.orderMode);

			bookingDiscountTicketCountListContent = new JieRailBookingDiscountTicketCountListContent();
			bookingDiscountTicketCountListContent.order = order;
			bookingDiscountTicketCountListContent.orderMode = order.orderMode;
			bookingDiscountTicketCountListContent.goTrain = order.getGoTrain();
			bookingDiscountTicketCountListContent.backTrain = order.getBackTrain();
			bookingDiscountTicketCountListContent.fromStation = order.getFromStation();
			bookingDiscountTicketCountListContent.toStation = order.getToStation();
			bookingDiscountTicketCountListContent.personId = order.personId;
			// The content field keeps its own spelling, phoneNember, and receives the order's
			// phoneNumber.
			bookingDiscountTicketCountListContent.phoneNember = order.phoneNumber;
			bookingDiscountTicketCountListContent.ticketCount = order.ticketCount;
			addBodyContent(bookingDiscountTicketCountListContent);
			enableBodyBannerAd();
		}
	}

	@Override
	public void openHotelSiteActivity(JieLocation location) {
		// The location argument is ignored; the hotel search always uses the order's destination
		// station.
		super.openHotelSiteActivity(new JieLocation(order.getToStation().name, order.getToStation().lat, order.getToStation().lng));
	}
}
