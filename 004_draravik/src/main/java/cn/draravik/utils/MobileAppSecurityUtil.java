package cn.draravik.utils;

import cn.draravik.MobileAppConstant;
import cn.draravik.entity.po.MobileAppUser;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * The signed-in mobile user, read from Redis through the token of the request.
 */
@Component
public class MobileAppSecurityUtil {

    private static RedisTemplate<String, Object> redisTemplate;

    @Autowired
    public void setRedisTemplate(@Qualifier("kryoRedisTemplate") RedisTemplate<String, Object> redisTemplate) {
        MobileAppSecurityUtil.redisTemplate = redisTemplate;
    }

    public static MobileAppUser getCurrentUser(HttpServletRequest request) {
        return getCurrentUser(request.getHeader(MobileAppConstant.REQUEST_TOKEN_HEADER));
    }

    /**
     * Null when the token is missing, not ours, or its user has signed out.
     */
    public static MobileAppUser getCurrentUser(String token) {
        String phoneNumber = StringUtils.isBlank(token) ? null : MobileJwtUtil.parsePlaintext(token);
        if (phoneNumber == null) {
            return null;
        }
        return (MobileAppUser) redisTemplate.opsForValue().get(MobileAppConstant.CACHE_TOKEN_PREFIX + phoneNumber);
    }
}
