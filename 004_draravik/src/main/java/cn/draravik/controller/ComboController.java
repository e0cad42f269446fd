/*
 * Lists combos for the mobile app, paged through MyBatis-Plus, filtered by device or by store and
 * by the request's channel header. A combo with a null channel id or a null device id is treated
 * as shared and is returned along with exact matches. listByDevice reads the channel from the
 * header named by UniConstant.CHANNEL_HEADER, while getCombos reads a header literally named
 * channelId.
 */
package cn.draravik.controller;

import cn.draravik.constant.UniConstant;
import cn.draravik.entity.po.Combo;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.mapper.ComboMapper;
import cn.draravik.service.DeviceService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 套餐控制器
 **/
@RestController
@RequestMapping("/mobileApp/combo")
public class ComboController
{
    private static final Logger log = LoggerFactory.getLogger(ComboController.class);
    @Resource
    private ComboMapper comboMapper;
    @Resource
    private DeviceService deviceService;

    /**
     * 根据设备查询设备对应的所有套餐列表
     * @param uniPage
     * @param deviceId
     * @return
     */
    @GetMapping("/listByDevice")
    public Page<Combo> list(UniPage uniPage, @RequestParam(value ="deviceId",required = false)String deviceId,HttpServletRequest request){
        //获取请求的渠道id信息
        String channelId = request.getHeader(UniConstant.CHANNEL_HEADER);
        log.info("从请求体中获取到的channelId={}", channelId);
        Page<Combo> page = new Page<>();
        // Copies UniPage's page number and size into the MyBatis-Plus page.
        page.setCurrent(uniPage.getCurrentPage());
        page.setSize(uniPage.getPageSize());
        // With a channel header, combos of that channel plus channel-less ones qualify; the device
        // clause keeps combos of the given device or with no device, and the eq on device is
        // skipped when deviceId is blank; results are sorted by price ascending.
        if (StringUtils.isNotBlank(channelId)){
            return  comboMapper.selectPage(page, new LambdaQueryWrapper<Combo>()
                    .and(w->w.eq(Combo::getChannelId, channelId).or().isNull(Combo::getChannelId))
                    .and(w->w.eq(StringUtils.isNotBlank(deviceId), Combo::getDeviceId, deviceId).or().isNull(Combo::getDeviceId))
                    .orderByAsc(Combo::getComboPrice));
        }
        // Without a channel header, only combos with no channel qualify, under the same device
        // clause and price order.
        return comboMapper.selectPage(page, new LambdaQueryWrapper<Combo>()
                .isNull(Combo::getChannelId)
                .and(w->w.eq(StringUtils.isNotBlank(deviceId), Combo::getDeviceId, deviceId).or().isNull(Combo::getDeviceId))
                .orderByAsc(Combo::getComboPrice));
    }

    /**
     * 根据门店查询套餐列表
     * @param storeId
     * @param comboName
     * @param uniPage
     * @return
     */
    @GetMapping("/getCombos")
    public Page<Combo> getCombos(@RequestParam("storeId") Integer storeId,
                                 @RequestParam(value = "comboName",required = false)String comboName,
                                 UniPage uniPage,HttpServletRequest request){
        //获取请求的渠道id信息
        String channelId = request.getHeader("channelId");
        log.info("从请求体中获取到的channelId={}", channelId);
        Page<Combo> page = new Page<>(uniPage.getCurrentPage(),uniPage.getPageSize());
        //根据门店id获取设备
        List<Device> devices = deviceService.list(new LambdaQueryWrapper<Device>().eq(Device::getStoreId, storeId));
        // Combos must belong to one of the store's devices or have no device; the name LIKE
        // applies only for a non-blank comboName, and for a blank channel header the channel eq is
        // skipped; no sort order is set.
        if (CollectionUtils.isNotEmpty(devices)){
            List<String> deviceIds = devices.stream().map(Device::getDeviceId).collect(Collectors.toList());
            return comboMapper.selectPage(page,new LambdaQueryWrapper<Combo>()
                    .and(wrapper -> wrapper.in(Combo::getDeviceId, deviceIds).or().isNull(Combo::getDeviceId))
                    .like(StringUtils.isNotBlank(comboName), Combo::getComboName, comboName)
                    .and(wrapper -> wrapper.eq(StringUtils.isNotBlank(channelId),Combo::getChannelId, channelId).or().isNull(Combo::getChannelId)));
        }
        // A store with no devices gets an empty page without querying combos, so device-less
        // combos are not shown for it.
        page.setRecords(new ArrayList<>());
        return page;
    }
}
