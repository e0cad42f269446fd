package cn.draravik.mapper;

import cn.draravik.entity.po.DeviceRechargeRecord;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 设备充值记录 Mapper 接口
 * </p>
 *
 */
public interface DeviceRechargeRecordMapper extends BaseMapper<DeviceRechargeRecord> {

}
