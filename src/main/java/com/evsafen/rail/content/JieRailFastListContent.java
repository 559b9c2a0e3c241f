/*
 * Shows the saved quick-booking entries as a list whose rows can be dragged to reorder, each row
 * colored and labeled by the order status that JieRailFastDAO reports. The caller sets fastList
 * and calls update, which fills the list, chooses between a body banner ad and an in-list ad row,
 * and shows a default layout with a query button when the list is empty. A row tap books the
 * train, explains when booking opens, or offers deletion, while in delete mode a tap asks to
 * cancel. Cancelling and drag-swapping change fastList, the list items and the DAO storage at the
 * same index, so the three stay aligned.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailBookingActivity;
import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.data.JieRailFastDAO;
import com.evsafen.rail.data.JieRailTrainDAO;
import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailFastListContent extends JieUIListContent {
	
	/**
	 * Backing data supplied by the caller; update does nothing while it is null, and its indices
	 * match list positions so cancel and swap can use one position for all stores.
	 */
	public ArrayList<JieRailFast> fastList = null;
	
	/**
	 * Changed through enableDeleteMode so rows redraw; when true, rows get the red cancel look and
	 * a tap asks to cancel instead of booking.
	 */
	public boolean isDeleteMode = false;
	
	public JieRailFastListContent () {}
	
	@Override
	protected int getItemViewSource () {
		return R.layout.jie_rail_layout_list_ticket;
	}
	
	@Override
	protected void initView (View view) {
		super.initView(view);
		
		enableLongPressDrag(true);
		
		// update skips work until the view exists, so a list assigned before creation is shown
		// here.
		update();
	}
	
	public void update () {
		if (isInitView && fastList != null) {
			updateAllItems(fastList);
			
			if (fastList.size() > 0) {
				activity.disableBodyBannerAd();
				
				// Example: if getVisibleItemCount(80) returns 8, seven or more entries use the
				// body banner and fewer get an ad row appended to the list.
				if (fastList.size() >= activity.getVisibleItemCount(80) - 1)
					activity.enableBodyBannerAd();
				else
					addAdItem();
			}
			
			checkDefault();
		}
	}
	
	private void checkDefault () {
		if (fastList.size() == 0) {
			updateDefaultLayout(R.drawable.ic_flash, "目前沒有" + label, "按此查詢");
			enableDefaultLayoutDescButton(new JieCallback() {
				@Override
				public void onComplete (Object sender, JiePassObject passObj) {
					// The label picks the query type; if it names neither railway, no screen opens
					// but this activity still finishes.
					if (label.contains("台鐵")) {
						openActivity(JieRailQueryActivity.class, "TRA");
					} else if (label.contains("高鐵")) {
						openActivity(JieRailQueryActivity.class, "THSR");
					}
					
					activity.finish();
				}
			});
			showDefaultLayout();
			
			activity.enableBodyBannerAd(1);
		} else {
			hideDefaultLayout();
		}
	}
	
	@Override
	protected void setItemViewHolder (JieUIListItemViewHolder viewHolder, int position) {
		final JieRailFast fast = (JieRailFast)getItem(position);
		
		if (! isDeleteMode) {
			viewHolder.tagTextView.setTextColor(fast.getGoTrain().color);
			viewHolder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_train);
			viewHolder.iconImageView.setColorFilter(fast.getGoTrain().color);
			
			// The shown status text is also what clickItemViewHolder compares against, so the two
			// must use the same strings.
			String orderStatus = JieRailFastDAO.getOrderStatus(fast);
			viewHolder.valueTextView.setText(orderStatus);
			viewHolder.setValueTextViewBackgroundColor(JieRailTrainDAO.getOrderStatusColor(orderStatus));
		} else {
			viewHolder.tagTextView.setTextColor(JieColor.red);
			viewHolder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_cancel);
			viewHolder.iconImageView.setColorFilter(JieColor.red);
			viewHolder.valueTextView.setText("取消搶票");
			viewHolder.setValueTextViewBackgroundColor(JieColor.red);
		}
		
		viewHolder.tagTextView.setVisibility(View.VISIBLE);
		// Strips two characters from the mode, e.g. "訂來回車票" becomes "來回票" and "訂單程車票" becomes
		// "單程票".
		viewHolder.tagTextView.setText(fast.orderMode.replace("訂", "").replace("車", ""));
		
		viewHolder.setTagTextViewBackgroundColor(0);
		JieTextViewTools.setAutoSize(viewHolder.descTextView, 14, 12, 10);
		
		// Round-trip entries show both trains, one per line; any other mode shows only the
		// outbound train.
		if (fast.orderMode.equals("訂來回車票")) {
			viewHolder.titleTextView.setText(fast.getFromStation().name + " ↔ " + fast.getToStation().name);
			viewHolder.descTextView.setText(fast.getGoTrain().date + " " + fast.getGoTrain().code + "次 " + fast.getGoTrain().type + "\n" + fast.getBackTrain().date + " " + fast.getBackTrain().code + "次 " + fast.getBackTrain().type);
		} else {
			viewHolder.titleTextView.setText(fast.getFromStation().name + " → " + fast.getToStation().name);
			viewHolder.descTextView.setText(fast.getGoTrain().date + " " + fast.getGoTrain().code + "次 " + fast.getGoTrain().type);
		}
	}
	
	@Override
	protected void clickItemViewHolder (final JieUIListItemViewHolder viewHolder, final int position) {
		final JieRailFast fast = (JieRailFast)getItem(position);
		
		if (! isDeleteMode) {
			// Dispatches on the status text set in setItemViewHolder rather than recomputing it.
			if (viewHolder.valueTextView.getText().toString().equals("按此訂票")) {
				openBookingActivity(fast);
			} else if (viewHolder.valueTextView.getText().toString().equals("未開放訂票")) {
				JieAlert.show("開放預訂時間", JieRailTrainDAO.getOrderLimitDateMessage(fast.getGoTrain()), "預先設定搶票", "我知道了", new JieCallback() {
					@Override
					public void onComplete (Object sender, JiePassObject passObj) {
						// A result of 0 opens booking ahead of the opening time; any other result
						// only shows an interstitial ad.
						if (activity.getInt(sender.toString()) == 0) {
							openBookingActivity(fast);
						} else {
							activity.showInterstitialAd();
						}
					}
				});
			} else {
				JieAlert.show("已截止訂票", "請於乘車當日開車" + JieRailFastDAO.getDisableOrderMinuteMessage(fast.queryType) + "前預訂車票。", "刪除搶票快手", "我知道了", new JieCallback() {
					@Override
					public void onComplete(Object sender, JiePassObject passObj) {
						if (activity.getInt(sender.toString()) == 0) {
							// cancelFast is given to the ad as its callback; if the call returns
							// false, it is run directly instead.
							if (! activity.showInterstitialAd(new JieCallback() {
								@Override
								public void onComplete (Object sender, JiePassObject passObj) {
									cancelFast(position);
								}
							})) {
								cancelFast(position);
							}
						} else {
							activity.showInterstitialAd();
						}
					}
				});
			}
		} else {
			confirmCancelFast(position);
		}
	}
	
	private void openBookingActivity (JieRailFast fast) {
		final JieRailStation fromStation = fast.getFromStation();
		final JieRailStation toStation = fast.getToStation();
		final JieRailTrain goTrain = fast.getGoTrain();
		
		if (fast.orderMode.equals("訂單程車票")) {
			if (fast.queryType.equals("THSR")) {
				// The cutoff is the date four days from today; when the outbound date compares
				// below it, the train loses its early-bird flag before being passed to the booking
				// screen.
				String earlyBirdDate = JieDateTools.getDateFromToday(4, "yyyy/MM/dd");
				
				if (JieDateTools.compareDate(goTrain.date, earlyBirdDate, "yyyy/MM/dd") >= 0) {
					JiePrint.print("還在早鳥期限內");
				} else {
					JiePrint.print("超過早鳥期限");
					goTrain.isEarlyBirdTicket = false;
				}
			}
			
			openActivity(JieRailBookingActivity.class, fast.orderMode, goTrain, fromStation, toStation);
		} else if (fast.orderMode.equals("訂來回車票")) {
			// Round trips also pass the return train and skip the early-bird check; modes other
			// than these two open nothing.
			openActivity(JieRailBookingActivity.class, fast.orderMode, goTrain, fromStation, toStation, fast.getBackTrain());
		}
	}
	
	private void confirmCancelFast (final int position) {
		String message = "確定要取消搶票快手嗎?";
		int titleTextColor = JieColor.red;
		
		// The position travels inside the callback and is read back from index 0 of passObj.
		JieTips.show(message, "取消搶票快手", titleTextColor, new JieCallback(position) {
			@Override
			public void onComplete (Object sender, JiePassObject passObj) {
				final int position = (Integer)passObj.getObject(0);
				
				if (! activity.showInterstitialAd(new JieCallback() {
					@Override
					public void onComplete (Object sender, JiePassObject passObj) {
						cancelFast(position);
					}
				})) {
					cancelFast(position);
				}
			}
		});
	}
	
	/**
	 * The entry is read before removal; it is then dropped from fastList, the list and the DAO,
	 * and all rows are refreshed so the remaining ones rebind to their shifted positions.
	 */
	private void cancelFast (int position) {
		JieRailFast fast = (JieRailFast)getItem(position);
		
		fastList.remove(position);
		
		removeItem(position);
		
		JieRailFastDAO.remove(fast);
		
		refreshAllItems();
		
		JieTips.show("已取消搶票快手", JieColor.orange);
		
		checkDefault();
		
		// With no items left, toolbar menu item 1 is reset to white.
		if (getItemListSize() == 0) {
			activity.updateToolbarMenuColor(1, JieColor.white);
		}
	}
	
	public void enableDeleteMode (boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
		
		refreshAllItems();
		
		// Leaving delete mode runs update again, which rebuilds the items and re-decides ad
		// placement.
		if (! this.isDeleteMode) {
			update();
		}
	}
	
	@Override
	protected void swapItemViewHolder (JieUIListItemViewHolder viewHolderA, JieUIListItemViewHolder viewHolderB, int positionA, int positionB) {
		// Views are swapped first, then the DAO storage for the entry's query type and fastList
		// are swapped with the same two indices.
		super.swapItemViewHolder(viewHolderA, viewHolderB, positionA, positionB);
		
		JieRailFast fastA = (JieRailFast)getItem(positionA);
		
		JieRailFastDAO.swap(fastA.queryType, positionA, positionB);
		
		JieArrayListTools.swap(fastList, positionA, positionB);
	}
	
}
