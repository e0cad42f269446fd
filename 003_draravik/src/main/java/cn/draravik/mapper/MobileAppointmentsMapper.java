package cn.draravik.mapper;

import cn.draravik.entity.po.MobileAppointments;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 移动订单预约信息表 Mapper 接口
 * </p>
 *
 */
public interface MobileAppointmentsMapper extends BaseMapper<MobileAppointments> {

}
