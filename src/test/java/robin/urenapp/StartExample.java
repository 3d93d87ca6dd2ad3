/*
 * Run by hand, this starts the app in Robolectric and plays the Dart side. It signs in
 * anonymously, sends the channel calls named in the calls system property and prints every answer.
 * Without the property it sends a default set of five calls. It then fires a clock-out broadcast
 * and prints every call the app made back to Dart, including the forwarded CLOCKOUT.
 */
package robin.urenapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric builds MainActivity from the manifest, MyApplication first, and this
 * plays the Dart side: it signs in, calls the channel methods named in -Dcalls (channel/method, comma
 * separated) and prints each answer and each call that the app makes on Dart. Not in the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        FirebaseAuth.getInstance().signInAnonymously();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("EVENT", "NOTIFICATION_CLICKED")).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Each entry is channel/method, and the channel gets the robin.urenapp/ prefix, so
        // nativeEvent/getEvent calls getEvent on robin.urenapp/nativeEvent.
        String calls = System.getProperty("calls",
                "nativeEvent/getEvent,alarmManager/scheduleAlarm,alarmManager/canScheduleExactAlarms,disturb/canDisturb,widget/update");
        for (String call : calls.split(",")) {
            String[] channelAndMethod = call.trim().split("/");
            dart.callFromDart("robin.urenapp/" + channelAndMethod[0], channelAndMethod[1], null, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println("Dart -> " + call.trim() + ": " + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    System.out.println("Dart -> " + call.trim() + ": error " + errorCode + " " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    System.out.println("Dart -> " + call.trim() + ": not implemented");
                }
            });
            // Idling after each call lets its answer print before the next call is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        MainActivity.sendClockOutBroadcast(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The keys are the channels, and the values are the method calls with their arguments.
        for (Map.Entry<String, MethodCall> call : dart.callsToDart) {
            System.out.println("app -> Dart " + call.getKey() + ": " + call.getValue().method + "(" + call.getValue().arguments + ")");
        }
    }
}
