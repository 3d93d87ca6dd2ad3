/*
 * Toggles the clock state when the widget button is pressed. Once the settings and the first job
 * have arrived, an open record is clocked out at the current time using the same steps as the
 * quick clock-out. Otherwise a new record is opened at the press time, with the first job, pause,
 * distance and compensation. Both branches inform the main screen and refresh the widgets. Errors
 * are swallowed, so a failed load changes nothing and gives no feedback.
 */
package robin.urenapp.widget;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Single;

import java.util.GregorianCalendar;

import robin.urenapp.ClockHelper;
import robin.urenapp.MainActivity;
import robin.urenapp.RepositoryProvider;
import robin.urenapp.WorkObjectStore;
import robin.urenapp.models.Job;
import robin.urenapp.models.Settings;
import robin.urenapp.models.WorkObject;

public class WidgetClockBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Captured when the broadcast arrives, so a clock-in starts at the moment of the press.
        // The clock-out branch instead takes a fresh calendar once the data has arrived.
        final GregorianCalendar calendar = new GregorianCalendar();
        // Combine the settings with the first job, then toggle clock-in / clock-out
        Single.zip(RepositoryProvider.getRepository().getSettings().firstOrError(), RepositoryProvider.getRepository().getJobs().take(1L).singleOrError(), (settings, job) -> new Object[]{settings, job}).subscribe(params -> {
            Settings settings = (Settings) params[0];
            Job job = (Job) params[1];
            WorkObject workObject = WorkObjectStore.load(context);
            if (!workObject.deleted) {
                NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancelAll();
                workObject.setEndTime(new GregorianCalendar(), settings.round_off);
                // The overtime clock-out id is cleared with an empty string, as in the quick
                // clock-out.
                WorkObjectStore.saveOvertimeClockOut(context, "");
                workObject.deleted = true;
                RepositoryProvider.getRepository().saveWorkObject(workObject);
                WorkObjectStore.save(workObject, context);
                MainActivity.sendClockOutBroadcast(context);
            }
            else {
                // A press at 09:12 creates new WorkObject(9, 12, round_off).
                WorkObject quickClockInWorkObject = new WorkObject(calendar.get(GregorianCalendar.HOUR_OF_DAY), calendar.get(GregorianCalendar.MINUTE), settings.round_off);
                quickClockInWorkObject.job = job.id;
                quickClockInWorkObject.setPause(settings.getPauze());
                quickClockInWorkObject.distance = settings.distance;
                quickClockInWorkObject.compensation = settings.compensation;
                WorkObjectStore.save(quickClockInWorkObject, context);
                ClockHelper.showNotification(context);
                // Sent on clock-in as well, so listening screens refresh after either change.
                MainActivity.sendClockOutBroadcast(context);
            }
            WidgetProvider.sendUpdate(context);
        }, exception -> {});
    }
}
