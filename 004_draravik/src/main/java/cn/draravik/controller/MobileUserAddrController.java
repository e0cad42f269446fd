/*
 * Returns the province tree cached in Redis under the key "cityData", read through the template
 * qualified as kryoRedisTemplate; nothing here writes that key.
 */
package cn.draravik.controller;

import cn.draravik.entity.vo.ProvinceTreeVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mobileApp/address")
public class MobileUserAddrController {

    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate redisTemplate;

    @GetMapping("/getCity")
    public List<ProvinceTreeVO> getCity() {
        // The stored object is cast unchecked to a list of ProvinceTreeVO; if the key is absent,
        // opsForValue().get returns null and so does this endpoint.
        return (List<ProvinceTreeVO>)redisTemplate.opsForValue().get("cityData");
    }
}
