package cn.draravik.mapper;

import cn.draravik.entity.po.JkProduct;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 商品 Mapper 接口
 * </p>
 *
 */
public interface JkProductMapper extends BaseMapper<JkProduct> {

}
