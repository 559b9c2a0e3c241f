package com.pelnerix.taiwanhighspeedrail;

import com.evsafen.rail.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class DebugShot extends RailTestSupport {
    @Test
    public void shots() throws Exception {
        JieRailTrainActivity train = ThsrSearchTest.search("THSR", "臺北", "左營", "06:00");
        screenshot(train, "/tmp/shots/a-train-thsr.png");
        JieRailTrainDetailActivity detail = TrainDetailTest.openDetail(ThsrSearchTest.search("TRA", "臺北", "臺中", "06:00"), "105");
        screenshot(detail, "/tmp/shots/b-detail.png");
        JieRailBookingActivity form = BookingTest.openForm(ThsrSearchTest.search("THSR", "臺北", "左營", "17:00"), "0839", "訂標準車廂車票", "訂單程車票(標準座)");
        screenshot(form, "/tmp/shots/c-form.png");
        JieRailOrderActivity order = OrderTest.thsrOrder("A123456789");
        pageFinished(order, OrderTest.THSR_URL);
        answerHtml(order, page("thsr-booking-form.html"));
        runScript(order);
        screenshot(order, "/tmp/shots/d-order.png");
        JieRailTicketDetailActivity t = TicketTest.openRecord("2345678");
        screenshot(t, "/tmp/shots/e-ticket.png");
    }
}
