/*
 * Store-scoped device endpoints. Each one reads the logged-in system user from SecurityUtils and
 * adds that user's storeId to every query or update, so a store only sees, counts and changes its
 * own devices. A user without a storeId gets an empty page, a count of 0 or a failure result
 * instead of an error.
 */
package cn.draravik.controller;

import cn.draravik.entity.dto.LoginUser;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.SysUser;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.exception.ServiceException;
import cn.draravik.service.DeviceService;
import cn.draravik.utils.SecurityUtils;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 子商家 设备管理
 */
@RestController
@RequestMapping("/pc/store/device")
public class ChildDeviceController {

    @Resource
    private DeviceService deviceService;

    /**
     * 分页查询
     *
     * @return
     */
    @GetMapping("/page")
    public Page<Device> page(@RequestParam(value = "keyword", required = false) String keyword,
            UniPage uniPage) {

        // A missing login user or system user ends in the 401 exception below. A logged-in user
        // without a store gets an empty page instead.
        LoginUser loginUser = SecurityUtils.getLoginUser();
        if (!Objects.isNull(loginUser) && !Objects.isNull(loginUser.getSysUser())) {
            if (loginUser.getSysUser().getStoreId() == null) {
                return new Page<>();
            }

            Page<Device> page = new Page<>(uniPage.getCurrentPage(), uniPage.getPageSize());
            // A non-blank keyword is matched exactly against muid or deviceId inside a nested
            // and(...). The condition becomes storeId = ? AND (muid = ? OR deviceId = ?), so the
            // OR cannot widen results beyond the store.
            return deviceService.page(page,
                    new LambdaQueryWrapper<Device>()
                            .eq(Device::getStoreId, loginUser.getSysUser().getStoreId())
                            .and(StringUtils.isNotBlank(keyword),
                                    e -> e.eq(StringUtils.isNotBlank(keyword), Device::getMuid, keyword).or()
                                            .eq(StringUtils.isNotBlank(keyword), Device::getDeviceId,
                                                    keyword))
            );

        }

        throw new ServiceException(401, "登录已过期");
    }

    /**
     * 查询总数
     *
     * @return
     */
    @GetMapping("/getTotal")
    public long getTotal() {
        SysUser sysUser = SecurityUtils.getSysUser();
        if (Objects.isNull(sysUser) || sysUser.getStoreId() == null) {
            return 0L;
        }

        return deviceService.count(new LambdaQueryWrapper<Device>().eq(Device::getStoreId, sysUser.getStoreId()));
    }

    /**
     * 强制支付开关
     */
    @PostMapping("/forcePaySwitch")
    public ResultData forcePaySwitch(@RequestParam("deviceId") String deviceId,
            @RequestParam("forcePay") Integer forcePay) {
        if (!(forcePay == 0 || forcePay == 1)) {
            throw new ServiceException("参数不合法");
        }

        SysUser sysUser = SecurityUtils.getSysUser();
        if (Objects.isNull(sysUser) || sysUser.getStoreId() == null) {
            return ResultData.failure();
        }

        Device device = new Device();
        device.setDeviceId(deviceId);
        device.setForcePay(forcePay);

        // The status written is the opposite of forcePay: forcePay 1 stores status "0" and
        // forcePay 0 stores status "1".
        if (forcePay == 1) {
            device.setStatus("0");
        } else {
            device.setStatus("1");
        }

        // The where clause includes the caller's storeId, so a deviceId that belongs to another
        // store updates no row and the call returns failure.
        return deviceService.update(device,
                new LambdaQueryWrapper<Device>()
                        .eq(Device::getDeviceId, deviceId)
                        .eq(Device::getStoreId, sysUser.getStoreId()))
                ? ResultData.success() : ResultData.failure();
    }

}
