/*
 * A HashMap from names to untyped values, with typed getters. It can be built from name/value
 * pairs or copied from an Android Bundle.
 */
package flipboard.model;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

/** A JSON object: names to strings, numbers, booleans, lists and nested maps. */
public class FLObject extends HashMap<String, Object> {
    public FLObject() {
    }

    /** Takes names and values in turn. */
    public FLObject(Object... namesAndValues) {
        // The loop stops before the last element, so an odd trailing name is dropped: ("a", 1,
        // "b") puts only a=1. Names go through String.valueOf, so a null name becomes "null".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
        }
    }

    public FLObject(Bundle bundle) {
        for (String key : bundle.keySet()) {
            put(key, bundle.get(key));
        }
    }

    public void set(String name, Object value) {
        put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        // Any non-null value is turned into text, so the number 3 gives "3".
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String name) {
        // The cast is unchecked, so a wrong element type fails only when an element is used.
        return (List<T>) get(name);
    }

    /** The boolean held under the name, or defaultValue when none is. */
    public boolean getBoolean(String name, boolean defaultValue) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
