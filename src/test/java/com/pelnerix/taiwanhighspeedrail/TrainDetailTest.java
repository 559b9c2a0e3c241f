/*
 * Opens a train from a search result and checks its stops list. THSR and TRA trains are shown from
 * their normal sources. A TRA train falls back to the TDX timetable when the site's train-number
 * query fails, and to a web page of the site when that TDX timetable fails too. The shared
 * openDetail taps the train code and waits until at least one stop title is shown.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.search;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.textsOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailTrainActivity;
import com.evsafen.rail.activity.JieRailTrainDetailActivity;
import com.evsafen.rail.activity.JieRailWebTrainDetailActivity;
import com.evsafen.ui.util.JieColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainDetailTest extends RailTestSupport {

    static JieRailTrainDetailActivity openDetail(JieRailTrainActivity train, String code) {
        tapText(train, code);
        JieRailTrainDetailActivity detail = next(train, JieRailTrainDetailActivity.class);
        waitUntil("the stops", () -> !textsOf(detail, R.id.titleTextView).isEmpty());
        return detail;
    }

    @Test
    public void thsrTrainListsItsStops() {
        JieRailTrainDetailActivity detail = openDetail(search("THSR", "臺北", "左營", "09:00"), "0123");
        assertEquals(List.of("臺北", "板橋", "臺中", "嘉義", "臺南", "左營"), textsOf(detail, R.id.titleTextView));
    }

    @Test
    public void traTrainListsItsStops() {
        JieRailTrainDetailActivity detail = openDetail(search("TRA", "臺北", "臺中", "06:00"), "105");
        // A TRA train lists all of its stops, including those past 臺中. The searched 臺北 and 臺中 are
        // drawn in primaryDark, and 彰化, a stop past the destination, in grayLight.
        assertEquals(List.of("臺北", "板橋", "桃園", "新竹", "臺中", "彰化", "嘉義", "臺南", "高雄"), textsOf(detail, R.id.titleTextView));
        assertEquals(JieColor.primaryDark, findText(detail, "臺北").getCurrentTextColor());
        assertEquals(JieColor.primaryDark, findText(detail, "臺中").getCurrentTextColor());
        assertEquals(JieColor.grayLight, findText(detail, "彰化").getCurrentTextColor());
    }

    @Test
    public void traTrainFromTdxWhenTheSiteFails() {
        // With the site's train-number query failing with 500, train 511 still gets its stops, 17
        // of them, starting at 臺北.
        stub.fail("tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno", 500);
        JieRailTrainDetailActivity detail = openDetail(search("TRA", "臺北", "臺中", "06:00"), "511");
        assertEquals("臺北", textsOf(detail, R.id.titleTextView).get(0));
        assertEquals(17, textsOf(detail, R.id.titleTextView).size());
    }

    @Test
    public void webPageWhenBothFail() {
        String date = ThsrSearchTest.tomorrow();
        stub.fail("tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno", 500);
        // tomorrow() gives the date with slashes, while the TDX path carries it with dashes. The
        // failure key has no query, so any $filter sent with the request is covered too.
        stub.fail("tdx.transportdata.tw/api/basic/v3/Rail/TRA/DailyTrainTimetable/TrainDate/" + date.replace("/", "-"), 500);
        JieRailTrainActivity train = search("TRA", "臺北", "臺中", "06:00");
        // openDetail is not used here: its wait for stops would never pass, because the detail
        // finishes instead.
        tapText(train, "123");
        JieRailTrainDetailActivity detail = next(train, JieRailTrainDetailActivity.class);
        waitUntil("the detail to give up", detail::isFinishing);
        JieRailWebTrainDetailActivity web = next(detail, JieRailWebTrainDetailActivity.class);
        waitUntil("the page", () -> shadowOf(findWebView(web)).getLastLoadedUrl() != null);
        // The web page is the site's train-number query for the same date, in slash form, and the
        // same train code.
        assertEquals("https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=" + date + "&trainNo=123",
                shadowOf(findWebView(web)).getLastLoadedUrl());
    }
}
