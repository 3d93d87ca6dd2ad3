/*
 * After the device boots, waits for a signed-in user. It then re-arms the clock-in and overtime
 * alarms, shows the clock notification again if a record is still open, and refreshes the widgets.
 * Other intent actions are ignored.
 */
package robin.urenapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import robin.urenapp.AlarmHelper;
import robin.urenapp.ClockHelper;
import robin.urenapp.WorkObjectStore;
import robin.urenapp.models.WorkObject;
import robin.urenapp.widget.WidgetProvider;

public class StartMyServiceAtBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    // The listener is removed only once a user is present. Until then it stays
                    // registered, so a sign-in reported later still triggers the rescheduling.
                    if (firebaseAuth.getCurrentUser() != null) {
                        firebaseAuth.removeAuthStateListener(this);
                        AlarmHelper.scheduleClockIn(context);
                        AlarmHelper.scheduleOvertime(context);
                        WorkObject workObject = WorkObjectStore.load(context.getApplicationContext());
                        // Only an open record gets its notification back.
                        if (!workObject.deleted) {
                            ClockHelper.showNotification(context.getApplicationContext());
                        }
                        WidgetProvider.sendUpdate(context);
                    }
                }
            });
        }
    }
}
