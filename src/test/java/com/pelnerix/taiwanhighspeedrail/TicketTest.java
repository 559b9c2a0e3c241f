package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.textsOf;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.tomorrow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evsafen.rail.activity.JieRailCancelActivity;
import com.evsafen.rail.activity.JieRailTicketActivity;
import com.evsafen.rail.activity.JieRailTicketDetailActivity;
import com.evsafen.rail.data.JieRailStationDAO;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.R;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicketTest extends RailTestSupport {

    static final String HISTORY = "tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/queryHistory";

    /** A TRA booking record as an order saves it, then its detail opened from the records list. */
    static JieRailTicketDetailActivity openRecord(String code) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JieRailTrain train = new JieRailTrain();
        train.queryType = "TRA";
        train.code = "123";
        train.type = "自強號";
        train.date = tomorrow();
        train.departureTime = "14:02";
        train.arrivalTime = "16:00";
        JieRailOrder order = new JieRailOrder("訂單程車票", JieRailStationDAO.getStationByName("TRA", "臺北"),
                JieRailStationDAO.getStationByName("TRA", "臺中"), train, null, "A123456789", "", 1, 0);
        JieRailTicketDAO.insertTicket(new JieRailTicket("TRA", code, "5車12號", order));

        int answered = stub.answered(HISTORY);
        tapText(main, "訂票紀錄");
        JieRailTicketActivity tickets = next(main, JieRailTicketActivity.class);
        assertEquals(List.of("臺北 → 臺中"), textsOf(tickets, R.id.titleTextView));
        tapText(tickets, "臺北 → 臺中");
        JieRailTicketDetailActivity detail = next(tickets, JieRailTicketDetailActivity.class);
        waitUntil("the status query", () -> stub.answered(HISTORY) > answered);
        long end = System.currentTimeMillis() + 500;
        waitUntil("its answer", () -> System.currentTimeMillis() > end);
        return detail;
    }

    @Test
    public void recordShowsTheSiteStatusAndIsDeleted() {
        JieRailTicketDetailActivity detail = openRecord("2345678");
        findText(detail, "2345678 (已取票)");
        tapToolbar(detail, "取消/刪除訂票");
        pressButton(1);
        assertEquals(0, JieRailTicketDAO.getTicketList("TRA").size());
        assertEquals("已刪除訂票紀錄", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pressButton(1);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void onlineRecordOpensTheSitesPage() {
        JieRailTicketDetailActivity detail = openRecord("1234567");
        tapToolbar(detail, "前往線上付款");
        pressButton(1);
        com.evsafen.rail.activity.JieRailWebTicketDetailActivity web = next(detail, com.evsafen.rail.activity.JieRailWebTicketDetailActivity.class);
        waitUntil("the record page", () -> "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/query".equals(shadowOf(findWebView(web)).getLastLoadedUrl()));
    }

    @Test
    public void unknownCodeGetsNoStatus() {
        JieRailTicketDetailActivity detail = openRecord("9999999");
        assertTrue(textsOf(detail, R.id.descTextView).contains("9999999"));
    }

    @Test
    public void cancelFlowOnTheSiteRemovesTheRecord() throws Exception {
        JieRailTicketDetailActivity detail = openRecord("1234567");
        tapToolbar(detail, "取消/刪除訂票");
        pressButton(0);
        pressButton(1);
        JieRailCancelActivity cancel = next(detail, JieRailCancelActivity.class);
        String site = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/";
        waitUntil("the cancel page", () -> (site + "tip115/query").equals(shadowOf(findWebView(cancel)).getLastLoadedUrl()));

        progressComplete(cancel, site + "tip115/query");
        String script = runScript(cancel);
        assertTrue(script, script.contains("document.getElementById('recNo').value='1234567';"));
        assertEquals("checkLoginStatus", answerHtml(cancel, page("tra-cancel-query.html")));

        progressComplete(cancel, site + "mobile/queryHistory");
        assertEquals("checkCancelTicketStatus", answerHtml(cancel, page("tra-cancel-history.html", "CODE", "1234567")));
        runScript(cancel);
        assertTrue(runScript(cancel).contains("btn btn-embossed btn-primary btn-wide"));

        progressComplete(cancel, site + "mobile/complete");
        answerHtml(cancel, page("tra-cancel-complete.html", "CODE", "1234567"));
        assertEquals("取消訂票成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, JieRailTicketDAO.getTicketList("TRA").size());
    }
}
