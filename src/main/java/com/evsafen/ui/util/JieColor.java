/*
 * Holds the library's colours as packed ARGB ints, parsed once when the class loads. The fields
 * are public and not final, so an app may assign new values. Views pick up a colour when they are
 * built, so a change should come before the content that reads it is created; labels already drawn
 * keep their old colour.
 */
package com.evsafen.ui.util;

import android.graphics.Color;

/**
 * The library's colours.
 */
public class JieColor {

    public static int primary = Color.parseColor("#E65100");
    public static int primaryDark = Color.parseColor("#BF360C");
    public static int accent = Color.parseColor("#00897B");

    public static int white = Color.WHITE;
    public static int gray = Color.parseColor("#9E9E9E");
    public static int grayDark = Color.parseColor("#616161");
    public static int grayLight = Color.parseColor("#E0E0E0");
    public static int red = Color.parseColor("#E53935");
    public static int pink = Color.parseColor("#EC407A");
    public static int purple = Color.parseColor("#8E24AA");
    public static int purpleDark = Color.parseColor("#6A1B9A");
    public static int blue = Color.parseColor("#1E88E5");
    public static int blueDark = Color.parseColor("#1565C0");
    public static int cyan = Color.parseColor("#00ACC1");
    public static int cyanDark = Color.parseColor("#00838F");
    public static int green = Color.parseColor("#43A047");
    public static int greenDark = Color.parseColor("#2E7D32");
    public static int lightGreen = Color.parseColor("#7CB342");
    public static int yellowDark = Color.parseColor("#F9A825");
    public static int orange = Color.parseColor("#FB8C00");
    public static int orangeDark = Color.parseColor("#EF6C00");
    public static int brown = Color.parseColor("#6D4C41");
}
