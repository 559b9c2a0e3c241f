package com.pelnerix.taiwanhighspeedrail;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsMenus() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ALL", JieRailQueryTypeDAO.defaultQueryType);
        TextView title = activity.findViewById(com.evsafen.ui.R.id.titleTextView);
        assertEquals("時刻表查詢/訂票", title.getText().toString());
    }
}
