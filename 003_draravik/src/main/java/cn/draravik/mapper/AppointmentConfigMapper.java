package cn.draravik.mapper;

import cn.draravik.entity.po.AppointmentConfig;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 预约配置信息 Mapper 接口
 * </p>
 *
 */
public interface AppointmentConfigMapper extends BaseMapper<AppointmentConfig> {

}
