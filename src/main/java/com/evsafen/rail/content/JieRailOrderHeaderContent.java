/*
 * Header of the order page. It shows a one-line summary chosen by `order.orderMode`, a
 * verification-code input and a send button. `order` must be set before `initView`, which reads
 * it. `addClickSendCallback` must come after `initView`, because the button field is assigned
 * there. `enableInpute` and `disableInpute` switch the input, the button, the keyboard and the app
 * bar together. The header starts disabled until `enableInpute` is called.
 */
package com.evsafen.rail.content;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evsafen.rail.R;
import com.evsafen.rail.data.tra.JieRailAvailableTRADAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTips;

/**
 * 鐵路訂票頁面第一筆資料的內容頁面，包含訂票資訊與輸入驗證碼的表格
 */

public class JieRailOrderHeaderContent extends JieUIContent {
    private TextView infoTextView = null;

    private EditText inputEiteText = null;

    private TextView valueTextView = null;

    /**
     * Dereferenced without a null check in initView, so a null order there throws.
     */
    public JieRailOrder order = null;

    @Override
    protected void initView(View view) {
        // 訂票資訊
        infoTextView = view.findViewById(R.id.infoTextView);

        // Any mode other than the four cases leaves the info text as the layout defines it.
        switch (order.orderMode) {
            case "查詢剩餘座位":
                // The query window shown comes from JieRailAvailableTRADAO, based on the outbound
                // train.
                infoTextView.setText(order.getGoTrain().date+" 可訂剩餘座位\n查詢區間："+JieRailAvailableTRADAO.getAvailableTicketQueryFromTime(order.getGoTrain())+" 至 "+JieRailAvailableTRADAO.getAvailableTicketQueryToTime(order.getGoTrain()));
                break;
            case "取消訂票":
                infoTextView.setText("確認取消訂票");
                break;
            case "訂來回車票":
                // Both legs show the same total ticket count from getAllTicketCount.
                infoTextView.setText("去程："+order.getGoTrain().date+" "+order.getGoTrain().code+"次 "+ order.getGoTrain().type+" x "+order.getAllTicketCount()+"張\n"
                        +"返程："+order.getBackTrain().date+" "+order.getBackTrain().code+"次 "+ order.getBackTrain().type+" x "+order.getAllTicketCount()+"張");
                break;
            case "訂單程車票":
                infoTextView.setText("車次："+order.getGoTrain().date+" "+order.getGoTrain().code+"次 "+ order.getGoTrain().type+" x "+order.getAllTicketCount()+"張");
                break;
            default:
                break;
        }

        // 驗證碼 輸入框
        inputEiteText = view.findViewById(R.id.inputEiteText);
        inputEiteText.setHint("請輸入下方驗證碼");//提示
        inputEiteText.setImeOptions(EditorInfo.IME_ACTION_DONE);//完成
        inputEiteText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);//不顯示輸入建議
        // The listener reads valueTextView when the action fires, by which time the field has been
        // assigned below.
        inputEiteText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key or the keyboard's Done action triggers the send
                // button; returning false leaves the event unconsumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    valueTextView.performClick();
                }
                return false;
            }
        });

        // 送出按鈕
        valueTextView = view.findViewById(R.id.valueTextView);
        // Every mode starts with a rounded green background (21dp radius); only the cancel mode
        // replaces it with red.
        valueTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(21), JieColor.lightGreen));
        valueTextView.setElevation(10);
        // A substring test, so the seat-query mode also gets the query label.
        if(order.orderMode.contains("查詢")) {
            valueTextView.setText("送出查詢");
        }
        else if(order.orderMode.contains("取消訂票")) {
            valueTextView.setText("取消訂票");
            valueTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(21), JieColor.red));
        }
        else {
            valueTextView.setText("送出訂票");
        }

        // The input and button stay disabled until enableInpute is called.
        disableInpute();
    }

    /**
     * Empty input never reaches the callback; instead the keyboard closes and an orange tip is
     * shown.
     */
    public void addClickSendCallback(final JieCallback callback) {
        addClickListener(valueTextView, new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                String txt = inputEiteText.getText().toString();
                if(!txt.equals("")) {
                    // The raw text is passed on untrimmed, so whitespace-only input is sent too.
                    callback.onComplete(txt);
                }
                else {
                    EvsaFenTools.closeKeyboard();
                    JieTips.show("請先輸入驗證碼",JieColor.orange);
                }
            }
        });
    }

    /**
     * 開啟驗證碼輸入框
     */
    public void enableInpute() {
        inputEiteText.setEnabled(true);
        inputEiteText.requestFocus();
        // Clears any earlier entry each time input is re-enabled.
        inputEiteText.setText("");
        EvsaFenTools.showKeyboard(inputEiteText);
        valueTextView.setEnabled(true);

        // Expands the app bar so the header is visible while typing.
        activity.appBarLayout.setExpanded(true);
    }

    /**
     * 停用驗證碼輸入框
     */
    public void disableInpute() {
        inputEiteText.setEnabled(false);
        inputEiteText.clearFocus();
        valueTextView.setEnabled(false);

        // Collapses the app bar while input is disabled.
        activity.appBarLayout.setExpanded(false);

        EvsaFenTools.closeKeyboard();
    }

    /**
     * 停用驗證碼輸入框，同時清空輸入框文字
     */
    public void disableAndClearInpute() {
        disableInpute();

        // The text is cleared after disabling, so a later enableInpute starts empty either way.
        inputEiteText.setText("");
    }

    /**
     * 嵌入的 layout 內容來源 ID
     */
    @Override
    protected int getContentViewSource() {
        return R.layout.jie_rail_layout_order_header;
    }
}
