/*
 * Holds shared string constants: the server base address and a set of names for keys such as city,
 * tokens, location and cookies. None of its members compute anything.
 */
package com.telnebex.tourist_culture2;

public class HttpConstant {
    public static final String URL = "http://www.server.example:8080/"; // 目标服务器

    //脱敏秘钥
    public static final String SECURITY_KEY = "securityKey"; //秘钥
    public static final String STATUS = "status"; //返回值状态
    public static final String TIMESTAMP = "timestamp"; //时间戳

    //常量
    public static final String CITY = "city"; //地区
    public static final String CITY_ID = "city_id";//地区id
    public static final String VERSION_NAME = "version_name";
    public static final String VERSION_HTTP = "version_http";

    public static final String SMS_COOKIES = "sms_cookies"; //请求验证码关联手机号的cookie
    public static final String IS_ADD = "is_add"; //是否是新增

    // 定位相关
    public static final String LAT = "Latitude"; //纬度
    public static final String LON = "Longitude"; //经度

    //是否登陆
    public static final String LOGIN_TOKEN = "login_token"; //是否登陆
    public static final String YJS_USER_TOKEN = "yjs_user_token"; //登陆的token
    public static final String YJS_REFRESH_TOKEN = "yjs_refresh_token"; //刷新的token
    public static final String OPEN_USER_TOKEN = "open_user_token"; //开放平台 登陆的token
    public static final String OPEN_REFRESH_TOKEN = "open_refresh_token"; //开放平台 刷新的token

    public static final String COOKIE_STATUS = "cookie_status"; //是否需要填入cookie
    /**
     * The value is "Cookie", written with the capitalisation of the HTTP header name rather than
     * the lowercase style of the other keys.
     */
    public static final String COOKIES = "Cookie";
}
