package cn.draravik.mapper;

import cn.draravik.entity.po.Appointments;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 预约信息 Mapper 接口
 * </p>
 *
 */
public interface AppointmentsMapper extends BaseMapper<Appointments> {

}
