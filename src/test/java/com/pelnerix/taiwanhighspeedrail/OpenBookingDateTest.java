/*
 * Checks that the open-booking-date screen shows a retry layout when its page fails to load. It
 * also checks that retrying after the failure is cleared lists the TRA periods and then the THSR
 * periods.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.textsOf;
import static org.junit.Assert.assertEquals;

import com.evsafen.rail.activity.JieRailOpenBookingDateActivity;
import com.evsafen.ui.R;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenBookingDateTest extends RailTestSupport {

    @Test
    public void failedLoadShowsTheErrorThenRetryListsBothRailways() {
        // Status 503 makes the first load fail.
        stub.fail("settings.example/2025/10/openorderticketdate.html", 503);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapText(main, "假期開放訂票日期");
        JieRailOpenBookingDateActivity dates = next(main, JieRailOpenBookingDateActivity.class);
        waitUntil("the error layout", () -> texts(dates).contains("按此重試"));

        // Status 0 here lets the retried load succeed, as the next assertions show.
        stub.fail("settings.example/2025/10/openorderticketdate.html", 0);
        tapText(dates, "按此重試");
        waitUntil("the TRA periods", () -> textsOf(dates, R.id.titleTextView).equals(List.of("春節", "清明節", "端午節")));
        // Switching to 高鐵開放訂票日期 lists the THSR periods.
        tapText(dates, "高鐵開放訂票日期");
        assertEquals(List.of("春節", "清明節"), textsOf(dates, R.id.titleTextView));
    }
}
