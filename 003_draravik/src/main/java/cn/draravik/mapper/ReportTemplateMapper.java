package cn.draravik.mapper;

import cn.draravik.entity.po.ReportTemplate;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 报告模板表 Mapper 接口
 * </p>
 *
 */
public interface ReportTemplateMapper extends BaseMapper<ReportTemplate> {

}
