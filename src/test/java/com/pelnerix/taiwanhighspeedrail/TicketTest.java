/*
 * Drives the rail booking-record screens end to end under Robolectric. openDetail stores a ticket
 * through JieRailTicketDAO and opens it from the main screen's records list. openRecord also waits
 * for the detail's status request to the TRA history path, and openCancel moves from a detail to
 * the cancel screen. The tests then either delete the record locally or walk the TRA and THSR site
 * cancel flows, feeding each page to the cancel activity in turn. They check dialog titles and
 * that the DAO's list for that rail type ends empty.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.textsOf;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.tomorrow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /**
     * Host and path with no scheme or query: this is the form the stub server keys its answered
     * counts and failures on, since it takes the request path minus its leading slash.
     */
    static final String HISTORY = "tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/queryHistory";

    /** A TRA booking record as an order saves it, then its detail opened from the records list. */
    static JieRailTicketDetailActivity openRecord(String code) {
        // Read before the detail opens, so the wait below passes only once at least one more
        // history request has been answered than before.
        int answered = stub.answered(HISTORY);
        JieRailTicketDetailActivity detail = openDetail("TRA", code, "臺中");
        waitUntil("the status query", () -> stub.answered(HISTORY) > answered);
        // The stub counts a request only after it has written the reply, so this extra 500 ms spin
        // on the clock gives the detail time to read and show that reply before the caller checks
        // the screen.
        long end = System.currentTimeMillis() + 500;
        waitUntil("its answer", () -> System.currentTimeMillis() > end);
        return detail;
    }

    /** A booking record from 臺北, as an order saves it, opened from the records list. */
    static JieRailTicketDetailActivity openDetail(String queryType, String code, String to) {
        // Robolectric's setup() takes the activity through create, start and resume, so it can
        // take taps at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JieRailTrain train = new JieRailTrain();
        train.queryType = queryType;
        train.code = "123";
        train.type = "自強號";
        // The ride is always dated tomorrow, so the record is for a future train on whatever day
        // the tests run.
        train.date = tomorrow();
        train.departureTime = "14:02";
        train.arrivalTime = "16:00";
        JieRailOrder order = new JieRailOrder("訂單程車票", JieRailStationDAO.getStationByName(queryType, "臺北"),
                JieRailStationDAO.getStationByName(queryType, to), train, null, "A123456789", "", 1, 0);
        // Stored before the records list is opened, so the list built on opening includes this
        // record.
        JieRailTicketDAO.insertTicket(new JieRailTicket(queryType, code, "5車12號", order));

        tapText(main, "訂票紀錄");
        JieRailTicketActivity tickets = next(main, JieRailTicketActivity.class);
        // TRA records are listed without a tab tap; THSR records appear only after the 高鐵訂票紀錄 tab
        // is tapped.
        if (queryType.equals("THSR")) {
            tapText(tickets, "高鐵訂票紀錄");
        }
        // Exactly one row, titled from 臺北 to the destination, must be listed, so any other stored
        // record of this type fails the test here before the tap.
        assertEquals(List.of("臺北 → " + to), textsOf(tickets, R.id.titleTextView));
        tapText(tickets, "臺北 → " + to);
        return next(tickets, JieRailTicketDetailActivity.class);
    }

    /** Chooses to cancel the record on the site, from its detail. */
    static JieRailCancelActivity openCancel(JieRailTicketDetailActivity detail) {
        tapToolbar(detail, "取消/刪除訂票");
        // Button 0 here, where recordShowsTheSiteStatusAndIsDeleted presses 1 to delete only the
        // stored record; the following press of 1 then leads on to JieRailCancelActivity.
        pressButton(0);
        pressButton(1);
        return next(detail, JieRailCancelActivity.class);
    }

    @Test
    public void recordShowsTheSiteStatusAndIsDeleted() {
        JieRailTicketDetailActivity detail = openRecord("2345678");
        // The detail must show the code with 已取票 once the history answer has come in.
        findText(detail, "2345678 (已取票)");
        tapToolbar(detail, "取消/刪除訂票");
        // Button 1 removes the stored record at once with no site step; the button 1 of the
        // 已刪除訂票紀錄 dialog then finishes the detail.
        pressButton(1);
        assertEquals(0, JieRailTicketDAO.getTicketList("TRA").size());
        assertEquals("已刪除訂票紀錄", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pressButton(1);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void onlineRecordOpensTheSitesPage() {
        JieRailTicketDetailActivity detail = openRecord("1234567");
        // Button 1 of the payment prompt opens a web page; the URL checked is the site's
        // tip115/query page, not the history path that the status check used.
        tapToolbar(detail, "前往線上付款");
        pressButton(1);
        com.evsafen.rail.activity.JieRailWebTicketDetailActivity web = next(detail, com.evsafen.rail.activity.JieRailWebTicketDetailActivity.class);
        waitUntil("the record page", () -> "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/query".equals(shadowOf(findWebView(web)).getLastLoadedUrl()));
    }

    @Test
    public void unknownCodeGetsNoStatus() {
        JieRailTicketDetailActivity detail = openRecord("9999999");
        // For a code the stub has no ticket under, or an ID that does not match, traQueryHistory
        // answers the 查無訂票紀錄 page, and the description must still carry the code.
        assertTrue(textsOf(detail, R.id.descTextView).contains("9999999"));
    }

    @Test
    public void cancelFlowOnTheSiteRemovesTheRecord() throws Exception {
        JieRailTicketDetailActivity detail = openRecord("1234567");
        JieRailCancelActivity cancel = openCancel(detail);
        String site = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/";
        // The cancel screen loads the TRA query page by itself; the wait compares the web view's
        // last loaded URL with it.
        waitUntil("the cancel page", () -> (site + "tip115/query").equals(shadowOf(findWebView(cancel)).getLastLoadedUrl()));

        // Each site step follows one order: mark the URL's progress complete, run the script the
        // activity has queued, then hand it the page's HTML; answerHtml gives back a step name
        // that is checked against the expected one.
        progressComplete(cancel, site + "tip115/query");
        String script = runScript(cancel);
        // The script is also the assertion message, so a failure shows what was filled in instead.
        assertTrue(script, script.contains("document.getElementById('recNo').value='1234567';"));
        assertEquals("checkLoginStatus", answerHtml(cancel, page("tra-cancel-query.html")));

        progressComplete(cancel, site + "mobile/queryHistory");
        assertEquals("checkCancelTicketStatus", answerHtml(cancel, page("tra-cancel-history.html", "CODE", "1234567")));
        // The first script on the history page is run and dropped; only the second must name the
        // button by its CSS classes.
        runScript(cancel);
        assertTrue(runScript(cancel).contains("btn btn-embossed btn-primary btn-wide"));

        progressComplete(cancel, site + "mobile/complete");
        // The complete page ends the flow: a 取消訂票成功 dialog opens and the stored TRA record is
        // gone.
        answerHtml(cancel, page("tra-cancel-complete.html", "CODE", "1234567"));
        assertEquals("取消訂票成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, JieRailTicketDAO.getTicketList("TRA").size());
    }

    @Test
    public void traCancelStaysOnBackAndTriesARejectedFormOnceMore() throws Exception {
        JieRailTicketDetailActivity detail = openRecord("1234567");
        JieRailCancelActivity cancel = openCancel(detail);
        // A back press during the site cancel must not finish the screen; the page load is awaited
        // only after it.
        cancel.onBackPressed();
        assertFalse(cancel.isFinishing());
        String query = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/query";
        waitUntil("the cancel page", () -> query.equals(shadowOf(findWebView(cancel)).getLastLoadedUrl()));

        progressComplete(cancel, query);
        runScript(cancel);
        // A page with 輸入資料有誤 counts as a rejected form: the next script fills recNo again, and a
        // second completed load of the query page then ends in the 取消訂票失敗 dialog, so the form is
        // retried only once.
        answerHtml(cancel, "<html><body><p>輸入資料有誤</p></body></html>");
        assertTrue(runScript(cancel).contains("document.getElementById('recNo').value='1234567';"));
        progressComplete(cancel, query);
        assertEquals("取消訂票失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void thsrCancelClicksTheCancelLinkAndRemovesTheRecord() throws Exception {
        // openDetail is used instead of openRecord because openRecord waits on the TRA history
        // path; THSR codes here have eight digits and the trip ends at 左營.
        JieRailTicketDetailActivity detail = openDetail("THSR", "08123456", "左營");
        JieRailCancelActivity cancel = openCancel(detail);
        String history = "https://irs.thsrc.com.tw/IMINT/?wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History";
        waitUntil("the cancel page", () -> history.equals(shadowOf(findWebView(cancel)).getLastLoadedUrl()));

        progressComplete(cancel, history);
        assertTrue(runScript(cancel).contains("document.getElementsByName('orderId')[0].value='08123456';"));
        // Only after the history page has finished loading is the captcha K7P2 typed into the
        // field hinted 請輸入下方驗證碼; after the 取消訂票 tap the script must then carry it into
        // securityCode.
        pageFinished(cancel, history);
        BookingTest.type(cancel, "請輸入下方驗證碼", "K7P2");
        tapLastText(cancel, "取消訂票");
        assertTrue(runScript(cancel).contains("document.getElementById('securityCode').value='K7P2';"));

        progressComplete(cancel, "https://irs.thsrc.com.tw/IMINT/?wicket:interface=:1:HistoryForm::IFormSubmitListener");
        answerHtml(cancel, page("thsr-cancel-record.html", "CODE", "08123456"));
        // On the record page the script clicks the third anchor, index 2; the HistoryDetailsForm
        // submit that follows leads to the done page.
        assertTrue(runScript(cancel).contains("document.getElementsByTagName('a')[2].click();"));

        progressComplete(cancel, "https://irs.thsrc.com.tw/IMINT/?wicket:interface=:2:HistoryDetailsForm::IFormSubmitListener");
        answerHtml(cancel, page("thsr-cancel-done.html", "CODE", "08123456"));
        assertEquals("取消訂票成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, JieRailTicketDAO.getTicketList("THSR").size());
    }
}
