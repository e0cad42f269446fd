/*
 * Supplies a WeChat access token cached in Redis under the key "access_token". getAccessToken
 * reads the cache first. When the value is blank, refreshToken posts the appid, the secret and
 * grant_type client_credential to the stable_token API, parses the JSON reply and stores the token
 * for 60 seconds. getAccessToken then reads the same key again, so the refresh must write before
 * that second read.
 */
package cn.draravik.service;

import cn.draravik.config.WxProperties;
import cn.draravik.exception.ServiceException;
import cn.draravik.utils.HttpUtil;

import com.alibaba.fastjson2.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class WxAuthService {

    private static final Logger log = LoggerFactory.getLogger(WxAuthService.class);
    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate redisTemplate;
    @Resource
    private WxProperties wxProperties;

    private void refreshToken(){
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credential");
        String appid = wxProperties.getAppid();
        params.put("appid", appid);
        String secret = wxProperties.getSecret();
        params.put("secret", secret);
        // 调用微信接口
        String response = HttpUtil.doPost(wxProperties.getApiUrl() + "/cgi-bin/stable_token", null, params);
        // 返回数据中含有 access_token，不写入日志
        log.info("wx获取access_token请求完成");
        try {
            JSONObject getTokenRes = JSONObject.parseObject(response);
            String access_token = (String) getTokenRes.get("access_token");
            // With a 60-second lifetime, the first call after each minute of caching misses the
            // cache and triggers a new request to WeChat.
            redisTemplate.opsForValue().set("access_token", access_token, 60L, TimeUnit.SECONDS);
        }catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("获取微信token失败");
        }
    }

    public String getAccessToken(){
        String accessToken = (String) redisTemplate.opsForValue().get("access_token");
        if (StringUtils.isBlank(accessToken)){
            refreshToken();
            // The token is read back from Redis rather than returned by refreshToken, so the
            // result is whatever the refresh stored.
            accessToken = (String) redisTemplate.opsForValue().get("access_token");
        }
        return accessToken;
    }
}
