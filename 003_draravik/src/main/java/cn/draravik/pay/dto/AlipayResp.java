package cn.draravik.pay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 支付宝支付返回
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class AlipayResp extends BasePayResponse {

    /**
     * 支付二维码
     */
    private String qrCode;
}
