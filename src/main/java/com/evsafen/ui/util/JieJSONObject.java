/*
 * Parses text once with org.json's tokenizer into either a root object or a root array. Nested
 * objects and array elements are wrapped through the private constructor, so every lookup returns
 * a usable wrapper. Getters rely on the opt methods, so absent or mistyped values fall back to
 * defaults instead of throwing.
 */
package com.evsafen.ui.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * A JSON object or array. A missing key gives an empty value; text that is no JSON throws an
 * IllegalArgumentException.
 */
public class JieJSONObject {

    /**
     * Both roots start empty, and parsing fills only one of them; for array text, key lookups
     * therefore see an empty object and return defaults.
     */
    private JSONObject jsonObject = new JSONObject();
    private JSONArray jsonArray = new JSONArray();

    public JieJSONObject(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                jsonObject = (JSONObject) value;
            } else if (value instanceof JSONArray) {
                jsonArray = (JSONArray) value;
            } else {
                throw new IllegalArgumentException("not a JSON object or array");
            }
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JieJSONObject(JSONObject jsonObject) {
        // A null value, such as a missing nested key, keeps the empty object, so chained lookups
        // like getObject("a").getString("b") return "" rather than failing.
        if (jsonObject != null) {
            this.jsonObject = jsonObject;
        }
    }

    private static ArrayList<JieJSONObject> toList(JSONArray array) {
        ArrayList<JieJSONObject> list = new ArrayList<>();
        // A null array, from a missing key, gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element that is not an object, such as a number, becomes an empty wrapper, so the
            // list length always equals the array length.
            list.add(new JieJSONObject(array.optJSONObject(i)));
        }
        return list;
    }

    /** The elements of the root array. */
    public ArrayList<JieJSONObject> getJSONArrayList() {
        return toList(jsonArray);
    }

    public ArrayList<JieJSONObject> getJSONArrayList(String key) {
        return toList(jsonObject.optJSONArray(key));
    }

    public JieJSONObject getObject(String key) {
        return new JieJSONObject(jsonObject.optJSONObject(key));
    }

    public String getString(String key) {
        // isNull is true both for a missing key and for an explicit JSON null, and both give an
        // empty string.
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key);
    }

    public int getInt(String key) {
        // Gives 0 when the key is missing or not numeric.
        return jsonObject.optInt(key);
    }

    public double getDouble(String key) {
        // Gives NaN when the key is missing or not numeric.
        return jsonObject.optDouble(key);
    }

    public boolean getBoolean(String key) {
        return jsonObject.optBoolean(key);
    }

    public boolean contains(String key) {
        // True even when the value is JSON null, whereas getString treats such a key like a
        // missing one.
        return jsonObject.has(key);
    }

    /**
     * Hands out the live object, so changes made through it show up in this wrapper.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
