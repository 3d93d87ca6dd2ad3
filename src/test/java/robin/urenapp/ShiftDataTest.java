/*
 * Checks how shift data is stored. The open shift goes into Flutter's shared preferences, so both
 * sides read the same values. Settings, jobs and finished work objects go through the repository
 * to the signed-in user's branch of the database. Each test starts signed in, and the last one
 * signs out to show that the repository refuses to read or write without a user.
 */
package robin.urenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robin.urenapp.models.FirebaseWorkobject;
import robin.urenapp.models.Job;
import robin.urenapp.models.Settings;
import robin.urenapp.models.WorkObject;

/** The open shift in Flutter's store, and the shift data in Firebase. */
@RunWith(RobolectricTestRunner.class)
public class ShiftDataTest {
    private DatabaseReference user;

    @Before
    public void signIn() {
        user = TestData.signIn();
    }

    @Test
    public void anOpenShiftIsSharedWithFlutterWhole() {
        WorkObject shift = new WorkObject(8, 7, 15);
        shift.job = "job1";
        shift.pause = 1800000;
        shift.percentage = 150;
        shift.overtime = true;
        shift.distance = 12.5;
        shift.compensation = 0.21;
        // save writes every field and load reads them back, so each value set above must survive
        // unchanged, and a fresh shift is not deleted.
        WorkObjectStore.save(shift, TestData.context());

        WorkObject loaded = WorkObjectStore.load(TestData.context());
        assertEquals(shift.getStartTime().getTimeInMillis(), loaded.getStartTime().getTimeInMillis());
        assertEquals("job1", loaded.job);
        assertEquals(1800000, loaded.pause);
        assertEquals(150, loaded.percentage);
        assertTrue(loaded.overtime);
        assertFalse(loaded.deleted);
        assertEquals(12.5, loaded.distance, 0);
        assertEquals(0.21, loaded.compensation, 0);

        // The same store read under Flutter's keys: each entry carries the flutter. prefix, an int
        // is kept as a long, and a double is kept as a string that ends in its value.
        SharedPreferences flutter = TestData.context().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        assertEquals(150L, flutter.getLong("flutter.WORKOBJECT_PERCENTAGE", 0));
        assertEquals("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu12.5", flutter.getString("flutter.WORKOBJECT_DISTANCE", null));
        // If the key were absent, the default true would come back, so false proves that the value
        // was written.
        assertEquals(false, flutter.getBoolean("flutter.WORKOBJECT_SAVED", true));
    }

    @Test
    public void theRepositoryReadsSettingsAndJobsOfTheSignedInUser() {
        // Before any settings are written, the repository yields round_off 15 and an active flag.
        Settings settings = RepositoryProvider.getRepository().getSettings().blockingSingle();
        assertEquals(15, settings.round_off);
        assertTrue(settings.isActive);

        settings.round_off = 5;
        // setPauze takes minutes and getPauze returns milliseconds, so 30 becomes 1800000.
        settings.setPauze(30);
        user.child("settings").setValue(settings);
        Settings stored = RepositoryProvider.getRepository().getSettings().blockingSingle();
        assertEquals(5, stored.round_off);
        assertEquals(1800000, stored.getPauze());

        // b is written before a, yet the first job emitted is a, so jobs come ordered by key
        // rather than by write order or name.
        user.child("jobs").child("b").setValue(new Job("", "Bakkerij", 0xff00ff00, 11, 0));
        user.child("jobs").child("a").setValue(new Job("", "Kantoor", 0xffff0000, 12, 0));
        Job first = RepositoryProvider.getRepository().getJobs().take(1L).singleOrError().blockingGet();
        assertEquals("a", first.id);
        assertEquals("Kantoor", first.name);

        List<Job> found = new ArrayList<>();
        RepositoryProvider.getRepository().getJob("b").onResult(found::add, error -> { });
        // An unknown id still yields a job, named ? with wage 0, rather than an error.
        RepositoryProvider.getRepository().getJob("gone").onResult(found::add, error -> { });
        assertEquals("Bakkerij", found.get(0).name);
        assertEquals("?", found.get(1).name);
        assertEquals(0, found.get(1).wage, 0);
    }

    @Test
    public void aSavedWorkObjectIsReadBackUnderItsKey() {
        WorkObject shift = new WorkObject(8, 0, 15);
        shift.distance = 3;
        // The first save creates a key; saving again with that key as the id writes over the same
        // entry, so only one work object exists.
        String key = RepositoryProvider.getRepository().saveWorkObject(shift);
        assertNotNull(key);
        shift.id = key;
        shift.comment = "nagekeken";
        assertEquals(key, RepositoryProvider.getRepository().saveWorkObject(shift));

        List<FirebaseWorkobject> saved = TestData.savedWorkObjects();
        assertEquals(1, saved.size());
        assertEquals("nagekeken", saved.get(0).comment);
        assertEquals(shift.getStartTime().getTimeInMillis(), saved.get(0).start);
        assertEquals(3, saved.get(0).distance, 0);
    }

    @Test
    public void nothingIsReadOrSavedWithoutAUser() {
        // Once signed out, both reads fail through their error callbacks and saving throws
        // IllegalStateException.
        FirebaseAuth.getInstance().signOut();
        List<Throwable> errors = new ArrayList<>();
        RepositoryProvider.getRepository().getSettings().subscribe(settings -> { }, errors::add);
        RepositoryProvider.getRepository().getJob("a").onResult(job -> { }, errors::add);
        assertEquals(2, errors.size());
        try {
            RepositoryProvider.getRepository().saveWorkObject(new WorkObject(8, 0, 15));
            throw new AssertionError("saved without a user");
        } catch (IllegalStateException expected) {
        }
    }
}
