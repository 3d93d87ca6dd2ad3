/*
 * Helpers that set up data as the Dart side and Firebase would, and read back what the app stored.
 * Each test gets a fresh users node, and channel calls are made as Dart would, with the replies
 * caught in an Answer.
 */
package robin.urenapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import robin.urenapp.models.FirebaseWorkobject;
import robin.urenapp.models.WorkObject;

/** What the Flutter side and Firebase would hold, for the tests. */
class TestData {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs a new user in, so each test starts with an empty part of the database. */
    static DatabaseReference signIn() {
        // Each sign-in makes a new random uid, so user() then points at a node that no earlier
        // test has written.
        FirebaseAuth.getInstance().signInAnonymously();
        return user();
    }

    static DatabaseReference user() {
        // Throws NullPointerException if no user is signed in, since getCurrentUser is null until
        // signIn runs.
        return FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The work objects saved to the repository, in key order. */
    static List<FirebaseWorkobject> savedWorkObjects() {
        List<FirebaseWorkobject> saved = new ArrayList<>();
        // The list is filled before it is returned only because this database calls onDataChange
        // at once; onCancelled stays empty because no read is ever cancelled here.
        user().child("workobjects").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Children come in string key order, so push keys made by the counter, such as
                // -K0000000001 then -K0000000002, come back in the order they were pushed.
                snapshot.getChildren().forEach(child -> saved.add(child.getValue(FirebaseWorkobject.class)));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return saved;
    }

    /** Stores an open shift that started at the given time. */
    static WorkObject openShift(GregorianCalendar start, String job) {
        WorkObject shift = new WorkObject(start, new GregorianCalendar(), "", 0, 100, job, "", false, 0, 0);
        WorkObjectStore.save(shift, context());
        return shift;
    }

    /** The alarm armed for this receiver, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // Returns the first scheduled alarm whose PendingIntent's saved intent names the receiver,
        // matched by full class name.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    static Answer call(BinaryMessenger messenger, String channel, String method, Object arguments) {
        Answer answer = new Answer();
        // The channel name gets a prefix, so "x" becomes "robin.urenapp/x". The Answer is filled
        // only if the handler replies before returning, and a channel with no handler sets
        // notImplemented.
        messenger.callFromDart("robin.urenapp/" + channel, method, arguments, answer);
        return answer;
    }

    /**
     * Only success sets answered; error just stores its code in value, so a test tells an error by
     * value being set while answered stays false.
     */
    static class Answer implements MethodChannel.Result {
        boolean answered;
        boolean notImplemented;
        Object value;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            value = errorCode;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
