package cn.draravik.mapper;

import cn.draravik.entity.po.TreatParameter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 家庭使用 Mapper 接口
 * </p>
 *
 */
public interface TreatParameterMapper extends BaseMapper<TreatParameter> {

}
