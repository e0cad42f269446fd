package cn.draravik.mapper;

import cn.draravik.entity.po.JkPhysio;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 物理治疗表 Mapper 接口
 * </p>
 *
 */
public interface PhysioMapper extends BaseMapper<JkPhysio> {

}
