/*
 * Every page address is the shared host prefix followed by a hash route, so changing the prefix
 * moves all of them together.
 */
package com.fendavo.sharecom.configs;

/**
 * Web 应用页面地址（onPageFinished 去掉 "?token=…" 后的形式）
 */
public class Constant {
    private static final String WEB_HOST = "http://m.sharecom.example/mobile";

    public static final String HOME_URL = WEB_HOST + "/#/home";
    public static final String CLASSIFICATION_URL = WEB_HOST + "/#/classification";
    public static final String COMMUNITY_URL = WEB_HOST + "/#/community";
    public static final String MINE_URL = WEB_HOST + "/#/mine";
    public static final String LOGIN_URL = WEB_HOST + "/#/login";
    public static final String PAY_SCUESS = WEB_HOST + "/#/paySuccess";
}
