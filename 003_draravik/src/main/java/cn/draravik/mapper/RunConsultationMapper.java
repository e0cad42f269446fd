package cn.draravik.mapper;

import cn.draravik.entity.po.RunConsultation;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 医生开方或者添加理疗 Mapper 接口
 * </p>
 *
 */
public interface RunConsultationMapper extends BaseMapper<RunConsultation> {

}
