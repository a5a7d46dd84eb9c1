/*
 * Thin wrappers over SimpleDateFormat that build a new formatter on every call, using the default
 * locale and time zone.
 */
package com.valriza.watchdog.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    public static Date parse(String dateString, String format) throws ParseException {
        final SimpleDateFormat formatter = new SimpleDateFormat(format);

        return formatter.parse(dateString);
    }

    public static String format(Date date, String format) {
        final SimpleDateFormat formatter = new SimpleDateFormat(format);

        return formatter.format(date);
    }

    public static String currentTimestamp() {
        final long currentTimeMillis = System.currentTimeMillis();
        // Twelve digits: two each for year, month, day, hour on a 24-hour clock, minute and
        // second.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

        return sdf.format(currentTimeMillis);
    }

    public static String formatTime(long when) {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss");

        return sdf.format(when);
    }
}
