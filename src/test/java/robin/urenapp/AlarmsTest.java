/*
 * Runs the alarm flow under Robolectric. Each test stores settings, arms an alarm through
 * AlarmHelper, fires it through the shadow AlarmManager, and idles the main looper so the receiver
 * and the work it posts finish before the assertions. Results are read from the stored work
 * object, the saved Firebase work objects, the shadow notification manager and the alarms that are
 * armed. The fixture signs a user in with one job and settings whose weekday start hours run from
 * 1 to 7.
 */
package robin.urenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import robin.urenapp.models.FirebaseWorkobject;
import robin.urenapp.models.Job;
import robin.urenapp.models.Settings;
import robin.urenapp.models.WorkObject;
import robin.urenapp.receivers.ClockInBroadcastReceiver;
import robin.urenapp.receivers.DurationOvertimeBroadcastReceiver;
import robin.urenapp.receivers.OvertimeBroadcastReceiver;

/** The alarms, each fired as AlarmManager would, and the receivers they reach. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    private DatabaseReference user;
    private Settings settings;

    @Before
    public void signIn() {
        // The returned reference is where the test writes the jobs and settings that the receivers
        // then read.
        user = TestData.signIn();
        // One job, keyed job1, for the clock-in and overtime receivers to pick up.
        user.child("jobs").child("job1").setValue(new Job("", "Werk", 0xff2196f3, 12, 0));
        settings = new Settings();
        // Start hours run from 1 for Monday to 7 for Sunday, so a start's hour shows which weekday
        // index produced it.
        settings.uurArray = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
        settings.round_off = 1;
    }

    private void store(Settings settings) {
        user.child("settings").setValue(settings);
    }

    private void fire(Class<?> receiver) {
        // Runs the PendingIntent armed for that receiver as if AlarmManager had gone off,
        // regardless of its trigger time.
        shadowOf((AlarmManager) TestData.context().getSystemService(Context.ALARM_SERVICE)).fireAlarm(TestData.alarmFor(receiver));
        // Idling lets the receiver and the callbacks it posts to the main looper run to the end.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seconds and milliseconds are zeroed to give whole-minute times, as the exact equality checks
     * on saved start and end times require.
     */
    private static GregorianCalendar minutesAgo(int minutes) {
        GregorianCalendar time = new GregorianCalendar();
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.MINUTE, -minutes);
        return time;
    }

    private static String overtimeClockOutId() {
        // Read from the raw Flutter store, so the key carries the flutter. prefix that
        // FlutterPreferences adds.
        return TestData.context().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.OVERTIME_CLOCK_OUT_ID_STRING", null);
    }

    @Test
    public void theClockInAlarmOpensTodaysShift() {
        settings.round_off = 15;
        settings.setPauze(30);
        settings.distance = 12.5;
        settings.compensation = 0.21;
        store(settings);
        AlarmHelper.scheduleClockIn(TestData.context());
        // Fired at once, even though the armed time may lie later today or on another day.
        fire(ClockInBroadcastReceiver.class);

        WorkObject shift = WorkObjectStore.load(TestData.context());
        assertFalse(shift.deleted);
        // the hours in uurArray are 1 for Monday ... 7 for Sunday
        assertEquals(LocalDate.now().getDayOfWeek().getValue(), shift.getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(LocalDate.now().getDayOfMonth(), shift.getStartTime().get(Calendar.DAY_OF_MONTH));
        assertEquals("job1", shift.job);
        // Pause of 30 minutes is stored as 30 × 60000 = 1800000 milliseconds.
        assertEquals(1800000, shift.pause);
        assertEquals(12.5, shift.distance, 0);
        assertEquals(0.21, shift.compensation, 0);
        NotificationManager notifications = (NotificationManager) TestData.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(564));
        // The clock-in alarm re-arms itself for the next start, and the new open shift also arms
        // its duration-overtime alarm.
        assertNotNull(TestData.alarmFor(ClockInBroadcastReceiver.class));
        assertNotNull(TestData.alarmFor(DurationOvertimeBroadcastReceiver.class));
        // The wake lock taken while the receiver works must be released once it is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aClockInThatFindsNoJobStillArmsTheNextOne() {
        // A second sign-in yields a user with no stored jobs, so the clock-in finds no job.
        user = TestData.signIn();
        store(settings);
        AlarmHelper.scheduleClockIn(TestData.context());
        fire(ClockInBroadcastReceiver.class);
        // No shift is opened, so the stored work object stays deleted, yet the next clock-in is
        // still armed.
        assertTrue(WorkObjectStore.load(TestData.context()).deleted);
        assertNotNull(TestData.alarmFor(ClockInBroadcastReceiver.class));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theNextClockInReadsMondayFirstAndSkipsFreeDaysAndPastStarts() {
        // Saturday, at index 5, is the only free day.
        settings.dagen = Arrays.asList(true, true, true, true, true, false, true);
        // Sunday 2026-12-13 05:00: Sunday's own start, 07:00, is still ahead
        GregorianCalendar next = AlarmHelper.nextClockIn(settings, new GregorianCalendar(2026, Calendar.DECEMBER, 13, 5, 0));
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 13, 7, 0).getTime(), next.getTime());
        // Monday 2026-12-14 00:30: Monday's start, 01:00
        next = AlarmHelper.nextClockIn(settings, new GregorianCalendar(2026, Calendar.DECEMBER, 14, 0, 30));
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 14, 1, 0).getTime(), next.getTime());
        // Friday 2026-12-18 09:00: past Friday's start, Saturday is free, so Sunday 07:00
        next = AlarmHelper.nextClockIn(settings, new GregorianCalendar(2026, Calendar.DECEMBER, 18, 9, 0));
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 20, 7, 0).getTime(), next.getTime());

        // Inactive settings make scheduleClockIn cancel instead of arm, so no clock-in alarm
        // remains.
        settings.isActive = false;
        store(settings);
        AlarmHelper.scheduleClockIn(TestData.context());
        assertNull(TestData.alarmFor(ClockInBroadcastReceiver.class));
    }

    @Test
    public void theOvertimeAlarmSplitsAnOpenShiftNow() {
        settings.overTime = true;
        settings.overTimePercentage = 150;
        store(settings);
        // A shift that began two hours ago is open when the alarm fires.
        TestData.openShift(minutesAgo(120), "job1");
        AlarmHelper.scheduleOvertime(TestData.context());
        // The saved end time must fall between this moment and the read after firing.
        long before = System.currentTimeMillis();
        fire(OvertimeBroadcastReceiver.class);

        List<FirebaseWorkobject> saved = TestData.savedWorkObjects();
        assertEquals(1, saved.size());
        // The part up to now is saved as ordinary time, ending at the moment the alarm fired.
        assertFalse(saved.get(0).overtime);
        assertTrue(saved.get(0).end >= before && saved.get(0).end <= System.currentTimeMillis());
        // An id is recorded in the Flutter store once the split is made.
        assertNotNull(overtimeClockOutId());
        // The stored open shift is now the overtime part, at 150 percent and for the same job.
        WorkObject overtime = WorkObjectStore.load(TestData.context());
        assertTrue(overtime.overtime);
        assertFalse(overtime.deleted);
        assertEquals(150, overtime.percentage);
        assertEquals("job1", overtime.job);
        assertNotNull(TestData.alarmFor(OvertimeBroadcastReceiver.class));

        // without the overtime setting the alarm is armed again all the same
        settings.overTime = false;
        store(settings);
        // The receiver re-arms the alarm before it looks at the overtime setting, since the alarm
        // is still armed with overTime off.
        fire(OvertimeBroadcastReceiver.class);
        assertNotNull(TestData.alarmFor(OvertimeBroadcastReceiver.class));
    }

    @Test
    public void aClosedOrOvertimeShiftIsLeftAlone() {
        settings.overTime = true;
        settings.durationOverTime = true;
        store(settings);
        // Two shifts the receivers must leave alone: one already closed and one already marked as
        // overtime.
        WorkObject closed = new WorkObject(minutesAgo(600), new GregorianCalendar(), "", 0, 100, "job1", "", false, 0, 0);
        closed.deleted = true;
        WorkObject overtime = new WorkObject(minutesAgo(600), new GregorianCalendar(), "", 0, 150, "job1", "", true, 0, 0);
        for (WorkObject shift : Arrays.asList(closed, overtime)) {
            WorkObjectStore.save(shift, TestData.context());
            // Broadcasts reach both receivers directly, with no alarm armed.
            TestData.context().sendBroadcast(new Intent(TestData.context(), OvertimeBroadcastReceiver.class));
            TestData.context().sendBroadcast(new Intent(TestData.context(), DurationOvertimeBroadcastReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Neither receiver saved a split for either shift.
        assertTrue(TestData.savedWorkObjects().isEmpty());
    }

    @Test
    public void theDurationAlarmSplitsAtTheDeadlineOrWaitsForIt() {
        settings.durationOverTime = true;
        settings.durationOverTimeHours = 8;
        settings.durationOverTimeMinutes = 0;
        store(settings);
        // A shift opened this minute with 30 minutes of pause.
        WorkObject shift = TestData.openShift(minutesAgo(0), "job1");
        shift.pause = 1800000;
        WorkObjectStore.save(shift, TestData.context());
        AlarmHelper.scheduleOvertimeDuration(TestData.context());
        // Deadline = start + (8 × 60 + 30) minutes = start + 510 × 60000 ms, which is the 8-hour
        // limit plus the 30-minute pause.
        long deadline = shift.getStartTime().getTimeInMillis() + (8 * 60 + 30) * 60000L;
        assertEquals(deadline, TestData.alarmFor(DurationOvertimeBroadcastReceiver.class).getTriggerAtMs());
        // Firing before the deadline changes nothing: the alarm is armed again for the same time
        // and nothing is saved.
        fire(DurationOvertimeBroadcastReceiver.class);
        assertEquals(deadline, TestData.alarmFor(DurationOvertimeBroadcastReceiver.class).getTriggerAtMs());
        assertTrue(TestData.savedWorkObjects().isEmpty());

        // started 8 h 30 min before this minute, with 30 min of pause: the deadline has just passed
        GregorianCalendar thisMinute = minutesAgo(0);
        GregorianCalendar start = (GregorianCalendar) thisMinute.clone();
        start.add(Calendar.MINUTE, -(8 * 60 + 30));
        // Start 510 minutes before this minute with 30 minutes of pause, so 480 minutes have been
        // worked, exactly the 8-hour limit.
        WorkObjectStore.save(new WorkObject(start, new GregorianCalendar(), "", 1800000, 100, "job1", "", false, 0, 0), TestData.context());
        fire(DurationOvertimeBroadcastReceiver.class);
        List<FirebaseWorkobject> saved = TestData.savedWorkObjects();
        assertEquals(1, saved.size());
        // The split falls on the deadline, which is this minute, both as the saved end and as the
        // new overtime start.
        assertEquals(thisMinute.getTimeInMillis(), saved.get(0).end);
        WorkObject overtime = WorkObjectStore.load(TestData.context());
        assertTrue(overtime.overtime);
        assertEquals(thisMinute.getTimeInMillis(), overtime.getStartTime().getTimeInMillis());
    }

    @Test
    public void afterBootTheAlarmsAndTheNotificationComeBackOnceAUserIsSignedIn() {
        // With no user signed in, the boot broadcast arms no clock-in alarm.
        FirebaseAuth.getInstance().signOut();
        TestData.openShift(minutesAgo(60), "job1");
        TestData.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestData.alarmFor(ClockInBroadcastReceiver.class));

        // Signing in afterwards is enough to bring back the alarms and the open shift's
        // notification, with no second boot broadcast.
        FirebaseAuth.getInstance().signInAnonymously();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(TestData.alarmFor(ClockInBroadcastReceiver.class));
        assertNotNull(TestData.alarmFor(OvertimeBroadcastReceiver.class));
        NotificationManager notifications = (NotificationManager) TestData.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(564));
    }
}
