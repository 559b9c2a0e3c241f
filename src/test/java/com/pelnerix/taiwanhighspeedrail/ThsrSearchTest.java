/*
 * Tests the query screen and train list, and supplies helpers the other tests build on. openQuery
 * goes from home through the railway picker to a query screen with its stations loaded; search
 * then sets route, date and time straight on queryContent and waits for the train list; select and
 * comeBack pick a value on a selector screen and return to the query screen as the device would.
 * The tests check the listed trains, the same-station tip, the fallback when the timetable request
 * fails, and the nearest station from a position with the query history.
 */
package com.pelnerix.taiwanhighspeedrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.activity.JieRailSelectorActivity;
import com.evsafen.rail.activity.JieRailTrainActivity;
import com.evsafen.rail.data.JieRailStationDAO;
import com.evsafen.ui.util.JieDateTools;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThsrSearchTest extends RailTestSupport {

    /** Picks a row on the selector screen that the query screen opened, and comes back. */
    static void select(ActivityController<JieRailQueryActivity> query, String row) {
        // The query screen's tap has already started the selector, so next() builds it from that
        // intent; comeBack then resumes the query screen so it shows the picked value.
        JieRailSelectorActivity selector = next(query.get(), JieRailSelectorActivity.class);
        tapText(selector, row);
        assertTrue(selector.isFinishing());
        comeBack(query);
    }

    /** Home, the floating button, then the railway picked in the list it offers. */
    static ActivityController<JieRailQueryActivity> openQuery(String railway) {
        return openQuery(Robolectric.buildActivity(MainActivity.class).setup().get(), railway);
    }

    static ActivityController<JieRailQueryActivity> openQuery(MainActivity main, String railway) {
        tapText(main, "查詢");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the picker list is THSR; any other railway string picks item 0, which the
        // tests use for TRA.
        dialog.getListView().performItemClick(null, railway.equals("THSR") ? 1 : 0, 0);
        ActivityController<JieRailQueryActivity> query = nextController(main, JieRailQueryActivity.class);
        // queryContent stays null until the stations have loaded, so callers may use it once this
        // returns.
        waitUntil("the stations", () -> query.get().queryContent != null);
        return query;
    }

    /** Tomorrow, when every train of the stand-in can still be booked. */
    static String tomorrow() {
        // One day from today as yyyy/MM/dd; the order tests cut it to MM/dd and compare it with
        // what the app writes into pages.
        return JieDateTools.getDateFromToday(1, "yyyy/MM/dd");
    }

    /** The query screen's search for the route tomorrow from the time, with the trains it lists. */
    static JieRailTrainActivity search(String railway, String from, String to, String time) {
        ActivityController<JieRailQueryActivity> query = openQuery(railway);
        query.get().queryContent.fromStation = JieRailStationDAO.getStationByName(railway, from);
        query.get().queryContent.toStation = JieRailStationDAO.getStationByName(railway, to);
        query.get().queryContent.date = tomorrow();
        query.get().queryContent.time = time;
        tapText(query.get(), "查詢");
        JieRailTrainActivity train = next(query.get(), JieRailTrainActivity.class);
        // The list fills in after the timetable request returns, so the wait ends once any train
        // code is shown.
        waitUntil("the trains", () -> !trainCodes(train).isEmpty());
        return train;
    }

    static List<String> trainCodes(android.app.Activity train) {
        return textsOf(train, com.evsafen.rail.R.id.tagTextView);
    }

    static List<String> textsOf(android.app.Activity activity, int id) {
        List<String> list = new ArrayList<>();
        // textViews gathers only shown views, so hidden ones are left out; trimming drops padding
        // around the labels.
        for (TextView textView : textViews(activity.getWindow().getDecorView())) {
            if (textView.getId() == id) {
                list.add(textView.getText().toString().trim());
            }
        }
        return list;
    }

    @Test
    public void queryListsTheRouteTrainsFromTheTime() {
        ActivityController<JieRailQueryActivity> query = openQuery("THSR");
        tapText(query.get(), query.get().queryContent.fromStation.name);
        select(query, "高鐵臺北站");
        // Once the from station is 臺北, a to station also named 臺北 shows the same text, so index 1
        // skips the first match, the from station's label.
        tap(findText(query.get(), query.get().queryContent.toStation.name, query.get().queryContent.toStation.name.equals("臺北") ? 1 : 0));
        select(query, "高鐵左營站");
        tapText(query.get(), query.get().queryContent.time + " 出發");
        select(query, "09:00");
        assertEquals("臺北", query.get().queryContent.fromStation.name);
        assertEquals("左營", query.get().queryContent.toStation.name);

        tapText(query.get(), "查詢");
        JieRailTrainActivity train = next(query.get(), JieRailTrainActivity.class);
        waitUntil("the trains", () -> !trainCodes(train).isEmpty());
        // Searching from 09:00 must list exactly these three trains, keeping the one that leaves
        // at 09:00 itself.
        assertEquals(List.of("0123", "0655", "0839"), trainCodes(train));
        assertEquals(List.of("09:00 → 10:47", "12:42 → 14:47", "18:00 → 19:32"), textsOf(train, com.evsafen.rail.R.id.departureAndArrivalTimeTextView));
        assertEquals("$1490元", textsOf(train, com.evsafen.rail.R.id.priceTextView).get(0));
    }

    @Test
    public void sameStationsGiveTheTipAndNoQuery() {
        ActivityController<JieRailQueryActivity> query = openQuery("THSR");
        // Equal stations must only bring up the tip and start no screen, which the null next
        // started activity proves.
        query.get().queryContent.toStation = query.get().queryContent.fromStation;
        tapText(query.get(), "查詢");
        findText(query.get(), "出發與到達站不能相同喔！");
        assertEquals(null, org.robolectric.Shadows.shadowOf(query.get()).getNextStartedActivity());
    }

    @Test
    public void timetableErrorFallsBackToTdx() {
        // The stub answers the timetable search with status 405; the search must still list
        // trains, now including 0609, so the app has to get them elsewhere.
        stub.fail("www.thsrc.com.tw/TimeTable/Search", 405);
        JieRailTrainActivity train = search("THSR", "板橋", "臺中", "07:00");
        assertEquals(List.of("0609", "0123", "0655", "0839"), trainCodes(train));
    }

    @Test
    public void nearestStationFromThePositionAndTheQueryHistory() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Permission, an enabled GPS provider and a last known position are set before the query
        // screen opens, since it reads the position on start; the test expects 臺中 to be nearest.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location position = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        position.setLatitude(24.112);
        position.setLongitude(120.616);
        position.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        org.robolectric.Shadows.shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, position);

        ActivityController<JieRailQueryActivity> query = openQuery("THSR");
        assertEquals("臺中", query.get().queryContent.fromStation.name);
        query.get().queryContent.fromStation = JieRailStationDAO.getStationByName("THSR", "臺北");
        tapToolbar(query.get(), "定位查詢");
        waitUntil("the nearest station", () -> texts(query.get()).contains("最近車站：臺中\n是否要設定為出發車站？"));
        // tapLastText takes the last view with this text, the tip's action shown over the screen.
        tapLastText(query.get(), "設定為出發車站");
        assertEquals("臺中", query.get().queryContent.fromStation.name);

        query.get().queryContent.toStation = JieRailStationDAO.getStationByName("THSR", "左營");
        // A search with the new route must add 臺中 → 左營 as the only history entry; the train screen
        // it opens is not followed.
        tapText(query.get(), "查詢");
        assertEquals(List.of("臺中 → 左營"), textsOf(query.get(), com.evsafen.ui.R.id.titleTextView));
        tapToolbar(query.get(), "清除查詢記錄");
        // The toolbar item brings up a confirmation with the same label, so the last such view is
        // tapped to clear the history.
        tapLastText(query.get(), "清除查詢記錄");
        findText(query.get(), "目前沒有查詢記錄");
    }
}
