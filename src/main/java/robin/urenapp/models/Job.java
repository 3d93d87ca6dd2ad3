/*
 * Job data with colour, name, id, wage and period; empty() yields a placeholder with wage 0 and
 * name "?".
 */
package robin.urenapp.models;

import android.graphics.Color;

public class Job {
    public int color = Color.WHITE;
    public int period = 0;
    public String name = "";
    public String id = "";
    public double wage = 10;

    public static Job empty(){
        Job j = new Job();
        j.wage = 0;
        j.name = "?";
        return j;
    }

    public Job(){
        // The no-arg constructor replaces the white field default with blue, while the full
        // constructor keeps the given colour.
        color = Color.rgb(0x21, 0x96, 0xf3);
    }

    public Job(String id, String name, int color, double wage, int period){
        this.id = id;
        this.name = name;
        this.color = color;
        this.wage = wage;
        this.period = period;
    }
}
