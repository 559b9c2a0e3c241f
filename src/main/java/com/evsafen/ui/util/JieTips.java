/*
 * Builds the bar from code each time and adds it to the bottom of the current activity's content
 * frame, so it must run on the main thread while an activity is current. A main-thread timer
 * removes the bar after the display time unless a tap on the action has already removed it.
 */
package com.evsafen.ui.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;

/**
 * A short message bar at the bottom of the current activity, with an optional action.
 * The action's callback runs only when the action is tapped.
 */
public class JieTips {

    /**
     * How long the bar stays, in milliseconds.
     */
    private static final long SHOW_TIME = 3500;

    public static void show(String message) {
        // Without a colour, the bar uses JieColor.grayDark.
        show(message, null, JieColor.grayDark, null);
    }

    public static void show(String message, int color) {
        show(message, null, color, null);
    }

    public static void show(String message, String actionTitle, int color, JieCallback callback) {
        Activity activity = JieActivity.currentActivity;
        // The activity's content root is a FrameLayout, which lets the bar be pinned to the bottom
        // with gravity.
        FrameLayout root = activity.findViewById(android.R.id.content);
        int padding = EvsaFenTools.dpToPx(12);

        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(color);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        bar.setElevation(EvsaFenTools.dpToPx(6));

        TextView messageTextView = new TextView(activity);
        messageTextView.setText(message);
        messageTextView.setTextColor(JieColor.white);
        // Zero width with weight 1 gives the message all space the action does not take.
        bar.addView(messageTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // Both a title and a callback are needed; if either is null, the bar has no action.
        if (actionTitle != null && callback != null) {
            TextView actionTextView = new TextView(activity);
            actionTextView.setText(actionTitle);
            actionTextView.setTextColor(JieColor.white);
            actionTextView.setPadding(padding, 0, 0, 0);
            actionTextView.setOnClickListener(v -> {
                // The bar is removed before the callback runs, so it is gone even if the callback
                // changes screens.
                root.removeView(bar);
                callback.onComplete(null);
            });
            bar.addView(actionTextView);
        }

        // Added last, it draws above the content; several calls in a row stack their bars at the
        // bottom on top of one another.
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // After an action tap the bar has no parent, so the timer does nothing.
            if (bar.getParent() != null) {
                bar.setVisibility(View.GONE);
                root.removeView(bar);
            }
        }, SHOW_TIME);
    }
}
