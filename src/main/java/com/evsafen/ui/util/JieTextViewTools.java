/*
 * Applies text size in sp, uniform auto-sizing and a bold or normal style to TextViews.
 */
package com.evsafen.ui.util;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class JieTextViewTools {

    public static void setSize(TextView textView, int sp) {
        // The size is taken as scaled pixels, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Shrinks the text from maxSize down to minSize, by stepSize, to fit its view.
     */
    public static void setAutoSize(TextView textView, int maxSize, int stepSize, int minSize) {
        textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, Math.max(1, maxSize - stepSize), TypedValue.COMPLEX_UNIT_SP);
    }

    public static void setBlod(TextView textView) {
        setBlod(textView, true);
    }

    public static void setBlod(TextView textView, boolean bold) {
        // A null typeface lets the view use the default family in the chosen style.
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
