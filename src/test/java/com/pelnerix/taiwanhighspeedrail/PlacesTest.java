/*
 * Checks the screens that hand a place to Google Maps in a WebView: the home menus, the query
 * screen's lodging item for the destination station, and a stop on the train detail screen. Each
 * test reads the URL the opened screen's WebView loaded last.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.openQuery;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.activity.JieRailTrainDetailActivity;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUILocationMapActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends RailTestSupport {

    /**
     * Reads the last URL loaded by the first WebView found in the activity's view tree.
     */
    static String loadedUrl(Activity activity) {
        return shadowOf(findWebView(activity)).getLastLoadedUrl();
    }

    @Test
    public void homeMenusOpenRoutePlanningAndHotels() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapText(main, "路線規劃");
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=transit", loadedUrl(next(main, JieUINearbyActivity.class)));
        tapText(main, "預訂飯店住宿");
        // next() takes the started intent off Robolectric's queue, so after the second tap it
        // returns the hotel screen, not the route screen again.
        assertEquals("https://www.google.com/travel/hotels", loadedUrl(next(main, JieUIHotelSiteActivity.class)));
    }

    @Test
    public void queryScreenOpensHotelsNearTheDestination() {
        JieRailQueryActivity query = openQuery("THSR").get();
        JieRailStation to = query.queryContent.toStation;
        tapToolbar(query, "預訂住宿");
        // The search term is the destination's name plus " 住宿", URI-encoded, followed by the
        // station's latitude and longitude at zoom 15.
        assertEquals("https://www.google.com/maps/search/" + android.net.Uri.encode(to.name + " 住宿") + "/@" + to.lat + "," + to.lng + ",15z",
                loadedUrl(next(query, JieUIHotelSiteActivity.class)));
    }

    @Test
    public void trainStopOpensTheStationMap() {
        JieRailTrainDetailActivity detail = TrainDetailTest.openDetail(search("TRA", "臺北", "臺中", "06:00"), "105");
        tapText(detail, "臺中");
        // The map may start after the tap's looper idle, so the wait peeks at the started intent
        // without taking it, leaving it for next().
        waitUntil("the map", () -> shadowOf(detail).peekNextStartedActivity() != null);
        JieUILocationMapActivity map = next(detail, JieUILocationMapActivity.class);
        assertEquals("臺中車站", map.getTitle().toString());
        assertEquals("https://www.google.com/maps/search/?api=1&query=24.1371,120.6868&query_place_id=" + android.net.Uri.encode("臺中車站"), loadedUrl(map));
    }
}
