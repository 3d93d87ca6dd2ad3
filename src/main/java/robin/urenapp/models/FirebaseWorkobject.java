/*
 * Flat, storable copy of a work session with start and end as epoch milliseconds, filled by
 * WorkObject.toFirebaseWorkobject.
 */
package robin.urenapp.models;

public class FirebaseWorkobject {
    public String id;
    public String job;
    public boolean overtime;
    public long start;
    public long end;
    public long pause;
    public int percentage;
    public String comment;
    public double distance;
    public double compensation;
}
