/*
 * Issues and checks login tokens: the signed JWT carries only a random 16-character id, while the
 * LoginUser lives in Redis under a key built from that id and is kept for token.expireTime
 * minutes. getLoginUser reads the header, verifies the signature, loads the user from Redis and
 * extends its lifetime when little time remains. The JWT has no expiry claim, so the Redis entry
 * alone decides how long a login lasts.
 */
package cn.draravik.service;

import cn.draravik.constants.CacheConstant;
import cn.draravik.constants.Constants;
import cn.draravik.entity.dto.LoginUser;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class TokenService {
    private static final Logger log = LoggerFactory.getLogger(TokenService.class);
    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate redisTemplate;

    @Value("${token.header}")
    private String tokenHeader;

    /**
     * Generated randomly each time this bean is created and never stored, so JWTs issued before a
     * restart, or by another instance, fail the signature check and getLoginUser returns null for
     * them.
     */
    private SecretKey secretKey = Keys.secretKeyFor(SignatureAlgorithm.HS256);

    @Value("${token.expireTime}")
    private Integer expireTime;

    private static final long TWENTY_MINUTES = 20 * 60 * 1000L;

    private static final long MINUTE_CAST_MILLISECOND_UNIT = 60 * 1000L;

    public LoginUser getLoginUser(HttpServletRequest request) {
        String token = getToken(request);
        if (StringUtils.isNotBlank(token)) {
            try {
                Claims claims = parseToken(token);
                String uuid = (String) claims.get(Constants.JWT_TOKEN_KEY);
                String redisTokenKey = getRedisTokenKey(uuid);
                LoginUser loginUser = (LoginUser) redisTemplate.opsForValue().get(redisTokenKey);
                if (Objects.isNull(loginUser)) {
                    return loginUser;
                }
                verifyToken(loginUser);
                return loginUser;
            } catch (Exception e) {
                log.info("token解析异常");
            }
        }
        return null;
    }

    public String createToken(LoginUser user) {
        String uuid = RandomStringUtils.randomAlphanumeric(16);
        user.setToken(uuid);
        user.setLoginTime(System.currentTimeMillis());
        refreshToken(user, true);
        Map<String, Object> claims = new HashMap<>();
        claims.put(Constants.JWT_TOKEN_KEY, uuid);
        return createToken(claims);
    }

    private String createToken(Map<String, Object> claims) {
        return Jwts.builder()
                .setClaims(claims)
                .signWith(secretKey)
                .compact();
    }

    private Claims parseToken(String token) {
        return Jwts.parserBuilder()
                .setSigningKey(secretKey)
                .build()
                .parseClaimsJws(token)
                .getBody();
    }

    /**
     * Sliding renewal: with expireTime 30, a token used 12 minutes after login has 18 minutes
     * left, which is at most 20, so it is pushed back to a full 30 minutes; with expireTime 20 or
     * less, every call refreshes.
     */
    public void verifyToken(LoginUser user) {
        Long expireTime = user.getExpireTime();
        long currentTime = System.currentTimeMillis();
        if ((expireTime - currentTime) <= TWENTY_MINUTES) {
            refreshToken(user, false);
        }
    }

    private void refreshToken(LoginUser user, Boolean refreshLoginTime) {
        long currentTimeMillis = System.currentTimeMillis();
        if (refreshLoginTime) {
            user.setLoginTime(currentTimeMillis);
        }
        // Keeps the stored expiry timestamp and the Redis TTL in step, both expireTime minutes
        // from now.
        user.setExpireTime(currentTimeMillis + (this.expireTime * MINUTE_CAST_MILLISECOND_UNIT));
        String tokenKey = getRedisTokenKey(user.getToken());
        redisTemplate.opsForValue().set(tokenKey, user, this.expireTime, TimeUnit.MINUTES);
    }


    private String getRedisTokenKey(String uuid) {
        return CacheConstant.LOGIN_TOKEN_KEY + uuid;
    }

    public String getToken(HttpServletRequest request) {
        String token = request.getHeader(tokenHeader);
        if (StringUtils.isNotBlank(token) && token.startsWith(Constants.TOKEN_PREFIX)) {
            // replace strips every occurrence of the prefix; a header without the prefix is
            // returned unchanged, and a missing header gives null.
            token = token.replace(Constants.TOKEN_PREFIX, "");
        }
        return token;
    }

    /**
     * Expects the random id kept in LoginUser.getToken, not the signed JWT, because the Redis key
     * is built from the argument directly.
     */
    public void delLoginUser(String token) {
        if (StringUtils.isNotBlank(token)) {
            String redisTokenKey = getRedisTokenKey(token);
            redisTemplate.delete(redisTokenKey);
        }
    }
}
