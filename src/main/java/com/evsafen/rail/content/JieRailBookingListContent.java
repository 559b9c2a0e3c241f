/*
 * Builds a rail booking form as a list of rows and turns the user's input into a `JieRailOrder`
 * for the next screen. `setData` runs once from `initView` and chooses which row ids to add from
 * `goTrain.queryType` ("THSR" or "TRA") and `orderMode`. `setItemViewHolder` resets the shared row
 * views and draws each row from its id; the input rows write into the public fields `personId`,
 * `phoneNember`, `ticketCount` and `prefSeat`. The next button runs `checkNext`, which validates,
 * then `checkUser` stores or updates the saved user, and `sendNext` picks the activity to open.
 * `goTrain`, `orderMode` and both stations must be set before `initView` runs, because `setData`
 * and every row read them.
 */
package com.evsafen.rail.content;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailBookingDiscountTicketCountActivity;
import com.evsafen.rail.activity.JieRailBookingDiscountTicketPersonIdActivity;
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.activity.JieRailSelectorActivity;
import com.evsafen.rail.activity.JieRailTrainDetailActivity;
import com.evsafen.rail.activity.JieRailUserActivity;
import com.evsafen.rail.data.JieRailUserDAO;
import com.evsafen.rail.data.thsr.JieRailOrderTHSRDAO;
import com.evsafen.rail.data.tra.JieRailAvailableTRADAO;
import com.evsafen.rail.data.tra.JieRailOrderTRADAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.rail.vo.JieRailUser;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailBookingListContent extends JieUIListContent {
    /**
     * Row ids: `setData` passes them to `addItem`, and the bind and click handlers read them back
     * with `activity.getInt(getItem(position))`. The values only need to be distinct from each
     * other.
     */
    private static final int SET_TRAIN_INFO = 100;
    private static final int SET_GO_TRAIN_INFO = 101;
    private static final int SET_BACK_TRAIN_INFO = 102;
    private static final int SET_PERSON_ID = 103;
    private static final int SET_PHONE_NUMBER = 104;
    private static final int SET_TICKET_COUNT = 105;
    private static final int SET_PREF_SEAT = 106;
    private static final int SET_AVAILABLE_TICKET_RANGE = 107;
    private static final int SET_ORDER_DISCOUNT_TICKET = 108;
    private static final int SET_ORDER_BUSINESS_TICKET = 109;
    private static final int SET_ALERT_TIPS = 110;
    /**
     * Protected, unlike the other row ids, so subclasses can add this row.
     */
    protected static final int SET_NEXT_BUTTON = 111;

    /**
     * Toggled by the discount row. For "THSR", `sendNext` sends the order to the discount ticket
     * count screen instead of the order screen when it is true.
     */
    public boolean isOrderDiscountTicket = false;
    /**
     * Toggled by the business row, which only exists for a "TRA" one-way trip on a train whose
     * type contains "(3000)". If the row is absent this stays false.
     */
    protected boolean isOrderBusinessTicket = false;

    /**
     * Rebuilt each time its row is bound. The picker callbacks index these arrays with the chosen
     * position, so an array and its callback must stay in step.
     */
    protected String[] ticketCountItems = null;
    protected String[] prefSeatItems = null;

    /**
     * Overwritten on every bind, so these fields always hold the views of the row bound most
     * recently. The row methods take the views as parameters, and their callbacks capture those
     * parameters rather than these fields, so each callback acts on its own row.
     */
    protected EditText inputEditText = null;
    protected RelativeLayout inputButton = null;

    /**
     * Must equal one of the mode strings tested in `setData`, `checkNext` and `setTicketCount`.
     * Any other value adds no rows and makes the next button do nothing.
     */
    public String orderMode = "";
    public JieRailTrain goTrain = null;
    public JieRailTrain backTrain = null;
    public JieRailStation fromStation = null;
    public JieRailStation toStation = null;
    /**
     * Filled by the text watchers and the picker callbacks, and prefilled from the first stored
     * user when one exists. `sendNext` copies them into the order.
     */
    public String personId = "";
    public String phoneNember = "";
    /**
     * `ticketCount` starts at one and changes only through the picker. `prefSeat` is an index into
     * `prefSeatItems` and must stay between 0 and 2, because `setPrefSeat` uses it to index that
     * three-item array.
     */
    public int ticketCount = 1;
    public int prefSeat = 0;

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_rail_layout_list_input;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        // Rows are added once, after the base list is set up. The fields read by `setData`
        // therefore need their values before this point.
        setData();
    }

    /**
     * When the app version is below the DAO's threshold, a blocking alert is shown, but the rows
     * are still added behind it. Closing that alert finishes the activity. A "THSR" form gets a
     * phone row and a discount row; a "TRA" form gets the alert tips row after the next button.
     * The remaining-seats mode only exists under "TRA".
     */
    protected void setData() {
        if (goTrain.queryType.equals("THSR")) {
            if (EvsaFenTools.getAppVersionCode() < JieRailOrderTHSRDAO.enableOrderTicketTHSR) {
                showDisableOrderTicketMessage();
            }

            switch (orderMode) {
                case "訂來回車票":
                    addItem(SET_GO_TRAIN_INFO);
                    addItem(SET_BACK_TRAIN_INFO);
                    addItem(SET_PERSON_ID);
                    addItem(SET_PHONE_NUMBER);
                    addItem(SET_TICKET_COUNT);
                    addItem(SET_PREF_SEAT);
                    addItem(SET_ORDER_DISCOUNT_TICKET);
                    addItem(SET_NEXT_BUTTON);
                    break;
                case "訂單程車票":
                    addItem(SET_TRAIN_INFO);
                    addItem(SET_PERSON_ID);
                    addItem(SET_PHONE_NUMBER);
                    addItem(SET_TICKET_COUNT);
                    addItem(SET_PREF_SEAT);
                    addItem(SET_ORDER_DISCOUNT_TICKET);
                    addItem(SET_NEXT_BUTTON);
                    break;
            }
        } else if (goTrain.queryType.equals("TRA")) {
            if (EvsaFenTools.getAppVersionCode() < JieRailOrderTRADAO.enableOrderTicketTRA) {
                showDisableOrderTicketMessage();
            }

            switch (orderMode) {
                case "訂來回車票":
                    addItem(SET_GO_TRAIN_INFO);
                    addItem(SET_BACK_TRAIN_INFO);
                    addItem(SET_PERSON_ID);
                    addItem(SET_TICKET_COUNT);
                    addItem(SET_PREF_SEAT);
                    addItem(SET_NEXT_BUTTON);
                    addItem(SET_ALERT_TIPS);
                    break;
                case "訂單程車票":
                    addItem(SET_TRAIN_INFO);
                    addItem(SET_PERSON_ID);
                    addItem(SET_TICKET_COUNT);
                    addItem(SET_PREF_SEAT);
                    // For example, a train type containing "(3000)" gets the business cabin
                    // checkbox. Any other one-way "TRA" train goes straight from the seat row to
                    // the next button.
                    if (goTrain.type.contains("(3000)")) {
                        addItem(SET_ORDER_BUSINESS_TICKET);
                    }
                    addItem(SET_NEXT_BUTTON);
                    addItem(SET_ALERT_TIPS);
                    break;
                case "查詢剩餘座位":
                    addItem(SET_AVAILABLE_TICKET_RANGE);
                    addItem(SET_NEXT_BUTTON);
                    addItem(SET_ALERT_TIPS);
                    break;
            }
        }
    }

    /**
     * Rebinds every row, so the current field values are drawn again. Call this after changing
     * `backTrain` or the stored users from outside.
     */
    public void update() {
        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // The old watcher is removed before the text is cleared. Without that, `setText("")` would
        // fire the watcher of the row this view showed before and blank that row's `personId` or
        // `phoneNember`.
        inputEditText = viewHolder.itemLayout.findViewById(R.id.inputEiteText);
        setInputWatcher(inputEditText, null);
        inputEditText.setText("");
        inputEditText.setVisibility(View.GONE);
        inputButton = viewHolder.itemLayout.findViewById(R.id.inputButton);
        inputButton.setVisibility(View.GONE);

        // Every optional part is hidden or cleared here, because holders are reused across row
        // types. Each row method then shows only what it needs.
        viewHolder.iconImageView.setImageResource(0);
        viewHolder.titleTextView.setVisibility(View.VISIBLE);
        viewHolder.descTextView.setVisibility(View.GONE);
        viewHolder.valueTextView.setVisibility(View.GONE);
        viewHolder.arrowImageView.setVisibility(View.GONE);
        viewHolder.lineLayout.setVisibility(View.VISIBLE);

        switch (activity.getInt(getItem(position))) {
            case SET_TRAIN_INFO:
                setTrainInfo(viewHolder, SET_TRAIN_INFO);
                break;
            case SET_GO_TRAIN_INFO:
                setTrainInfo(viewHolder, SET_GO_TRAIN_INFO);
                break;
            case SET_BACK_TRAIN_INFO:
                setTrainInfo(viewHolder, SET_BACK_TRAIN_INFO);
                break;
            case SET_PERSON_ID:
                setPersonId(viewHolder, inputEditText, inputButton);
                break;
            case SET_PHONE_NUMBER:
                setPhoneNumber(viewHolder, inputEditText);
                break;
            case SET_TICKET_COUNT:
                setTicketCount(viewHolder, inputEditText, inputButton);
                break;
            case SET_PREF_SEAT:
                setPrefSeat(viewHolder, inputEditText, inputButton);
                break;
            case SET_AVAILABLE_TICKET_RANGE:
                setAvailableTicketQueryRange(viewHolder);
                break;
            case SET_ORDER_DISCOUNT_TICKET:
                setOrderDiscountTicket(viewHolder);
                break;
            case SET_ORDER_BUSINESS_TICKET:
                setSetOrderBusinessTicket(viewHolder);
                break;
            case SET_ALERT_TIPS:
                setAlertTips(viewHolder);
                break;
            case SET_NEXT_BUTTON:
                setNextButton(viewHolder);
                break;
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // Rows not listed here, such as the input rows and the next button, ignore clicks on the
        // row itself; their controls have their own listeners.
        switch (activity.getInt(getItem(position))) {
            case SET_GO_TRAIN_INFO:
            case SET_TRAIN_INFO:
                openActivity(JieRailTrainDetailActivity.class, goTrain, fromStation, toStation);
                break;
            case SET_BACK_TRAIN_INFO:
                // With no return train chosen yet, this opens the selector for a return train. It
                // is given the query type, 2, today's date and the outbound date. Once a return
                // train exists, its details open instead, with the two stations swapped.
                if (backTrain == null) {
                    openActivity(JieRailSelectorActivity.class, goTrain.queryType, 2, JieDateTools.getTodayString("yyyy/MM/dd"), goTrain.date);
                } else {
                    openActivity(JieRailTrainDetailActivity.class, backTrain, toStation, fromStation);
                }
                break;
            case SET_ORDER_DISCOUNT_TICKET:
                // Toggles the flag and redraws only the clicked holder; no rebind is needed.
                checkOrderDiscountTicket(viewHolder);
                break;
            case SET_ORDER_BUSINESS_TICKET:
                checkOrderBusinessTicket(viewHolder);
                break;
        }
    }

    /**
     * The range is inclusive. For example, (1, 6) gives "1張" through "6張", six items, and a `from`
     * greater than `to` gives an empty array. The "張" suffix is stripped again in the picker
     * callback to recover the number.
     */
    protected String[] getTicketCountItemsArray(int from, int to) {
        ArrayList<String> items = new ArrayList<>();
        int i = from;

        while (i <= to) {
            items.add(i + "張");
            i++;
        }

        return JieArrayListTools.listToStringArray(items);
    }

    /**
     * `type` selects the label prefix. One-way and outbound rows both draw `goTrain`; the return
     * row draws `backTrain` or a prompt.
     */
    private void setTrainInfo(JieUIListItemViewHolder viewHolder, int type) {
        viewHolder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_train);
        switch (type) {
            case SET_TRAIN_INFO:
                viewHolder.iconImageView.setColorFilter(goTrain.color);
                viewHolder.titleTextView.setText("車次 ► " + goTrain.code + "次 " + goTrain.type);
                viewHolder.descTextView.setVisibility(View.VISIBLE);
                viewHolder.descTextView.setText("搭乘時間：" + goTrain.date + " " + goTrain.departureTime);
                viewHolder.arrowImageView.setVisibility(View.VISIBLE);
                break;
            case SET_GO_TRAIN_INFO:
                viewHolder.iconImageView.setColorFilter(goTrain.color);
                viewHolder.titleTextView.setText("去程車次 ► " + goTrain.code + "次 " + goTrain.type);
                viewHolder.descTextView.setVisibility(View.VISIBLE);
                viewHolder.descTextView.setText("搭乘時間：" + goTrain.date + " " + goTrain.departureTime);
                viewHolder.arrowImageView.setVisibility(View.VISIBLE);
                break;
            case SET_BACK_TRAIN_INFO:
                // With no return train, the row shows a gray icon and a green "按此查詢" value instead
                // of train details. It has no arrow, and clicking it opens the selector.
                if (backTrain == null) {
                    viewHolder.iconImageView.setColorFilter(JieColor.gray);
                    viewHolder.titleTextView.setText("返程車次 ► ");
                    viewHolder.valueTextView.setText("按此查詢");
                    viewHolder.valueTextView.setVisibility(View.VISIBLE);
                    viewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
                } else {
                    viewHolder.iconImageView.setColorFilter(backTrain.color);
                    viewHolder.titleTextView.setText("返程車次 ► " + backTrain.code + "次 " + backTrain.type);
                    viewHolder.descTextView.setVisibility(View.VISIBLE);
                    viewHolder.descTextView.setText("搭乘時間：" + backTrain.date + " " + backTrain.departureTime);
                    viewHolder.arrowImageView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Puts watcher on the field in place of the one it got for the row it showed before, so a
     * reused field writes only to the row it shows now.
     */
    protected void setInputWatcher(EditText inputEditText, TextWatcher watcher) {
        if (inputEditText.getTag() instanceof TextWatcher)
            inputEditText.removeTextChangedListener((TextWatcher) inputEditText.getTag());
        // The tag is the only record of which watcher is attached. If anything else replaces this
        // tag with a value that is not a `TextWatcher`, the old watcher can no longer be found and
        // removed.
        inputEditText.setTag(watcher);
        if (watcher != null)
            inputEditText.addTextChangedListener(watcher);
    }

    private void setPersonId(JieUIListItemViewHolder viewHolder, EditText inputEditText, RelativeLayout inputButton) {
        viewHolder.iconImageView.setImageResource(R.drawable.ic_person);
        viewHolder.iconImageView.setColorFilter(JieColor.blue);
        viewHolder.titleTextView.setText("身分證字號");
        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setHint("請輸入身分證字號");
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The watcher stores the text upper-cased with spaces removed. For example, "a123 456789"
        // becomes "A123456789", which `checkPersonId` then accepts.
        setInputWatcher(inputEditText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                personId = s.toString().toUpperCase().replace(" ", "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Any editor action only closes the keyboard and consumes the event. It does not move
        // focus to the next field.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                EvsaFenTools.closeKeyboard();
                return true;
            }
        });

        if (JieRailUserDAO.getUserList().size() > 0) {
            JieRailUser firstUser = JieRailUserDAO.getUserList().get(0);
            // `setText` fires the watcher above, which sets `personId` to the masked text. The
            // next line must come after it and overwrite that with the real id, or `checkPersonId`
            // would check the masked value.
            inputEditText.setText(firstUser.getPersonIdWithStar());
            personId = firstUser.personId;

            inputButton.setVisibility(View.VISIBLE);
            // The button offers two choices: pick from the stored ids, or type a new one. Result 0
            // opens the user list, result 1 clears the field, and any other result shows an
            // interstitial ad.
            addClickListener(inputButton, new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject par) {
                    String[] items = new String[]{"從身分證字號列表選擇", "輸入新的身分證字號"};
                    JieAlert.showItems("請選擇輸入方式", items, new JieCallback() {
                        @Override
                        public void onComplete(Object result, JiePassObject par) {
                            switch (activity.getInt(result.toString())) {
                                case 0:
                                    openActivity(JieRailUserActivity.class, goTrain.queryType);
                                    break;
                                case 1:
                                    inputButton.setVisibility(View.GONE);

                                    // Clearing the field already sets `personId` to "" through the
                                    // watcher. The explicit assignment below gives the same value
                                    // even if the watcher were gone.
                                    inputEditText.setText("");
                                    inputEditText.requestFocus();
                                    EvsaFenTools.showKeyboard(inputEditText);

                                    personId = "";
                                    break;
                                default:
                                    activity.showInterstitialAd();
                                    break;
                            }
                        }
                    });
                }
            });
        } else {
            // With no stored users there is nothing to prefill, so the field takes focus and the
            // keyboard opens at once.
            inputEditText.requestFocus();
            EvsaFenTools.showKeyboard(inputEditText);
        }
    }

    /**
     * The upper limit depends on the operator and mode: "THSR" allows 10 tickets one way and 5
     * round trip, and "TRA" allows 6. The field has no watcher, so typing into it never changes
     * `ticketCount`; only the picker does.
     */
    private void setTicketCount(JieUIListItemViewHolder viewHolder, EditText inputEditText, RelativeLayout inputButton) {
        String title = "";
        if (goTrain.queryType.equals("THSR")) {
            title = "訂票張數";
            if (orderMode.equals("訂單程車票")) {
                ticketCountItems = getTicketCountItemsArray(1, 10);
            } else if (orderMode.equals("訂來回車票")) {
                ticketCountItems = getTicketCountItemsArray(1, 5);
            }
        } else if (goTrain.queryType.equals("TRA")) {
            title = "訂票張數";
            ticketCountItems = getTicketCountItemsArray(1, 6);
        }

        viewHolder.iconImageView.setImageResource(R.drawable.ic_label);
        viewHolder.iconImageView.setColorFilter(JieColor.yellowDark);
        viewHolder.titleTextView.setText(title);
        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setText(ticketCount + "張");
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputButton.setVisibility(View.VISIBLE);

        addClickListener(inputButton, new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject par) {
                JieAlert.showItems("請選擇訂票張數", ticketCountItems, new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject par) {
                        // A negative position means nothing was chosen. For example, choosing "3張"
                        // strips the suffix and sets `ticketCount` to 3.
                        int position = activity.getInt(result.toString());
                        if (position >= 0) {
                            inputEditText.setText(ticketCountItems[position]);

                            ticketCount = activity.getInt(ticketCountItems[position].replace("張", ""));
                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });
            }
        });
    }

    private void setPrefSeat(JieUIListItemViewHolder viewHolder, EditText inputEditText, RelativeLayout inputButton) {
        prefSeatItems = new String[]{"不指定", "靠窗優先", "靠走道優先"};
        viewHolder.iconImageView.setImageResource(R.drawable.ic_seat);
        viewHolder.iconImageView.setColorFilter(JieColor.pink);
        viewHolder.titleTextView.setText("座位偏好");
        inputEditText.setVisibility(View.VISIBLE);
        // `prefSeat` indexes this array directly, so a value outside 0 to 2 would throw here. The
        // picker only ever stores a valid position.
        inputEditText.setText(prefSeatItems[prefSeat]);
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputButton.setVisibility(View.VISIBLE);

        addClickListener(inputButton, new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject par) {
                JieAlert.showItems("請選擇座位偏好\n(座位足夠時才會依偏好劃位)", prefSeatItems, new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject par) {
                        int position = activity.getInt(result.toString());

                        if (position >= 0) {
                            inputEditText.setText(prefSeatItems[position]);
                            prefSeat = position;

                            JieTips.show("提醒您：座位足夠時才會依偏好劃位！", JieColor.orange);
                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });
            }
        });
    }

    private void setPhoneNumber(JieUIListItemViewHolder viewHolder, EditText inputEditText) {
        viewHolder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_phone);
        viewHolder.iconImageView.setColorFilter(JieColor.green);
        viewHolder.titleTextView.setText("手機號碼");
        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setHint("可收訂票簡訊(選填)");
        inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        // The phone text is stored as typed, without trimming. `checkPhoneNumber` treats an empty
        // value as "not given".
        setInputWatcher(inputEditText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNember = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                EvsaFenTools.closeKeyboard();
                return true;
            }
        });

        // The watcher is attached first, so prefilling fires it with the stored number. The
        // assignment after it sets the same value.
        if (JieRailUserDAO.getUserList().size() > 0) {
            JieRailUser firstUser = JieRailUserDAO.getUserList().get(0);
            inputEditText.setText(firstUser.phoneNumber);
            phoneNember = firstUser.phoneNumber;
        }
    }

    private void setOrderDiscountTicket(JieUIListItemViewHolder viewHolder) {
        viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
        viewHolder.iconImageView.setColorFilter(JieColor.grayLight);
        viewHolder.titleTextView.setText("是否預訂優惠票？");
        viewHolder.descTextView.setVisibility(View.VISIBLE);
        // Only an exact type of "商務座" drops the university-student option from the description.
        // Every other type shows all four discount kinds.
        if(goTrain.type.equals("商務座")) {
            viewHolder.descTextView.setText("勾選預訂孩童/敬老/愛心優惠票");
        } else {
            viewHolder.descTextView.setText("勾選預訂孩童/敬老/愛心/大學生優惠票");
        }

        // The checked state is drawn over the unchecked defaults, so a rebind keeps showing what
        // `isOrderDiscountTicket` holds.
        if (isOrderDiscountTicket) {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            viewHolder.iconImageView.setColorFilter(JieColor.pink);
            viewHolder.titleTextView.setText("我要預訂優惠票");
        }
    }

    private void setSetOrderBusinessTicket(JieUIListItemViewHolder viewHolder) {
        viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
        viewHolder.iconImageView.setColorFilter(JieColor.grayLight);
        viewHolder.titleTextView.setText("是否要預訂騰雲座艙？");
        viewHolder.descTextView.setVisibility(View.VISIBLE);
        viewHolder.descTextView.setText("勾選預訂騰雲座艙/不勾選預訂一般座位");

        if (isOrderBusinessTicket) {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            viewHolder.iconImageView.setColorFilter(JieColor.pink);
            viewHolder.titleTextView.setText("我要預訂騰雲座艙");
        }
    }

    private void setNextButton(JieUIListItemViewHolder viewHolder) {
        // The title is made INVISIBLE rather than GONE, so it keeps its space. The green value
        // text then acts as the button.
        viewHolder.titleTextView.setVisibility(View.INVISIBLE);
        viewHolder.valueTextView.setVisibility(View.VISIBLE);
        viewHolder.valueTextView.setText("下一步");
        viewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
        viewHolder.lineLayout.setVisibility(View.GONE);

        addClickListener(viewHolder.valueTextView, new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject par) {
                checkNext();
            }
        });
    }

    /**
     * The checks short-circuit in order, so only the first failure shows its message and stored
     * users are touched only when all checks pass. "THSR" adds the optional phone check. The
     * remaining-seats mode skips every check and saving, and "THSR" has no case for it.
     */
    private void checkNext() {
        EvsaFenTools.closeKeyboard();

        if (goTrain.queryType.equals("THSR")) {
            switch (orderMode) {
                case "訂單程車票":
                    if (checkPersonId() && checkPhoneNumber()) {
                        checkUser();
                    }
                    break;
                case "訂來回車票":
                    if (checkBackTrain() && checkPersonId() && checkPhoneNumber()) {
                        checkUser();
                    }
                    break;
            }
        } else {
            switch (orderMode) {
                case "訂單程車票":
                    if (checkPersonId()) {
                        checkUser();
                    }
                    break;
                case "訂來回車票":
                    if (checkBackTrain() && checkPersonId()) {
                        checkUser();
                    }
                    break;
                case "查詢剩餘座位":
                    sendNext();
                    break;
            }
        }
    }

    /**
     * Passes when `compareDate` of the return departure against the outbound arrival, both in
     * "yyyy/MM/dd HH:mm", is zero or more. On failure, the alert callback clears `backTrain` and
     * rebinds whatever the result, so the return row goes back to its query prompt.
     */
    public boolean checkBackTrain() {
        if (backTrain == null) {
            JieTips.show("請先選擇返程車次", JieColor.orange);
            return false;
        } else {
            if (JieDateTools.compareDate(backTrain.date + " " + backTrain.departureTime, goTrain.date + " " + goTrain.arrivalTime, "yyyy/MM/dd HH:mm") >= 0) {
                return true;
            } else {
                JieAlert.show("返程車次設定錯誤", "返程時間不可早於去程時間！", null, "重新選擇", new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject par) {
                        backTrain = null;
                        refreshAllItems();
                    }
                });

                return false;
            }
        }
    }

    /**
     * Needs exactly ten characters: a first character that `isNumeric` rejects, then nine that it
     * accepts. For example, "A123456789" passes, while "1234567890" and "A12345678" fail with the
     * error tip.
     */
    private boolean checkPersonId() {
        if (personId.equals("")) {
            JieTips.show("請輸入身分證字號", JieColor.orange);
            return false;
        } else if (personId.length() == 10 && !JieObjectTools.isNumeric(personId.substring(0, 1)) && JieObjectTools.isNumeric(personId.substring(1))) {
            return true;
        } else {
            JieTips.show("身分證字號輸入錯誤", JieColor.red);
            return false;
        }
    }

    /**
     * An empty number passes because the phone is optional. Otherwise it must have ten characters
     * and start with "09"; for example, "0912345678" passes and "912345678" fails.
     */
    private boolean checkPhoneNumber() {
        if (phoneNember.equals("")) {
            return true;
        } else {
            if (phoneNember.length() == 10 && phoneNember.startsWith("09")) {
                return true;
            } else {
                JieTips.show("手機號碼輸入錯誤", JieColor.red);
                return false;
            }
        }
    }

    private void checkUser() {
        // Only a known id reaches this branch. An empty phone number leaves the stored number
        // untouched. A different number is saved by removing the stored user with this id and
        // inserting it again with the new number.
        if (JieRailUserDAO.containsUser(personId)) {
            if (!phoneNember.equals("")) {
                JieRailUser user = null;
                // The loop keeps the last stored user whose id matches.
                for (JieRailUser savedUser : JieRailUserDAO.getUserList()) {
                    if (savedUser.personId.equals(personId)) {
                        user = savedUser;
                    }
                }
                // The number is saved only when it differs from the stored one, so the update tip
                // appears only on a real change.
                if (!user.phoneNumber.equals(phoneNember)) {
                    JieRailUserDAO.removeUser(user);
                    user.phoneNumber = phoneNember;
                    JieRailUserDAO.insertUser(user);

                    JieTips.show("已更新『" + user.getPersonIdWithStar() + "』的手機號碼", JieColor.green);
                }
            }

            sendNext();
        } else {
            // The id is not stored yet, so the user is asked whether to remember it. The wording
            // also mentions the phone number when one was entered.
            String title, desc, cancelText, confirmText;
            if (!phoneNember.equals("")) {
                title = "記住身分證字號與手機號碼嗎？";
                desc = "下次訂票時會自動幫您填入身分證字號與手機號碼，可大幅提升訂票速度！\n\n(提醒您：資料只會儲存在您的手機裡，不會上傳到任何地方，您可以放心儲存)";
                cancelText = "不用了";
                confirmText = "記住身分證字號與手機號碼";
            } else {
                title = "記住身分證字號嗎？";
                desc = "下次訂票時會自動幫您填入身分證字號，可大幅提升訂票速度！\n\n(提醒您：資料只會儲存在您的手機裡，不會上傳到任何地方，您可以放心儲存)";
                cancelText = "不用了";
                confirmText = "記住身分證字號";
            }

            JieAlert.show(title, desc, cancelText, confirmText, new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject par) {
                    // Only result 1 stores the new user, including the phone number when one was
                    // given. `sendNext` runs afterwards in every case, so declining never blocks
                    // the booking.
                    switch (activity.getInt(result.toString())) {
                        case 1:
                            JieRailUser user = new JieRailUser();
                            user.personId = personId;
                            if (!phoneNember.equals("")) {
                                user.phoneNumber = phoneNember;
                            }

                            JieRailUserDAO.insertUser(user);
                            break;
                        case 0:
                        default:
                            break;
                    }

                    sendNext();
                }
            });
        }
    }

    /**
     * Draws the same icon and title that `setOrderDiscountTicket` uses for each state. The clicked
     * row therefore matches what a later rebind would show.
     */
    public void checkOrderDiscountTicket(JieUIListItemViewHolder viewHolder) {
        if (isOrderDiscountTicket) {
            isOrderDiscountTicket = false;

            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
            viewHolder.iconImageView.setColorFilter(JieColor.grayLight);
            viewHolder.titleTextView.setText("是否預訂優惠票？");
        } else {
            isOrderDiscountTicket = true;

            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            viewHolder.iconImageView.setColorFilter(JieColor.pink);
            viewHolder.titleTextView.setText("我要預訂優惠票");
        }
    }

    /**
     * Mirrors `checkOrderDiscountTicket` for the business cabin flag, keeping the clicked row in
     * line with `setSetOrderBusinessTicket`.
     */
    private void checkOrderBusinessTicket(JieUIListItemViewHolder viewHolder) {
        if (isOrderBusinessTicket) {
            isOrderBusinessTicket = false;

            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
            viewHolder.iconImageView.setColorFilter(JieColor.grayLight);
            viewHolder.titleTextView.setText("是否要預訂騰雲座艙？");
        } else {
            isOrderBusinessTicket = true;

            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            viewHolder.iconImageView.setColorFilter(JieColor.pink);
            viewHolder.titleTextView.setText("我要預訂騰雲座艙");
        }
    }

    /**
     * The icon image is hidden but keeps its space, and the icon column is narrowed to 20dp. The
     * note text therefore starts near the left edge. The title, value and separator are hidden,
     * leaving only the gray description.
     */
    private void setAlertTips(JieUIListItemViewHolder viewHolder) {
        viewHolder.iconImageLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.iconLayout.getLayoutParams();
        layoutParams.width = EvsaFenTools.dpToPx(20);
        viewHolder.iconLayout.setLayoutParams(layoutParams);

        viewHolder.titleTextView.setVisibility(View.GONE);
        viewHolder.descTextView.setVisibility(View.VISIBLE);
        viewHolder.descTextView.setText("請注意：若您在1個月內有6次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。");
        viewHolder.descTextView.setTextColor(JieColor.gray);

        viewHolder.valueTextView.setVisibility(View.GONE);
        viewHolder.lineLayout.setVisibility(View.GONE);
    }

    /**
     * The order captures the field values at the moment of the call. For "THSR", the discount
     * flag, then the early-bird check, choose the next screen. For "TRA", only the business suffix
     * is added before the order screen. Any other query type opens nothing.
     */
    protected void sendNext() {
        JieRailOrder order = new JieRailOrder(orderMode, fromStation, toStation, goTrain, backTrain, personId, phoneNember, ticketCount, prefSeat);

        if (goTrain.queryType.equals("THSR")) {
            if (isOrderDiscountTicket) {
                openActivity(JieRailBookingDiscountTicketCountActivity.class, order);
            } else {
                if (order.checkEarlyBirdTicket()) {
                    // With a single ticket the only passenger is the booker. For example,
                    // `ticketCount` 1 fills the early-bird map with {0: `personId`} and skips the
                    // screen that collects passenger ids.
                    if(order.ticketCount == 1) {
                        order.discountTicketPersonIdEarlyBirdMap.put(0, order.personId);
                        openActivity(JieRailOrderActivity.class, order);
                    } else {
                        openActivity(JieRailBookingDiscountTicketPersonIdActivity.class, order);
                    }
                } else {
                    openActivity(JieRailOrderActivity.class, order);
                }
            }
        } else if (goTrain.queryType.equals("TRA")) {
            if (isOrderBusinessTicket) {
                // Only the order's copy of the mode gets the suffix; the `orderMode` field keeps
                // its value.
                order.orderMode = order.orderMode + "(騰雲座艙)";
            }

            openActivity(JieRailOrderActivity.class, order);
        }
    }

    private void setAvailableTicketQueryRange(JieUIListItemViewHolder viewHolder) {
        viewHolder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_time);
        viewHolder.iconImageView.setColorFilter(JieColor.orange);
        viewHolder.titleTextView.setText("查詢時段");
        viewHolder.descTextView.setVisibility(View.VISIBLE);
        // The shown range comes from the DAO's from and to query times for this train, placed
        // after `goTrain.date`.
        viewHolder.descTextView.setText(goTrain.date + " " + JieRailAvailableTRADAO.getAvailableTicketQueryFromTime(goTrain) + " - " + JieRailAvailableTRADAO.getAvailableTicketQueryToTime(goTrain) + " 可訂剩餘座位");
    }

    private void showDisableOrderTicketMessage() {
        JieAlert.show("暫時不開放訂票", "訂票系統目前正在維護升級中...請稍待新版本更新，感謝您支持與愛用！", "返回", "回報問題", new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject par) {
                // Result 1 opens the report screen. The activity is finished for any result, so
                // the booking form is always left.
                if (activity.getInt(result) == 1) {
                    EvsaFenTools.openReport();
                }

                activity.finish();
            }
        });
    }
}
