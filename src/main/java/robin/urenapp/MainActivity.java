/*
 * Bridges a Flutter UI to Android services: configureFlutterEngine registers six method channels,
 * and each channel's handler logs the method name and answers Dart through its
 * MethodChannel.Result. The handlers schedule alarms, show or cancel the notification, switch the
 * ringer mode, refresh the widget, and merge PDF files into one cached file that goes to the
 * system print service. Two fields carry state between calls. pendingEvent is taken from the
 * launch intent's "EVENT" extra in onCreate and handed out by getEvent, and pendingResult holds
 * the askDisturb reply until onActivityResult sees request code 2. Clock-out events reach Dart
 * through a local "CLOCKOUT" broadcast, which clockOutReceiver turns into a getEvent call on the
 * nativeEvent channel.
 */
package robin.urenapp;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.multipdf.PDFMergerUtility;

import robin.urenapp.widget.WidgetProvider;

public class MainActivity extends FlutterActivity {
    private MethodChannel.Result pendingResult;
    private String pendingEvent = "";

    /**
     * Below Android N the policy-access check is skipped and true is returned, so older devices
     * count as having Do Not Disturb access.
     */
    private boolean hasNotificationPolicyAccess(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return notificationManager.isNotificationPolicyAccessGranted();
        }
        return true;
    }

    private void handleAlarmCall(MethodCall call, MethodChannel.Result result){
        final String CHANNEL = "robin.urenapp/alarmManager";
        // Splitting the channel name on "/" gives ["robin.urenapp", "alarmManager"], so the log
        // tag is the last segment; every handler here builds its tag the same way.
        String split[] = CHANNEL.split("/");
        Log.d(split[1], call.method);

        switch (call.method) {
            case "scheduleOvertime":
                AlarmHelper.scheduleOvertime(getApplicationContext());
                result.success(null);
                break;
            case "scheduleAlarm":
                AlarmHelper.scheduleClockIn(getApplicationContext());
                result.success(null);
                break;
            case "canScheduleExactAlarms":
                // The two schedule cases reply null once the helper returns, while these two
                // queries reply with the helper's boolean.
                result.success(AlarmHelper.canScheduleExact(getApplicationContext()));
                break;
            case "hasBatteryPermission":
                result.success(AlarmHelper.isBatteryOptimizationIgnored(getApplicationContext()));
                break;
            default:
                result.notImplemented();
        }
    }

    private void handleNativeEventCall(MethodCall call, MethodChannel.Result result){
        final String CHANNEL = "robin.urenapp/nativeEvent";
        String split[] = CHANNEL.split("/");
        Log.d(split[1], call.method);
        if(call.method.equals("getEvent")){
            // Dart receives whatever the launch intent carried, then the field is cleared to null,
            // so a later getEvent receives null instead of the same event again.
            result.success(pendingEvent);
            pendingEvent = null;
        }
        else
            result.notImplemented();
    }

    private void handleNotificationCall(MethodCall call, MethodChannel.Result result){
        final String CHANNEL = "robin.urenapp/notification";
        String split[] = CHANNEL.split("/");
        Log.d(split[1], call.method);
        if(call.method.equals("setNotification")){
            ClockHelper.showNotification(this);
            result.success(null);
        }else if(call.method.equals("removeNotification")){
            ClockHelper.cancelNotification(this);
            result.success(null);
        }
        else
            result.notImplemented();
    }

    private void handleDisturbCall(MethodCall call, MethodChannel.Result result){
        final String CHANNEL = "robin.urenapp/disturb";
        String split[] = CHANNEL.split("/");
        Log.d(split[1], call.method);
        switch (call.method) {
            case "enableSound":
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                result.success(null);
                break;
            case "disableSound":
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
                result.success(null);
                break;
            case "canDisturb":
                result.success(hasNotificationPolicyAccess());
                break;
            case "askDisturb":
                // answered in onActivityResult
                pendingResult = result;
                // Request code 2 must match the case in onActivityResult, which is the only place
                // pendingResult is answered; a second askDisturb before that overwrites the stored
                // result.
                startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 2);
                break;
            default:
                result.notImplemented();
        }
    }
    private void handleWidgetCall(MethodCall call, MethodChannel.Result result){
        final String CHANNEL = "robin.urenapp/widget";
        String split[] = CHANNEL.split("/");
        Log.d(split[1], call.method);
        if(call.method.equals("update")){
            // Asks the widget provider to refresh, then acknowledges "update" with null.
            WidgetProvider.sendUpdate(this);
            result.success(null);
        }

    }
    private void handlePrintCall(MethodCall call, MethodChannel.Result result){
        final String CHANNEL = "robin.urenapp/print";
        String split[] = CHANNEL.split("/");
        Log.d(split[1], call.method);
        if(call.method.equals("print")){
            // The arguments are cast to a list of file paths and added as merge sources in list
            // order; a path that throws FileNotFoundException is logged and skipped, so the merged
            // PDF holds only the files that opened.
            ArrayList<String> paths = (ArrayList<String>) call.arguments;
            PDFMergerUtility mergedDocument = new PDFMergerUtility();

            // merge all given files into one document and print that
            for(String path : paths) {
                try {
                    mergedDocument.addSource(new FileInputStream(path));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The merge target is "alles.pdf" in the external cache directory, and each print call
            // writes that same file again.
            File file = new File(this.getExternalCacheDir(), "alles.pdf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // setDestinationStream runs before mergeDocuments, and both run while the file stream is open; the stream
                // closes when the block ends.
                mergedDocument.setDestinationStream(out);
                mergedDocument.mergeDocuments();

            }
            catch(IOException e){
                e.printStackTrace();
                // nothing to print: Dart hears of the failure
                result.error("print", e.getMessage(), null);
                return;
            }

            PrintManager manager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            // Dart's result is not answered here but in the callback handed to FilePrintAdapter,
            // so the Dart call stays open until that callback runs.
            PrintDocumentAdapter printAdapter = new FilePrintAdapter(this, file.getAbsolutePath(), () -> result.success(null));
            manager.print("Document", printAdapter, new PrintAttributes.Builder().build());


        }

    }
    /**
     * Each local CLOCKOUT broadcast is pushed to Dart as a getEvent call with the argument
     * "CLOCKOUT", instead of waiting for Dart to ask.
     */
    private final BroadcastReceiver clockOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "robin.urenapp/nativeEvent").invokeMethod("getEvent", "CLOCKOUT");
        }
    };

    /**
     * Uses the same action string that onCreate registers clockOutReceiver for, through the same
     * LocalBroadcastManager.
     */
    public static void sendClockOutBroadcast(Context context){
        Intent intent = new Intent("CLOCKOUT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reads the "EVENT" string extra, which is null when the intent has none.
     */
    String getEventExtra(Intent intent){
        return intent.getStringExtra("EVENT");
    }

    @SuppressLint("NewApi")
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Plugins are registered first; each channel name below must equal the name used on the
        // Dart side, or calls from Dart find no handler.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "robin.urenapp/alarmManager")
                .setMethodCallHandler((MethodCall call, MethodChannel.Result result) -> handleAlarmCall(call, result));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "robin.urenapp/nativeEvent")
                .setMethodCallHandler((MethodCall call, MethodChannel.Result result) -> handleNativeEventCall(call, result));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "robin.urenapp/notification")
                .setMethodCallHandler((MethodCall call, MethodChannel.Result result) -> handleNotificationCall(call, result));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "robin.urenapp/disturb")
                .setMethodCallHandler((MethodCall call, MethodChannel.Result result) -> handleDisturbCall(call, result));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "robin.urenapp/widget")
                .setMethodCallHandler((MethodCall call, MethodChannel.Result result) -> handleWidgetCall(call, result));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "robin.urenapp/print")
                .setMethodCallHandler((MethodCall call, MethodChannel.Result result) -> handlePrintCall(call, result));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // The reply re-checks policy access after the user leaves the settings screen, so
                // resultCode is ignored and the answer reflects the actual grant.
                pendingResult.success(hasNotificationPolicyAccess());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An event from the launching intent is stored here until Dart fetches it through the
        // nativeEvent channel's getEvent.
        pendingEvent = getEventExtra(getIntent());

        // Registered here and unregistered in onDestroy, so CLOCKOUT broadcasts are delivered only
        // while this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(clockOutReceiver,
                new IntentFilter("CLOCKOUT"));
    }

    @Override
    protected void onDestroy(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clockOutReceiver);
        super.onDestroy();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity has its EVENT extra pushed straight to Dart,
        // instead of being stored in pendingEvent.
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "robin.urenapp/nativeEvent")
                .invokeMethod("getEvent", getEventExtra(intent));
    }
}
