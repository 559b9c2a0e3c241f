/*
 * Checks the home screen under Robolectric: its menu titles and their order, the way into
 * favorites, and how the remote config's enableQueryTrainTHSR value gates the THSR query. That
 * value is static in JieRailTrainTHSRDAO, so each test resets it afterwards.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.openQuery;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.evsafen.rail.activity.JieRailFavoriteActivity;
import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.ui.R;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends RailTestSupport {

    @After
    public void openQueriesAgain() {
        // The flag is static and outlives a test, so a blocking value would leak into later tests.
        JieRailTrainTHSRDAO.enableQueryTrainTHSR = 0;
    }

    @Test
    public void startShowsTheMenusAndOpensFavourites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The nine menu titles must appear in this exact order.
        assertEquals(List.of("時刻表查詢/訂票", "剩餘座位查詢", "假期開放訂票日期", "最愛路線", "搶票快手", "訂票紀錄",
                "路線規劃", "預訂飯店住宿", "回報問題"), textsOf(main, R.id.titleTextView));
        tapText(main, "最愛路線");
        next(main, JieRailFavoriteActivity.class);
    }

    @Test
    public void remoteConfigGatesTheQueryByVersion() throws Exception {
        stub.setConfig("{\"enableQueryTrainTHSR\": 999}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The config arrives asynchronously after start, so the test waits for the stubbed value.
        waitUntil("the config", () -> JieRailTrainTHSRDAO.enableQueryTrainTHSR == 999);
        JieRailQueryActivity query = openQuery(main, "THSR").get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暫時不開放查詢", shadowOf(alert).getTitle().toString());
        // The positive button sends an ACTION_VIEW intent for the report page and finishes the
        // query screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(query).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, report.getAction());
        assertEquals("https://settings.example/rail/report.html", report.getDataString());
        assertTrue(query.isFinishing());

        // Clears the dialog and the stubbed config so the next start reads the shipped value of 0.
        ShadowAlertDialog.reset();
        stub.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the shipped config", () -> JieRailTrainTHSRDAO.enableQueryTrainTHSR == 0);
        openQuery(main, "THSR");
        // String.valueOf copes with a null title. Any dialog shown must not be the blocking one.
        assertNotEquals("暫時不開放查詢", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }
}
