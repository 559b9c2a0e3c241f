/*
 * Looks up, filters and sorts lists by reading a public field that is named by a string, through
 * reflection. Lookups compare with Objects.equals, so a null value matches null fields, while
 * boxed types must match: an Integer 3 does not equal a Long 3.
 */
package com.evsafen.ui.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

/**
 * Lists of objects looked up and sorted by a public field.
 */
public class JieArrayListTools {

    private static Object getField(Object object, String key) {
        try {
            // getField finds public fields, inherited ones included; a private field or a missing
            // one becomes an IllegalArgumentException, and a null element throws
            // NullPointerException.
            return object.getClass().getField(key).get(object);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("no public field " + key, e);
        }
    }

    public static <T> ArrayList<T> getObjectArrayListByKey(String key, Object value, ArrayList<T> list) {
        ArrayList<T> result = new ArrayList<>();
        for (T object : list) {
            if (Objects.equals(getField(object, key), value)) {
                result.add(object);
            }
        }
        return result;
    }

    public static <T> T getObjectByKey(String key, Object value, ArrayList<T> list) {
        int index = getObjectIndexByKey(key, value, list);
        // -1 from the index search becomes null; a matching element that is itself null is also
        // returned as null.
        return index < 0 ? null : list.get(index);
    }

    public static int getObjectIndexByKey(String key, Object value, ArrayList<?> list) {
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(getField(list.get(i), key), value)) {
                return i;
            }
        }
        return -1;
    }

    public static int getObjectIndex(Object value, ArrayList<?> list) {
        // Uses equals on the whole object, unlike the field lookups above.
        return list.indexOf(value);
    }

    /** Sorts ascending by the field's value, which must be Comparable. */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> orderByKeyList(String key, ArrayList<T> list) {
        // The input list is copied and left unchanged. List.sort is stable, so equal keys keep
        // their order. A null field value throws.
        ArrayList<T> result = new ArrayList<>(list);
        result.sort((a, b) -> ((Comparable<Object>) getField(a, key)).compareTo(getField(b, key)));
        return result;
    }

    public static ArrayList<String> arrayToList(String[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    public static String[] listToStringArray(ArrayList<String> list) {
        return list.toArray(new String[0]);
    }

    public static void swap(ArrayList<?> list, int a, int b) {
        Collections.swap(list, a, b);
    }
}
