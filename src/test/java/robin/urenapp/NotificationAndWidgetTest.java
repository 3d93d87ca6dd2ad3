/*
 * Checks the ongoing shift notification, its two quick actions, and the home-screen widget. Every
 * test starts from the same data: a signed-in user with one job, job1, and settings with a
 * 45-minute pause, distance 7 and compensation 0.23. Shifts are opened through TestData and read
 * back through WorkObjectStore. The main looper is drained after each step, since the work
 * finishes on posted tasks. The quick actions and widget buttons are fired through their real
 * pending intents and click handlers, so they run the same receivers a user tap would.
 */
package robin.urenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.firebase.database.DatabaseReference;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import robin.urenapp.models.FirebaseWorkobject;
import robin.urenapp.models.Job;
import robin.urenapp.models.Settings;
import robin.urenapp.models.WorkObject;
import robin.urenapp.widget.WidgetProvider;

/** The ongoing notification with its quick actions, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndWidgetTest {
    private NotificationManager notifications;

    @Before
    public void signIn() {
        DatabaseReference user = TestData.signIn();
        // job1 is the job that a shift started from the widget picks up.
        user.child("jobs").child("job1").setValue(new Job("", "Werk", 0xff4caf50, 12, 0));
        Settings settings = new Settings();
        // setPauze takes minutes; the widget test expects the new shift's pause as 45 * 60000 ms.
        settings.setPauze(45);
        settings.distance = 7;
        settings.compensation = 0.23;
        user.child("settings").setValue(settings);
        notifications = (NotificationManager) TestData.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Gives today's date at the given hour and minute; seconds and milliseconds keep their current
     * values.
     */
    private static GregorianCalendar today(int hour, int minute) {
        GregorianCalendar time = new GregorianCalendar();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    /**
     * Builds the notification from the stored shift and returns what is posted under id 564, or
     * null when nothing is posted.
     */
    private Notification showNotification() {
        ClockHelper.showNotification(TestData.context());
        idle();
        return shadowOf(notifications).getNotification(564);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNotificationShowsTheOpenShiftWithItsJob() {
        // With no open shift, nothing is posted.
        assertNull(showNotification());
        TestData.openShift(today(8, 5), "job1");
        Notification notification = showNotification();
        assertEquals("Uren", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text gives the start time as HH:mm, which is 08:05 here.
        assertEquals("Ingeklokt om 08:05", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Uitklokken", notification.actions[0].title.toString());
        assertEquals("Verwijderen", notification.actions[1].title.toString());
        assertNotNull(notification.getLargeIcon());

        // Setting overtime on the stored shift adds the (overuren) suffix the next time the
        // notification is built.
        WorkObject overtime = WorkObjectStore.load(TestData.context());
        overtime.overtime = true;
        WorkObjectStore.save(overtime, TestData.context());
        assertEquals("Ingeklokt om 08:05 (overuren)", showNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void quickClockOutEndsTheShiftAndTellsTheApp() throws Exception {
        // An activity must be running for the clock-out to be forwarded to Dart.
        BinaryMessenger dart = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get()
                .getFlutterEngine().getDartExecutor().getBinaryMessenger();
        TestData.openShift(today(8, 0), "job1");
        Notification notification = showNotification();
        // The saved end time may lie up to eight minutes before now, and this bound allows for
        // that.
        long before = System.currentTimeMillis() - 8 * 60000;
        // Action 0 is the clock-out.
        notification.actions[0].actionIntent.send();
        idle();

        // Clocking out saves exactly one work object with the shift's job, marks the stored shift
        // deleted, removes the notification and tells Dart CLOCKOUT.
        List<FirebaseWorkobject> saved = TestData.savedWorkObjects();
        assertEquals(1, saved.size());
        assertEquals("job1", saved.get(0).job);
        assertTrue(saved.get(0).end >= before);
        assertTrue(WorkObjectStore.load(TestData.context()).deleted);
        assertNull(shadowOf(notifications).getNotification(564));
        assertEquals("CLOCKOUT", dart.callsToDart.get(0).getValue().arguments);

        // Firing the same action again after the shift is closed saves nothing more.
        notification.actions[0].actionIntent.send();
        idle();
        assertEquals(1, TestData.savedWorkObjects().size());
    }

    @Test
    public void quickDeleteClosesTheShiftWithoutSavingIt() throws Exception {
        TestData.openShift(today(8, 0), "job1");
        // Action 1 deletes the shift: it is closed, but no work object reaches the database.
        showNotification().actions[1].actionIntent.send();
        idle();
        assertTrue(WorkObjectStore.load(TestData.context()).deleted);
        assertTrue(TestData.savedWorkObjects().isEmpty());
        assertNull(shadowOf(notifications).getNotification(564));
    }

    @Test
    public void theWidgetFollowsItsWidthAndTheShift() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(TestData.context());
        ShadowAppWidgetManager shadow = shadowOf(widgets);
        // A new widget starts narrow, with no second button, and the bottom row stays hidden while
        // no shift is open.
        int id = shadow.createWidget(WidgetProvider.class, R.layout.widget_layout_1);
        View view = shadow.getViewFor(id);
        assertNull(view.findViewById(R.id.button2));
        assertEquals(View.GONE, view.findViewById(R.id.buttonbottom1).getVisibility());

        TestData.openShift(today(8, 0), "job1");
        Bundle options = new Bundle();
        // At a minimum width of 180 dp the layout gains button2 but not button3, and the bottom
        // row shows because a shift is now open.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 180);
        widgets.updateAppWidgetOptions(id, options);
        WidgetProvider.sendUpdate(TestData.context());
        idle();
        view = shadow.getViewFor(id);
        assertNotNull(view.findViewById(R.id.button2));
        assertNull(view.findViewById(R.id.button3));
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttonbottom1).getVisibility());

        // At 250 dp the wider layout has button3, and clicking it starts MainActivity.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        widgets.updateAppWidgetOptions(id, options);
        WidgetProvider.sendUpdate(TestData.context());
        idle();
        view = shadow.getViewFor(id);
        view.findViewById(R.id.button3).performClick();
        idle();
        // The activity is started from the application context, so the application's shadow
        // records it.
        Intent started = shadowOf((android.app.Application) TestData.context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theWidgetButtonClocksInAndOut() {
        ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(TestData.context()));
        int id = shadow.createWidget(WidgetProvider.class, R.layout.widget_layout_1);
        // The new shift's start time must fall within eight minutes of this tap, either way.
        long tap = System.currentTimeMillis();
        // With no shift open, button1 clocks in.
        shadow.getViewFor(id).findViewById(R.id.button1).performClick();
        idle();
        WorkObject shift = WorkObjectStore.load(TestData.context());
        assertFalse(shift.deleted);
        assertTrue(Math.abs(shift.getStartTime().getTimeInMillis() - tap) <= 8 * 60000);
        assertEquals("job1", shift.job);
        // The new shift copies its pause, distance and compensation from the settings written in
        // signIn.
        assertEquals(45 * 60000, shift.pause);
        assertEquals(7, shift.distance, 0);
        assertEquals(0.23, shift.compensation, 0);
        assertNotNull(shadowOf(notifications).getNotification(564));
        assertEquals(View.VISIBLE, shadow.getViewFor(id).findViewById(R.id.buttonbottom1).getVisibility());

        // Pressed again while the shift is open, the same button clocks out, saves one work object
        // and hides the bottom row.
        shadow.getViewFor(id).findViewById(R.id.button1).performClick();
        idle();
        assertTrue(WorkObjectStore.load(TestData.context()).deleted);
        assertEquals(1, TestData.savedWorkObjects().size());
        assertEquals(View.GONE, shadow.getViewFor(id).findViewById(R.id.buttonbottom1).getVisibility());
    }
}
