/*
 * Gives the current time in the same yyyy-MM-dd HH:mm:ss form that DateUtil.compareDate parses.
 */
package com.lorlevan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurTimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
