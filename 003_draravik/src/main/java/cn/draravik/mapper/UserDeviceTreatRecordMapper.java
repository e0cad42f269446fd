package cn.draravik.mapper;

import cn.draravik.entity.po.UserDeviceTreatRecord;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 设备使用记录表 Mapper 接口
 * </p>
 *
 */
public interface UserDeviceTreatRecordMapper extends BaseMapper<UserDeviceTreatRecord> {

}
