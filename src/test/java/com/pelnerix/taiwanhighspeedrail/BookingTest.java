/*
 * Drives the rail booking form under Robolectric, from a searched train list to the order screen,
 * and checks the order that arrives there and the passengers the form saves. The static helpers
 * open the form through the train row's booking choices, fill fields by hint, seed saved
 * passengers, tap a row's picker button and send the form. FastTest also uses openForm. Each step
 * passes its started screen to the next through next, so the steps run in the order a user would
 * take them.
 */
package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.search;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.tomorrow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.evsafen.rail.activity.JieRailBookingActivity;
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.activity.JieRailTrainActivity;
import com.evsafen.rail.data.JieRailUserDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends RailTestSupport {

    /** The booking form for the train, through the train list's booking choices. */
    static JieRailBookingActivity openForm(JieRailTrainActivity train, String code, String... choices) {
        // Each choice answers one list that the booking tap opens, in order. In these tests, THSR
        // trains take two choices and TRA trains take one.
        tapInRow(train, code, "按此訂票");
        for (String choice : choices) {
            pickItem(choice);
        }
        return next(train, JieRailBookingActivity.class);
    }

    /** Types the text into the screen's field with the hint, which the keyboard must offer entry for. */
    static void type(android.app.Activity screen, String hint, String text) {
        for (android.widget.TextView view : textViews(screen.getWindow().getDecorView())) {
            // String.valueOf turns a missing hint into the text null, so fields without a hint are
            // skipped instead of throwing. Only the first matching field gets the text.
            if (view instanceof EditText && hint.equals(String.valueOf(view.getHint()))) {
                // Zero class bits mean TYPE_NULL, a field the keyboard can't type into. A text
                // field has class 1 and passes.
                assertNotEquals("the keyboard offers no entry for " + hint, 0, view.getInputType() & android.text.InputType.TYPE_MASK_CLASS);
                view.setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    /** Saves the passengers as the form's 記住 choice does; the last one comes first in the list. */
    static void saveUsers(String... personIds) {
        for (String personId : personIds) {
            JieRailUser user = new JieRailUser();
            user.personId = personId;
            JieRailUserDAO.insertUser(user);
        }
    }

    /** Taps the picker button beside the field of the row. */
    static void tapPicker(JieRailBookingActivity form, String rowTitle) {
        android.view.View row = findText(form, rowTitle);
        // The title must sit inside a view with id itemLayout, because the climb has no other
        // stop.
        while (row.getId() != com.evsafen.rail.R.id.itemLayout) {
            row = (android.view.View) row.getParent();
        }
        tap(row.findViewById(com.evsafen.rail.R.id.inputButton));
    }

    static JieRailOrder send(JieRailBookingActivity form) {
        tapText(form, "下一步");
        // Presses button 1 of the dialog raised by 下一步. The order screen is expected only after
        // that.
        pressButton(1);
        JieRailOrderActivity order = next(form, JieRailOrderActivity.class);
        // The order is read from the order screen's field named order, not from its views.
        return field(order, "order");
    }

    @Test
    public void thsrFormSendsTheOrderWithCountsAndId() {
        JieRailBookingActivity form = openForm(search("THSR", "臺北", "左營", "17:00"), "0839", "訂標準車廂車票", "訂單程車票(標準座)");
        type(form, "請輸入身分證字號", "a123456789");
        type(form, "可收訂票簡訊(選填)", "0912345678");
        tapPicker(form, "訂票張數");
        pickItem("3張");
        JieRailOrder order = send(form);
        assertEquals("訂單程車票", order.orderMode);
        // The ID was typed in lower case, so the form is expected to upper-case it.
        assertEquals("A123456789", order.personId);
        assertEquals("0912345678", order.phoneNumber);
        assertEquals(3, order.ticketCount);
        assertEquals("0839", order.getGoTrain().code);
        assertEquals(tomorrow(), order.getGoTrain().date);
        ArrayList<JieRailUser> users = JieRailUserDAO.getUserList();
        // Sending also saves the passenger, with the newest at the head of the list.
        assertEquals("A123456789", users.get(0).personId);
    }

    @Test
    public void traFormSendsTheOrder() {
        JieRailBookingActivity form = openForm(search("TRA", "臺北", "臺中", "06:00"), "123", "訂單程車票");
        type(form, "請輸入身分證字號", "B223456789");
        JieRailOrder order = send(form);
        assertEquals("B223456789", order.personId);
        // Without a picker choice, the count defaults to 1.
        assertEquals(1, order.ticketCount);
        assertEquals("123", order.getGoTrain().code);
    }

    @Test
    public void malformedIdIsRejected() {
        JieRailBookingActivity form = openForm(search("TRA", "臺北", "臺中", "06:00"), "123", "訂單程車票");
        type(form, "請輸入身分證字號", "A12345");
        tapText(form, "下一步");
        findText(form, "身分證字號輸入錯誤");
        // No screen starts, so a malformed ID keeps the user on the form.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void discountTicketsGoThroughTheCountAndPassengerScreens() {
        JieRailBookingActivity form = openForm(search("THSR", "臺北", "左營", "17:00"), "0839", "訂優惠車票(大學生/敬老/愛心)", "訂單程優惠車票(大學生/敬老/愛心)");
        type(form, "請輸入身分證字號", "A123456789");
        tapText(form, "下一步");
        // For discount tickets, the same confirmation leads to the count screen instead of the
        // order screen.
        pressButton(1);
        com.evsafen.rail.activity.JieRailBookingDiscountTicketCountActivity counts = next(form, com.evsafen.rail.activity.JieRailBookingDiscountTicketCountActivity.class);
        android.view.View loveRow = findText(counts, "愛心票");
        // The loop from tapPicker is repeated here because tapPicker only accepts a
        // JieRailBookingActivity.
        while (loveRow.getId() != com.evsafen.rail.R.id.itemLayout) {
            loveRow = (android.view.View) loveRow.getParent();
        }
        tap(loveRow.findViewById(com.evsafen.rail.R.id.inputButton));
        pickItem("1張");
        tapText(counts, "下一步");
        com.evsafen.rail.activity.JieRailBookingDiscountTicketPersonIdActivity passengers = next(counts, com.evsafen.rail.activity.JieRailBookingDiscountTicketPersonIdActivity.class);
        type(passengers, "請輸入身分證字號", "C123456789");
        tapText(passengers, "下一步");
        JieRailOrder order = field(next(passengers, JieRailOrderActivity.class), "order");
        // One 愛心票 makes a total of one ticket, and its passenger ID comes from the third screen.
        assertEquals(1, order.ticketCount);
        assertEquals(1, order.discountTicketCountLove);
        assertEquals("C123456789", order.discountTicketPersonIdLoveMap.values().iterator().next());
    }

    @Test
    public void savedPassengerWithTheTypedIdGetsTheNewPhoneNumber() {
        JieRailTrainActivity train = search("THSR", "臺北", "左營", "17:00");
        // These are saved before the form opens, so the typed ID matches a stored passenger.
        saveUsers("A226708514", "F131104093");
        JieRailBookingActivity form = openForm(train, "0839", "訂標準車廂車票", "訂單程車票(標準座)");
        type(form, "請輸入身分證字號", "A226708514");
        type(form, "可收訂票簡訊(選填)", "0933444555");
        tapText(form, "下一步");
        findText(form, "已更新『A22****514』的手機號碼");
        for (JieRailUser user : JieRailUserDAO.getUserList()) {
            // Only the passenger whose ID was typed gets the new phone number. The other
            // passenger's number is expected to be empty, not null.
            assertEquals(user.personId.equals("A226708514") ? "0933444555" : "", user.phoneNumber);
        }
    }

    @Test
    public void savedPassengersArePickedAndDeleted() {
        JieRailTrainActivity train = search("TRA", "臺北", "臺中", "06:00");
        saveUsers("A123456789", "B223456789");
        tapInRow(train, "123", "按此訂票");
        pickItem("訂單程車票");
        // A controller is kept so that comeBack can return to this form after the passenger list.
        org.robolectric.android.controller.ActivityController<JieRailBookingActivity> controller =
                nextController(train, JieRailBookingActivity.class);
        JieRailBookingActivity form = controller.get();
        // The form starts filled with the masked ID of the list head, which is the passenger saved
        // last.
        findText(form, JieRailUserDAO.getUserList().get(0).getPersonIdWithStar());
        tapPicker(form, "身分證字號");
        pickItem("從身分證字號列表選擇");
        com.evsafen.rail.activity.JieRailUserActivity users = next(form, com.evsafen.rail.activity.JieRailUserActivity.class);
        String second = JieRailUserDAO.getUserList().get(1).getPersonIdWithStar();
        tapText(users, second);
        // Picking moves the chosen passenger, second in the list before the tap, to the head of
        // the list.
        assertEquals("A123456789", JieRailUserDAO.getUserList().get(0).personId);
        comeBack(controller);
        // Back on the form, the picked passenger's masked ID shows.
        findText(form, second);

        tapPicker(form, "身分證字號");
        pickItem("從身分證字號列表選擇");
        users = next(form, com.evsafen.rail.activity.JieRailUserActivity.class);
        tapToolbar(users, "刪除身分證字號");
        // second still names the passenger just moved to the head. Confirming 刪除號碼 removes that
        // passenger and leaves one.
        tapText(users, second);
        tapLastText(users, "刪除號碼");
        assertEquals(1, JieRailUserDAO.getUserList().size());
    }
}
