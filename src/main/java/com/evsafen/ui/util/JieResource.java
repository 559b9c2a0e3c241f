/*
 * Holds the app context in a static field that other util classes read. Until init runs, every
 * getter that uses it throws a NullPointerException.
 */
package com.evsafen.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The app's context and resources. The first activity hands the context in.
 */
public class JieResource {

    private static Context context;

    public static void init(Context appContext) {
        // Keeps the application context rather than the activity, so no single activity is held
        // beyond its life.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    /** 0 when no drawable has that name. */
    public static int getDrawableByName(String name) {
        // Resolves the name at run time within this app's package.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Drawable getRadiusDrawable(int radius, int color) {
        // A new drawable on each call, so changing one view's background leaves the others
        // untouched.
        GradientDrawable drawable = new GradientDrawable();
        // Radius and stroke width are in pixels, so callers convert dp first.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable getRadiusDrawable(int radius, int color, int strokeWidth, int strokeColor) {
        // The cast holds because the two-argument overload always builds a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) getRadiusDrawable(radius, color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
