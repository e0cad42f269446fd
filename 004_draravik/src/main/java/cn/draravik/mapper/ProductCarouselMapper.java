package cn.draravik.mapper;

import cn.draravik.entity.po.ProductCarousel;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 商品轮播图 Mapper 接口
 * </p>
 *
 */
public interface ProductCarouselMapper extends BaseMapper<ProductCarousel> {

}
