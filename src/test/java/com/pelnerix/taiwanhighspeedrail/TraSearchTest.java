/*
 * Checks the TRA search list from 臺北 to 臺中 against the stub server's data, and checks that the
 * list still fills when the site's time query fails.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.search;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.textsOf;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.trainCodes;
import static org.junit.Assert.assertEquals;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailTrainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraSearchTest extends RailTestSupport {

    @Test
    public void queryListsTrainsWithTheirLiveStatus() {
        JieRailTrainActivity train = search("TRA", "臺北", "臺中", "06:00");
        // Codes, types and prices are asserted at once, while the live status fills in after the
        // list and so is awaited.
        assertEquals(List.of("105", "511", "123"), trainCodes(train));
        assertEquals(List.of("自強號", "莒光號", "自強號"), textsOf(train, R.id.typeTextView));
        waitUntil("the live status", () -> textsOf(train, R.id.statusTextView).equals(List.of("準點", "誤點5分", "準點")));
        assertEquals(List.of("$402元", "$310元", "$402元"), textsOf(train, R.id.priceTextView));
    }

    @Test
    public void timetableErrorFallsBackToTdxTimetableAndFares() {
        // From here on, every request to the TRA time query answers 500. The 09:00 search must
        // still list trains, and only the fares, which come in later, are awaited.
        stub.fail("www.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytime", 500);
        JieRailTrainActivity train = search("TRA", "臺北", "臺中", "09:00");
        assertEquals(List.of("511", "123"), trainCodes(train));
        waitUntil("the fares", () -> textsOf(train, R.id.priceTextView).equals(List.of("$310元", "$402元")));
    }
}
