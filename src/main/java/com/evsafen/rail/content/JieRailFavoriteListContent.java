/*
 * Shows saved favorite routes as a list whose rows can be dragged to reorder, with a default query
 * prompt when none exist. The caller sets favoriteList and calls update, which fills the list and
 * places the body banner or an in-list ad row by list length. In normal mode a row tap loads
 * stations and opens today's trains from the current query time, while the row's value button
 * opens the query screen to pick a time. In delete mode a row tap asks for confirmation, then
 * removes the route from favoriteList, the list and the DAO at one index; dragging swaps all three
 * the same way.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.activity.JieRailTrainActivity;
import com.evsafen.rail.data.JieRailFavoriteDAO;
import com.evsafen.rail.data.JieRailQueryDAO;
import com.evsafen.rail.data.JieRailStationDAO;
import com.evsafen.rail.vo.JieRailFavorite;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailFavoriteListContent extends JieUIListContent {
	
	/**
	 * Must be set before update runs on an initialized view, since its size is read without a null
	 * check.
	 */
	public ArrayList<JieRailFavorite> favoriteList = null;
	
	public boolean isDeleteMode = false;
	
	public JieRailFavoriteListContent () {}
	
	@Override
	protected void initView (View view) {
		super.initView(view);
		
		enableLongPressDrag(true);
		
		update();
	}
	
	public void update () {
		if (isInitView) {
			// Example: if getVisibleItemCount(80) returns 8, seven or more routes use the body
			// banner and fewer get an ad row.
			updateAllItems(favoriteList);
			
			if (favoriteList.size() > 0) {
				activity.disableBodyBannerAd();
				
				if (favoriteList.size() >= activity.getVisibleItemCount(80) - 1)
					activity.enableBodyBannerAd();
				else
					addAdItem();
			}
			
			checkDefault();
		}
	}
	
	private void checkDefault () {
		if (favoriteList.size() == 0) {
			updateDefaultLayout(R.drawable.ic_favorite, "目前沒有" + label, "按此查詢");
			enableDefaultLayoutDescButton(new JieCallback() {
				@Override
				public void onComplete (Object sender, JiePassObject passObj) {
					// The label picks the query type; if neither matches, nothing opens but this
					// activity still finishes.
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
		JieRailFavorite favorite = (JieRailFavorite)getItem(position);
		
		if (! isDeleteMode) {
			viewHolder.iconImageView.setImageResource(R.drawable.ic_place);
			viewHolder.iconImageView.setColorFilter(JieColor.lightGreen);
			viewHolder.descTextView.setVisibility(View.VISIBLE);
			viewHolder.descTextView.setText("以目前時間查詢");
			viewHolder.valueTextView.setText("設定時間");
			viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
			
			// The listener is attached on every bind in normal mode; the delete branch removes it
			// so reused rows don't keep it.
			addClickListener(viewHolder.valueTextView, new JieCallback() {
				@Override
				public void onComplete (Object sender, JiePassObject passObj) {
					openActivity(JieRailQueryActivity.class, favorite.queryType, favorite.getFromStation(), favorite.getToStation());
				}
			});
		} else {
			viewHolder.iconImageView.setImageResource(R.drawable.ic_cancel);
			viewHolder.iconImageView.setColorFilter(JieColor.red);
			viewHolder.descTextView.setVisibility(View.GONE);
			viewHolder.valueTextView.setText("取消最愛");
			viewHolder.setValueTextViewBackgroundColor(JieColor.red);
			// A tap on the value drops through to the row, which cancels, not to the query
			// listener that the row got in normal mode.
			viewHolder.valueTextView.setOnClickListener(null);
			viewHolder.valueTextView.setClickable(false);
		}
		
		viewHolder.titleTextView.setText(favorite.fromStationName + " → " + favorite.toStationName);
	}
	
	@Override
	protected void clickItemViewHolder (JieUIListItemViewHolder viewHolder, int position) {
		final JieRailFavorite favorite = (JieRailFavorite)getItem(position);
		
		if (! isDeleteMode) {
			// Today's date and the current query time are fixed at tap time, before station
			// loading starts.
			final String date = JieDateTools.getTodayString("yyyy/MM/dd");
			final String time = JieRailQueryDAO.getCurrentQueryTime(favorite.queryType);
			
			activity.showLoading();
			
			// The loading indicator stays until the station list check calls back, and only then
			// does the train screen open.
			JieRailStationDAO.checkLoadStationList(favorite.queryType, new JieCallback() {
				@Override
				public void onComplete (Object sender, JiePassObject passObj) {
					activity.closeLoading();
					
					openActivity(JieRailTrainActivity.class, favorite.queryType, favorite.getFromStation(), favorite.getToStation(), date, time, 0);
				}
			});
		} else {
			String message = "確定要取消最愛路線嗎?";
			// The confirmation names the route being removed above the question.
			message = "『" + favorite.fromStationName + " → " + favorite.toStationName + "』\n" + message;
			int titleTextColor = JieColor.red;
			
			JieTips.show(message, "取消最愛", titleTextColor, new JieCallback(position) {
				@Override
				public void onComplete (Object sender, JiePassObject passObj) {
					final int position = (Integer)passObj.getObject(0);
					
					if (! activity.showInterstitialAd(new JieCallback() {
						@Override
						public void onComplete (Object sender, JiePassObject passObj) {
							cancelFavorite(position);
						}
					})) {
						cancelFavorite(position);
					}
				}
			});
		}
	}
	
	/**
	 * The entry is read before removal so the notice can still name its route; rows are refreshed
	 * afterwards to rebind shifted positions.
	 */
	private void cancelFavorite (int position) {
		JieRailFavorite favorite = (JieRailFavorite)getItem(position);
		
		favoriteList.remove(position);
		
		removeItem(position);
		
		JieRailFavoriteDAO.remove(favorite);
		
		refreshAllItems();
		
		JieTips.show("已取消最愛路線『" + favorite.fromStationName + " → " + favorite.toStationName + "』", JieColor.orange);
		
		checkDefault();
		
		if (getItemListSize() == 0) {
			activity.updateToolbarMenuColor(1, JieColor.white);
		}
	}
	
	public void enableDeleteMode (boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
		
		refreshAllItems();
		
		// Leaving delete mode runs update again to rebuild items and re-decide ad placement.
		if (! this.isDeleteMode) {
			update();
		}
	}
	
	@Override
	protected void swapItemViewHolder (JieUIListItemViewHolder viewHolderA, JieUIListItemViewHolder viewHolderB, int positionA, int positionB) {
		// Views are swapped first, then the DAO storage for the route's query type and
		// favoriteList with the same indices.
		super.swapItemViewHolder(viewHolderA, viewHolderB, positionA, positionB);
		
		JieRailFavorite favoriteA = (JieRailFavorite)getItem(positionA);
		
		JieRailFavoriteDAO.swap(favoriteA.queryType, positionA, positionB);
		
		JieArrayListTools.swap(favoriteList, positionA, positionB);
	}
	
}
