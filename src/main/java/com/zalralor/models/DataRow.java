/*
 * Holds one JSON object's top-level fields as strings, built from a single object or from the text
 * of a JSON array, and read back by string-resource id.
 */
package com.zalralor.models;

import com.zalralor.helpers.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An item's fields by key name, as the backend sends them.
 */
public class DataRow {

    private final Map<String, String> values = new HashMap<>();

    public DataRow(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString keeps every value as text, so numbers and nested objects are stored in
            // their string form.
            values.put(key, json.optString(key));
        }
    }

    public static List<DataRow> fromJsonArray(String json) throws JSONException {
        // Throws JSONException when the text is not an array or an element is not an object.
        JSONArray array = new JSONArray(json);
        List<DataRow> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(new DataRow(array.getJSONObject(i)));
        }
        return rows;
    }

    /**
     * The field named by the string resource keyResId, or null.
     */
    public String getValue(int keyResId) {
        return values.get(App.get().getString(keyResId));
    }
}
