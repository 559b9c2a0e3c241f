/*
 * Builds the rows of a train timetable list and turns taps on them into booking, detail or
 * watch-list actions. The list shows one of three states from trainList: still loading, no trains
 * found, or one row per train. In each row, status and price set the colours, up to six tip icons
 * come from a comma-separated string, and the tip text is sized by its length. The order button
 * goes through clickOrderTicket and then through nested choice menus in openOrderTicket. Adding a
 * train to the watch list always goes through addFast. fromStation and toStation are shared by
 * every path.
 */
package com.evsafen.rail.content;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailBookingActivity;
import com.evsafen.rail.activity.JieRailFastActivity;
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.activity.JieRailTrainDetailActivity;
import com.evsafen.rail.data.JieRailFastDAO;
import com.evsafen.rail.data.JieRailTrainDAO;
import com.evsafen.rail.data.tra.JieRailTrainTRADAO;
import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailTrainListContent extends JieUIListContent {

	/**
	 * Null means the query is still running and an empty list means it found no trains; after
	 * assigning it, call update() to redraw.
	 */
	public ArrayList<JieRailTrain> trainList = null;
    /**
     * Both stations are used in every booking, detail and watch-list entry opened from this list.
     * toStation.name also labels the lodging menu item, so it must be set before a row's order
     * button is tapped.
     */
    public JieRailStation fromStation = null;
    public JieRailStation toStation = null;
    /**
     * Zero shows the booking menu when a bookable train is tapped; any other value sends the
     * tapped train back to the calling screen instead.
     */
    public int goBackMode = 0;

    // --------------------------------------------------
    // Base
    // --------------------------------------------------

    @Override
    protected int getItemViewSource() {
        // Layout inflated for every row; setItemViewHolder looks up its typeTextView,
        // priceTextView, statusTextView and tip views by id.
        return R.layout.jie_rail_layout_list_train;
    }

    /**
     * Calls update() here so a trainList assigned before the view existed is shown as soon as the
     * view is ready.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        update();
    }

    public void update() {
        // Does nothing until the view exists; initView calls this again once it does.
        if (isInitView) {
            if (trainList == null) {

                updateDefaultLayout(com.evsafen.ui.R.drawable.ic_train, "正在查詢時刻表中", "請稍候");
                showDefaultLayout();

            } else {
                if (trainList.size() > 0) {

                    hideDefaultLayout();
                    updateAllItems(trainList);

                } else {
                    showDefaultLayout();
                    // The button under the empty-result message finishes the activity, so the user
                    // goes back to the query screen to change the search.
                    updateDefaultLayout(com.evsafen.ui.R.drawable.ic_train, "查無列車班次\n(請調整時間再試)", "重新查詢");
                    enableDefaultLayoutDescButton(new JieCallback() {
                        @Override
                        public void onComplete(Object sender, JiePassObject passObject) {
                            activity.finish();
                        }
                    });
                }
            }

        }
    }

    /**
     * Rows are recycled, so every view touched here is given a value on each call, including
     * resets to transparent or empty. Without those resets, colours and icons from an earlier
     * train would stay on the row.
     */
    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, final int position) {

        JieRailTrain railTrain = (JieRailTrain) getItem(position);
        itemViewHolder.tagTextView.setVisibility(View.VISIBLE);
        itemViewHolder.tagTextView.setBackgroundColor(Color.TRANSPARENT);
        // An empty line shows the bare code; otherwise the line is added in brackets, for example
        // code "123" with line "A" shows "123 (A)".
        if (railTrain.line.equals("")) {
            itemViewHolder.tagTextView.setText(railTrain.code);
        } else {
            itemViewHolder.tagTextView.setText(railTrain.code + " (" + railTrain.line + ")");
        }


        int color = railTrain.color;
        itemViewHolder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_train);
        itemViewHolder.iconImageView.setColorFilter(color);


        TextView typeTextView = itemViewHolder.iconLayout.findViewById(R.id.typeTextView);
        typeTextView.setText(railTrain.type);
        typeTextView.setTextColor(color);

        TextView pathTextView = itemViewHolder.iconLayout.findViewById(R.id.pathTextView);
        pathTextView.setText(railTrain.path);





        TextView priceTextView = itemViewHolder.textLayout.findViewById(R.id.priceTextView);
        // Only numeric prices get the currency wrapping: "375" becomes "$375元", and anything else
        // leaves the field blank.
        if (JieObjectTools.isNumeric(railTrain.price)) {
            priceTextView.setText("$" + railTrain.price + "元");
        } else {
            priceTextView.setText("");
        }
        // Resets the price colour each time because the fallback status branch below turns it
        // pink.
        priceTextView.setTextColor(JieColor.greenDark);

        TextView statusTextView = itemViewHolder.textLayout.findViewById(R.id.statusTextView);
        if (!railTrain.status.equals("")) {
            statusTextView.setText("  " + railTrain.status + "  ");
            // The status checks run in this order: an exact on-time match is green, text
            // containing the delay word is red, and text containing "無" is grey. Any other status
            // gets a pink background and pink price text.
            if (railTrain.status.equals("準點")) {
                statusTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(8), JieColor.lightGreen));

            } else if (railTrain.status.contains("誤點")) {
                statusTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(8), JieColor.red));

            } else if (railTrain.status.contains("無")) {
                statusTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(8), JieColor.gray));

            } else {
                statusTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(8), JieColor.pink));
                priceTextView.setTextColor(JieColor.pink);

            }
        } else {
            statusTextView.setText("");
        }

        TextView departureAndArrivalTimeTextView = itemViewHolder.textLayout.findViewById(R.id.departureAndArrivalTimeTextView);
        departureAndArrivalTimeTextView.setText(railTrain.departureTime + " → " + railTrain.arrivalTime);

        TextView timeTextView = itemViewHolder.textLayout.findViewById(R.id.timeTextView);
        timeTextView.setText(railTrain.time);



        itemViewHolder.valueTextView.setText(railTrain.orderStatus);
        itemViewHolder.setValueTextViewBackgroundColor(JieRailTrainDAO.getOrderStatusColor(railTrain.orderStatus));
        // Only the order-status button runs the booking logic; a tap elsewhere on the row goes to
        // clickItemViewHolder.
        addClickListener(itemViewHolder.valueTextView, new JieCallback() {
            @Override
            public void onComplete(Object sender, JiePassObject passObject) {
                clickOrderTicket(position);
            }
        });


        ImageView tipsIconImageView1 = itemViewHolder.textLayout.findViewById(R.id.tipsIconImageView1);
        ImageView tipsIconImageView2 = itemViewHolder.textLayout.findViewById(R.id.tipsIconImageView2);
        ImageView tipsIconImageView3 = itemViewHolder.textLayout.findViewById(R.id.tipsIconImageView3);
        ImageView tipsIconImageView4 = itemViewHolder.textLayout.findViewById(R.id.tipsIconImageView4);
        ImageView tipsIconImageView5 = itemViewHolder.textLayout.findViewById(R.id.tipsIconImageView5);
        ImageView tipsIconImageView6 = itemViewHolder.textLayout.findViewById(R.id.tipsIconImageView6);
        // Clears all six icon slots first so a recycled row never keeps icons from the train it
        // showed before.
        tipsIconImageView1.setImageResource(0);
        tipsIconImageView2.setImageResource(0);
        tipsIconImageView3.setImageResource(0);
        tipsIconImageView4.setImageResource(0);
        tipsIconImageView5.setImageResource(0);
        tipsIconImageView6.setImageResource(0);
        tipsIconImageView1.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView2.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView3.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView4.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView5.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView6.setBackgroundColor(Color.TRANSPARENT);
        // Icons are parsed only when the string contains a comma, so a single name with no comma
        // leaves all six slots cleared. Each entry goes to the slot at its own index, so "a,,b"
        // fills slots 1 and 3. Entries after the sixth are ignored.
        if (railTrain.tipsIcons.contains(",")) {
            String[] tipsIcons = railTrain.tipsIcons.split(",");
            for (int iconIndex = 0; iconIndex < tipsIcons.length; iconIndex++) {
                String tipsIcon = tipsIcons[iconIndex];
                if (!tipsIcon.equals("")) {
                    if (iconIndex == 0) {
                        tipsIconImageView1.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView1.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (iconIndex == 1) {
                        tipsIconImageView2.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView2.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (iconIndex == 2) {
                        tipsIconImageView3.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView3.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (iconIndex == 3) {
                        tipsIconImageView4.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView4.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (iconIndex == 4) {
                        tipsIconImageView5.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView5.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (iconIndex == 5) {
                        tipsIconImageView6.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView6.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    }
                }
            }
        }


        TextView tipsTextView = itemViewHolder.textLayout.findViewById(R.id.tipsTextView);
        tipsTextView.setText(railTrain.tips);

        // Longer tips get a smaller text size: 45 characters fall in the over-30 band and get size
        // 8.
        if (railTrain.tips.length() > 60) {
            JieTextViewTools.setSize(tipsTextView, 6);

        } else if (railTrain.tips.length() > 30) {
            JieTextViewTools.setSize(tipsTextView, 8);

        } else if (railTrain.tips.length() > 20) {
            JieTextViewTools.setSize(tipsTextView, 10);

        } else {
            JieTextViewTools.setSize(tipsTextView, 14);
        }
    }


    /**
     * Chooses what the order button does from the train's order-status text; a status not listed
     * below opens the train detail screen.
     */
    protected void clickOrderTicket(int position) {

        final JieRailTrain railTrain = (JieRailTrain) getItem(position);

        switch (railTrain.orderStatus) {
            case "按此訂票":

                // The menu depends on the query type: THSR adds four items, TRA adds three, and
                // other types add none. The watch-list item comes next, only if this train is not
                // already on the list, and the lodging item is always last. For THSR with the
                // train not yet watched, indexes 4 and 5 are the watch-list and lodging items.
                if (goBackMode == 0) {
                    //請選擇辦法
                    final ArrayList<String> itemsList = new ArrayList<>();
                    if (railTrain.queryType.equals("THSR")) {
                        itemsList.add("訂標準車廂車票");
                        itemsList.add("訂商務車廂車票");
                        itemsList.add("訂優惠車票(大學生/敬老/愛心)");
                        itemsList.add("訂高鐵國旅聯票6折起(AD)");
                    } else if (railTrain.queryType.equals("TRA")) {
                        itemsList.add("訂單程車票");
                        itemsList.add("訂來回車票");
                        itemsList.add("查詢剩餘座位");
                    }

                    // The same one-way entry is used both to check the watch list and, if chosen,
                    // as the entry to insert, so the check and the insert compare the same values.
                    final JieRailFast fast = new JieRailFast("訂單程車票", fromStation, toStation, railTrain, null);
                    if (!JieRailFastDAO.contains(fast)) {
                        itemsList.add("加入搶票快手");
                    }
                    itemsList.add("預訂" + toStation.name + "住宿");

                    JieAlert.showItems("請選擇", JieArrayListTools.listToStringArray(itemsList), new JieCallback() {
                        @Override
                        public void onComplete(Object sender, JiePassObject passObject) {
                            openOrderTicket(sender, itemsList, railTrain, fast);
                        }
                    });

                } else {
                    activity.returnActivity(0, railTrain);
                }

                break;
            case "自由座位":

                // The detail screen opens unless the train is THSR and has tip text; in that case
                // the tips are shown in an alert instead.
                if (!railTrain.queryType.equals("THSR") || railTrain.tips.equals("")) {
                    openTrainDetail(railTrain);

                } else {

                    JieAlert.show("自由座位", railTrain.tips, "", "我知道了", new JieCallback() {
                        @Override
                        public void onComplete(Object sender, JiePassObject passObject) {
                            activity.showInterstitialAd();
                        }
                    });
                }

                break;
            case "未開放訂票":
                // Offer adding to the fast list only when it is not already there
                String addFastTitle = !JieRailFastDAO.contains(new JieRailFast("訂單程車票", fromStation, toStation, railTrain, null)) ? "預先加入搶票快手" : null;
                JieAlert.show("開放預訂時間", JieRailTrainDAO.getOrderLimitDateMessage(railTrain), addFastTitle, "我知道了", new JieCallback() {
                    @Override
                    public void onComplete(Object sender, JiePassObject passObject) {
                        // Button index 0 adds the train to the watch list ahead of its booking
                        // window opening; any other index shows an interstitial ad.
                        if (activity.getInt(sender.toString()) == 0) {
                            final JieRailFast fast = new JieRailFast("訂單程車票", fromStation, toStation, railTrain, null);
                            addFast(fast);
                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });
                break;
            case "已截止訂票":
                // The cutoff wording comes from JieRailFastDAO for the train's query type, so each
                // rail system can have its own minutes-before-departure limit.
                JieAlert.show("已截止訂票", "請於乘車當日開車" + JieRailFastDAO.getDisableOrderMinuteMessage(railTrain.queryType) + "前預訂車票。", null, "我知道了", new JieCallback() {
                    @Override
                    public void onComplete(Object sender, JiePassObject passObject) {
                        activity.showInterstitialAd();
                    }
                });
                break;
            default:
                openTrainDetail(railTrain);
        }
    }

    /**
     * Handles the index chosen from a menu built by clickOrderTicket or by this method itself. A
     * result of -1 shows an ad without reading itemsList. Any other result is used to pick the
     * item from itemsList.
     */
    private void openOrderTicket(Object sender, ArrayList<String> itemsList, JieRailTrain railTrain, JieRailFast fast) {
        switch (activity.getInt(sender.toString())) {
            case -1:
                activity.showInterstitialAd();
                break;
            default:
                String item = itemsList.get(activity.getInt(sender.toString()));
                // Matching uses contains, so seat-class items such as "訂單程車票(標準座)" also reach this
                // branch. They then use the railTrain.type set when that submenu was built. The
                // discount items are checked after these two branches and do not contain either of
                // their texts, so they are not caught here.
                if (item.contains("訂單程車票")) {
                    openActivity(JieRailBookingActivity.class, "訂單程車票", railTrain, fromStation, toStation);

                } else if (item.contains("訂來回車票")) {
                    openActivity(JieRailBookingActivity.class, "訂來回車票", railTrain, fromStation, toStation);

                } else if (item.contains("訂單程優惠車票(大學生/敬老/愛心)")) {
                    openActivity(JieRailBookingActivity.class, "訂單程車票", railTrain, fromStation, toStation, "預訂優惠車票");

                } else if (item.contains("訂來回優惠車票(大學生/敬老/愛心)")) {
                    openActivity(JieRailBookingActivity.class, "訂來回車票", railTrain, fromStation, toStation, "預訂優惠車票");

                } else if (item.contains("訂高鐵國旅聯票")) {
                    String url;
                    url = "https://affiliate.klook.com/redirect?aid=AFFILIATE_ID&aff_adid=AFFILIATE_AD_ID&k_site=https%3A%2F%2Fwww.klook.com%2Fzh-TW%2Ftaiwan-high-speed-rail%2F";
                    EvsaFenTools.openURL(url, true);

                } else if (item.contains("訂標準車廂車票")) {
                    // The seat type is written onto the train before the submenu appears, so the
                    // booking screen opened from the submenu receives that seat class.
                    railTrain.type = "標準座";
                    final ArrayList<String> subItemsList = new ArrayList<>();
                    subItemsList.add("訂單程車票(標準座)");
                    subItemsList.add("訂來回車票(標準座)");
                    subItemsList.add("訂高鐵國旅聯票6折起(AD)");
                    subItemsList.add("預訂" + toStation.name + "住宿");

                    JieAlert.showItems("請選擇", JieArrayListTools.listToStringArray(subItemsList), new JieCallback() {
                        @Override
                        public void onComplete(Object sender, JiePassObject passObject) {
                            // Calls this method again with the submenu's own list, so the index
                            // chosen there is looked up in subItemsList and not in the outer menu.
                            openOrderTicket(sender, subItemsList, railTrain, fast);
                        }
                    });

                } else if (item.contains("訂商務車廂車票")) {

                    railTrain.type = "商務座";
                    final ArrayList<String> subItemsList = new ArrayList<>();
                    subItemsList.add("訂單程車票(商務座)");
                    subItemsList.add("訂來回車票(商務座)");
                    subItemsList.add("訂高鐵國旅聯票6折起(AD)");
                    subItemsList.add("預訂" + toStation.name + "住宿");

                    JieAlert.showItems("請選擇", JieArrayListTools.listToStringArray(subItemsList), new JieCallback() {
                        @Override
                        public void onComplete(Object sender, JiePassObject passObject) {
                            openOrderTicket(sender, subItemsList, railTrain, fast);
                        }
                    });


                } else if (item.contains("訂優惠車票(大學生/敬老/愛心)")) {

                    railTrain.type = "標準座";
                    final ArrayList<String> subItemsList = new ArrayList<>();
                    subItemsList.add("訂單程優惠車票(大學生/敬老/愛心)");
                    subItemsList.add("訂來回優惠車票(大學生/敬老/愛心)");
                    subItemsList.add("訂高鐵國旅聯票6折起(AD)");
                    subItemsList.add("預訂" + toStation.name + "住宿");

                    JieAlert.showItems("請選擇", JieArrayListTools.listToStringArray(subItemsList), new JieCallback() {
                        @Override
                        public void onComplete(Object sender, JiePassObject passObject) {
                            openOrderTicket(sender, subItemsList, railTrain, fast);
                        }
                    });


                } else if (item.contains("查詢剩餘座位")) {
                    // Apps whose version code is below the threshold in JieRailTrainTRADAO only
                    // get a maintenance notice, where button index 1 opens the problem report.
                    // Newer versions open the seat query screen.
                    if (EvsaFenTools.getAppVersionCode() < JieRailTrainTRADAO.enableSpecialQueryTrainTRA) {
                        JieAlert.show("暫時不開放查詢", "剩餘座位查詢系統目前正在維護升級中...請稍待新版本更新，感謝您支持與愛用！", "返回", "回報問題", new JieCallback() {
                            @Override
                            public void onComplete(Object sender, JiePassObject passObject) {
                                if (activity.getInt(sender) == 1) {
                                    EvsaFenTools.openReport();
                                }
                            }
                        });
                    } else {
                        openActivity(JieRailOrderActivity.class, new JieRailOrder("查詢剩餘座位", fromStation, toStation, railTrain, null, "", "", 0, 0));
                    }
                } else if (item.contains("加入搶票快手")) {
                    addFast(fast);

                } else if (item.contains("住宿")) {
                    // Placed last because every lodging label ends with "住宿", built from
                    // toStation.name.
                    activity.openHotelSiteActivity(null);
                }
                break;
        }
    }

    /**
     * Stores the entry first, then shows a tip whose action opens the watch-list screen filtered
     * by the entry's query type.
     */
    protected void addFast(final JieRailFast fast) {
        JieRailFastDAO.insert(fast);

        JieTips.show("已加入搶票快手", "查看搶票快手", JieColor.green, new JieCallback() {
            @Override
            public void onComplete(Object sender, JiePassObject passObject) {
                // If showInterstitialAd returns false, the screen opens directly. Otherwise
                // opening is left to the callback passed in, so the screen opens on either path.
                if (!activity.showInterstitialAd(new JieCallback() {
                    @Override
                    public void onComplete(Object sender, JiePassObject passObject) {
                        openActivity(JieRailFastActivity.class, fast.queryType);
                    }
                })) {
                    openActivity(JieRailFastActivity.class, fast.queryType);
                }
            }
        });
    }

	/**
	 * A tap on the row itself always opens the detail screen, whatever the order status.
	 */
	@Override
    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, final int position) {
        openTrainDetail((JieRailTrain) getItem(position));
    }

    /**
     * The detail screen gets the train together with both stations of the current query.
     */
    private void openTrainDetail(JieRailTrain railTrain) {
        openActivity(JieRailTrainDetailActivity.class, railTrain, fromStation, toStation);
    }
}
