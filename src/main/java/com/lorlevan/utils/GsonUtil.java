/*
 * Parses JSON into a bean with one shared Gson instance.
 */
package com.lorlevan.utils;

import com.google.gson.Gson;

/**
 * json 转实体
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /** 解析失败或内容为空时返回 null */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        try {
            // Unknown JSON keys are skipped, and absent ones leave fields at their defaults.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
