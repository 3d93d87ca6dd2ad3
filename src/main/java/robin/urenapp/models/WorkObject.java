/*
 * One work session: start and end calendars plus pause, pay percentage, job id, comment, overtime
 * flag and travel data. The minute-based constructor starts from today at the given hour and
 * minute rounded to round_off, while the full constructor passes interval 1, which leaves both
 * calendars unchanged. toFirebaseWorkobject flattens the session into epoch milliseconds for
 * storage, and the deleted flag is not carried over.
 */
package robin.urenapp.models;

import java.util.Calendar;
import java.util.GregorianCalendar;

import robin.urenapp.ClockHelper;

public class WorkObject {
    private GregorianCalendar startTime;
    private GregorianCalendar endTime;
    public long pause;
    public int percentage;
    public String id;
    public boolean deleted;
    public String job;
    public String comment;
    public boolean overtime;
    public double distance;
    public double compensation;

    public WorkObject(int hour, int minute, int round_off){
        // endTime starts as the current moment until setEndTime replaces it.
        startTime = new GregorianCalendar();
        endTime = new GregorianCalendar();

        pause = 0;
        percentage = 100;
        id = "";
        deleted = false;
        this.job = "";
        this.comment = "";
        this.overtime = false;
        this.distance = 0.0;
        // Same default compensation as in Settings.
        this.compensation = 0.19;

        startTime.set(Calendar.HOUR_OF_DAY, hour);
        startTime.set(Calendar.MINUTE, minute);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        startTime = ClockHelper.roundToInterval(startTime, round_off);
    }

    public GregorianCalendar getEndTime() {
        return endTime;
    }

    public FirebaseWorkobject toFirebaseWorkobject(){
        FirebaseWorkobject o = new FirebaseWorkobject();
        o.start = startTime.getTimeInMillis();
        o.end = endTime.getTimeInMillis();
        o.pause = pause;
        o.id = id;
        o.job = job;
        o.percentage = percentage;
        o.distance = distance;
        o.compensation = compensation;
        o.overtime = overtime;
        o.comment = comment;
        return o;
    }

    public long getPause() {
        return pause;
    }

    /**
     * Returns the internal calendar itself, so changing it changes this session.
     */
    public GregorianCalendar getStartTime() {
        return startTime;
    }

    public void setEndTime(GregorianCalendar c, int round_off) {
        // roundToInterval changes c in place, so the caller's calendar is rounded too and becomes
        // this object's end time.
        c = ClockHelper.roundToInterval(c, round_off);
        this.endTime = c;
    }

    public void setPause(long pause){
        this.pause = pause;
    }

    public WorkObject(GregorianCalendar start, GregorianCalendar end, String id, long pause, int percentage, String job, String comment, boolean overtime, double distance, double compensation){
        startTime = start;
        // Interval 1 makes this a no-op, so seconds and milliseconds of start and end are kept.
        startTime = ClockHelper.roundToInterval(startTime, 1);
        endTime = end;
        endTime = ClockHelper.roundToInterval(endTime, 1);
        this.id = id;
        this.pause = pause;
        this.percentage = percentage;
        this.job = job;
        this.comment = comment;
        this.overtime = overtime;
        this.distance = distance;
        this.compensation = compensation;
    }
}
