/*
 * Holds the shared string constants for the cache key prefix of login tokens and the name of the
 * request header carrying the token.
 */
package cn.draravik;

/**
 * @description: 系统全局常量
 **/
public class MobileAppConstant
{
    /**
     * 缓存中保存的登录之后的token信息的key前缀
     */
    public static final String CACHE_TOKEN_PREFIX = "mobile-t:";

    public static final String REQUEST_TOKEN_HEADER = "mobile-t";
}
