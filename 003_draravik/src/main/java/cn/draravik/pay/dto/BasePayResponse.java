package cn.draravik.pay.dto;

import lombok.Data;

/**
 * 支付返回
 */
@Data
public class BasePayResponse {

    /**
     * 本地订单号
     */
    private String orderId;
}
