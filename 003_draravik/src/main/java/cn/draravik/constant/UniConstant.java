/*
 * Shared constants used as message role labels, a time zone id, an HTTP content type, map key
 * names, a token endpoint and Redis key prefixes; every field is static and final, so they are
 * read without creating an instance.
 */
package cn.draravik.constant;

/**
 * 通用常量。
 */
public class UniConstant {

    //msg
    public final static String AI = "AI";
    public final static String PAITENT = "paitent";

    // ====== 时间相关 ======
    public final static String ZONED_SHANGHAI = "Asia/Shanghai";
    
    //http request
    public final static String POST_CONTENT_TYPE = "application/json; charset=utf-8";

    //config
    public final static String HTTP_STATUS_CODE  = "code";
    /**
     * These hold key names, not values: HTTP_STATUS_CODE is the text "code" and HTTP_RESPONSE is
     * the text "res".
     */
    public final static String HTTP_RESPONSE = "res";
    public final static String CHANNEL_HEADER = "channelID";
    // 公众号相关
    public final static String WX_ACCESS_TOKEN = "access_token";
    public final static String GET_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/cgi-bin/stable_token";

    /**
     * Booleans kept as text, so comparisons must use equals on the String rather than ==, and the
     * case must match exactly.
     */
    public final static String CONST_TRUE = "true";
    public final static String CONST_FALSE = "false";

    // 当前设备用户redis缓存前缀
    public final static String REDIS_CURRENT_DEVICE_USER = "device:";

    // 最大估计治疗耗时
    public static final Integer MAX_TREAT_TIME = 60;
    // 视频播放进度redis缓存前缀
    public static final String VIDEO_PROGRESS_CACHE = "video:progress:batch:";
    // 设备ID
    public final static String DEVICE_ID = "deviceId:";



}
