/*
 * Formats and parses dates with SimpleDateFormat in Locale.CHINA and the device time zone. A new
 * formatter is made per call, so none is shared between threads.
 */
package com.alvatix.youli.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    /** 当前时间，yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Calendar.getInstance().getTime());
    }

    /** 本月前后 jumpMonth 个月，按 pattern 格式化 */
    public static String getDateTwo(int jumpMonth, String pattern) {
        Calendar c = Calendar.getInstance();
        // Moves to day 1 before adding months so the result is always the first of the target
        // month. For example, from any day in March, jumpMonth -1 lands on 1 February.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, jumpMonth);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }

    /** 时间文本转毫秒 */
    public static long getStringToDate(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            // Unparsable text yields 0, which callers cannot tell apart from the epoch itself.
            return 0;
        }
    }
}
