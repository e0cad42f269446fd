package cn.draravik.service.impl;

import cn.draravik.entity.po.ProductCarousel;
import cn.draravik.mapper.ProductCarouselMapper;
import cn.draravik.service.ProductCarouselService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * Generic MyBatis-Plus CRUD for ProductCarousel, all inherited from ServiceImpl.
 */
@Service
public class ProductCarouselServiceImpl extends ServiceImpl<ProductCarouselMapper, ProductCarousel> implements ProductCarouselService {

}
