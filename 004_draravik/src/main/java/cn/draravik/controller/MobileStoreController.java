/*
 * Serves the mobile app's store lookups. It returns a page of open stores that can be filtered by
 * type, one store by id, the open store nearest to a given point, and the points price for a scan
 * payment read from the dictionary table. Queries go through MobileStoreMapper and SysDictMapper.
 * The nearest-store search loads the candidate stores and ranks them in memory with the
 * great-circle distance helper.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.SysDict;
import cn.draravik.entity.vo.JkStoreReqVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.mapper.MobileStoreMapper;
import cn.draravik.mapper.SysDictMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mobileApp/store")
public class MobileStoreController {

    private static final Logger log = LoggerFactory.getLogger(MobileStoreController.class);

    @Resource
    private MobileStoreMapper mobileStoreMapper;

    @Resource
    private SysDictMapper sysDictMapper;

    /**
     * 分页查询营业中的门店，可按门店类型筛选
     */
    @PostMapping("/getStores")
    public IPage<JkStore> getStores(@RequestBody UniPage<JkStore> uniPage) {
        Page<JkStore> page = new Page<>();
        page.setCurrent(uniPage.getCurrentPage().intValue());
        page.setSize(uniPage.getPageSize().intValue());
        LambdaQueryWrapper<JkStore> wrapper = new LambdaQueryWrapper<>();
        // The open status condition always applies; the type condition is added only when the body
        // carries a store with a non-blank type.
        wrapper.eq(JkStore::getStatus,"营业");
        JkStore jkStore = uniPage.getQueryBody();
        if (jkStore != null) {
            if (StringUtils.isNotBlank(jkStore.getType())) {
                wrapper.eq(JkStore::getType, jkStore.getType());
            }
        }
        return mobileStoreMapper.selectPage(page, wrapper);
    }

    @GetMapping("/getStoreById")
    public JkStore getStoreById(@RequestParam("storeId") Integer storeId) {
        return mobileStoreMapper.selectById(storeId);
    }
    /**
     * 离给定位置最近的营业中门店，没有时返回null
     */
    @PostMapping("/nearest")
    public JkStore nearest(@RequestBody JkStoreReqVO vo){
        // The request's coordinates arrive as strings and are parsed once; each store's stored
        // strings are parsed during every comparison.
        double lng = Double.parseDouble(vo.getLongitude());
        double lat = Double.parseDouble(vo.getLatitude());
        // Only open stores whose longitude and latitude are not empty strings are loaded, so
        // stores without coordinates are never ranked.
        List<JkStore> stores = mobileStoreMapper.selectList(new LambdaQueryWrapper<JkStore>()
                .eq(JkStore::getStatus, "营业")
                .ne(JkStore::getLongitude, "")
                .ne(JkStore::getLatitude, ""));
        // The whole list is scanned for the smallest distance; with no candidates the result is
        // null.
        return stores.stream()
                .min(Comparator.comparingDouble(s -> distance(lat, lng, Double.parseDouble(s.getLatitude()), Double.parseDouble(s.getLongitude()))))
                .orElse(null);
    }

    // 球面距离(km)
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula: a is the squared half-chord between the two points, with each angle
        // converted from degrees to radians.
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        // Multiplies the central angle by an Earth radius of 6371 km; for example, (0,0) to (0,1)
        // gives about 111.2 km.
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /**
     * 返回扫码要支付的积分，取自id为26的字典值
     */
    @GetMapping("/getScanPayPrice")
    public ResultData getScanPayPrice(@RequestParam(value = "storeId",required = false) Integer storeId,
                                      @RequestParam(value = "deviceId",required = false) String deviceId){
        // storeId and deviceId are only logged; neither affects the returned value.
        log.info("storeId={},deviceId={}",storeId,deviceId);
        // The price is the dictValue of the dictionary row with id 26, returned as a string inside
        // a success ResultData.
        SysDict sysDict = sysDictMapper.selectById(26);
        ResultData<String> data = new ResultData<>();
        data.setCode(ResultData.SUCCESS_CODE);
        data.setData(sysDict.getDictValue());
        return data;
    }
}
