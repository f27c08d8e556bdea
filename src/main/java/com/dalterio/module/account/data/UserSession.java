package com.dalterio.module.account.data;

/**
 * Description: 当前登录用户会话
 */
public class UserSession {

    //SDK服务器下发的用户token
    public static String accessToken;
}
