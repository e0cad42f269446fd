/*
 * Generic DeviceUpgrade CRUD plus one statement without arguments, updateCurrentVersion, which
 * returns an Integer.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.DeviceUpgrade;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 设备升级 Mapper 接口
 * </p>
 *
 */
public interface DeviceUpgradeMapper extends BaseMapper<DeviceUpgrade> {

    Integer  updateCurrentVersion();
}
