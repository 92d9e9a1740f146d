/*
 * Checks whether a timestamp string lies in the future.
 */
package com.lorlevan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * @param date yyyy-MM-dd HH:mm:ss
     * @return 该时间还没到时为 true，已过或格式不对为 false
     */
    public static boolean compareDate(String date) {
        try {
            // A null or badly formed date throws inside parse and falls to the false branch; a
            // time equal to now does not count as after.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
            return d.after(new Date());
        } catch (Exception e) {
            return false;
        }
    }
}
