package cn.draravik.mapper;

import cn.draravik.entity.po.DiagnosisTemplate;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 诊断模板 Mapper 接口
 * </p>
 *
 */
public interface DiagnosisTemplateMapper extends BaseMapper<DiagnosisTemplate> {

}
