/*
 * WECHAT channel of the HuiFu payment strategy. A step-two request is first tied to the current
 * user's step-one order, and its price is taken from that order. Every request then goes to the
 * scene handler chosen by scene code.
 */
package cn.draravik.pay.service.impl;

import cn.draravik.entity.po.MobileOrder;
import cn.draravik.exception.BusinessException;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.pay.dto.BasePayResponse;
import cn.draravik.pay.dto.PayBaseRequest;
import cn.draravik.pay.factory.PaySceneFactory;
import cn.draravik.pay.service.HFPayService;

import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 汇付 WECHAT 渠道支付：交给场景处理器
 */
@Service("WECHAT")
public class WechatPayServiceImpl implements HFPayService {
    @Resource
    private PaySceneFactory paySceneFactory;
    @Resource
    private MobileOrderMapper mobileOrderMapper;

    @Override
    @SuppressWarnings("unchecked")
    public <R extends BasePayResponse> R pay(PayBaseRequest payRequest) {
        // 第二步（每个场景）：只能是当前用户第一步创建的订单，按第一步保存的订单金额下单
        if (Objects.equals(payRequest.getStep(), 2)) {
            // In step two, orderId points at the order row that step one created.
            MobileOrder stepOneOrder = mobileOrderMapper.selectById(payRequest.getOrderId());
            // A missing order and another user's order both fail with the same not-found message.
            if (Objects.isNull(stepOneOrder) || !Objects.equals(stepOneOrder.getMobileUserId(), payRequest.getMobileAppUserId())) {
                throw new BusinessException(String.format("orderId:%s不存在", payRequest.getOrderId()));
            }
            // Replaces any price the client sent with the stored total. toPlainString avoids
            // exponent form, so 1E+2 is written as 100.
            payRequest.setActualPayPrice(stepOneOrder.getTotalPrice().toPlainString());
        }
        // Step-one and other requests reach the handler exactly as sent.
        return (R) paySceneFactory.getPaySceneHandler(payRequest.getSceneCode()).scenePay(payRequest);
    }
}
