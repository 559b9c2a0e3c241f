/*
 * Checks the saved-train list under Robolectric. A THSR train is added from its row's booking
 * choices and a TRA train from the booking form's toolbar. The list screen, opened from the home
 * menu, then shows, opens and deletes them. Each add and removal is checked against
 * JieRailFastDAO.getFastList for its query type.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.BookingTest.openForm;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.search;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.textsOf;
import static org.junit.Assert.assertEquals;

import com.evsafen.rail.activity.JieRailBookingActivity;
import com.evsafen.rail.activity.JieRailFastActivity;
import com.evsafen.rail.activity.JieRailTrainActivity;
import com.evsafen.rail.data.JieRailFastDAO;
import com.evsafen.ui.R;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FastTest extends RailTestSupport {

    @Test
    public void savedTrainsAreListedOpenedAndDeleted() {
        JieRailTrainActivity train = search("THSR", "臺北", "左營", "17:00");
        tapInRow(train, "0839", "按此訂票");
        pickItem("加入搶票快手");
        assertEquals(1, JieRailFastDAO.getFastList("THSR").size());

        JieRailBookingActivity form = openForm(search("TRA", "臺北", "臺中", "06:00"), "123", "訂單程車票");
        tapToolbar(form, "加入搶票快手");
        assertEquals(1, JieRailFastDAO.getFastList("TRA").size());
        tapToolbar(form, "取消搶票快手");
        // The toolbar item only asks. Tapping the last 取消搶票快手 text, the confirming one, removes
        // the entry.
        tapLastText(form, "取消搶票快手");
        assertEquals(0, JieRailFastDAO.getFastList("TRA").size());
        // The TRA train is added again so the list screen has a TRA entry to show.
        tapToolbar(form, "加入搶票快手");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapText(main, "搶票快手");
        ActivityController<JieRailFastActivity> controller = nextController(main, JieRailFastActivity.class);
        JieRailFastActivity fast = controller.get();
        // The list opens on TRA entries, so only the 臺北 → 臺中 route appears at first.
        assertEquals(List.of("臺北 → 臺中"), textsOf(fast, R.id.titleTextView));
        assertEquals(List.of("按此訂票"), textsOf(fast, R.id.valueTextView));
        tapText(fast, "臺北 → 臺中");
        JieRailBookingActivity opened = next(fast, JieRailBookingActivity.class);
        assertEquals("臺北 → 臺中", opened.getTitle().toString());
        comeBack(controller);

        // Switching to 高鐵搶票快手 shows the THSR entry saved at the start.
        tapText(fast, "高鐵搶票快手");
        assertEquals(List.of("臺北 → 左營"), textsOf(fast, R.id.titleTextView));
        tapToolbar(fast, "取消搶票快手");
        tapText(fast, "臺北 → 左營");
        tapLastText(fast, "取消搶票快手");
        assertEquals(0, JieRailFastDAO.getFastList("THSR").size());
        // With nothing saved, the page offers 按此查詢.
        findText(fast, "按此查詢");
    }
}
