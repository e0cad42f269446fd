/*
 * Controller mapped under /h5 that declares no endpoints. It only holds injected dependencies: an
 * order service, a combo service, a Redis template and a dietary regulation mapper, plus a logger.
 */
package cn.draravik.controller;

import cn.draravik.mapper.SubHealthDietaryRegulationMapper;
import cn.draravik.service.ComboService;
import cn.draravik.service.SysOrderService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/h5")
public class H5ComboController {

    private static final Logger log = LoggerFactory.getLogger(H5ComboController.class);

    @Resource
    private SysOrderService orderService;

    @Resource
    private ComboService comboService;

    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate<String, Object> redisTemplate;

    @Resource
    private SubHealthDietaryRegulationMapper regulationMapper;


}
