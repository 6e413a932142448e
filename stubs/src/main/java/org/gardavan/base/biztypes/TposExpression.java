/* Stand-in for the org.gardavan.base library (absent, not served by any registry): time-position expressions such as
   "1d", "2h", "-30m" or "1y2M", each term a signed count and a unit (y M w d h m s S). */
package org.gardavan.base.biztypes;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TposExpression {
    protected static final Pattern TERM = Pattern.compile("\\s*([+-]?\\d+)\\s*([yMwdhmsS])\\s*");

    /** The date moved by every term of the interval, e.g. position(d, "1M") is one month after d. */
    public static Date position(Date date, String interval) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Matcher matcher = TERM.matcher(interval);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            int amount = Integer.parseInt(matcher.group(1));
            calendar.add(toField(matcher.group(2).charAt(0)), amount);
            end = matcher.end();
        }
        if (end == 0 || end != interval.length()) {
            throw new IllegalArgumentException(String.format("Invalid time position expression '%s'!", interval));
        }
        return calendar.getTime();
    }

    protected static int toField(char unit) {
        switch (unit) {
        case 'y':
            return Calendar.YEAR;
        case 'M':
            return Calendar.MONTH;
        case 'w':
            return Calendar.WEEK_OF_YEAR;
        case 'd':
            return Calendar.DAY_OF_MONTH;
        case 'h':
            return Calendar.HOUR_OF_DAY;
        case 'm':
            return Calendar.MINUTE;
        case 's':
            return Calendar.SECOND;
        default:
            return Calendar.MILLISECOND;
        }
    }
}
