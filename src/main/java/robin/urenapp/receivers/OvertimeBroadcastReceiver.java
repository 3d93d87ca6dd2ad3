/*
 * Runs when the overtime alarm fires and a user is signed in. It closes the open record at the
 * current time, uploads it, keeps the returned id, and opens an overtime record that starts at the
 * same moment with the configured percentage. No deadline is checked here: the alarm firing is
 * itself the trigger. The overtime alarm is re-armed after each settings result and after an
 * error.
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

public class OvertimeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The listener removes itself on its first call, so it runs once. Without a signed-in user
        // nothing runs, and the alarm is not re-armed.
        FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                firebaseAuth.removeAuthStateListener(this);
                if(firebaseAuth.getCurrentUser() != null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "urenapp:My wakelook");
                    // Held with no timeout; both subscribe callbacks release it.
                    wl.acquire();

                    RepositoryProvider.getRepository().getSettings().subscribe((settings) -> {
                        WorkObject workObject = WorkObjectStore.load(context);
                        if(settings.overTime && ! workObject.deleted && ! workObject.overtime) {
                            // One calendar serves as both the end of the regular record and the
                            // start of the overtime record, so there is no gap between them.
                            GregorianCalendar nowCalendar = new GregorianCalendar();
                            workObject.setEndTime(nowCalendar, settings.round_off);
                            String objectId = RepositoryProvider.getRepository().saveWorkObject(workObject);
                            WorkObjectStore.saveOvertimeClockOut(context, objectId);
                            // At 18:07 this creates new WorkObject(18, 7, round_off), flagged as
                            // overtime below.
                            WorkObject workObjectOvertime = new WorkObject(nowCalendar.get(GregorianCalendar.HOUR_OF_DAY), nowCalendar.get(GregorianCalendar.MINUTE), settings.round_off);
                            workObjectOvertime.overtime = true;
                            workObjectOvertime.percentage = settings.overTimePercentage;
                            workObjectOvertime.job = workObject.job;
                            workObjectOvertime.compensation = settings.compensation;
                            WorkObjectStore.save(workObjectOvertime, context);
                            ClockHelper.showNotification(context);
                            Log.d("OvertimeReceiver", "clock-in");
                        }
                        // Re-armed whether or not a split happened, so the alarm keeps recurring.
                        AlarmHelper.scheduleOvertime(context);
                        wl.release();
                    }, (exception) -> {
                        AlarmHelper.scheduleOvertime(context);
                        wl.release();
                    });

                }
            }
        });
    }
}
