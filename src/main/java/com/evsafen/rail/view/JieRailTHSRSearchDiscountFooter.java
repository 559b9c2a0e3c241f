/*
 * Status footer that shows which fare type the train list currently prices, with a button to
 * change it. Tapping the button opens a list of the three entries in discountTypeArray. The chosen
 * index goes to updateDiscount, which rewrites the price and status of every train on every list
 * page from its priceData. Only the page the view pager is showing is then redrawn.
 * trainListContentList must be set before the user picks a fare type.
 */
package com.evsafen.rail.view;

import com.evsafen.rail.content.JieRailTrainListContent;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIStatusFooter;

import java.util.ArrayList;

public class JieRailTHSRSearchDiscountFooter extends JieUIStatusFooter {

    /**
     * Order matters: a position in this array is also the field index into each comma-separated
     * price group in JieRailTrain.priceData.
     */
    private final String[] discountTypeArray = new String[]{"全票", "孩童/敬老/愛心票", "團體票"};

    public JieRailTHSRSearchDiscountFooter(JieUIActivity activity) {
        super(activity);
        // set footer background color.
        statusFooterLayout.setBackgroundColor(JieColor.accent);
        // set text.
        descTextView.setText("目前顯示票價：" + "全票");
        valueTextView.setText("   按此查詢優惠票價   ");
        // enable button.
        enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                JieAlert.showItems("請選擇查詢票價", discountTypeArray, new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject passObject) {
                        // The picker result is parsed as an int index, and updateDiscount treats
                        // -1 separately before indexing the array.
                        updateDiscount(Integer.parseInt(result.toString()));
                    }
                });
            }
        });
    }

    /**
     * Position i in this list picks the i-th "&" segment of each train's priceData and is compared
     * with the view pager's current item.
     */
    public ArrayList<JieRailTrainListContent> trainListContentList = null;

    private void updateDiscount(int index) {
        if (index == -1) {
            activity.showInterstitialAd();
            return;
        }
        String type = discountTypeArray[index];
        descTextView.setText("目前顯示票價：" + type);
        // Update the price and status of every train for the chosen ticket type.
        for (int i = 0; i < trainListContentList.size(); i++) {
            JieRailTrainListContent c = trainListContentList.get(i);
            for (JieRailTrain t : c.trainList) {
                // Segment i of priceData, split by "&", then field index, split by ",". For
                // example "p0,p1,p2&q0,q1,q2" with i=1 and index=2 gives "q2".
                String[] priceStringArray = t.priceData.split("&")[i].split(",");
                switch (type) {
                    case "全票":
                        t.status = "";
                        break;
                    case "孩童/敬老/愛心票":
                        t.status = type;
                        break;
                    case "團體票":
                        // Only the page at position 2 gets a different status text for the group
                        // fare.
                        if (i == 2) {
                            t.status = "無販售團體票";
                        } else {
                            t.status = type;
                        }
                        break;
                }
                t.price = priceStringArray[index];
            }
            // Trains on other pages are changed as well, but update() is called only for the page
            // currently shown.
            if (activity.bodyContentViewPager.getCurrentItem() == i) {
                c.update();
            }
        }
    }

}
