/*
 * Guards mobile app requests by requiring a token header and a matching cached login. preHandle
 * reads the token, derives a phone number from it through MobileJwtUtil, and looks up the user
 * stored in Redis under the cache prefix plus that number; a request passes only when that entry
 * exists. On either failure it writes a JSON ResultData with the failure code and returns false,
 * so Spring skips the handler.
 */
package cn.draravik.interceptor;

import cn.draravik.MobileAppConstant;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.utils.MobileJwtUtil;
import cn.draravik.utils.ServletUtils;

import com.alibaba.fastjson2.JSONObject;

import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Component
public class MobileAppLoginInterceptor implements HandlerInterceptor {

    /**
     * Uses the Kryo-backed template bean; the value read from it is cast straight to
     * MobileAppUser.
     */
    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate redisTemplate;
    @Resource
    private MobileAppUserMapper userMapper;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String token = request.getHeader(MobileAppConstant.REQUEST_TOKEN_HEADER);
        if (StringUtils.isBlank(token)) {
            // A missing or blank header is reported with code 401.
            toRes(response, 401);
            return false;
        }
        String phoneNumber = MobileJwtUtil.parsePlaintext(token);
        MobileAppUser mobileAppUser = (MobileAppUser) redisTemplate.opsForValue().get(MobileAppConstant.CACHE_TOKEN_PREFIX + phoneNumber);
        // A token whose phone number has no cached user gets 403 rather than 401, which separates
        // an absent token from an unknown login.
        if (Objects.isNull(mobileAppUser)){
            toRes(response, 403);
            return false;
        }

        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

    }

    /**
     * statusCode is only placed in the body's code field, together with a fixed message, before
     * the JSON string is rendered to the response.
     */
    private void toRes(HttpServletResponse response, Integer statusCode) {
        ResultData data = new ResultData();
        data.setCode(statusCode);
        data.setMessage("Authentication failed");
        ServletUtils.renderString(response, JSONObject.toJSONString(data));
    }
}
