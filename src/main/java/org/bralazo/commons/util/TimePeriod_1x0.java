package org.bralazo.commons.util;

import java.util.Date;

import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * This class allows to work easy between milliseconds value and
 * start and end dates form {@link Date} class
 *
 */
public class TimePeriod_1x0 implements Version_1x0<Float> {
    private Date start;
    private Date end;

    /**
     * start is the current time, and a negative value puts end before start.
     */
    public TimePeriod_1x0(long milliseconds) {
        final long currentMillis = System.currentTimeMillis();
        
        this.start = new Date(currentMillis);
        this.end = new Date(currentMillis + milliseconds);
    }

    /**
     * Construct new time-period object with the given
     * start date and end date
     *
     * @param start
     * @param end
     */
    public TimePeriod_1x0(Date start, Date end) {
        // Both Date objects are stored as given, not copied, so later changes to them alter this
        // period. setMilliseconds also writes into the end Date in place.
        this.start = start;
        this.end = end;
    }

    public long getMilliseconds() {
        // This throws NullPointerException if start or end is null.
        return this.end.getTime() - this.start.getTime();
    }

    public void setMilliseconds(long milliseconds) {
        this.end.setTime(this.start.getTime() + milliseconds);
    }

    @Override
    public String toString() {
        return "time-period = " + getMilliseconds() + "(ms)";
    }

    @Override public Float getVersion() {
        return 1.0f;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
