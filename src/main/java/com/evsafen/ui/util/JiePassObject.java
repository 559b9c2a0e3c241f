/*
 * Wraps a varargs array and reads it by position, returning null for absent slots instead of
 * throwing.
 */
package com.evsafen.ui.util;

/**
 * The objects handed from one screen or callback to the next, by index, in memory.
 */
public class JiePassObject {

    private final Object[] objects;

    public JiePassObject(Object... objects) {
        // An explicit null array becomes empty, so lookups stay in range.
        this.objects = objects == null ? new Object[0] : objects;
    }

    public Object getObject(int index) {
        return index >= 0 && index < objects.length ? objects[index] : null;
    }

    public String getString(int index) {
        Object object = getObject(index);
        return object == null ? null : object.toString();
    }

    public int getInt(int index) {
        Object object = getObject(index);
        // A Double 3.7 truncates to 3; other objects are parsed from their text, so the string
        // "42" gives 42.
        return object instanceof Number ? ((Number) object).intValue() : Integer.parseInt(object.toString());
    }

    public boolean contains(int index) {
        // A stored null counts as absent.
        return getObject(index) != null;
    }
}
