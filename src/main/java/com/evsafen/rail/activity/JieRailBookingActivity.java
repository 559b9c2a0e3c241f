/*
 * Shows the booking list for one chosen train between two stations, and lets the user add that
 * trip to the fast-booking list kept by JieRailFastDAO or remove it. initView reads the mode, the
 * outbound train, both stations and an optional fourth item from the pass object, then copies them
 * onto the list content. returnView chains results from child screens: code 2 supplies a return
 * date and opens a time selector, code 3 supplies a time and opens a reverse-direction train
 * search, and code 0 delivers the chosen return train. checkFast keeps toolbar item 0's label in
 * step with the stored state when the menu is built and on later resumes.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.R;
import com.evsafen.rail.content.JieRailBookingListContent;
import com.evsafen.rail.data.JieRailFastDAO;
import com.evsafen.rail.data.JieRailQueryDAO;
import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

public class JieRailBookingActivity extends JieUIActivity {
	// class
	private JieRailBookingListContent bookingListContent = null;
	// variable
	private String orderMode = "";
	private JieRailTrain goTrain = null;
	private JieRailStation fromStation = null;
	private JieRailStation toStation = null;
	private JieRailTrain backTrain = null;
	private String backDate = "";
	private String backTime = "";

	private boolean isInitComplete = false;
	
	@Override
	protected void initView(JiePassObject passObject) {
		super.initView(passObject);

		// When item 0 fails the check, nothing below runs and orderMode stays empty, so the mode
		// tests in the toolbar, resume and click handlers all do nothing.
		if (JieRailBookingActivity.this.checkPassObjectNotNull(passObject.getObject(0))) {
			// load ad
			this.loadInterstitialAd();

			// new class
			bookingListContent = new JieRailBookingListContent();

			// get variable
			orderMode = passObject.getString(0);
			goTrain = (JieRailTrain) passObject.getObject(1);
			fromStation = (JieRailStation) passObject.getObject(2);
			toStation = (JieRailStation) passObject.getObject(3);

			// optional back train or discount ticket flag
			if (passObject.contains(4)) {
				// The type of item 4 chooses the case: a train is an already chosen return train,
				// while a String only switches the content to discount-ticket ordering, and its
				// text is just printed.
				if (passObject.getObject(4) instanceof JieRailTrain) {
					backTrain = (JieRailTrain) passObject.getObject(4);
				} else if (passObject.getObject(4) instanceof String) {
					JiePrint.print(passObject.getString(4));
					bookingListContent.isOrderDiscountTicket = true;
				}
			}

			// add content
			switch (orderMode) {
			// The round-trip mode uses a two-way arrow and the three other modes use a one-way
			// arrow; any other mode leaves the title unset, but the subtitle still shows it.
			case "訂來回車票":
				setTitle(fromStation.name + " ↔ " + toStation.name);
				break;

			case "訂單程車票":
			case "查詢剩餘座位":
			case "查詢早鳥優惠":
				setTitle(fromStation.name + " → " + toStation.name);
				break;
			}
			setSubtitle(orderMode);
			bookingListContent.orderMode = orderMode;
			bookingListContent.goTrain = goTrain;
			bookingListContent.backTrain = backTrain;
			bookingListContent.fromStation = fromStation;
			bookingListContent.toStation = toStation;
			addBodyContent(bookingListContent);

			// The flag is set only after the body content finishes loading, so onResume resyncs
			// the fast item only after the first load; the first sync happens when the toolbar
			// menu is built.
			addBodyContentCompleteCallback(new JieCallback() {
				@Override
				public void onComplete(Object value, JiePassObject object) {
					isInitComplete = true;
				}
			});
			enableBodyBannerAd();
		}
	}

	@Override
	protected void returnView(JiePassObject passObject) {
		super.returnView(passObject);

		// A result needs an Integer code in slot 0 and a value in slot 1; anything else is
		// ignored.
		if (passObject.contains(0) && passObject.contains(1) && passObject.getObject(0) instanceof Integer) {
			switch (passObject.getInt(0)) {
			// handle result
			case 0:
				// Code 0 stores the picked return train both here and on the content, so checkFast
				// and addFast build their JieRailFast with it.
				backTrain = (JieRailTrain) passObject.getObject(1);
				bookingListContent.backTrain = backTrain;
				bookingListContent.update();
				break;

			case 1:
				bookingListContent.update();
				break;

			case 2:
				backDate = passObject.getString(1);

				// get query time list
				String defaultQueryTime = "";
				// The start time depends on the date. If backDate equals today's "yyyy/MM/dd"
				// string, the current query time is kept. For any other date, the first entry of
				// the query-time list is used.
				String backQueryTime = JieRailQueryDAO.getCurrentQueryTime(goTrain.queryType);
				if (!backDate.equals(JieDateTools.getTodayString("yyyy/MM/dd"))) {
					defaultQueryTime = JieRailQueryDAO.getQueryTimeList(goTrain.queryType).get(0);
					backQueryTime = defaultQueryTime;
				}

				// open activity
				openActivity(JieRailSelectorActivity.class, //
						goTrain.queryType, //
						3, //
						backQueryTime);
				break;

			case 3:
				// Both stations are passed in swapped order (toStation, then fromStation), so the
				// search runs in the opposite direction on backDate at backTime.
				backTime = passObject.getString(1);

				// set train type
				int trainType = 1;
				// The return search keeps the outbound class: 2 when the outbound train's type is
				// business class, otherwise 1.
				if (goTrain.type.equals("商務座")) {
					trainType = 2;
				}

				// open activity
				this.openActivity(JieRailTrainActivity.class, //
						goTrain.queryType, //
						toStation, //
						fromStation, //
						backDate, //
						backTime, //
						trainType);
				break;
			}
		}
	}

	@Override
	protected void addToolbarMenu() {
		super.addToolbarMenu();

		this.addToolbarMenuComplete(new JieCallback() {
			@Override
			public void onComplete(Object value, JiePassObject object) {
				// Only the two booking modes get the fast-booking item, which is menu index 0 for
				// checkFast, addFast and removeFast.
				if (orderMode.equals("訂單程車票") || orderMode.equals("訂來回車票")) {
					addToolbarMenu("加入搶票快手", R.drawable.ic_flash_border);
					checkFast();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rechecking on resume means that after returning from another screen, such as the fast
		// list opened by addFast, the label shows the stored state.
		if (isInitComplete) {
			if(orderMode.equals("訂單程車票") || orderMode.equals("訂來回車票")) {
				checkFast();
			}
		}
	}
	
	@Override
	public void openHotelSiteActivity(JieLocation location) {
		// The location passed in is ignored; the hotel search always uses the destination station.
		super.openHotelSiteActivity(new JieLocation(toStation.name, toStation.lat, toStation.lng));
	}

	private void checkFast() {
		// A new JieRailFast is built from the current fields on each call, so the result depends
		// on how the DAO matches entries.
		JieRailFast fast = new JieRailFast(orderMode, fromStation, toStation, goTrain, backTrain);
		if (JieRailFastDAO.contains(fast)) {
			updateToolbarMenu(0, "取消搶票快手", R.drawable.ic_flash);
		} else {
			updateToolbarMenu(0, "加入搶票快手", R.drawable.ic_flash_border);
		}
	}

	@Override
	protected void clickToolbarMenu(int menuIndex, String menuTitle) {
		super.clickToolbarMenu(menuIndex, menuTitle);

		// Dispatch goes by the item's title text, which checkFast, addFast and removeFast switch
		// between. A round trip is added only when checkBackTrain succeeds.
		if (menuTitle.equals("加入搶票快手")) {
			if (orderMode.equals("訂單程車票")) {
				this.addFast();
			} else if (orderMode.equals("訂來回車票")) {
				if (bookingListContent.checkBackTrain()) {
					this.addFast();
				}
			}
		} else if (menuTitle.equals("取消搶票快手")) {
			this.removeFast();
		}
	}

	private void addFast() {
		// The entry is stored and the label switched at once; the tip's action only handles
		// navigation to the fast list.
		final JieRailFast fast = new JieRailFast(orderMode, fromStation, toStation, goTrain, backTrain);
		JieRailFastDAO.insert(fast);
		updateToolbarMenu(0, "取消搶票快手", R.drawable.ic_flash);
		JieTips.show("已加入搶票快手", "查看搶票快手", JieColor.green, new JieCallback() {
			@Override
			public void onComplete(Object value, JiePassObject object) {
				// When no interstitial is shown, the call returns false and the list is opened
				// directly, so navigation happens either way.
				if (!showInterstitialAd(new JieCallback() {
					@Override
					public void onComplete(Object value, JiePassObject object) {
						openActivity(JieRailFastActivity.class, fast.queryType);
					}
				})) {
					openActivity(JieRailFastActivity.class, fast.queryType);
				}
			}
		});
	}

	private void removeFast() {
		// Nothing is removed until the user confirms in the tip's callback.
		final JieRailFast fast = new JieRailFast(orderMode, fromStation, toStation, goTrain, backTrain);
		JieTips.show("確定要取消搶票快手嗎？", "取消搶票快手", JieColor.red, new JieCallback() {
			@Override
			public void onComplete(Object value, JiePassObject object) {
				JieRailFastDAO.remove(fast);
				updateToolbarMenu(0, "加入搶票快手", R.drawable.ic_flash_border);
				if (!showInterstitialAd(new JieCallback() {
					@Override
					public void onComplete(Object value, JiePassObject object) {
						JieTips.show("已取消搶票快手", JieColor.orange);
					}
				})) {
					JieTips.show("已取消搶票快手", JieColor.orange);
				}
			}
		});
	}
}
