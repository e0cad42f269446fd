/*
 * Mapper for ProductCarousel rows, with all CRUD inherited through UniBaseMapper.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.ProductCarousel;

public interface ProductCarouselMapper extends UniBaseMapper<ProductCarousel> {
}
