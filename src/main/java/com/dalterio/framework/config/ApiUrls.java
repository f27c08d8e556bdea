package com.dalterio.framework.config;

/**
 * Description: SDK服务器接口地址
 */
public class ApiUrls {

    //登录校验
    public static final String LOGIN_VERIFY_URL = "https://api.example/sdk/v1/Login/verify";
    //订单提交
    public static final String PAY_ORDER_URL = "https://api.example/sdk/v1/Pay/order";
    //角色信息
    public static final String ROLE_INFO_URL = "https://api.example/sdk/v1/Role/info";
    //实名认证
    public static final String REAL_NAME_URL = "https://api.example/sdk/v1/User/realName";
}
