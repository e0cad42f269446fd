package cn.draravik.mapper;

import cn.draravik.entity.po.PhysioSchedules;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 中医排课计划 Mapper 接口
 * </p>
 *
 */
public interface PhysioSchedulesMapper extends BaseMapper<PhysioSchedules> {

}
