package cn.draravik.pay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 充值食疗体验币支付参数（场景码 30000）
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class RechargePayParam extends PayBaseRequest {
}
