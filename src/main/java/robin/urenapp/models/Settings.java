/*
 * User preferences stored in Firebase, with defaults set in the no-arg constructor;
 * @IgnoreExtraProperties makes reads skip stored fields this class lacks. The pause is private and
 * read through getPauze, which accepts it in minutes or in milliseconds.
 */
package robin.urenapp.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Arrays;
import java.util.List;

@IgnoreExtraProperties
public class Settings {
    public List<Integer> uurArray;
    public List<Integer> minutenArray;
    public List<Boolean> dagen;
    public double compensation;
    public double distance;
    public int round_off;
    public boolean showComment;

    public boolean overTime;
    public boolean isActive;
    public int overTimeHours;
    public int overTimePercentage;
    public int overTimeMinutes;

    public boolean durationOverTime;
    public int durationOverTimeHours;
    public int durationOverTimeMinutes;
    private long pauze;
    public boolean silent;
    public String fontsize;

    // Needed for Firebase
    public Settings() {
        // This constructor is required
        this.showComment = false;
        this.silent = false;
        this.overTime = false;
        this.isActive = true;

        this.durationOverTime = false;
        this.distance = 0.0;
        this.compensation = 0.19;
        this.round_off = 15;
        this.overTimePercentage = 150;
        this.overTimeHours = 18;
        this.overTimeMinutes = 0;

        this.durationOverTimeHours = 18;
        this.durationOverTimeMinutes = 0;
        this.fontsize = "Medium";

        // Seven entries each, one per weekday position; Arrays.asList gives fixed-size lists, so
        // entries can be replaced but not added or removed.
        this.uurArray = Arrays.asList(8,8,8,8,8,8,8);
        this.minutenArray = Arrays.asList(0,0,0,0,0,0,0);
        this.dagen = Arrays.asList(true, true, true, true, true, false, false);
        this.pauze = 0;
    }

    public long getPauze() {
        // Kleine waarden zijn minuten en worden omgezet naar milliseconden
        if(this.pauze > 0 && this.pauze < 1500){
            return this.pauze * 60 * 1000;
        }

        return this.pauze;
    }

    public void setPauze(long pauze) {
        this.pauze = pauze;
    }
}
