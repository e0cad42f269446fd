/*
 * A MobileOrderItem joined with the product's name and image and a unit price, which is either the
 * product's or the combo's. Equality includes the item's own fields.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.MobileOrderItem;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 订单商品项及商品名称、图片
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MobileOrderItemVO extends MobileOrderItem {

    private String productName;

    private String image;

    /**
     * 商品或套餐单价
     */
    private BigDecimal singleProductPrice;
}
