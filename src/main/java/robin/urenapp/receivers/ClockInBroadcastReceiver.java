/*
 * Handles the scheduled clock-in alarm. It holds a partial wake lock, waits until both the
 * settings and the first job have arrived, and builds the day's work record from that weekday's
 * configured start hour and minute. It then saves the record locally, shows the clock
 * notification, arms the duration-overtime alarm and the next clock-in alarm, and refreshes the
 * widgets. If either source fails, only the next clock-in alarm is armed.
 */
package robin.urenapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import io.reactivex.Single;

import java.util.GregorianCalendar;

import robin.urenapp.AlarmHelper;
import robin.urenapp.ClockHelper;
import robin.urenapp.RepositoryProvider;
import robin.urenapp.WorkObjectStore;
import robin.urenapp.models.Job;
import robin.urenapp.models.Settings;
import robin.urenapp.models.WorkObject;
import robin.urenapp.widget.WidgetProvider;

public class ClockInBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("ClockInReceiver", "clock-in broadcast!");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "urenapp:My wakelook");
        // Held with no timeout; only the two subscribe callbacks release it, so every way out of
        // the chain must end with release().
        wl.acquire();

        // Combine the settings with the first job before clocking in
        Single.zip(RepositoryProvider.getRepository().getSettings().firstOrError(), RepositoryProvider.getRepository().getJobs().take(1L).singleOrError(), (settings, job) -> new Object[] { settings, job } ).subscribe(params -> {
            // The zip function packs the array in a fixed order: index 0 holds the settings and
            // index 1 holds the job.
            Settings settings = (Settings) params[0];
            Job job = (Job) params[1];
            GregorianCalendar calendar = new GregorianCalendar();
            // The per-weekday lists start on Monday: Monday reads index 0, Sunday index 6.
            WorkObject workObject = new WorkObject(settings.uurArray.get(AlarmHelper.dayIndex(calendar)), settings.minutenArray.get(AlarmHelper.dayIndex(calendar)), settings.round_off);
            // Only the first job from the jobs stream is used, so a user with several jobs is
            // always clocked in on that one.
            workObject.job = job.id;
            workObject.pause = settings.getPauze();
            workObject.distance = settings.distance;
            workObject.compensation = settings.compensation;
            WorkObjectStore.save(workObject, context);
            ClockHelper.showNotification(context);
            Log.d("ClockInReceiver", "clock-in");
            AlarmHelper.scheduleOvertimeDuration(context);
            // Armed again after each clock-in, so every fired alarm schedules its successor.
            AlarmHelper.scheduleClockIn(context);
            WidgetProvider.sendUpdate(context);
            wl.release();
        }, (exception) -> {
            // This captures where the error lambda sits, not where the failure happened; the
            // failure's own trace is logged through the third argument.
            StackTraceElement st = new Exception().getStackTrace()[0];
            Log.e("ClockInReceiver", "clock-in failed at " + st, exception);
            // No shift today, but the chain of clock-in alarms goes on.
            AlarmHelper.scheduleClockIn(context);
            wl.release();
        });
    }
}
