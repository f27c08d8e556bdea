/*
 * Shared static settings and run-time state: fixed paths, URLs and keys, plus mutable fields that
 * the update, copy, download and login code write and later read.
 */
package com.galtania.xxsgz.rastar_egret.core;

public class Constants {

    public static final String SP_INITIAL = "sp_initial";// 用来标示是否完成初始化工作
    public static final String SP_VERSION = "sp_version"; // 记录当前版本


    public static final String LOG_TAG = "egretpkg---";

    public static final int DEFAULT_VERSION = 1; // 默认版本号

    public static final String CHANNEL = "android_xh"; //渠道


    /**
     * Replaced by CheckUpdateControl with the stored version, then with the server's version when
     * the two differ.
     */
    public static int curVersion = 5; // 当前版本

    /**
     * Set on a version change; cleared after extraction succeeds or when downloads give up.
     */
    public static boolean needToUpdate = false; // 是否需要更新

    /**
     * Zip file name, joined both to RES_PATH under the files directory and to UPDATE_URL.
     */
    public static String packName = ""; // 资源包文件名

    /** default res.zip **/
    public static final String LOCAL_RES_NAME = "default.zip";


    public static final String EGRET_INITIAL_URL = "https://res.game.example/android/android_egret.html" ;

    public static final int SUCCESS = 1;

    /** 版本控制文件 **/
    public static final String VERSION_FILE = "apk_version.txt";

    /** 更新服务器地址 **/
    public static final String UPDATE_URL = "https://res.game.example/android/update/" ;

    /** 本地资源目录 **/
    public static final String RES_PATH = "/games/https/res.game.example/android/";

    public static final String APPKEY = "YOUR_APP_KEY";
    //登录验证的URL
    public static final String LOGIN_URL = "https://login.game.example";
    public static final String LOGIN_CONTROL="/xhmicro/";
    //用来标示用户身份的参数（token）
    public static String access_token;
    //对接平台附加数据
    public static String platformData = null;



}
