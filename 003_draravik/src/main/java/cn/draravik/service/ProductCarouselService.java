package cn.draravik.service;

import cn.draravik.entity.po.ProductCarousel;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * Service for ProductCarousel; every operation comes from the MyBatis-Plus IService defaults.
 */
public interface ProductCarouselService extends IService<ProductCarousel> {
}
