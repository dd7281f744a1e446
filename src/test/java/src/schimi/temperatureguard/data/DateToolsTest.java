/*
 * Checks DateTools against the clock read just before each call: four rolling starts must sit a
 * fixed span before now, and the week and month starts must land at midnight on the first day of
 * the current week and month in the default Calendar.
 */
package src.schimi.temperatureguard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateToolsTest {

    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Passes when the gap is under 1000 ms; for example, expected 5000 with actual 5999 passes,
     * while 6000 fails.
     */
    private static void assertNear(long expected, long actual) {
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) < 1000);
    }

    @Test
    public void rollingWindowsReachBackFromNow() {
        long now = System.currentTimeMillis();
        assertNear(now - 24 * HOUR, DateTools.getTodayStart());
        assertNear(now - 48 * HOUR, DateTools.getLast2DaysStart());
        assertNear(now - HOUR / 2, DateTools.getFromDate());
        assertNear(now - 24 * HOUR, DateTools.getFirstAfterDate());
    }

    @Test
    public void weekAndMonthStartAtMidnightOfTheirFirstDay() {
        long now = System.currentTimeMillis();
        Calendar week = Calendar.getInstance();
        week.setTimeInMillis(DateTools.getThisWeekStart());
        assertEquals(week.getFirstDayOfWeek(), week.get(Calendar.DAY_OF_WEEK));
        // The sum is 0 only when hour, minute and second are each 0, since none of them can be
        // negative.
        assertEquals(0, week.get(Calendar.HOUR_OF_DAY) + week.get(Calendar.MINUTE) + week.get(Calendar.SECOND));
        assertTrue(week.getTimeInMillis() <= now && now - week.getTimeInMillis() < 7 * 24 * HOUR);

        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(DateTools.getLastMonthStart());
        assertEquals(1, month.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, month.get(Calendar.HOUR_OF_DAY) + month.get(Calendar.MINUTE));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), month.get(Calendar.MONTH));
    }
}
