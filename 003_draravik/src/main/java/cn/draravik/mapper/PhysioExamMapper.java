package cn.draravik.mapper;

import cn.draravik.entity.po.PhysioExam;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 中医体质检测表 Mapper 接口
 * </p>
 *
 */
public interface PhysioExamMapper extends BaseMapper<PhysioExam> {

}
