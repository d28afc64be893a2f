/*
 * Wraps a Calendar in the default time zone and locale, fixed at construction to either now or a
 * given epoch time, and reads single fields from it.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateTime
{
    private Calendar calendar;

    public DateTime()
    {
	calendar = Calendar.getInstance();
    }

    /**
     * time is in milliseconds since the epoch, as Date expects; for example, 0 gives the epoch
     * instant in the local zone.
     */
    public DateTime(long time)
    {
	calendar = Calendar.getInstance();

	calendar.setTime(new Date(time));
    }

    public final int getDay()
    {
	return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public final int getHour()
    {
	// Uses the 24-hour clock, 0 to 23.
	return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public final int getMillisecond()
    {
	return calendar.get(Calendar.MILLISECOND);
    }

    public final int getMinute()
    {
	return calendar.get(Calendar.MINUTE);
    }

    public final int getMonth()
    {
	// Zero-based, as Calendar counts months: January is 0 and December is 11.
	return calendar.get(Calendar.MONTH);
    }

    public final int getSecond()
    {
	return calendar.get(Calendar.SECOND);
    }

    public final int getYear()
    {
	return calendar.get(Calendar.YEAR);
    }
}
