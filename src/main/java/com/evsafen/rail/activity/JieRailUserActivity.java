/*
 * Lists the stored ID numbers for the query type passed in slot 0. A single toolbar button
 * switches the list in and out of delete mode, and its icon color shows the current state.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailUserListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;

public class JieRailUserActivity extends JieUIActivity {

    private JieRailUserListContent userListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        setTitle("身分證字號列表");

        userListContent = new JieRailUserListContent();
        userListContent.queryType = passObject.getString(0);
        addBodyContent(userListContent);
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("刪除身分證字號", com.evsafen.ui.R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int actionMenuIndex, String title) {
        super.clickToolbarMenu(actionMenuIndex, title);

        // The content's isDeleteMode flag drives the toggle. Item 0 turns primaryDark while delete
        // mode is on and white when it is off.
        if (title.equals("刪除身分證字號")) {
            if (!userListContent.isDeleteMode) {
                userListContent.enableDeleteMode(true);
                updateToolbarMenuColor(0, JieColor.primaryDark);
            } else {
                userListContent.enableDeleteMode(false);
                updateToolbarMenuColor(0, JieColor.white);
            }
        }
    }
}
