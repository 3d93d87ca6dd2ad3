// Stand-in for the Firebase Realtime Database (a server that can't be had here): one small in-memory
// JSON tree per process. Gson turns stored beans into tree values and back.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collections;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    final JsonObject root = new JsonObject();
    final Gson gson = new Gson();
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Collections.emptyList()).child(path);
    }

    /** Push keys sort in the order they were made, as Firebase's do. */
    String nextPushKey() {
        // A counter in this stub, unlike Firebase, whose push keys encode the time and random
        // characters.
        return String.format("-K%010d", ++pushCount);
    }
}
