/*
 * Throws away the open record without recording it: it cancels notifications, marks the local
 * record deleted, and informs the main screen and the widgets. Unlike a clock-out, it sets no end
 * time and uploads nothing. All steps run synchronously, so the wake lock is released before
 * onReceive returns.
 */
package robin.urenapp.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import robin.urenapp.MainActivity;
import robin.urenapp.WorkObjectStore;
import robin.urenapp.models.WorkObject;
import robin.urenapp.widget.WidgetProvider;

public class QuickDeleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "urenapp:My wakelook");
        wl.acquire();
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        WorkObject workObject = WorkObjectStore.load(context);
        workObject.deleted = true;
        WorkObjectStore.save(workObject, context);
        MainActivity.sendClockOutBroadcast(context);
        WidgetProvider.sendUpdate(context);
        wl.release();
    }
}
