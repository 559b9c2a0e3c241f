package com.evsafen.ui.util;

import android.text.Html;

/**
 * Cuts text by markers. A marker that is missing throws a StringIndexOutOfBoundsException.
 */
public class JieStringTools {

    private static int indexOf(String s, String marker, int from) {
        int index = s.indexOf(marker, from);
        if (index < 0) {
            throw new StringIndexOutOfBoundsException("marker not found: " + marker);
        }
        return index;
    }

    /** The text between the first from and the next to after it. */
    public static String substringAfterFromTo(String s, String from, String to) {
        int start = indexOf(s, from, 0) + from.length();
        return s.substring(start, indexOf(s, to, start));
    }

    /** The text after the first from. */
    public static String substringAfterFrom(String s, String from) {
        return s.substring(indexOf(s, from, 0) + from.length());
    }

    /** The text from the first from, which it includes, to the end. */
    public static String substringFrom(String s, String from) {
        return s.substring(indexOf(s, from, 0));
    }

    /** The text from the first from, which it includes, up to the next to. */
    public static String substringFromTo(String s, String from, String to) {
        int start = indexOf(s, from, 0);
        return s.substring(start, indexOf(s, to, start + from.length()));
    }

    /** The text from the first from to the next to, both included. */
    public static String substringFromIncludeTo(String s, String from, String to) {
        int start = indexOf(s, from, 0);
        return s.substring(start, indexOf(s, to, start + from.length()) + to.length());
    }

    /** The text before the first to. */
    public static String substringTo(String s, String to) {
        return s.substring(0, indexOf(s, to, 0));
    }

    /** The text before the last to. */
    public static String substringToLast(String s, String to) {
        int index = s.lastIndexOf(to);
        if (index < 0) {
            throw new StringIndexOutOfBoundsException("marker not found: " + to);
        }
        return s.substring(0, index);
    }

    public static String removeAllNextLine(String s) {
        return s.replace("\r", "").replace("\n", "");
    }

    public static String removeAllNextLineAndSpaces(String s) {
        return removeAllSpaces(removeAllNextLine(s)).replace("\t", "");
    }

    public static String removeAllSpaces(String s) {
        return s.replace(" ", "");
    }

    /** Removes every occurrence of each string, in the order given. */
    public static String removeStrings(String s, String[] strings) {
        for (String remove : strings) {
            s = s.replace(remove, "");
        }
        return s;
    }

    public static String fromHtml(String s) {
        return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** Puts a line break after every n characters. */
    public static String breakLine(String s, int n) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i += n) {
            if (i > 0) {
                builder.append("\n");
            }
            builder.append(s, i, Math.min(s.length(), i + n));
        }
        return builder.toString();
    }
}
