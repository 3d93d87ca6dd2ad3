/*
 * Draws the home-screen widget. It picks a layout from the widget's width, shows the bottom button
 * only while a record is open, and wires three buttons: button1 to the toggle receiver, button2 to
 * the app's launch activity and button3 to MainActivity. Other classes call sendUpdate after they
 * change state; it broadcasts an update for every instance of this provider, and that broadcast
 * arrives in onUpdate. A resize rebuilds the layout and then calls sendUpdate, so the buttons are
 * wired again.
 */
package robin.urenapp.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import robin.urenapp.ClockHelper;
import robin.urenapp.MainActivity;
import robin.urenapp.R;
import robin.urenapp.WorkObjectStore;
import robin.urenapp.models.WorkObject;

public class WidgetProvider extends AppWidgetProvider {

    private RemoteViews buildRemoteViews(Context context, int widgetWidth, int widgetHeight) {
        int horizontalCells = getCellCount(widgetHeight);
        int verticalCells = getCellCount(widgetWidth);

        // The layout depends only on the width's cell count: 1 gives layout_1, 2 gives layout_2,
        // and 3 gives layout_3.
        switch (verticalCells) {
            case 1: {
                return new RemoteViews(context.getPackageName(), R.layout.widget_layout_1);
            }
            case 2: {
                return new RemoteViews(context.getPackageName(), R.layout.widget_layout_2);
            }
            case 3: {
                return new RemoteViews(context.getPackageName(), R.layout.widget_layout_3);
            }
        }

        // Four or more cells fall back to the largest layout.
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_3);
    }

    public static void sendUpdate(Context context) {
        Intent myIntent = new Intent(context ,WidgetProvider.class);
        myIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Collects the ids of all placed instances, so one call refreshes each of them. With no
        // widget placed the array is empty, and the broadcast is still sent.
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
        context.sendBroadcast(myIntent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions)
    {
        // Reads the sizes back from the manager rather than from newOptions.
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeigh = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        RemoteViews views = buildRemoteViews(context, minWidth, minHeigh);
        // The fresh views have no click intents yet, so the sendUpdate that follows must run to
        // wire the buttons again through onUpdate.
        appWidgetManager.updateAppWidget(widgetId, views);
        sendUpdate(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        PendingIntent pendingIntent;
        // Refreshes every instance of this provider, not only the ids passed in.
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        for(int id: ids) {
            Bundle options = appWidgetManager.getAppWidgetOptions(id);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeigh = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            RemoteViews views = buildRemoteViews(context, minWidth, minHeigh);
            WorkObject workObject = WorkObjectStore.load(context.getApplicationContext());
            // The bottom button is shown only while a record is open.
            if (!workObject.deleted) views.setViewVisibility(R.id.buttonbottom1, View.VISIBLE);
            else views.setViewVisibility(R.id.buttonbottom1, View.GONE);
            Intent widgetClockButtonIntent = new Intent(context, WidgetClockBroadcastReceiver.class);
            // From Android 12 a PendingIntent must state its mutability, hence FLAG_MUTABLE there
            // and no flags on older versions.
            if (currentapiVersion >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, 0, widgetClockButtonIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, widgetClockButtonIntent, 0);
            }
            views.setOnClickPendingIntent(R.id.button1, pendingIntent);//attach the onclick listener
            // If building this intent throws, the error is swallowed and button2 is left with no
            // click action.
            try {
                Intent i = new Intent(context.getApplicationContext(), ClockHelper.getLaunchActivityClass(context.getApplicationContext()));
                i.putExtra("EVENT", "NOTIFICATION_CLICKED");
                i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                if (currentapiVersion >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
                }
                views.setOnClickPendingIntent(R.id.button2, pendingIntent);//attach the onclick listener
            }
            catch(Exception e) {}
            try {
                Intent i = new Intent(context, MainActivity.class);
                if (currentapiVersion >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 1, i, 0);
                }
                views.setOnClickPendingIntent(R.id.button3, pendingIntent);//attach the onclick listener
            }
            catch(Exception e) {}

            Intent intent = new Intent(context, WidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // Each instance gets its own views, built from its own size.
            appWidgetManager.updateAppWidget(id, views);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    // Number of widget cells that fit in the given size in dp
    private static int getCellCount(int dp) {
        int count = 2;
        while (70 * count - 30 < dp) {
            count++;
        }
        return count - 1;
    }
}
