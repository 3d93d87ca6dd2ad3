/*
 * Runs when the duration-overtime alarm fires and a user is signed in. It checks whether the open
 * work record has passed its allowed length. If so, it closes that record at the deadline, uploads
 * it, keeps the returned id, and opens an overtime record that starts at the deadline. If the
 * deadline is still ahead, it re-arms the alarm. Both the check and the end time use
 * getOvertimeDeadline, so the record is always cut exactly at the time that was tested.
 */
package robin.urenapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import java.util.GregorianCalendar;

import robin.urenapp.AlarmHelper;
import robin.urenapp.ClockHelper;
import robin.urenapp.RepositoryProvider;
import robin.urenapp.WorkObjectStore;
import robin.urenapp.models.Settings;
import robin.urenapp.models.WorkObject;

public class DurationOvertimeBroadcastReceiver extends BroadcastReceiver {


    /**
     * Returns true when now plus 10 seconds is after the deadline, so an alarm that fires slightly
     * early still counts. For a 16:30:00 deadline, a firing at 16:29:55 gives 16:30:05 and returns
     * true; at 16:29:40 it gives 16:29:50 and returns false.
     */
    private boolean isOvertimeReached(Settings settings, WorkObject workObject) {
        GregorianCalendar overtimeDeadline = getOvertimeDeadline(settings, workObject);
        GregorianCalendar nowCalendar = new GregorianCalendar();
        nowCalendar.add(GregorianCalendar.SECOND, 10);
        if(nowCalendar.after(overtimeDeadline)) return true;
        return false;
    }

    /**
     * Deadline is start plus pause plus durationOverTimeHours and durationOverTimeMinutes, with
     * seconds and millis cut off. Pause is in millis here: start 08:00, pause 1,800,000 and 8 h 0
     * min give 16:30:00.
     */
    public static GregorianCalendar getOvertimeDeadline(Settings settings, WorkObject workObject) {
        GregorianCalendar deadlineCalendar = new GregorianCalendar();
        deadlineCalendar.setTimeInMillis(workObject.getStartTime().getTimeInMillis() + workObject.pause);
        deadlineCalendar.add(GregorianCalendar.HOUR, settings.durationOverTimeHours);
        deadlineCalendar.add(GregorianCalendar.MINUTE, settings.durationOverTimeMinutes);
        deadlineCalendar.set(GregorianCalendar.SECOND, 0);
        deadlineCalendar.set(GregorianCalendar.MILLISECOND, 0);
        return deadlineCalendar;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("DurationOvrtimeReceiver", "overtimeDurtionReceived");
        // Firebase calls the listener once on registration with the current state. The work runs
        // only when that state has a signed-in user, and the listener removes itself at once so
        // later auth changes don't repeat it. Without a user, nothing runs.
        FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                firebaseAuth.removeAuthStateListener(this);
                if (firebaseAuth.getCurrentUser() != null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "urenapp:My wakelook");
                    // Capped at 10 minutes (1000 * 60 * 10 ms); both callbacks release it.
                    wl.acquire(1000 * 60 * 10);

                    RepositoryProvider.getRepository().getSettings().subscribe((settings) -> {
                        WorkObject workObject = WorkObjectStore.load(context);
                        // Runs only when the feature is on, a record is open and that record is
                        // not already overtime. If this test fails, the alarm is not re-armed.
                        if(settings.durationOverTime && ! workObject.deleted && ! workObject.overtime) {
                            if (isOvertimeReached(settings, workObject)) {
                                // The end time is the computed deadline, not the moment the alarm
                                // ran, so a late alarm does not add minutes to the regular record.
                                GregorianCalendar workEndCalendar = getOvertimeDeadline(settings, workObject);
                                workObject.setEndTime(workEndCalendar, settings.round_off);
                                // The id returned by the upload is passed to saveOvertimeClockOut
                                // before the overtime record replaces the local one.
                                String objectId = RepositoryProvider.getRepository().saveWorkObject(workObject);
                                WorkObjectStore.saveOvertimeClockOut(context, objectId);
                                // The overtime record starts at the deadline's hour and minute;
                                // for a 16:30 deadline this is new WorkObject(16, 30, round_off).
                                WorkObject workObjectOvertime = new WorkObject(workEndCalendar.get(GregorianCalendar.HOUR_OF_DAY), workEndCalendar.get(GregorianCalendar.MINUTE), settings.round_off);
                                workObjectOvertime.overtime = true;
                                workObjectOvertime.percentage = settings.overTimePercentage;
                                workObjectOvertime.job = workObject.job;
                                workObjectOvertime.compensation = settings.compensation;
                                // After this save the local store holds the overtime record. A
                                // later run loads it, and the !overtime test stops a second split.
                                WorkObjectStore.save(workObjectOvertime, context);
                                ClockHelper.showNotification(context);
                                Log.d("DurationOvrtimeReceiver", "clock-in");
                            }
                            else {
                                // The deadline is not reached yet, so the alarm is armed again to
                                // check later.
                                AlarmHelper.scheduleOvertimeDuration(context);
                            }
                        }
                        wl.release();
                    }, (exception) -> {
                        // Re-armed on a settings error too, so the check is retried instead of
                        // being dropped.
                        AlarmHelper.scheduleOvertimeDuration(context);
                        wl.release();
                    });
                }
            }
        });

    }
}
