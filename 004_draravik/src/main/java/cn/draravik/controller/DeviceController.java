/*
 * Lists one store's devices page by page for the mobile app, passing the query to DeviceService.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.Device;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.service.DeviceService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备管理
 */
@RestController
@RequestMapping("/mobileApp/device")
public class DeviceController {

    @Resource
    private DeviceService deviceService;

    @GetMapping("/list")
    public Page<Device> list(UniPage uniPage, @RequestParam("storeId") Integer storeId) {
        // Current page and size come from the request's UniPage, and only devices with status "1"
        // in the given store are returned.
        Page<Device> page = new Page<>();
        page.setCurrent(uniPage.getCurrentPage());
        page.setSize(uniPage.getPageSize());
        return deviceService.page(page, new LambdaQueryWrapper<Device>()
                .eq(Device::getStatus, "1")
                .eq(Device::getStoreId, storeId));
    }

}
