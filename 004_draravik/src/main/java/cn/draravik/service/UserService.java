/*
 * Signs in a mobile user by phone number. It looks the user up, creates a customer row on first
 * sign-in, and caches the user in Redis under the token prefix plus the phone number.
 * MobileAppSecurityUtil reads the user back from that key.
 */
package cn.draravik.service;

import cn.draravik.MobileAppConstant;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.mapper.MobileAppUserMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Mobile sign-in: the user of a phone number, created at its first sign-in, kept in Redis for 90
 * days.
 */
@Service
public class UserService {

    @Resource
    private MobileAppUserMapper mobileAppUserMapper;

    /**
     * The same Kryo template that MobileAppSecurityUtil uses, since the cached object must be read
     * with the same serializer.
     */
    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate<String, Object> redisTemplate;

    public MobileAppUser userLogin(String phoneNumber) {
        // selectOne expects at most one row per phone number. With duplicates, MyBatis-Plus
        // throws.
        MobileAppUser user = mobileAppUserMapper.selectOne(new LambdaQueryWrapper<MobileAppUser>()
                .eq(MobileAppUser::getPhoneNumber, phoneNumber));
        if (Objects.isNull(user)) {
            user = new MobileAppUser();
            user.setPhoneNumber(phoneNumber);
            // 新用户为客户
            user.setUserType("C");
            user.setCreateTime(LocalDateTime.now());
            mobileAppUserMapper.insert(user);
        }
        // Each sign-in rewrites the entry and restarts the 90 days. The key holds the phone number
        // rather than the token, so every token issued for one number reads this same entry.
        redisTemplate.opsForValue().set(MobileAppConstant.CACHE_TOKEN_PREFIX + phoneNumber, user, 90, TimeUnit.DAYS);
        return user;
    }
}
