/*
 * A GregorianCalendar that starts at the current time and is shifted once in its constructor, so
 * each instance is a fixed start-of-day bound.
 */
package info.selmevia.android.AppTimer2Pro;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Midnight `days` days ago, local time, as the lower bound of a date range. E.g. days = 7 on the
 * 10th gives the 3rd at 00:00:00.000. owner is the helper asking; it is not used.
 */
public final class DaysAgoDate extends GregorianCalendar {

    public DaysAgoDate(Object owner, int days) {
        // add on DAY_OF_MONTH carries across month and year ends. For example, days = 3 on 1 March
        // gives 26 February in a non-leap year.
        add(Calendar.DAY_OF_MONTH, -days);
        set(Calendar.HOUR_OF_DAY, 0);
        set(Calendar.MINUTE, 0);
        set(Calendar.SECOND, 0);
        set(Calendar.MILLISECOND, 0);
    }
}
