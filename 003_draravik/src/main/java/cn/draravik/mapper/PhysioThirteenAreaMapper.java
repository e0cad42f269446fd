package cn.draravik.mapper;

import cn.draravik.entity.po.PhysioThirteenArea;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 中医拍照配置-康康拍提交 Mapper 接口
 * </p>
 *
 */
public interface PhysioThirteenAreaMapper extends BaseMapper<PhysioThirteenArea> {

}
