package com.evsafen.ui.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Objects to JSON and back, by their fields.
 */
public class JieObjectTools {

    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** null stays null. */
    public static String objectToJSON(Object object) {
        return object == null ? null : gson.toJson(object);
    }

    /** null, "" and "null" give null. */
    public static Object JSONToObject(String json, Class<?> cls) {
        if (json == null || json.equals("") || json.equals("null")) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    /** A deep copy. */
    public static <T> T copy(Object object, Class<T> cls) {
        return gson.fromJson(gson.toJson(object), cls);
    }

    /** True for a non-empty string of digits. */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("[0-9]+");
    }
}
