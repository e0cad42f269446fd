package cn.draravik.entity.vo;

import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.ProductCarousel;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * 商品及其轮播图
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class JkProductVO extends JkProduct {

    /**
     * 商品轮播图
     */
    private List<ProductCarousel> productCarousels;
}
