/*
 * Adds one parameterless delete statement to the base CRUD for UserTreatmentParameters rows.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.UserTreatmentParameters;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 家用待治疗数据表 Mapper 接口
 * </p>
 *
 */
public interface UserTreatmentParametersMapper extends BaseMapper<UserTreatmentParameters> {

    Integer deleteTreat();
}
