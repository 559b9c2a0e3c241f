package com.pelnerix.taiwanhighspeedrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import rail.stub.RailStubServer;

/**
 * What the tests share: the stand-in server, waiting for the app's background work, following
 * the screens the app opens, and finding views by their text.
 */
public abstract class RailTestSupport {

    protected static RailStubServer stub;

    @BeforeClass
    public static void startStub() throws IOException {
        if (stub == null) {
            stub = RailStubServer.start();
        }
        System.setProperty("jie.http.base", stub.getBase());
    }

    @After
    public void resetStub() throws IOException {
        stub.reset();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the screen that the activity opened last, as the device would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return nextController(from, cls).get();
    }

    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Comes back to the screen after the one above it closed, as the device would. */
    public static void comeBack(ActivityController<?> controller) {
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<TextView> textViews(View view) {
        List<TextView> list = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            list.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    /** The texts shown on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> list = new ArrayList<>();
        for (TextView textView : textViews(activity.getWindow().getDecorView())) {
            list.add(textView.getText().toString());
        }
        return list;
    }

    public static TextView findText(Activity activity, String text) {
        return findText(activity, text, 0);
    }

    /** The index-th view, in layout order, that shows the text. */
    public static TextView findText(Activity activity, String text, int index) {
        for (TextView textView : textViews(activity.getWindow().getDecorView())) {
            if (textView.getText().toString().equals(text) && index-- == 0) {
                return textView;
            }
        }
        fail("no view shows " + text + " in " + texts(activity));
        return null;
    }

    /** Taps the view, or the list row that holds it. */
    public static void tap(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tapText(Activity activity, String text) {
        tap(findText(activity, text));
    }

    /** Taps the view that shows the text in the list row that shows rowText. */
    public static void tapInRow(Activity activity, String rowText, String text) {
        View row = findText(activity, rowText);
        while (row.getId() != com.evsafen.ui.R.id.itemLayout) {
            row = (View) row.getParent();
        }
        for (TextView textView : textViews(row)) {
            if (textView.getText().toString().trim().equals(text)) {
                tap(textView);
                return;
            }
        }
        fail("no " + text + " in the row of " + rowText);
    }

    /** Picks the item of the list dialog shown last. */
    public static void pickItem(String item) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) {
                dialog.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + item);
    }

    /** Presses button 0 (the first label given) or 1 (the second) of the dialog shown last. */
    public static void pressButton(int index) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(index == 0 ? android.app.AlertDialog.BUTTON_NEGATIVE : android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A private field of the app's, read as a device debugger would. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        try {
            java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the last view that shows the text, such as a tip's action over a list. */
    public static void tapLastText(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        for (TextView textView : textViews(activity.getWindow().getDecorView())) {
            if (textView.getText().toString().equals(text)) {
                found.add(textView);
            }
        }
        tap(found.get(found.size() - 1));
    }

    /** Long-presses the list row that shows the text. */
    public static void longPressText(Activity activity, String text) {
        View target = findText(activity, text);
        while (!target.isLongClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar toolbar = toolbar(((ViewGroup) view).getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    /** Taps the toolbar item with the title. */
    public static void tapToolbar(Activity activity, String title) {
        Toolbar toolbar = toolbar(activity.getWindow().getDecorView());
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                toolbar.getMenu().performIdentifierAction(item.getItemId(), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no toolbar item " + title);
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, String file) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The WebView of the screen's web content. */
    public static android.webkit.WebView findWebView(Activity activity) {
        List<android.webkit.WebView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), android.webkit.WebView.class, found);
        return found.get(0);
    }

    private static <T> void collect(View view, Class<T> cls, List<T> found) {
        if (cls.isInstance(view)) {
            found.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, found);
            }
        }
    }

    // ---- the WebView engine's part: page events, page HTML and script results ----

    /** A page of test data, with each {{KEY}} replaced by its value. */
    public static String page(String name, String... keysAndValues) throws IOException {
        try (java.io.InputStream in = RailTestSupport.class.getResourceAsStream("/pages/" + name)) {
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                html = html.replace("{{" + keysAndValues[i] + "}}", keysAndValues[i + 1]);
            }
            return html;
        }
    }

    /** The page at the URL has finished loading. */
    public static void pageFinished(Activity activity, String url) {
        android.webkit.WebView webView = findWebView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page at the URL has loaded whole (progress 100). */
    public static void progressComplete(Activity activity, String url) {
        android.webkit.WebView webView = findWebView(activity);
        webView.loadUrl(url);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page loads a resource at the URL. */
    public static void loadResource(Activity activity, String url) {
        android.webkit.WebView webView = findWebView(activity);
        shadowOf(webView).getWebViewClient().onLoadResource(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page answers the app's request for its HTML; returns the tag the app asked with. */
    public static String answerHtml(Activity activity, String html) {
        android.webkit.WebView webView = findWebView(activity);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue("the app asked for no HTML: " + script, script.startsWith("JieBridge.printHtml('"));
        String[] parts = script.split("'");
        com.evsafen.ui.content.JieUIWebContent.Bridge bridge = (com.evsafen.ui.content.JieUIWebContent.Bridge) shadowOf(webView).getJavascriptInterface("JieBridge");
        bridge.printHtml(parts[1], parts[3], html);
        shadowOf(Looper.getMainLooper()).idle();
        return parts[1];
    }

    /** The page runs the script the app queued, and every element it touches is there. */
    public static String runScript(Activity activity) {
        android.webkit.WebView webView = findWebView(activity);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (shadowOf(webView).getLastEvaluatedJavascriptCallback() != null) {
            shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        }
        shadowOf(Looper.getMainLooper()).idle();
        return script;
    }
}
