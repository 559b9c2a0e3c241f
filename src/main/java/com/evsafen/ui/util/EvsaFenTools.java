/*
 * Static helpers that reach Android services through the current activity, or through the
 * application context when no activity is current. Intents started without an activity get the
 * new-task flag. Most methods return at once and leave the result to the app that receives the
 * intent. Only addToCalendar reports back, through a JieResponse.
 */
package com.evsafen.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieCalender;

/**
 * Device helpers: network, browser, keyboard, clipboard, sharing, calendar and app version.
 */
public class EvsaFenTools {

    /**
     * Prefers the activity, so that intents open in its task and its window, and falls back to the
     * context from JieResource.
     */
    private static Context getContext() {
        return JieActivity.currentActivity != null ? JieActivity.currentActivity : JieResource.getContext();
    }

    private static void startActivity(Intent intent) {
        Context context = getContext();
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnectedNetwork() {
        ConnectivityManager manager = (ConnectivityManager) JieResource.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives a null info, which counts as not connected.
        return info != null && info.isConnected();
    }

    /** Opens the problem-report page. */
    public static void openReport() {
        openURL(JieResource.getString(R.string.reportURL));
    }

    /** Opens the URL in the browser. */
    public static void openURL(String url) {
        // An ActivityNotFoundException from startActivity is not caught here, so it reaches the
        // caller when no app can open the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the URL in the browser outside the app; the app never shows pages itself here. */
    public static void openURL(String url, boolean external) {
        openURL(url);
    }

    public static int dpToPx(int dp) {
        // Rounds instead of truncating: for example, 110 dp at density 2.625 gives 288.75, which
        // becomes 289 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, JieResource.getContext().getResources().getDisplayMetrics()));
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode() {
        Context context = JieResource.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static void closeKeyboard() {
        Activity activity = JieActivity.currentActivity;
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void copyText(String text) {
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static Bitmap getScreenshot(View view) {
        // createBitmap rejects a zero size, so a view not yet laid out gives a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static void shareImage(Bitmap bitmap, String title) {
        String uri = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, title, null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // insertImage returns null when the store fails, and the chooser then opens without an
        // image stream.
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        }
        startActivity(Intent.createChooser(intent, title));
    }

    public static boolean isHWDevice() {
        // The manufacturer name is compared without regard to case.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Hands the all-day event to the calendar app. */
    public static void addToCalendar(JieCalender calender, JieResponse response) {
        // Begin and end go in as epoch milliseconds and the event is marked all-day.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, calender.title)
                .putExtra(CalendarContract.Events.DESCRIPTION, calender.description)
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calender.beginDate.getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calender.endDate.getTime());
        try {
            startActivity(intent);
            // Success means only that the calendar app was opened, not that the user saved the
            // event.
            response.onSuccess("已加入行事曆：" + calender.title);
        } catch (ActivityNotFoundException e) {
            response.onFailure("找不到行事曆");
        }
    }

    public static void openCalendar() {
        // The calendar provider URI with the "time" path opens the calendar app's own view.
        startActivity(new Intent(Intent.ACTION_VIEW, CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build()));
    }

    /** Ads are a stand-in that shows none, so there is no ad time to reset. */
    public static void resetAdShowTime() {
    }
}
