/*
 * Works out when the clock-in, fixed-time overtime and duration-overtime alarms should fire, and
 * arms them through AlarmManager. Each schedule method reads the settings once from the
 * repository, computes a time, and passes that time with its receiver's PendingIntent to set().
 * set() then picks the exact or inexact variant the device allows. Errors from the settings read
 * are ignored, so a failed read leaves any earlier alarm exactly as it was.
 */
package robin.urenapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import robin.urenapp.models.Settings;
import robin.urenapp.models.WorkObject;
import robin.urenapp.receivers.ClockInBroadcastReceiver;
import robin.urenapp.receivers.DurationOvertimeBroadcastReceiver;
import robin.urenapp.receivers.OvertimeBroadcastReceiver;

/**
 * Arms the clock-in, overtime and duration-overtime alarms. Each alarm has its own broadcast
 * PendingIntent for its receiver, so arming one again replaces only that one.
 */
public class AlarmHelper {
    /**
     * The index into Settings' per-weekday lists: Monday 0 ... Sunday 6.
     */
    public static int dayIndex(Calendar calendar) {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and adding 5 mod 7 turns Monday 2 into 0
        // and Sunday 1 into 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * The next workday start after now, or null when no day is a workday.
     */
    static GregorianCalendar nextClockIn(Settings settings, GregorianCalendar now) {
        // Day runs from 0 to 7, which is eight days. Today counts while its start is still ahead,
        // and when today's start has passed and it is the only workday, the same weekday next week
        // is still reached.
        for (int day = 0; day <= 7; day++) {
            // Cloned so that now stays unchanged for the after() test below.
            GregorianCalendar start = (GregorianCalendar) now.clone();
            start.add(Calendar.DAY_OF_MONTH, day);
            int index = dayIndex(start);
            // uurArray, minutenArray and dagen are read at the same index, so each needs at least
            // seven entries or get() throws.
            start.set(Calendar.HOUR_OF_DAY, settings.uurArray.get(index));
            start.set(Calendar.MINUTE, settings.minutenArray.get(index));
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // after() is strict, so a start exactly equal to now is skipped in favour of a later
            // one.
            if (settings.dagen.get(index) && start.after(now)) {
                return start;
            }
        }
        return null;
    }

    public static void scheduleClockIn(Context context) {
        RepositoryProvider.getRepository().getSettings().subscribe(settings -> {
            // Built before the decision so the same intent can either be armed or cancelled.
            PendingIntent pendingIntent = pendingIntent(context, ClockInBroadcastReceiver.class);
            GregorianCalendar next = nextClockIn(settings, new GregorianCalendar());
            if (settings.isActive && next != null) {
                set(context, next, pendingIntent);
            } else {
                // Inactive settings or no workday at all cancel the clock-in alarm, so an older
                // one does not stay armed.
                alarmManager(context).cancel(pendingIntent);
            }
        }, error -> { });
    }

    /**
     * Daily at overTimeHours:overTimeMinutes; the receiver checks settings.overTime itself.
     */
    public static void scheduleOvertime(Context context) {
        RepositoryProvider.getRepository().getSettings().subscribe(settings -> {
            GregorianCalendar now = new GregorianCalendar();
            GregorianCalendar next = (GregorianCalendar) now.clone();
            next.set(Calendar.HOUR_OF_DAY, settings.overTimeHours);
            next.set(Calendar.MINUTE, settings.overTimeMinutes);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            // A time at or before now moves to tomorrow; for example, 17:00 computed at 18:30
            // fires at 17:00 the next day.
            if (!next.after(now)) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            set(context, next, pendingIntent(context, OvertimeBroadcastReceiver.class));
        }, error -> { });
    }

    /**
     * At the duration-overtime deadline of the stored shift, while one is open.
     */
    public static void scheduleOvertimeDuration(Context context) {
        RepositoryProvider.getRepository().getSettings().subscribe(settings -> {
            WorkObject workObject = WorkObjectStore.load(context);
            // A deleted work object means no shift is open, so nothing is armed here and an
            // earlier duration alarm is not cancelled.
            if (!workObject.deleted) {
                set(context, DurationOvertimeBroadcastReceiver.getOvertimeDeadline(settings, workObject),
                        pendingIntent(context, DurationOvertimeBroadcastReceiver.class));
            }
        }, error -> { });
    }

    public static boolean canScheduleExact(Context context) {
        // Below API level S no exact-alarm permission check exists, so exact alarms are always
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarmManager(context).canScheduleExactAlarms();
        }
        return true;
    }

    public static boolean isBatteryOptimizationIgnored(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return true;
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pendingIntent(Context context, Class<?> receiver) {
        // PendingIntents match on their component, so request code 0 is shared while each receiver
        // class still gets its own intent, which FLAG_UPDATE_CURRENT reuses.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * RTC_WAKEUP and allowed while idle; exact only where canScheduleExact says so, since Android 12
     * and later refuse an exact alarm otherwise.
     */
    private static void set(Context context, GregorianCalendar time, PendingIntent pendingIntent) {
        AlarmManager alarmManager = alarmManager(context);
        // Below M there is no allow-while-idle variant, so plain setExact is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        } else if (canScheduleExact(context)) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        }
    }
}
