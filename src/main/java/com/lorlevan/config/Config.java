/*
 * Global settings: the server base address and the endpoint paths joined onto it when the class
 * loads, so reassigning userPath later leaves those paths unchanged. It also holds code values
 * sent to the server, a shared location and cache key names.
 */
package com.lorlevan.config;

/**
 * 服务器地址与全局常量
 */
public class Config {

    /** 服务器根地址，默认本机；可用系统属性 lorlevan.userPath 指向别的服务器 */
    public static String userPath = System.getProperty("lorlevan.userPath", "http://127.0.0.1:8080");
    /** 发送短信验证码 */
    public static String smsPath = userPath + "/sms/send.do";
    /** 最新版本号 */
    public static String getVersionPath = userPath + "/version/get.do";
    /** 获取支付 charge */
    public static String getChargePath = userPath + "/pay/charge.do";
    /** 钱包余额 */
    public static String moneyPath = userPath + "/wallet/balance/get.do";

    /** 账号类型：手机号 */
    public static Integer accountType = 1;
    /** 短信类型：注册 */
    public static Integer type1 = 1;
    public static Integer man = 1;
    public static Integer woman = 0;

    /**
     * Mutable shared location that reads 0.0, 0.0 until some code assigns a position.
     */
    public static Double latitude = 0.0;
    public static Double longitude = 0.0;

    /**
     * Matches the status value that BaseBean replies carry on success.
     */
    public static final String SUCCESS = "s";

    /** 启动图信息文件 */
    public static final String LOGIN_START_PIC = "login_start_pic";
    /**
     * Cache key names; a key passed to CacheManager becomes the file cache_ plus the key in the
     * internal files directory.
     */
    public static final String CACHE_PATH_ALBUM_LIST = "album_list";
    public static final String CACHE_PATH_PEIDUI_LIST = "member_list";
    public static final String CACHE_PATH_MEMBER_GET_DO = "member_get_do";
    public static final String CACHE_PATH_WALLET_BALANCE_GET_DO = "wallet_balance_get_do";
}
