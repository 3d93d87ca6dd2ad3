/*
 * Drives MainActivity through its Flutter method channels the way the Dart side would. Each test
 * signs in, builds the activity from a launch intent that carries a notification-click event, and
 * sends channel calls over the engine's binary messenger. After every call the main looper is
 * drained, so answers posted back to the main thread are in place before the assertions read them.
 * The print shadow from PrintTest is installed, so the print channel hands its adapter to the test
 * instead of to the platform print system.
 */
package robin.urenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import robin.urenapp.receivers.ClockInBroadcastReceiver;
import robin.urenapp.receivers.OvertimeBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintTest.ShadowPrintManager.class)
public class MainActivityTest {
    /**
     * Kept so that later steps can send new intents and drive the lifecycle down to destroy.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The Dart end of the engine: calls from Dart go in through it, and the calls the app makes on
     * Dart are recorded in its callsToDart list as channel and method-call pairs.
     */
    private BinaryMessenger dart;

    @Before
    public void launch() {
        // A user is signed in before the activity is created.
        TestData.signIn();
        // The EVENT extra on the launch intent is what the first getEvent call hands back.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("EVENT", "NOTIFICATION_CLICKED")).setup();
        dart = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Sends one call and then idles the main looper, so an answer the app posts to the main thread
     * has arrived before the returned Answer is read; calls that wait on something else, such as
     * askDisturb, stay unanswered.
     */
    private TestData.Answer call(String channel, String method, Object arguments) {
        TestData.Answer answer = TestData.call(dart, channel, method, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void startsFromTheManifestAndAnswersOnEveryChannel() throws Exception {
        assertTrue(TestData.context() instanceof MyApplication);
        assertNotNull(MyApplication.getAppContext());
        // The launch intent's event comes back as the value.
        assertEquals("NOTIFICATION_CLICKED", call("nativeEvent", "getEvent", null).value);
        // answered only checks that some result arrived, whatever its value, so these lines prove
        // that each channel has a handler.
        assertTrue(call("alarmManager", "canScheduleExactAlarms", null).answered);
        assertTrue(call("notification", "removeNotification", null).answered);
        assertTrue(call("disturb", "canDisturb", null).answered);
        assertTrue(call("widget", "update", null).answered);
        // Even an empty path list goes through the whole print flow and must be answered once
        // printing finishes.
        assertTrue(PrintTest.printAndFinish(dart, Collections.<String>emptyList(), File.createTempFile("printed", ".pdf")).answered);
    }

    @Test
    public void nativeEventHandsTheLaunchEventOverOnceAndForwardsLaterEvents() {
        // The first call consumes the launch event.
        call("nativeEvent", "getEvent", null);
        // A second call therefore gets null rather than the same event again.
        assertNull(call("nativeEvent", "getEvent", null).value);

        // Once the launch event is taken, the event from a new intent and a clock-out broadcast
        // are pushed to Dart as calls, in that order, instead of waiting to be asked for.
        controller.newIntent(new Intent().putExtra("EVENT", "WIDGET"));
        MainActivity.sendClockOutBroadcast(TestData.context());
        shadowOf(Looper.getMainLooper()).idle();
        // Two calls: getEvent carrying WIDGET from the intent, then a call carrying CLOCKOUT from
        // the broadcast.
        assertEquals(2, dart.callsToDart.size());
        assertEquals("getEvent", dart.callsToDart.get(0).getValue().method);
        assertEquals("WIDGET", dart.callsToDart.get(0).getValue().arguments);
        assertEquals("CLOCKOUT", dart.callsToDart.get(1).getValue().arguments);

        // After destroy the activity no longer forwards broadcasts, so the count stays at two.
        controller.pause().stop().destroy();
        MainActivity.sendClockOutBroadcast(TestData.context());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, dart.callsToDart.size());
    }

    @Test
    public void alarmManagerArmsAlarmsAndReportsPermissions() {
        // Both schedule calls leave an alarm pending in the shadow alarm manager, one for each
        // receiver.
        assertTrue(call("alarmManager", "scheduleAlarm", null).answered);
        assertTrue(call("alarmManager", "scheduleOvertime", null).answered);
        assertNotNull(TestData.alarmFor(ClockInBroadcastReceiver.class));
        assertNotNull(TestData.alarmFor(OvertimeBroadcastReceiver.class));

        // The value follows the shadow's exact-alarm flag: false by default, and true once the
        // flag is set.
        assertEquals(false, call("alarmManager", "canScheduleExactAlarms", null).value);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertEquals(true, call("alarmManager", "canScheduleExactAlarms", null).value);
        assertEquals(false, call("alarmManager", "hasBatteryPermission", null).value);
        // cancelAll has no handler on this channel, so it is answered notImplemented.
        assertTrue(call("alarmManager", "cancelAll", null).notImplemented);
    }

    @Test
    public void notificationShowsAndRemovesTheOngoingNotification() {
        // A shift must be open, or setNotification has nothing to post.
        TestData.openShift(new GregorianCalendar(), "");
        NotificationManager notifications = (NotificationManager) TestData.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(call("notification", "setNotification", null).answered);
        // The ongoing notification is posted under id 564, and removeNotification cancels that
        // same id.
        assertNotNull(shadowOf(notifications).getNotification(564));
        assertTrue(call("notification", "removeNotification", null).answered);
        assertNull(shadowOf(notifications).getNotification(564));
    }

    @Test
    public void disturbAsksForAccessAndSwitchesTheSound() {
        NotificationManager notifications = (NotificationManager) TestData.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(false, call("disturb", "canDisturb", null).value);
        // askDisturb opens the notification policy access settings for a result and answers only
        // when that result comes back.
        TestData.Answer asked = call("disturb", "askDisturb", null);
        Intent settings = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
        // The call is still unanswered after idling, because the settings screen has not returned
        // yet.
        assertFalse(asked.answered);
        // Access is granted before the result is delivered, so the answer given on that result
        // reports true.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        shadowOf(controller.get()).receiveResult(settings, 0, null);
        assertEquals(true, asked.value);

        AudioManager audio = (AudioManager) TestData.context().getSystemService(Context.AUDIO_SERVICE);
        // Runs after access was granted above: disableSound sets the ringer to silent and
        // enableSound sets it back to normal.
        assertTrue(call("disturb", "disableSound", null).answered);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(call("disturb", "enableSound", null).answered);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
