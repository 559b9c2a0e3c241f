/*
 * Checks favorite routes under Robolectric. Routes are starred from train-list toolbars. The
 * favorites screen, opened from the home menu, then lists them, reorders them by long press and
 * tap, opens their train list or query form, and deletes them. storedRoutes reads
 * JieRailFavoriteDAO so that each change on screen is also checked in storage.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.search;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.textsOf;
import static org.junit.Assert.assertEquals;

import com.evsafen.rail.activity.JieRailFavoriteActivity;
import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.activity.JieRailTrainActivity;
import com.evsafen.rail.data.JieRailFavoriteDAO;
import com.evsafen.rail.vo.JieRailFavorite;
import com.evsafen.ui.R;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest extends RailTestSupport {

    static ActivityController<JieRailFavoriteActivity> openFavorites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapText(main, "最愛路線");
        return nextController(main, JieRailFavoriteActivity.class);
    }

    static List<String> storedRoutes(String queryType) {
        List<String> routes = new ArrayList<>();
        for (JieRailFavorite favorite : JieRailFavoriteDAO.getFavoriteList(queryType)) {
            // Uses the same "from → to" form as the list titles, so stored and shown orders
            // compare directly.
            routes.add(favorite.fromStationName + " → " + favorite.toStationName);
        }
        return routes;
    }

    @Test
    public void starredRoutesAreListedOpenedReorderedAndDeleted() {
        JieRailTrainActivity train = search("THSR", "臺北", "左營", "09:00");
        tapToolbar(train, "加入最愛路線");
        train = search("THSR", "板橋", "臺中", "09:00");
        tapToolbar(train, "加入最愛路線");
        tapToolbar(train, "取消最愛路線");
        // The toolbar item only asks. Both routes stay until the dialog is confirmed.
        assertEquals(2, storedRoutes("THSR").size());
        tapLastText(train, "取消最愛");
        assertEquals(List.of("臺北 → 左營"), storedRoutes("THSR"));
        // Re-adding puts 板橋 → 臺中 ahead of 臺北 → 左營, so new favorites go first.
        tapToolbar(train, "加入最愛路線");

        ActivityController<JieRailFavoriteActivity> controller = openFavorites();
        JieRailFavoriteActivity favorites = controller.get();
        // The screen opens on TRA routes, as emptyPageOffersTheQuery shows, so the THSR list is
        // picked here.
        tapText(favorites, "高鐵最愛路線");
        assertEquals(List.of("板橋 → 臺中", "臺北 → 左營"), textsOf(favorites, R.id.titleTextView));

        // Long-pressing one row and then tapping another swaps the two, both on screen and in
        // storage.
        longPressText(favorites, "板橋 → 臺中");
        tapText(favorites, "臺北 → 左營");
        assertEquals(List.of("臺北 → 左營", "板橋 → 臺中"), textsOf(favorites, R.id.titleTextView));
        assertEquals(List.of("臺北 → 左營", "板橋 → 臺中"), storedRoutes("THSR"));

        tapText(favorites, "臺北 → 左營");
        // The train list starts asynchronously, so the test waits before taking it.
        waitUntil("the train list", () -> org.robolectric.Shadows.shadowOf(favorites).peekNextStartedActivity() != null);
        JieRailTrainActivity opened = next(favorites, JieRailTrainActivity.class);
        assertEquals("臺北 → 左營", opened.getTitle().toString());

        // Index 1 is the second 設定時間, the one in the 板橋 → 臺中 row after the swap.
        tap(findText(favorites, "設定時間", 1));
        JieRailQueryActivity query = next(favorites, JieRailQueryActivity.class);
        // queryContent is filled later, so the stations are read only after it appears.
        waitUntil("the stations", () -> query.queryContent != null);
        assertEquals("板橋", query.queryContent.fromStation.name);
        assertEquals("臺中", query.queryContent.toStation.name);
        findText(query, "列車時刻表/訂票");
        comeBack(controller);

        tapToolbar(favorites, "取消最愛路線");
        tapText(favorites, "臺北 → 左營");
        tapLastText(favorites, "取消最愛");
        assertEquals(List.of("板橋 → 臺中"), textsOf(favorites, R.id.titleTextView));
        assertEquals(List.of("板橋 → 臺中"), storedRoutes("THSR"));
    }

    @Test
    public void emptyPageOffersTheQuery() {
        JieRailFavoriteActivity favorites = openFavorites().get();
        tapText(favorites, "按此查詢");
        JieRailQueryActivity query = next(favorites, JieRailQueryActivity.class);
        waitUntil("the stations", () -> query.queryContent != null);
        // On an empty page, 按此查詢 opens the query for TRA, the screen's starting list.
        assertEquals("TRA", query.queryContent.queryType);
    }
}
