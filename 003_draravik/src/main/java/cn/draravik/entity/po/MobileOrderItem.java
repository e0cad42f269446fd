/*
 * Records one line of a mobile order: the string mobileOrderId that ties it to the order, product,
 * combo and store ids, a price and a quantity.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 移动端订单商品项 (table mobile_order_item).
 */
@Data
@TableName("mobile_order_item")
public class MobileOrderItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /**
     * mobile_order.order_id
     */
    private String mobileOrderId;

    private Integer productId;

    private Integer comboId;

    private Integer storeId;

    /**
     * BigDecimal keeps the price exact to the cent.
     */
    private BigDecimal price;

    private Integer quantity;
}
