// Stand-in for a Firebase Realtime Database reference: a path into FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.get(path.size() - 1);
    }

    /** Stores the value's fields as a subtree here, making the parents on the way. */
    public void setValue(Object value) {
        JsonObject node = database.root;
        for (String segment : path.subList(0, path.size() - 1)) {
            JsonElement next = node.get(segment);
            if (next == null || !next.isJsonObject()) {
                next = new JsonObject();
                node.add(segment, next);
            }
            node = next.getAsJsonObject();
        }
        // A null value is stored here as a JSON null, where Firebase removes the node instead.
        node.add(getKey(), database.gson.toJsonTree(value));
    }

    /** Reads what is here now; a path with nothing stored gives a snapshot whose value is null. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        JsonElement node = database.root;
        for (String segment : path) {
            node = node.isJsonObject() ? node.getAsJsonObject().get(segment) : null;
            if (node == null) {
                break;
            }
        }
        // The listener runs at once, before this method returns, while Firebase calls it later on
        // the main thread.
        listener.onDataChange(new DataSnapshot(database.gson, getKey(), node == null ? null : node.deepCopy()));
    }
}
