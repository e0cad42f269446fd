package cn.draravik.enums;

/**
 * <平台类型枚举>
 */
public enum  PlatformType {
    //微信小程序
    WECHAT_MP,
    //APP
    APP;
}
