/*
 * Handles a member recharge payment by placing an order with the payment gateway at
 * vendorProperties and keeping a matching local MobileOrder row. scenePay branches on channel and
 * step. WECHAT step 1 only inserts an unpaid order and returns its id. Every other call builds a
 * PlaceOrderCommonDTO, lets the base class turn it into request JSON, posts it, and checks the
 * reply code. Then ALIPAY inserts a new order, WECHAT step 2 updates the step 1 order, and the
 * base class builds the reply from the gateway data.
 */
package cn.draravik.pay.handler;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.draravik.entity.dto.PlaceOrderCommonDTO;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.enums.OrderStatus;
import cn.draravik.enums.OrderTypeEnum;
import cn.draravik.exception.BusinessException;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.pay.dto.BasePayResponse;
import cn.draravik.pay.dto.RechargePayParam;
import cn.draravik.pay.enums.PayChannelEnum;
import cn.draravik.pay.enums.PaySceneEnum;
import cn.draravik.properties.HuiFuVendorProperties;
import cn.draravik.utils.HFSignUtil;
import cn.draravik.utils.HttpUtil;

import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 支付请求 并且 存入订单到表中
 */
@Component
public class RechargePayHandler extends PaySceneHandler<RechargePayParam> {
    private static final Logger log = LoggerFactory.getLogger(RechargePayHandler.class);

    /**
     * Supplies the pay API URL used for each gateway call; WECHAT step 1 never reads it.
     */
    @Resource
    private HuiFuVendorProperties vendorProperties;

    @Resource
    private MobileOrderMapper mobileOrderMapper;


    /**
     * The result is cast unchecked to R, so the caller's R must fit what is returned: a plain
     * BasePayResponse on WECHAT step 1, otherwise whatever createResponse builds.
     */
    @Override
    public <R extends BasePayResponse> R scenePay(RechargePayParam param) {
        // 微信支付第一步，只在本地创建订单，不向汇付下单
        if (param.getPayChannel().equals(PayChannelEnum.WECHAT.name()) && param.getStep() == 1) {

            // 返回给小程序的对象
            BasePayResponse basePayResponse = new BasePayResponse();

            // 订单入本地库
            MobileOrder mobileOrder = new MobileOrder();
            // The local order id is a snowflake string made here. It goes back to the client,
            // which must send it as orderId in step 2.
            String snowflakeNextIdStr = IdUtil.getSnowflakeNextIdStr();
            mobileOrder.setOrderId(snowflakeNextIdStr);
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            mobileOrder.setDescription(PaySceneEnum.RECHARGE_PAY.getDescription());
            // 金额保留两位小数
            BigDecimal price = new BigDecimal(param.getActualPayPrice());
            // Truncates rather than rounds: 12.349 becomes 12.34, and 5 becomes 5.00.
            price = price.setScale(2, RoundingMode.DOWN);
            mobileOrder.setTotalPrice(price);
            // No orderType or outTradeNo is set yet; step 2 fills both in once the gateway order
            // exists.
            mobileOrder.setStatus(OrderStatus.unpaid.name());
            mobileOrder.setCreateTime(LocalDateTime.now());
            // 入库
            mobileOrderMapper.insert(mobileOrder);
            // 返回给小程序的数据
            basePayResponse.setOrderId(snowflakeNextIdStr);
            // Returns before any gateway request, so this step only reserves a local order.
            return (R) basePayResponse;
        }

        /**
         * 组装请求参数PlaceOrderCommonDTO
         */
        // 请求日期
        String now = DateUtil.format(new Date(), "yyyyMMdd");
        // 金额保留两位小数
        BigDecimal price = new BigDecimal(param.getActualPayPrice());
        // Same truncation as step 1, so the amount sent matches the stored total for the same
        // input.
        price = price.setScale(2, RoundingMode.DOWN);

        PlaceOrderCommonDTO dto = new PlaceOrderCommonDTO();
        // toString keeps the two-digit scale, so 5 is sent as "5.00".
        dto.setPrice(price.toString());
        dto.setReqDate(now);
        // This request id is later stored as outTradeNo, which is what ties the local order to the
        // gateway order.
        String reqSeqId = HFSignUtil.getReqSeqId();
        dto.setReqSeqId(reqSeqId);
        dto.setDescribe(PaySceneEnum.RECHARGE_PAY.getDescription());

        /**
         * 再次组装请求参数为JSONObject
         */
        JSONObject commonParams = super.createCommonParams(param, dto);


        /**
         * 执行下单流程
         */

        // 下单时候的返回

        String res = HttpUtil.doPostJson(vendorProperties.getPayApi(), null, commonParams);

        log.info("汇付下单返回：{}", res);

        // fastjson2 returns null for a null or empty body, and the next line turns that into an
        // order failure.
        JSONObject response = JSONObject.parseObject(res);

        if (response == null) throw new BusinessException("下单失败");

        JSONObject responseData = response.getJSONObject("data");
        String resp_code = responseData.getString("resp_code");
        // Only the two listed codes let the flow go on. Any other or absent code throws before any
        // local order is written or updated.
        if (!"00000000".equals(resp_code) && !"00000100".equals(resp_code)) {
            throw new BusinessException("下单失败");
        }

        // 支付宝支付，直接在订单表中创建一条记录
        if (param.getPayChannel().equals(PayChannelEnum.ALIPAY.name())) {
            MobileOrder mobileOrder = new MobileOrder();
            String snowflakeNextIdStr = IdUtil.getSnowflakeNextIdStr();
            // ALIPAY has no separate first step, so its local order is created only after the
            // gateway accepted the request.
            mobileOrder.setOrderId(snowflakeNextIdStr);
            // 商户订单号
            mobileOrder.setOutTradeNo(reqSeqId);
            mobileOrder.setStatus(OrderStatus.unpaid.name());
            mobileOrder.setOrderType(OrderTypeEnum.MEMBER_RECHARGE.getCode());
            mobileOrder.setDescription(PaySceneEnum.RECHARGE_PAY.getDescription());
            mobileOrder.setTotalPrice(price);
            // Recharge orders are always stored with self-pickup as the delivery way.
            mobileOrder.setDeliveryWay("自提");
            mobileOrder.setCreateTime(LocalDateTime.now());
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            mobileOrderMapper.insert(mobileOrder);
            // 返回给小程序的订单号
            responseData.put("orderId", snowflakeNextIdStr);
        }
        // 微信的第二步，更新订单
        else if (param.getPayChannel().equals(PayChannelEnum.WECHAT.name()) && param.getStep() == 2) {
            // orderId must be the id returned by WECHAT step 1; if no row has it, the call throws.
            MobileOrder mobileOrder = mobileOrderMapper.selectById(param.getOrderId());
            if (Objects.isNull(mobileOrder)) {
                throw new BusinessException(String.format("orderId:%s不存在", param.getOrderId()));
            }
            // 商户订单号
            mobileOrder.setOutTradeNo(reqSeqId);
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            mobileOrder.setOrderType(OrderTypeEnum.MEMBER_RECHARGE.getCode());
            // Price, status and description keep their step 1 values; only outTradeNo, user and
            // type change.
            mobileOrderMapper.updateById(mobileOrder);
            // Returns the same id the client got in step 1. A channel and step pair matching
            // neither branch returns the gateway data without any local write.
            responseData.put("orderId", mobileOrder.getOrderId());
        }

        // 组装返回数据
        return super.createResponse(param.getPayChannel(), responseData);
    }

    @Override
    public PaySceneEnum getSceneEnum() {
        return null;
    }
}
