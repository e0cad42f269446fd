package cn.draravik.mapper;

import cn.draravik.entity.po.YnzkSystemDevice;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 设备信息 Mapper 接口
 * </p>
 *
 */
public interface YnzkSystemDeviceMapper extends BaseMapper<YnzkSystemDevice> {

}
