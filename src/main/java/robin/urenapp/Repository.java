/*
 * Wraps Firebase Realtime Database reads and writes below the signed-in user's node. Reads are
 * RxJava Observables that attach a single-value listener only when subscribed, emit what the
 * snapshot holds, and then complete. A cancelled read becomes an error through the shared Read
 * base. The current user is looked up on every call: with no user signed in, reads fail through
 * onError, because the throw happens inside Observable.create, while saveWorkObject throws to its
 * caller.
 */
package robin.urenapp;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

import robin.urenapp.models.Job;
import robin.urenapp.models.Settings;
import robin.urenapp.models.WorkObject;

/**
 * The shift data in Firebase, scoped to the signed-in user: users/<uid>/settings, jobs/<id> and
 * workobjects/<id>.
 */
public class Repository {
    /** A single answer that is handed to one of two callbacks. */
    public interface Request<T> {
        void onResult(Consumer<T> onSuccess, Consumer<Throwable> onError);
    }

    private DatabaseReference userReference() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            throw new IllegalStateException("No user is signed in");
        }
        return FirebaseDatabase.getInstance().getReference("users").child(user.getUid());
    }

    /**
     * Keeps the emitter so the shared onCancelled can end the stream with the database error as an
     * exception; each subclass supplies onDataChange.
     */
    private static abstract class Read implements ValueEventListener {
        private final ObservableEmitter<?> emitter;

        Read(ObservableEmitter<?> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onCancelled(DatabaseError error) {
            emitter.onError(error.toException());
        }
    }

    /** The stored settings once; a user with none stored gets the defaults. */
    public Observable<Settings> getSettings() {
        // A single-value listener fires once and then detaches, so later changes to the settings
        // are never emitted.
        return Observable.create(emitter -> userReference().child("settings").addListenerForSingleValueEvent(new Read(emitter) {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Settings settings = snapshot.getValue(Settings.class);
                // A missing settings node makes getValue return null, and a new Settings with its
                // defaults is emitted in its place.
                emitter.onNext(settings != null ? settings : new Settings());
                emitter.onComplete();
            }
        }));
    }

    /** The user's jobs in key order; the key is the job's id. */
    public Observable<Job> getJobs() {
        return Observable.create(emitter -> userReference().child("jobs").addListenerForSingleValueEvent(new Read(emitter) {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    Job job = child.getValue(Job.class);
                    // The id is taken from the child key after mapping and overwrites whatever
                    // getValue put there.
                    job.id = child.getKey();
                    emitter.onNext(job);
                }
                emitter.onComplete();
            }
        }));
    }

    /** The job with this id, or Job.empty() when no job has it. */
    public Request<Job> getJob(String id) {
        // All jobs are read and the first with a matching id is kept. first() emits Job.empty()
        // when none match, and a read error goes to onError. Nothing runs until onResult is
        // called.
        return (onSuccess, onError) -> getJobs().filter(job -> job.id.equals(id)).first(Job.empty())
                .subscribe(onSuccess, onError);
    }

    /** Stores the work object under a new key when its id is empty, else under its id; returns the key. */
    public String saveWorkObject(WorkObject workObject) {
        DatabaseReference workObjects = userReference().child("workobjects");
        // push() creates a new unique key. An existing id writes to that key instead, and setValue
        // replaces the whole stored node there.
        DatabaseReference reference = workObject.id.isEmpty() ? workObjects.push() : workObjects.child(workObject.id);
        // The write is not awaited, so the key is returned while the write may still be pending.
        reference.setValue(workObject.toFirebaseWorkobject());
        return reference.getKey();
    }
}
