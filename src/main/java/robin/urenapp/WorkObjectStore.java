/*
 * Reads and writes one WorkObject through FlutterPreferences, one key per field; load and save use
 * the same eleven keys, so a saved object is what load rebuilds. saveOvertimeClockOut stores a
 * separate pair of values: an id and the time of the call.
 */
package robin.urenapp;

import android.content.Context;

import java.util.GregorianCalendar;

import robin.urenapp.models.WorkObject;

public class WorkObjectStore {
    private static String KEY_START = "WORKOBJECT_START";
    private static String KEY_END = "WORKOBJECT_END";
    private static String KEY_PAUSE = "WORKOBJECT_PAUSE";
    private static String KEY_ID_STRING = "WORKOBJECT_ID_STRING";
    private static String KEY_PERCENTAGE = "WORKOBJECT_PERCENTAGE";
    private static String KEY_SAVED = "WORKOBJECT_SAVED";
    private static String KEY_JOB_STRING = "WORKOBJECT_JOB_STRING";
    private static String KEY_COMMENT = "WORKOBJECT_COMMENT";
    private static String KEY_OVERTIME = "WORKOBJECT_OVERTIME";
    private static String KEY_DISTANCE = "WORKOBJECT_DISTANCE";
    private static String KEY_COMPENSATION = "WORKOBJECT_COMPENSATION";

    public static WorkObject load(Context context){
        FlutterPreferences pref = new FlutterPreferences(context);
        GregorianCalendar start = new GregorianCalendar();
        GregorianCalendar end = new GregorianCalendar();
        // With nothing stored, start and end fall back to the current time, pause is 0, percentage
        // is 100, strings are empty, saved is true, overtime is false, and distance and
        // compensation are 0.
        start.setTimeInMillis(pref.getLong(KEY_START, start.getTimeInMillis()));
        end.setTimeInMillis(pref.getLong(KEY_END, end.getTimeInMillis()));
        String idStr = pref.getString(KEY_ID_STRING, "");
        long pause = pref.getLong(KEY_PAUSE, 0);
        int percentage = pref.getInt(KEY_PERCENTAGE, 100);
        String job = pref.getString(KEY_JOB_STRING, "");
        boolean saved = pref.getBoolean(KEY_SAVED, true);
        String comment = pref.getString(KEY_COMMENT, "");
        boolean overtime = pref.getBoolean(KEY_OVERTIME, false);
        double distance = pref.getDouble(KEY_DISTANCE, 0);
        double compensation = pref.getDouble(KEY_COMPENSATION, 0);
        WorkObject workObject = new WorkObject(start, end, idStr, pause, percentage, job, comment, overtime, distance, compensation);

        // The value under KEY_SAVED goes into deleted, and save writes deleted back under
        // KEY_SAVED, so the flag survives a save and load round trip unchanged.
        workObject.deleted = saved;
        pref.getAll();
        return workObject;
    }

    public static void saveOvertimeClockOut(Context context, String id){
        FlutterPreferences pref = new FlutterPreferences(context);
        FlutterPreferences.FlutterEditor editor = pref.edit();
        editor.putString("OVERTIME_CLOCK_OUT_ID_STRING", id);
        // The stored time is the current time in milliseconds since the epoch, taken when this
        // method runs.
        editor.putLong("OVERTIME_CLOCK_OUT_ID_TIME", new GregorianCalendar().getTimeInMillis());
        editor.apply();
    }

    public static void save(WorkObject workObject, Context context){
        FlutterPreferences pref = new FlutterPreferences(context);
        FlutterPreferences.FlutterEditor editor = pref.edit();
        // Only epoch milliseconds are stored, not the calendar's time zone, so load rebuilds both
        // calendars in the default zone.
        editor.putLong(KEY_START, workObject.getStartTime().getTimeInMillis());
        editor.putLong(KEY_END, workObject.getEndTime().getTimeInMillis());
        editor.putLong(KEY_PAUSE, workObject.getPause());
        editor.putString(KEY_ID_STRING, workObject.id);
        editor.putInt(KEY_PERCENTAGE, workObject.percentage);
        editor.putBoolean(KEY_SAVED, workObject.deleted);
        editor.putString(KEY_JOB_STRING, workObject.job);
        editor.putString(KEY_COMMENT, workObject.comment);
        editor.putBoolean(KEY_OVERTIME, workObject.overtime);
        editor.putDouble(KEY_DISTANCE, workObject.distance);
        editor.putDouble(KEY_COMPENSATION, workObject.compensation);

        editor.apply();
        pref.getAll();
    }
}
