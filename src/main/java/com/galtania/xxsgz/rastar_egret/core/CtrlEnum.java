package com.galtania.xxsgz.rastar_egret.core;

public enum CtrlEnum {

    COPY_ASSETS, //复制Assets
    CHECK_UPDATE, //检测更新
    DOWNLOAD, //下载资源
    UNZIP_ASSETS //解压
}
