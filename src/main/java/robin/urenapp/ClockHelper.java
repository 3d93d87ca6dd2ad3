/*
 * Static helpers for formatting clock-in times, rounding calendars to a minute interval, and
 * posting or removing the ongoing clocked-in notification. showNotification loads the stored
 * WorkObject, fetches its job asynchronously, and inside that callback builds a notification with
 * tap, quick clock-out and delete actions plus a round job-letter icon. Posting and cancelling
 * both use notification id 564, and both end by refreshing the widget so it follows the
 * notification's state.
 */
package robin.urenapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import robin.urenapp.models.WorkObject;
import robin.urenapp.receivers.QuickClockoutBroadcastReceiver;
import robin.urenapp.receivers.QuickDeleteBroadcastReceiver;
import robin.urenapp.widget.WidgetProvider;

public class ClockHelper {
    /**
     * Joins the locale's short date and the 24-hour time with one space.
     */
    public static String formatDateTime(GregorianCalendar c){
        String date = formatDate(c);
        String time = formatTime(c);
        return date + " " + time;
    }

    public static String formatDate(GregorianCalendar c){
        // Short style follows the device locale, so field order and separators vary by region.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime());
    }

    /**
     * Crops the bitmap to the ellipse inscribed in its bounds, which is a circle for square input,
     * and recycles the input bitmap before returning the new one.
     */
    private static Bitmap makeCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
        final RectF rectF = new RectF( rect );

        paint.setAntiAlias( true );
        canvas.drawARGB( 0, 0, 0, 0 );

        paint.setColor( Color.RED );
        canvas.drawOval( rectF, paint );
        // SRC_IN keeps source pixels only where the destination is already opaque, so the bitmap
        // appears only inside the oval and the red itself never shows.
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
        canvas.drawBitmap( bitmap, rect, rect, paint );

        bitmap.recycle();
        return output;
    }

    /**
     * Returns the launcher activity class of this package, launched from the notification
     */
    public static Class getLaunchActivityClass(Context ctx){
        String packageName = ctx.getPackageName();
        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();
        try {
            //load the Activity class
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the class cannot be loaded, so callers then get null.
        return null;
    }

    public static String formatTime(GregorianCalendar c){
        // Fixed 24-hour pattern regardless of locale, for example 14:05, formatted in the default
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(c.getTime());
    }

    public static void cancelNotification(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Same id as the notify call in showNotification; the two must match for the cancel to
        // remove it.
        notificationManager.cancel(564);
        WidgetProvider.sendUpdate(context);
    }

    /**
     * Rounds in place to the nearest multiple of interval minutes, with exact halves rounding up,
     * and zeroes seconds and milliseconds; the argument itself is changed and returned. For
     * interval 15, minute 7 leaves remainder 7, below ceil(7.5) = 8, so 7 is subtracted to reach
     * :00; minute 8 reaches 8, so 7 is added to reach :15; minute 53 gets 7 added and carries to
     * the next hour's :00.
     */
    public static GregorianCalendar roundToInterval(GregorianCalendar c, int interval){
        // Interval 1 returns the calendar untouched, seconds and milliseconds included.
        if(interval == 1) return c;

        int min = c.get(Calendar.MINUTE);
        int valueToAdd = min%interval;
        if(valueToAdd < Math.ceil(interval/2.0)){
            c.add(Calendar.MINUTE, -valueToAdd);
        }else{
            c.add(Calendar.MINUTE, interval-valueToAdd);
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static void showNotification(Context context){
        // A deleted session has nothing to show, so no notification is posted.
        WorkObject c = WorkObjectStore.load(context);

        if(c.deleted == true){
            return;
        }

        // Everything below runs in the job lookup's success callback; the error callback is empty,
        // so a failed lookup posts nothing and skips the widget update and overtime alarm.
        RepositoryProvider.getRepository().getJob(c.job).onResult(job -> {
        Intent intent = new Intent(context.getApplicationContext(), ClockHelper.getLaunchActivityClass(context.getApplicationContext()));
        intent.putExtra("EVENT", "NOTIFICATION_CLICKED");

        // SINGLE_TOP reuses an existing top instance of the activity instead of stacking a new
        // one; the MAIN action and LAUNCHER category match the launcher's own intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");

        String overtime = "";
        String time = ClockHelper.formatTime(c.getStartTime());
        if(c.overtime){
            overtime = " (" + context.getString(R.string.overtime) + ")";
        }

        PendingIntent pIntent;
        // From Android 12 a PendingIntent must declare its mutability, hence FLAG_MUTABLE there;
        // CANCEL_CURRENT replaces any earlier one so the newest intent is delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        }else{
            pIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        // Ongoing keeps it from being swiped away; the text is the clocked-in label, the start
        // time and the optional overtime suffix in parentheses.
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(context.getString(R.string.ingekloktVoor) + " " + time + overtime).setSmallIcon(R.drawable.baseline_query_builder_white_24)
                .setContentIntent(pIntent).setOngoing(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // Distinct request codes keep the quick clock-out and delete broadcasts as separate
        // PendingIntents.
        int quickClockOutRequestCode = 3311546;
        PendingIntent quickClockOutPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            quickClockOutPendingIntent = PendingIntent.getBroadcast(context, quickClockOutRequestCode, new Intent(context, QuickClockoutBroadcastReceiver.class), PendingIntent.FLAG_MUTABLE);
        } else {
            quickClockOutPendingIntent = PendingIntent.getBroadcast(context, quickClockOutRequestCode, new Intent(context, QuickClockoutBroadcastReceiver.class), 0);
        }

        // Marshmallow and later use Action.Builder, older versions the icon-based addAction; below
        // Lollipop the white icon variant is used.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Notification.Action action = new Notification.Action.Builder(R.drawable.baseline_query_builder_black_24,context.getString(R.string.quickclockout), quickClockOutPendingIntent).build();
            notificationBuilder.addAction(action);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.addAction(R.drawable.baseline_query_builder_black_24, context.getString(R.string.quickclockout), quickClockOutPendingIntent);
        }else {
            notificationBuilder.addAction(R.drawable.baseline_query_builder_white_24, context.getString(R.string.quickclockout), quickClockOutPendingIntent);
        }

        //Delete pending intent
        int quickDeleteRequestCode = 3311547;
        PendingIntent quickDeletePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            quickDeletePendingIntent = PendingIntent.getBroadcast(context, quickDeleteRequestCode, new Intent(context, QuickDeleteBroadcastReceiver.class), PendingIntent.FLAG_MUTABLE);
        } else {
            quickDeletePendingIntent = PendingIntent.getBroadcast(context, quickDeleteRequestCode, new Intent(context, QuickDeleteBroadcastReceiver.class), 0);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Notification.Action action = new Notification.Action.Builder(R.drawable.baseline_delete_black_24,context.getString(R.string.verwijderen), quickDeletePendingIntent).build();
            notificationBuilder.addAction(action);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.addAction(R.drawable.baseline_delete_black_24, context.getString(R.string.verwijderen), quickDeletePendingIntent);
        }else {
            notificationBuilder.addAction(R.drawable.baseline_delete_white_24, context.getString(R.string.verwijderen), quickDeletePendingIntent);
        }


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A 250 by 250 square in the job's colour gets the first letter of the name in white
            // at size 140, centred: x is 125 minus half the measured width (width 80 gives 85),
            // and the baseline is 125 plus half the glyph height.
            Bitmap bitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(job.color);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setTextSize(140); // Text Size
            paint.setColor(Color.WHITE); // Text Color
            int textWidth = (int)paint.measureText(job.name.substring(0, 1));

            Rect bounds = new Rect();
            paint.getTextBounds(job.name.substring(0, 1), 0, 1, bounds);
            // First letter of the job name, centered
            canvas.drawText(job.name.substring(0, 1), 125-textWidth/2, 125+bounds.height()/2, paint);

            canvas.drawBitmap(bitmap, 0.0F, 0.0F, new Paint());

            Bitmap roundedBitmap = ClockHelper.makeCircle(bitmap);
            notificationBuilder.setLargeIcon(roundedBitmap);
            bitmap.recycle();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            // Creating the channel on every call is harmless, because an existing channel with the
            // same id is kept and only its name is updated.
            String channelId = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.ingeklokt), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

            notificationBuilder.setChannelId(channelId);
        }

        // Posting with the same id replaces the previous notification rather than adding another.
        notificationManager.notify(564, notificationBuilder.build());

        WidgetProvider.sendUpdate(context);
        // The widget refresh and overtime alarm scheduling happen only after the post.
        AlarmHelper.scheduleOvertimeDuration(context);
    }, error -> {

    });
    }
}
