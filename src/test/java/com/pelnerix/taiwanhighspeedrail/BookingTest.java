package com.pelnerix.taiwanhighspeedrail;

import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.search;
import static com.pelnerix.taiwanhighspeedrail.ThsrSearchTest.tomorrow;
import static org.junit.Assert.assertEquals;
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
        tapInRow(train, code, "按此訂票");
        for (String choice : choices) {
            pickItem(choice);
        }
        return next(train, JieRailBookingActivity.class);
    }

    static void type(JieRailBookingActivity form, String hint, String text) {
        for (android.widget.TextView view : textViews(form.getWindow().getDecorView())) {
            if (view instanceof EditText && hint.equals(String.valueOf(view.getHint()))) {
                view.setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    /** Taps the picker button beside the field of the row. */
    static void tapPicker(JieRailBookingActivity form, String rowTitle) {
        android.view.View row = findText(form, rowTitle);
        while (row.getId() != com.evsafen.rail.R.id.itemLayout) {
            row = (android.view.View) row.getParent();
        }
        tap(row.findViewById(com.evsafen.rail.R.id.inputButton));
    }

    static JieRailOrder send(JieRailBookingActivity form) {
        tapText(form, "下一步");
        pressButton(1);
        JieRailOrderActivity order = next(form, JieRailOrderActivity.class);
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
        assertEquals("A123456789", order.personId);
        assertEquals("0912345678", order.phoneNumber);
        assertEquals(3, order.ticketCount);
        assertEquals("0839", order.getGoTrain().code);
        assertEquals(tomorrow(), order.getGoTrain().date);
        ArrayList<JieRailUser> users = JieRailUserDAO.getUserList();
        assertEquals("A123456789", users.get(0).personId);
    }

    @Test
    public void traFormSendsTheOrder() {
        JieRailBookingActivity form = openForm(search("TRA", "臺北", "臺中", "06:00"), "123", "訂單程車票");
        type(form, "請輸入身分證字號", "B223456789");
        JieRailOrder order = send(form);
        assertEquals("B223456789", order.personId);
        assertEquals(1, order.ticketCount);
        assertEquals("123", order.getGoTrain().code);
    }

    @Test
    public void malformedIdIsRejected() {
        JieRailBookingActivity form = openForm(search("TRA", "臺北", "臺中", "06:00"), "123", "訂單程車票");
        type(form, "請輸入身分證字號", "A12345");
        tapText(form, "下一步");
        findText(form, "身分證字號輸入錯誤");
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
