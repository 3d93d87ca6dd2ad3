/*
 * Clocks the open record out at the current time. It cancels the app's notifications, sets the end
 * time, stores an empty overtime clock-out id, marks the record deleted, uploads it and saves it
 * locally. It then informs the main screen and the widgets. If no record is open, it only releases
 * the wake lock.
 */
package robin.urenapp.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.GregorianCalendar;

import robin.urenapp.MainActivity;
import robin.urenapp.RepositoryProvider;
import robin.urenapp.WorkObjectStore;
import robin.urenapp.models.Settings;
import robin.urenapp.models.WorkObject;
import robin.urenapp.widget.WidgetProvider;

public class QuickClockoutBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "urenapp:My wakelook");
        wl.acquire();
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification of this app, the clock notification included, before the
        // settings have arrived.
        nMgr.cancelAll();
        RepositoryProvider.getRepository().getSettings().subscribe((settings) -> {
            WorkObject workObject = WorkObjectStore.load(context);
            // A deleted local record means nothing is clocked in, so a second tap has no effect.
            if(! workObject.deleted) {
                workObject.setEndTime(new GregorianCalendar(), settings.round_off);
                WorkObjectStore.saveOvertimeClockOut(context, "");
                // The flag is set before both the upload and the local save, so both copies carry
                // it; other receivers test this local flag to mean that nothing is open.
                workObject.deleted = true;
                RepositoryProvider.getRepository().saveWorkObject(workObject);
                WorkObjectStore.save(workObject, context);
                MainActivity.sendClockOutBroadcast(context);
                WidgetProvider.sendUpdate(context);
            }
            wl.release();
        }, (exception) -> {
            wl.release();
        });

    }
}
