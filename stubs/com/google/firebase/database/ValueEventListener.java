// Stand-in for Firebase's ValueEventListener. The in-memory database never cancels a read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
