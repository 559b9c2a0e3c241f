/*
 * Drives the order screen through the booking pages it automates in a WebView, for both railways,
 * and checks what the app writes into each page and what it saves. Each step goes the same way: a
 * page event (pageFinished or progressComplete) makes the app evaluate a JieBridge.printHtml
 * request, answerHtml feeds back the test page and returns the tag the app asked with, and
 * runScript gives the app's next script a "true" result. thsrOrder and fillFormAndSend bring a
 * THSR order to the point where the captcha has been sent, and both THSR tests start there. The
 * helpers must run in this order because each reads the script the app evaluated last.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.BookingTest.openForm;
import static com.pelnerix.taiwanhighspeedrail.BookingTest.type;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.search;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.tomorrow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.evsafen.rail.activity.JieRailBookingActivity;
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.activity.JieRailTicketActivity;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends RailTestSupport {

    /**
     * The page thsrOrder waits for; later THSR pages are told apart only by the query string
     * appended to it.
     */
    static final String THSR_URL = "https://irs.thsrc.com.tw/IMINT/";

    /** The THSR order screen for train 0839 tomorrow, sent from the booking form. */
    static JieRailOrderActivity thsrOrder(String personId) {
        JieRailBookingActivity form = openForm(search("THSR", "臺北", "左營", "17:00"), "0839", "訂標準車廂車票", "訂單程車票(標準座)");
        type(form, "請輸入身分證字號", personId);
        tapText(form, "下一步");
        // Button 1 is the dialog's positive button, since pressButton maps 0 to negative;
        // confirming is what makes the form start the order screen that next() reads.
        pressButton(1);
        JieRailOrderActivity order = next(form, JieRailOrderActivity.class);
        // The order screen loads the page asynchronously, so the main looper is idled until this
        // is the WebView's last loaded URL.
        waitUntil("the booking page", () -> THSR_URL.equals(shadowOf(findWebView(order)).getLastLoadedUrl()));
        return order;
    }

    /** The booking form page: the app fills it in, then takes the captcha typed in the header. */
    static void fillFormAndSend(JieRailOrderActivity order) throws Exception {
        // Reporting the bare URL as finished is what makes the app ask for the form's HTML under
        // the tag checkOrderBookingForm.
        pageFinished(order, THSR_URL);
        assertEquals("checkOrderBookingForm", answerHtml(order, page("thsr-booking-form.html")));
        String script = runScript(order);
        assertTrue(script, script.contains("document.getElementsByName('toTrainIDInputField')[0].value='0839';"));
        // The date field must get tomorrow in yyyy/MM/dd form, the same value the search used.
        assertTrue(script, script.contains("document.getElementById('toTimeInputField').value='" + tomorrow() + "';"));
        assertTrue(script, script.contains("document.getElementsByName('selectStartStation')[0].value='2';"));
        assertTrue(script, script.contains("document.getElementsByName('selectDestinationStation')[0].value='12';"));

        // The captcha comes from the app's own field with this hint, not from the page; the wait
        // ends once a script carrying it has been evaluated, and runScript then completes that
        // script.
        type(order, "請輸入下方驗證碼", "K7P2");
        tapText(order, "送出訂票");
        waitUntil("the captcha to be sent", () -> shadowOf(findWebView(order)).getLastEvaluatedJavascript().contains("K7P2"));
        runScript(order);
    }

    @Test
    public void thsrOrderIsDrivenToSuccessAndSaved() throws Exception {
        JieRailOrderActivity order = thsrOrder("A123456789");
        fillFormAndSend(order);

        // Cutting the five characters "yyyy/" off tomorrow() leaves "MM/dd", the form the confirm
        // page's date placeholder takes.
        String mmdd = tomorrow().substring(5);
        // The BookingS2Form submit URL marks the second page, so the app checks the order status
        // here under checkOrderStatus instead of refilling the form.
        pageFinished(order, THSR_URL + "?wicket:interface=:1:BookingS2Form::IFormSubmitListener");
        assertEquals("checkOrderStatus", answerHtml(order, page("thsr-confirm.html", "MMDD", mmdd, "CODE", "0839", "COUNT", "1", "PRICE", "1490")));
        assertEquals("訂票確認", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming makes the app queue the script that fills idNumber with the person ID typed
        // on the booking form.
        pressButton(1);
        String script = runScript(order);
        assertTrue(script, script.contains("document.getElementById('idNumber').value='A123456789';"));

        // The BookingS3Form URL marks the last page; answering it with the success page must show
        // 訂票成功 and save one THSR ticket whose code is the PNR.
        pageFinished(order, THSR_URL + "?wicket:interface=:2:BookingS3Form::IFormSubmitListener");
        answerHtml(order, page("thsr-success.html", "PNR", "08123456", "DATE", tomorrow()));
        assertEquals("訂票成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        List<JieRailTicket> tickets = JieRailTicketDAO.getTicketList("THSR");
        assertEquals(1, tickets.size());
        assertEquals("08123456", tickets.get(0).code);
        assertEquals("0839", tickets.get(0).getGoTrain().code);
        assertEquals("A123456789", tickets.get(0).personId);

        // Button 0 is the success dialog's negative button; it must close the order screen and
        // open the ticket list.
        pressButton(0);
        assertTrue(order.isFinishing());
        next(order, JieRailTicketActivity.class);
    }

    @Test
    public void wrongCaptchaPageOffersARetry() throws Exception {
        JieRailOrderActivity order = thsrOrder("A123456789");
        fillFormAndSend(order);
        // The submit leads back to the BookingS1Form URL, the first form, which together with the
        // error page stands for a rejected captcha.
        pageFinished(order, THSR_URL + "?wicket:interface=:1:BookingS1Form::IFormSubmitListener");
        answerHtml(order, page("thsr-error.html"));
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("訂票失敗", alert.getTitle().toString());
        assertEquals("檢測碼輸入錯誤，請確認後重新輸入，謝謝！", alert.getMessage().toString());
        // The positive button must reload the booking URL while keeping the order screen open, so
        // a new captcha can be typed.
        pressButton(1);
        waitUntil("the booking page again", () -> shadowOf(findWebView(order)).getLastLoadedUrl().equals(THSR_URL) && !order.isFinishing());
    }

    /**
     * TRA pages are told apart by the path added to this base: query, selectTrain, confirm,
     * bookingTicket and booking/info.
     */
    static final String TRA_URL = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip123/";

    @Test
    public void traOrderIsDrivenToSuccessAndSaved() throws Exception {
        JieRailBookingActivity form = openForm(search("TRA", "臺北", "臺中", "06:00"), "123", "訂單程車票");
        type(form, "請輸入身分證字號", "B223456789");
        tapText(form, "下一步");
        pressButton(1);
        JieRailOrderActivity order = next(form, JieRailOrderActivity.class);
        // Unlike THSR, the TRA steps are driven by progressComplete, which loads the URL and
        // reports progress 100, not by onPageFinished.
        waitUntil("the booking page", () -> (TRA_URL + "query").equals(shadowOf(findWebView(order)).getLastLoadedUrl()));

        progressComplete(order, TRA_URL + "query");
        assertEquals("checkOrderBookingForm", answerHtml(order, page("tra-query.html")));
        String script = runScript(order);
        assertTrue(script, script.contains("document.getElementById('pid').value='B223456789';"));
        assertTrue(script, script.contains("document.getElementById('trainNoList1').value='123';"));
        assertTrue(script, script.contains("document.getElementById('startStation').value='1000';"));
        // Answering the same query page again makes the app ask under
        // checkOrderBookingFormInputError, so after filling the form it reads the page once more
        // to look for input errors.
        assertEquals("checkOrderBookingFormInputError", answerHtml(order, page("tra-query.html")));

        progressComplete(order, TRA_URL + "selectTrain");
        answerHtml(order, page("tra-select.html", "FROM", "臺北", "TO", "臺中", "DATE", tomorrow(), "CODE", "123", "COUNT", "1"));
        // The select page is filled with train 123 only, and the app must click the first
        // trip-column on it.
        assertTrue(runScript(order).contains("document.getElementsByClassName('trip-column')[0].click();"));

        progressComplete(order, TRA_URL + "confirm");
        answerHtml(order, page("tra-confirm.html"));
        runScript(order);
        // Loading the bookingTicket resource alone must save a TRA record, coded 線上訂票紀錄, before
        // any result page arrives.
        loadResource(order, TRA_URL + "bookingTicket");
        assertEquals("線上訂票紀錄", JieRailTicketDAO.getTicketList("TRA").get(0).code);

        progressComplete(order, TRA_URL + "booking/info");
        answerHtml(order, page("tra-result.html", "CODE", "7654321", "DATE", tomorrow()));
        assertEquals("訂票成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Exactly one TRA ticket may exist at the end, so the record saved at bookingTicket must
        // end up carrying the code 7654321 and tomorrow's date rather than sitting beside a second
        // entry.
        List<JieRailTicket> tickets = JieRailTicketDAO.getTicketList("TRA");
        assertEquals(1, tickets.size());
        assertEquals("7654321", tickets.get(0).code);
        assertEquals("123", tickets.get(0).getGoTrain().code);
        assertEquals(tomorrow(), tickets.get(0).getGoTrain().date);
        // The assertion message is the tips text itself, so a failure shows what the app wrote
        // instead of 5車12號.
        assertTrue(tickets.get(0).tips, tickets.get(0).tips.contains("5車12號"));
    }
}
