package cn.draravik.pay.dto;

import cn.draravik.entity.po.MobileOrderItem;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 食疗管家购物车支付参数（场景码 20000）
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class CartPayParam extends PayBaseRequest {

    /**
     * 配送方式：自提 / 配送
     */
    private String deliveryWay;

    /**
     * 收货地址ID，配送时必填
     */
    private Integer addressId;

    /**
     * 购物车商品
     */
    private List<MobileOrderItem> items;
}
