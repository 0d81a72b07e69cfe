/*
 * Holds the login endpoint as a constant and the socket host and port as mutable statics that can
 * be reassigned at run time.
 */
package com.fendavo.sharecom.configs;

/**
 * 接口与即时通讯服务器配置
 */
public class ActionConfigs {
    public static final String OTHER_LOGIN_URL = "http://www.server.example/ecom/api/member/otherLogin";

    /** 即时通讯 socket 服务器，可由运行配置改指向 */
    public static String SOCKET_HOST = "im.server.example";
    public static int SOCKET_PORT = 9999;
}
