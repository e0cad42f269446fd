package cn.draravik.pay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 一体机食疗商品下单支付参数（场景码 80000）
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ProductPayParam extends PayBaseRequest {

    /**
     * 商品ID
     */
    private Integer productId;

    /**
     * 套餐ID
     */
    private Integer comboId;

    /**
     * 购买数量
     */
    private Integer quantity;

    /**
     * 配送方式：自提 / 配送
     */
    private String deliveryWay;

    /**
     * 收货地址ID，配送时必填
     */
    private Integer addressId;
}
