/*
 * Pins the behavior of the library's helpers that the rail screens rely on. These cover date
 * comparison and parsing, marker-based string cutting, lenient JSON reading, a local list store,
 * HTTP callbacks and alert callbacks. A MainActivity is started before each test so the helpers
 * have a running app, and network answers are awaited with waitUntil.
 */
package com.pelnerix.taiwanhighspeedrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.evsafen.rail.vo.JieRailUser;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieStringTools;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The library's rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryToolsTest extends RailTestSupport {

    private MainActivity main;

    @Before
    public void startApp() {
        // Also supplies the context whose ConnectivityManager the HTTP test takes offline.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void datesCompareAsMinusOneZeroOneAndTodayCarriesTheTime() {
        // compareDate reports only -1, 0 or 1, for a first date that is earlier, equal or later.
        assertEquals(-1, JieDateTools.compareDate("2026/01/05", "2026/02/01", "yyyy/MM/dd"));
        assertEquals(0, JieDateTools.compareDate("2026/01/05 08:00", "2026/01/05 08:00", "yyyy/MM/dd HH:mm"));
        assertEquals(1, JieDateTools.compareDate("2026/03/01", "2026/02/01", "yyyy/MM/dd"));
        assertTrue(JieDateTools.getTodayString().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // Text that doesn't fit the pattern gives null rather than an exception.
        assertNull(JieDateTools.getDateFromString("no date", "yyyy/MM/dd"));
        // A time 90 minutes plus 30 seconds ahead reads as 90. The spare half minute absorbs the
        // time that passes before the call, and partial minutes are dropped.
        int minutes = JieDateTools.timeIntervalSinceNowMinute(new java.util.Date(System.currentTimeMillis() + 90 * 60000 + 30000));
        assertEquals(90, minutes);
    }

    @Test
    public void stringsAreCutBetweenMarkersAndAMissingMarkerThrows() {
        String html = "<a>x</a><td>08:00</td><td>09:00</td>";
        // The first <td> is found and the text up to the next </td> is taken, giving 08:00.
        assertEquals("08:00", JieStringTools.substringAfterFromTo(html, "<td>", "</td>"));
        // The start marker is kept and the end marker is dropped.
        assertEquals("TWD 1490", JieStringTools.substringFromTo("<b>TWD 1490<", "TWD", "<"));
        // Both markers are kept here.
        assertEquals("您有2次逾期未取紀錄", JieStringTools.substringFromIncludeTo("...您有2次逾期未取紀錄。", "您有", "次逾期未取紀錄"));
        // Cuts only before the last ｜.
        assertEquals("A｜B", JieStringTools.substringToLast("A｜B｜", "｜"));
        // removeStrings strips the listed texts, leaving only the digits here.
        assertEquals("123", JieStringTools.removeStrings("區間快123", new String[]{"區間快", "區間"}));
        assertEquals("a\nb", JieStringTools.fromHtml("a<br>b"));
        // A missing start marker throws instead of returning empty, so callers must expect the
        // exception.
        assertThrows(StringIndexOutOfBoundsException.class, () -> JieStringTools.substringAfterFromTo(html, "<th>", "</th>"));
    }

    @Test
    public void jsonGivesObjectsArraysAndEmptyValuesForMissingKeys() {
        JieJSONObject object = new JieJSONObject("{\"a\":{\"b\":[{\"c\":\"1\"}]},\"n\":null,\"i\":\"7\"}");
        assertEquals("1", object.getObject("a").getJSONArrayList("b").get(0).getString("c"));
        // A JSON null reads as an empty string.
        assertEquals("", object.getString("n"));
        // A missing key gives an empty object, so chained reads give empty strings instead of
        // throwing.
        assertEquals("", object.getObject("x").getString("y"));
        // getInt parses a numeric string.
        assertEquals(7, object.getInt("i"));
        assertTrue(object.getJSONArrayList("x").isEmpty());
        // The no-argument getJSONArrayList reads a top-level array.
        assertEquals(2, new JieJSONObject("[{},{}]").getJSONArrayList().size());
        // Non-JSON text, such as an HTML page, throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new JieJSONObject("<html>維護作業</html>"));
    }

    @Test
    public void localDataKeepsCopiesNewestFirstAndComparesByValue() {
        JieLocalData data = new JieLocalData("test.data");
        JieRailUser first = new JieRailUser();
        first.personId = "A123456789";
        first.phoneNumber = null;
        JieRailUser second = new JieRailUser();
        second.personId = "B223456789";
        data.insert(first);
        data.insert(second);
        ArrayList<JieRailUser> users = data.getDataList(JieRailUser.class);
        // Inserts go to the front, so the later insert comes back first.
        assertEquals("B223456789", users.get(0).personId);
        // A null field stays null through storage.
        assertNull(users.get(1).phoneNumber);
        JieRailUser copy = new JieRailUser();
        copy.personId = "A123456789";
        copy.phoneNumber = null;
        // contains matches by value: copy is a different object with equal fields.
        assertTrue(data.contains(copy));
        data.swap(0, 1);
        assertEquals("A123456789", data.getDataList(JieRailUser.class).get(0).personId);
        // remove also matches by value.
        data.remove(copy);
        assertEquals(1, data.getDataList(JieRailUser.class).size());
        data.clear();
        assertTrue(data.getDataList(JieRailUser.class).isEmpty());
        // A null turned into JSON and back stays null.
        assertNull(JieObjectTools.JSONToObject(JieObjectTools.objectToJSON(null), JieRailUser.class));
        assertFalse(JieObjectTools.isNumeric("1&6"));
    }

    /** Runs a request and gives back what it reported: "ok:" + body or "fail:" + message. */
    private static String request(java.util.function.Consumer<JieResponse> send) {
        // A list collects the answer because the anonymous class can't assign a local variable.
        List<String> result = new ArrayList<>();
        send.accept(new JieResponse() {
            @Override
            public void onSuccess(Object value, JiePassObject passObject) {
                result.add("ok:" + value);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                result.add("fail:" + message);
            }
        });
        // Callbacks arrive later, so this blocks until one lands. Only the first answer is
        // returned.
        waitUntil("the answer", () -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void httpReportsTheBodyTheStatusCodeAndOffline() {
        assertTrue(request(r -> JieHttpClient.get("https://settings.example/rail/config.json", r)).startsWith("ok:{"));
        // A 404 fails with the code in the message, as "Status code = 404".
        assertEquals("fail:Status code = 404", request(r -> JieHttpClient.get("https://settings.example/none", r)));
        HashMap<String, String> params = new HashMap<>();
        params.put("StartStation", "TaiPei");
        params.put("EndStation", "ZuoYing");
        params.put("OutWardSearchDate", "2027/01/05");
        params.put("OutWardSearchTime", "09:00");
        assertTrue(request(r -> JieHttpClient.post("https://www.thsrc.com.tw/TimeTable/Search", params, r)).contains("\"TrainNumber\":\"0123\""));

        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, requests fail with the offline message.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("fail:目前沒有網路連線", request(r -> JieHttpClient.get("https://settings.example/rail/config.json", r)));
    }

    @Test
    public void alertsReportTheButtonOrMinusOneWhenAListIsDismissed() {
        List<Object> values = new ArrayList<>();
        JieCallback callback = new JieCallback() {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                values.add(value);
            }
        };
        JieAlert.show("t", "m", "返回", "再試一次", callback);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The two-button alert can't be dismissed without pressing a button.
        assertFalse(shadowOf(alert).isCancelable());
        pressButton(1);
        JieAlert.showItems("請選擇", new String[]{"a", "b"}, callback);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Runs the main looper so the cancel's callback has been delivered before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The pressed button reports its index 1, and the dismissed list reports -1.
        assertEquals(List.of(1, -1), values);
    }
}
