package cn.draravik.pay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 激活中西医会员支付参数（场景码 70000）
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ActiveMemberPayParam extends PayBaseRequest {
}
