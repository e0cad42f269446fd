/*
 * Process-wide static store shared by all callers: two concurrent String maps, plus one access
 * token and its expiry that setWxAccessTokenCache overwrites together and the getters read back.
 */
package cn.draravik.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCache {

    /**
     * 会话消息映射
     */
    public static final Map<String , String> MESSAGE_QUEUE = new ConcurrentHashMap<>();
    public static final Map<String , String> IAT_MODEL_MSG_QUEUE = new ConcurrentHashMap<>();

    private static class WxAccessTokenCache {
        static String accessToken;
        static long expireTime;
    }

    /**
     * Both values are replaced on every call; nothing here checks the expiry, so callers compare
     * getExpireTime against the current time themselves.
     */
    public static void setWxAccessTokenCache(String accessToken, long expireTime) {
        WxAccessTokenCache.accessToken = accessToken;
        WxAccessTokenCache.expireTime = expireTime;
    }

    public static String getAccessToken() {
        return WxAccessTokenCache.accessToken;
    }

    public static long getExpireTime() {
        return WxAccessTokenCache.expireTime;
    }
}
