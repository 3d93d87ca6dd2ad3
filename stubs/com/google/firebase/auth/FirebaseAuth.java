// Stand-in for Firebase Auth (sign-in, not rebuilt here): there is no user until the Dart side signs
// one in with signInAnonymously. A new listener is told the current state at once, as Firebase does,
// and every listener is told when the user changes.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns nothing and signs in at once in this stub, unlike Firebase, whose signInAnonymously
     * returns a Task that completes later.
     */
    public void signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
        notifyListeners();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }
}
