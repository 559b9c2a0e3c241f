/*
 * Covers the remaining-seats query for the TRA: the home menu opens the query screen in seat mode,
 * the order screen fills the seat search form on the railway's site, and the result page becomes a
 * list of trains with their seats and prices, or a message when no seats are left. querySeats
 * brings every test to the point where the form has been submitted, so the tests differ only in
 * the result page they answer with.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.textsOf;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.tomorrow;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.trainCodes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.activity.JieRailSpicalTrainActivity;
import com.evsafen.rail.data.JieRailStationDAO;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeatTest extends RailTestSupport {

    /**
     * Base of the seat pages; the app loads queryTime first, and the result comes from search.
     */
    static final String SEAT_URL = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip119/";

    /** Home, remaining seats, the query from 臺北 to 臺中 tomorrow at 08:00, the form filled in. */
    static JieRailOrderActivity querySeats() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapText(main, "剩餘座位查詢");
        JieRailQueryActivity query = next(main, JieRailQueryActivity.class);
        // Stations load asynchronously and queryContent stays null until they do, so setting the
        // route before this wait would throw.
        waitUntil("the stations", () -> query.queryContent != null);
        // findText fails the test unless 可訂剩餘座位 is on screen, which shows the query screen opened
        // in seat mode.
        findText(query, "可訂剩餘座位");
        // The route is set on queryContent directly, skipping the station selectors.
        query.queryContent.fromStation = JieRailStationDAO.getStationByName("TRA", "臺北");
        query.queryContent.toStation = JieRailStationDAO.getStationByName("TRA", "臺中");
        query.queryContent.date = tomorrow();
        query.queryContent.time = "08:00";
        tapText(query, "查詢");
        JieRailOrderActivity order = next(query, JieRailOrderActivity.class);
        waitUntil("the seat page", () -> (SEAT_URL + "queryTime").equals(shadowOf(findWebView(order)).getLastLoadedUrl()));

        progressComplete(order, SEAT_URL + "queryTime");
        assertEquals("checkAvailableBookingForm", answerHtml(order, page("tra-seat-form.html")));
        String script = runScript(order);
        assertTrue(script, script.contains("document.getElementById('startStation').value='1000-臺北';"));
        assertTrue(script, script.contains("document.getElementById('rideDateTime1').value='08:00';"));
        // For a query at 08:00 the form's second time must be 16:00, the end of the window the app
        // searches.
        assertTrue(script, script.contains("document.getElementById('rideDateTime2').value='16:00';"));
        // Filling the form is followed by a second script that edits the page layout; its text
        // holds pages-header row pvm, and runScript completes it before the result page can be
        // answered.
        waitUntil("the page to be trimmed", () -> shadowOf(findWebView(order)).getLastEvaluatedJavascript().contains("pages-header row pvm"));
        runScript(order);
        return order;
    }

    @Test
    public void resultPageListsTheTrainsWithTheirSeats() throws Exception {
        JieRailOrderActivity order = querySeats();
        progressComplete(order, SEAT_URL + "search");
        answerHtml(order, page("tra-seat-result.html", "DATE", tomorrow()));
        JieRailSpicalTrainActivity seats = next(order, JieRailSpicalTrainActivity.class);
        // The list must show the result page's trains in its order; textsOf trims each text before
        // comparing.
        assertEquals(List.of("105", "511"), trainCodes(seats));
        assertEquals(List.of("剩餘座位 12 位", "剩餘座位 3 位"), textsOf(seats, R.id.tipsTextView));
        assertEquals(List.of("$402元", "$310元"), textsOf(seats, R.id.priceTextView));
    }

    @Test
    public void resultPageWithNoTrainsSaysSo() throws Exception {
        JieRailOrderActivity order = querySeats();
        progressComplete(order, SEAT_URL + "search");
        answerHtml(order, page("tra-seat-none.html"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("目前查詢時段皆無剩餘空位！"));
    }
}
