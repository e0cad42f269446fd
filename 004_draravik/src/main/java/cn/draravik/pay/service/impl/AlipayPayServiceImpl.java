/*
 * ALIPAY channel of the HuiFu payment strategy. It picks the scene handler by the request's scene
 * code and returns that handler's response unchanged.
 */
package cn.draravik.pay.service.impl;

import cn.draravik.pay.dto.BasePayResponse;
import cn.draravik.pay.dto.PayBaseRequest;
import cn.draravik.pay.factory.PaySceneFactory;
import cn.draravik.pay.service.HFPayService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 汇付 ALIPAY 渠道支付：交给场景处理器
 */
@Service("ALIPAY")
public class AlipayPayServiceImpl implements HFPayService {
    @Resource
    private PaySceneFactory paySceneFactory;

    @Override
    @SuppressWarnings("unchecked")
    public <R extends BasePayResponse> R pay(PayBaseRequest payRequest) {
        // Unchecked cast: the R the caller expects must match what the handler builds, or the
        // assignment fails with ClassCastException. Unlike WECHAT, no step-two order check happens
        // here.
        return (R) paySceneFactory.getPaySceneHandler(payRequest.getSceneCode()).scenePay(payRequest);
    }
}
