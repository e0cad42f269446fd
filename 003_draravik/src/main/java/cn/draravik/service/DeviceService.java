/*
 * Service contract for Device entities that adds listPage, which takes a UniPage typed with
 * DeviceVO and returns a MyBatis-Plus Page of Device rows.
 */
package cn.draravik.service;

import cn.draravik.entity.po.Device;
import cn.draravik.entity.vo.DeviceVO;
import cn.draravik.entity.vo.UniPage;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

public interface DeviceService extends IService<Device> {
    Page<Device> listPage(UniPage<DeviceVO> uniPage);
}
