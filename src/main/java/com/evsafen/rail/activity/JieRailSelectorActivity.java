/*
 * Opens a selection list for station or date picks, set up from the passed object: a data type at
 * index 0, a mode at index 1, the current selection at index 2 and an optional extra at index 3.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailSelectorListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;

public class JieRailSelectorActivity extends JieUIActivity {


    private JieRailSelectorListContent selectorListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        if (checkPassObjectNotNull(passObject.getObject(0))) {
            String dataType = passObject.getString(0);
            // The data type has to pass this second null check before any list is built.
            if (checkPassObjectNotNull(dataType)) {
                selectorListContent = new JieRailSelectorListContent();
                selectorListContent.queryType = dataType;
                selectorListContent.mode = passObject.getInt(1);
                selectorListContent.currentSelectedData = passObject.getString(2);
                // For any mode other than 0, 1 or 2, the value at index 3 is unused.
                if (passObject.contains(3)) {
                    // Modes 0 and 1 select a station, mode 2 selects a date
                    switch (selectorListContent.mode) {
                        case 0:
                        case 1:
                            selectorListContent.cityCode = passObject.getString(3);
                            break;
                        case 2:
                            selectorListContent.startDate = passObject.getString(3);
                            break;
                    }
                }
                addBodyContent(selectorListContent);
            }
        }
    }

}
