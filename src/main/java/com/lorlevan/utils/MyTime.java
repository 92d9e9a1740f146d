/*
 * Formats a millisecond timestamp as month-day and 24-hour time in the device time zone, without a
 * year.
 */
package com.lorlevan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天消息时间
 */
public class MyTime {

    /** 毫秒时间戳转成 MM-dd HH:mm */
    public static String getTime(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
