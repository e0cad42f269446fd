package cn.draravik.pay.service;

import cn.draravik.pay.PayStrategy;
import cn.draravik.pay.dto.PayBaseRequest;

/**
 * 汇付支付，按支付渠道名（bean 名）取用
 */
public interface HFPayService extends PayStrategy<PayBaseRequest> {
}
