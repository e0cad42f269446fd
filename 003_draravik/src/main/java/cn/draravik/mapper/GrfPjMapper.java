package cn.draravik.mapper;

import cn.draravik.entity.po.GrfPj;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * GrfPj Mapper 接口
 * </p>
 *
 */
public interface GrfPjMapper extends BaseMapper<GrfPj> {

}
