package src.schimi.temperatureguard.data;

import java.util.Calendar;

/**
 * Start times, in milliseconds, of the windows that TempDataStorage's queries compare the _id
 * timestamps with.
 */
public class DateTools {

    static final long HOUR = 60 * 60 * 1000L;
    static final long DAY = 24 * HOUR;

    /** The last 24 hours. */
    public static long getTodayStart() {
        return System.currentTimeMillis() - DAY;
    }

    /** The last 48 hours. */
    public static long getLast2DaysStart() {
        return System.currentTimeMillis() - 2 * DAY;
    }

    /** Midnight at the start of the current week. */
    public static long getThisWeekStart() {
        Calendar calendar = midnight();
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
        }
        return calendar.getTimeInMillis();
    }

    /** Midnight at the start of the current month. */
    public static long getLastMonthStart() {
        Calendar calendar = midnight();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** The live diagram's window: the last half hour. */
    public static long getFromDate() {
        return System.currentTimeMillis() - HOUR / 2;
    }

    /** The point a day ago, after which the first stored reading is looked up. */
    public static long getFirstAfterDate() {
        return System.currentTimeMillis() - DAY;
    }

    private static Calendar midnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
