package cn.draravik.mapper;

import cn.draravik.entity.po.HuifuData;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 汇付返回内容 Mapper 接口
 * </p>
 *
 */
public interface HuifuDataMapper extends BaseMapper<HuifuData> {

}
