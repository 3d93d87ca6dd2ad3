// Stand-in for a Firebase Realtime Database snapshot: one node of the in-memory tree, read through Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final Gson gson;
    private final String key;
    private final JsonElement value;

    DataSnapshot(Gson gson, String key, JsonElement value) {
        this.gson = gson;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : gson.fromJson(value, valueType);
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            // Keys sort in plain string order in this stub, unlike Firebase, which puts
            // integer-like keys first, in numeric order.
            for (Map.Entry<String, JsonElement> child : new TreeMap<>(value.getAsJsonObject().asMap()).entrySet()) {
                children.add(new DataSnapshot(gson, child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
