/*
 * Mutable holder for an integer start and end plus an enabled flag; the fields are public and also
 * exposed through getters.
 */
package app.state;

public class DateRange {
    public int start;
    public int getEnd() {
            return end;
        }

    public int getStart() {
            return start;
        }

    public boolean isEnabled() {
            return enabled;
        }

    public int end;
    public boolean enabled;

    /**
     * Leaves end at 0 and enabled false.
     */
    public DateRange(int start) {
        this.start = start;
    }

    public DateRange(int start, int end, boolean enabled) {
        this.start = start;
        this.end = end;
        this.enabled = enabled;
    }
}
