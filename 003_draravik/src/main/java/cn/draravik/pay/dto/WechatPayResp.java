/*
 * The values the mini program passes to its payment call, plus the local order id inherited from
 * BasePayResponse.
 */
package cn.draravik.pay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 微信支付返回：小程序调起支付所需的 pay_info 各项
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class WechatPayResp extends BasePayResponse {

    private String timestamp;

    private String nonceStr;

    /**
     * package 中 prepay_id= 之后的部分
     */
    private String prepayId;

    private String paySign;
}
