/*
 * Collects an ID number for each passenger who needs one, after the count step. setData adds a row
 * for each early-bird adult ticket, love ticket and senior ticket, then a next button and padding
 * rows. Each ID row's text lives in one of three maps keyed by list position: a TextWatcher writes
 * every edit, upper-cased, into the map for its mode and index, and binding reads it back.
 * sendNext checks the maps in turn, stops at the first empty or malformed ID, and on success hands
 * the three maps to the order and opens the order step. order must be set before setData.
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
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.HashMap;

public class JieRailBookingDiscountTicketPersonIdListContent extends JieRailBookingListContent {

    /**
     * Padding row key; setSpace hides its title and divider.
     */
    private static final int SET_SPACE = 301;

    /* 身分證字號 */
    private static final int SET_PERSON_ID_EARLY = 302;
    private static final int SET_PERSON_ID_LOVE = 303;
    private static final int SET_PERSON_ID_OLD = 304;

    public JieRailOrder order = null;
    /**
     * Keys are list positions, not passenger numbers within a fare type: with 2 early-bird rows
     * and 1 love row, the love entry sits at key 2.
     */
    public HashMap<Integer, String> discountTicketPersonIdEarlyBirdMap = new HashMap<>();
    public HashMap<Integer, String> discountTicketPersonIdLoveMap = new HashMap<>();
    public HashMap<Integer, String> discountTicketPersonIdOldMap = new HashMap<>();

    @Override
    protected void setData() {
        // Early-bird rows come first, one per adult ticket, so the first early-bird row is
        // position 0. Every ID row gets its map entry here, so rows never bound are checked too.
        if (order.checkEarlyBirdTicket()) {
            for (int i = 0; i < order.ticketCount; i++) {
                addItem(SET_PERSON_ID_EARLY);
                // 第一位乘客預設為訂票人身分證字號
                discountTicketPersonIdEarlyBirdMap.put(i, i == 0 ? order.personId : "");
            }
        }

        for (int i = 0; i < order.discountTicketCountLove; i++) {
            addItem(SET_PERSON_ID_LOVE);
            // getItemListSize() - 1 is the position of the row just added, so the key matches the
            // position later passed to setItemViewHolder.
            discountTicketPersonIdLoveMap.put(getItemListSize() - 1, "");
        }
        for (int i = 0; i < order.discountTicketCountOld; i++) {
            addItem(SET_PERSON_ID_OLD);
            discountTicketPersonIdOldMap.put(getItemListSize() - 1, "");
        }

        addItem(SET_NEXT_BUTTON);

        // Space
        int spaceCount = getItemListSize() / 2 + 1;
        for (int i = 0; i < spaceCount; i++) {
            addItem(SET_SPACE);
        }

    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        super.setItemViewHolder(holder, position);

        // Rows matching no case, such as SET_NEXT_BUTTON, keep only the base class binding.
        switch (activity.getInt(getItem(position))) {
            case SET_SPACE:
                setSpace(holder);
                break;
            case SET_PERSON_ID_EARLY:
                // A bound row shows the ID kept for its position, so binding it again loses
                // nothing.
                setPersonId(holder, inputEditText, inputButton, SET_PERSON_ID_EARLY, position);
                inputEditText.setText(discountTicketPersonIdEarlyBirdMap.get(position));
                break;
            case SET_PERSON_ID_LOVE:
                setPersonId(holder, inputEditText, inputButton, SET_PERSON_ID_LOVE, position);
                inputEditText.setText(discountTicketPersonIdLoveMap.get(position));
                break;
            case SET_PERSON_ID_OLD:
                setPersonId(holder, inputEditText, inputButton, SET_PERSON_ID_OLD, position);
                inputEditText.setText(discountTicketPersonIdOldMap.get(position));
                break;
        }
    }

    /**
     * Passenger numbers come from the row position plus one, so a love ticket after two early-bird
     * rows is titled 乘客3.
     */
    private void setPersonId(JieUIListItemViewHolder holder, EditText inputEditText, RelativeLayout inputButton, final int mode, final int index) {
        String title = "";
        String desc = "";
        int color = 0;

        switch (mode) {
            case SET_PERSON_ID_EARLY:
                title = "乘客" + (index + 1);
                color = JieColor.purple;
                desc = "早鳥票(若有票)";
                break;
            case SET_PERSON_ID_LOVE:
                title = "乘客" + (index + 1);
                color = JieColor.pink;
                desc = "愛心票";
                break;
            case SET_PERSON_ID_OLD:
                title = "乘客" + (index + 1);
                color = JieColor.orange;
                desc = "敬老票";
                break;
        }

        holder.iconImageView.setImageResource(R.drawable.ic_person);
        holder.iconImageView.setColorFilter(color);
        holder.titleTextView.setText(title);
        holder.descTextView.setVisibility(View.VISIBLE);
        holder.descTextView.setText(desc);

        // 身分證字號
        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setHint("請輸入身分證字號");
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // mode and index are captured per binding, so each keystroke stores the upper-cased text
        // under that row's position without any separate save step.
        setInputWatcher(inputEditText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (mode) {
                    case SET_PERSON_ID_EARLY:
                        discountTicketPersonIdEarlyBirdMap.put(index, s.toString().toUpperCase());
                        break;
                    case SET_PERSON_ID_LOVE:
                        discountTicketPersonIdLoveMap.put(index, s.toString().toUpperCase());
                        break;
                    case SET_PERSON_ID_OLD:
                        discountTicketPersonIdOldMap.put(index, s.toString().toUpperCase());
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returning true consumes the editor action, so the keyboard closes and no default action
        // such as moving focus follows.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 關閉鍵盤
                EvsaFenTools.closeKeyboard();
                return true;
            }
        });
    }

    // 訂票驗證身分證資料
    @Override
    protected void sendNext() {

        // checkResult starts true so empty maps pass, and each later loop runs only while every
        // earlier one passed.
        boolean checkResult = true;
        String emptyMessage = "";
        String errorMessage = "";

        // 檢查早鳥票
        for (Integer index : discountTicketPersonIdEarlyBirdMap.keySet()) {
            String personId = discountTicketPersonIdEarlyBirdMap.get(index);

            // An empty ID fills both emptyMessage and errorMessage; a non-empty emptyMessage later
            // picks the please-enter tip over the wrong-format tip.
            if (personId.equals("")) {
                emptyMessage = "乘客" + (index + 1) + "(早鳥票)";
                checkResult = false;
            } else
                checkResult = checkPersonId(personId);

            if (!checkResult) {
                errorMessage = "乘客" + (index + 1) + "(早鳥票)";
                break;
            }
        }

        // 檢查愛心票
        if (checkResult) {
            // Same pattern as the early-bird loop, skipped entirely once an early-bird ID has
            // failed.
            for (Integer index : discountTicketPersonIdLoveMap.keySet()) {
                String personId = discountTicketPersonIdLoveMap.get(index);
                if (personId.equals("")) {
                    emptyMessage = "乘客" + (index + 1) + "(愛心票)";
                    checkResult = false;
                } else
                    checkResult = checkPersonId(personId);

                if (!checkResult) {
                    errorMessage = "乘客" + (index + 1) + "(愛心票)";
                    break;
                }
            }
        }

        // 檢查敬老票
        if (checkResult) {
            for (Integer index : discountTicketPersonIdOldMap.keySet()) {
                String personId = discountTicketPersonIdOldMap.get(index);
                if (personId.equals("")) {
                    emptyMessage = "乘客" + (index + 1) + "(敬老票)";
                    checkResult = false;
                } else
                    checkResult = checkPersonId(personId);

                if (!checkResult) {
                    errorMessage = "乘客" + (index + 1) + "(敬老票)";
                    break;
                }
            }
        }

        // 驗證身分證字號
        if (checkResult) {
            // The order receives these same map objects, holding exactly the values that passed
            // validation.
            order.discountTicketPersonIdEarlyBirdMap = discountTicketPersonIdEarlyBirdMap;
            order.discountTicketPersonIdLoveMap = discountTicketPersonIdLoveMap;
            order.discountTicketPersonIdOldMap = discountTicketPersonIdOldMap;
            openActivity(JieRailOrderActivity.class, order);
        } else {

            if (!emptyMessage.equals(""))
                JieTips.show(emptyMessage + " 請輸入身分證字號", JieColor.orange);
            else
                JieTips.show(errorMessage + " 身分證字號輸入錯誤", JieColor.red);
        }

    }

    /**
     * Only length and first character are checked. Exactly 10 characters whose first character
     * JieObjectTools.isNumeric rejects pass; a leading digit or any other length fails, and null
     * or empty returns false.
     */
    private boolean checkPersonId(String personId) {
        boolean result = false;

        if (personId != null && !personId.equals("") && personId.length() == 10)
            result = !JieObjectTools.isNumeric(personId.substring(0, 1));

        return result;
    }

    /**
     * Hiding the title and divider turns the row into blank padding after the next button.
     */
    private void setSpace(JieUIListItemViewHolder holder) {
        holder.titleTextView.setVisibility(View.GONE);
        holder.lineLayout.setVisibility(View.GONE);
    }
}
