/*
 * Lists the stored users from JieRailUserDAO and draws each row according to whether delete mode
 * is on. In delete mode a tap asks for confirmation, then removes the user from both the DAO and
 * the list. Otherwise a tap removes the user and inserts it again through the DAO, then returns it
 * to the caller with code 1. queryType must be set before rows are bound, because every bind calls
 * equals on it.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.data.JieRailUserDAO;
import com.evsafen.rail.vo.JieRailUser;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

/**
 * 查詢者清單
 */
public class JieRailUserListContent extends JieUIListContent {

    /**
     * Only "THSR" shows the phone-number line. Any other value hides it, and a null value throws
     * when the first row is bound.
     */
    public String queryType = null;
    public boolean isDeleteMode = false;

    /**
     * 啟用刪除模式
     */
    public void enableDeleteMode(boolean isDeleteMode) {
        // refreshAllItems rebinds every row, so icons and right-hand labels switch at once to the
        // delete or normal style.
        this.isDeleteMode = isDeleteMode;
        refreshAllItems();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // 添加資料
        addAllItems(JieRailUserDAO.getUserList());
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int index) {
        // 取得當前對象
        final JieRailUser user = (JieRailUser) getItem(index);

        // 設定圖示
        if (isDeleteMode) {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_cancel);
            viewHolder.iconImageView.setColorFilter(JieColor.red);
        } else {
            viewHolder.iconImageView.setImageResource(com.evsafen.rail.R.drawable.ic_person);
            viewHolder.iconImageView.setColorFilter(JieColor.blue);
        }

        // 設定標題
        viewHolder.titleTextView.setText(user.getPersonIdWithStar());

        // 設定說明
        viewHolder.descTextView.setText("手機號碼：" + user.phoneNumber);

        // 高鐵顯示手機號碼
        if (queryType.equals("THSR")) {
            viewHolder.descTextView.setVisibility(View.VISIBLE);
            // An empty phone number replaces the text set above, so the row reads "not set"
            // instead of a bare label.
            if (user.phoneNumber.equals("")) {
                viewHolder.descTextView.setText("手機號碼：尚未設定");
            }
        } else {
            viewHolder.descTextView.setVisibility(View.GONE);
        }

        // 設定文字顯示
        if (isDeleteMode) {
            viewHolder.valueTextView.setText("刪除號碼");
            viewHolder.setValueTextViewBackgroundColor(JieColor.red);
        } else {
            // Outside delete mode only row 0 is labelled as the default. With three users, index 0
            // shows "預設號碼" and indexes 1 and 2 show "選擇號碼".
            if (index == 0) {
                viewHolder.valueTextView.setText("預設號碼");
                viewHolder.setValueTextViewBackgroundColor(JieColor.orange);
            } else {
                viewHolder.valueTextView.setText("選擇號碼");
                viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
            }
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, final int index) {
        // 取得當前對象
        final JieRailUser user = (JieRailUser) getItem(index);

        // The delete branch acts only inside the confirmation callback, which is why user is
        // captured as a final local.
        if (isDeleteMode) {
            JieTips.show("確定要刪除：" + user.getPersonIdWithStar() + "嗎？", "刪除號碼", JieColor.red, new JieCallback() {
                @Override
                public void onComplete(Object obj, JiePassObject passObj) {
                    // 刪除這個號碼
                    JieRailUserDAO.removeUser(user);

                    // 更新
                    removeItem(index);
                    // Rows after the removed one shift down, so every row is rebound to keep
                    // labels in step with the new indexes. When this deletion empties the list,
                    // the page returns the deleted user with code 1.
                    refreshAllItems();

                    // 顯示刪除提示
                    JieTips.show("已刪除『" + user.getPersonIdWithStar() + "』", JieColor.orange);

                    // 如果已經沒有號碼了
                    if (getItemListSize() == 0) {
                        // 回傳結果
                        returnActivity(1, user);
                    }
                }
            });
        } else {
            // 先移除此號碼
            JieRailUserDAO.removeUser(user);

            // 將新的號碼設成預設
            JieRailUserDAO.insertUser(user);

            // 關閉頁面
            returnActivity(1, user);
        }
    }
}
