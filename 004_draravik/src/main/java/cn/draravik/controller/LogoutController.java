/*
 * Logs a mobile app user out by deleting the Redis entry keyed by the token prefix plus the
 * current user's phone number. The call reports success whether or not a user was resolved from
 * the request.
 */
package cn.draravik.controller;

import cn.draravik.MobileAppConstant;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.utils.MobileAppSecurityUtil;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 退出登录
 **/
@RestController
@RequestMapping("/mobileApp")
public class LogoutController {

    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate redisTemplate;

    /**
     * 清除登录token
     *
     * @return
     */
    @GetMapping("/logout")
    public ResultData logout(HttpServletRequest request) {
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        // With no resolved user there is nothing to clear, so the call still reports success.
        if (Objects.isNull(currentUser)) {
            return ResultData.success();
        }
        // The key has the same form as the cached login token, so removing it ends that phone
        // number's session.
        redisTemplate.delete(MobileAppConstant.CACHE_TOKEN_PREFIX + currentUser.getPhoneNumber());
        return ResultData.success();
    }

}
