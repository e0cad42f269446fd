/*
 * Places a video course purchase payment with the payment vendor and records it as a MobileOrder
 * tied to the course id. The WECHAT channel takes two calls: step 1 only inserts an unpaid order
 * with the course id and returns its generated id, and a later call sends the vendor order and
 * then attaches the request sequence id and order type to that stored order. The ALIPAY channel
 * sends the vendor order and inserts a complete unpaid order in one call, using the request's
 * goods description. Other channels only send the vendor order and return its response without
 * database writes.
 */
package cn.draravik.pay.handler;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.draravik.entity.dto.PlaceOrderCommonDTO;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.enums.OrderStatus;
import cn.draravik.enums.OrderTypeEnum;
import cn.draravik.exception.BusinessException;
import cn.draravik.mapper.MobileOrderItemMapper;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.pay.dto.BasePayResponse;
import cn.draravik.pay.dto.CoursePayParam;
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
 * 获取js支付所需要的参数
 */
@Component
public class CoursePayHandler extends PaySceneHandler<CoursePayParam> {
    private static final Logger log = LoggerFactory.getLogger(CoursePayHandler.class);
    @Resource
    private HuiFuVendorProperties vendorProperties;
    @Resource
    private MobileOrderMapper mobileOrderMapper;
    @Resource
    private MobileOrderItemMapper mobileOrderItemMapper;

    @Override
    public <R extends BasePayResponse> R scenePay(CoursePayParam param) {

        // WECHAT step 1 returns early without contacting the vendor; outTradeNo and orderType stay
        // unset until step 2.
        if (param.getPayChannel().equals(PayChannelEnum.WECHAT.name()) && param.getStep() == 1) {
            BasePayResponse basePayResponse = new BasePayResponse();
            // 保存订单
            MobileOrder mobileOrder = new MobileOrder();
            String snowflakeNextIdStr = IdUtil.getSnowflakeNextIdStr();
            mobileOrder.setOrderId(snowflakeNextIdStr);
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            // courseId is stored here so step 2, which only updates the order, does not have to
            // resend it.
            mobileOrder.setCourseId(param.getCourseId());
            mobileOrder.setDescription(PaySceneEnum.COURSE_PAY.getDescription());
            BigDecimal price = new BigDecimal(param.getActualPayPrice());
            // Truncates to cents, e.g. "29.995" becomes 29.99; a non-numeric price throws
            // NumberFormatException.
            price = price.setScale(2, RoundingMode.DOWN);
            mobileOrder.setTotalPrice(price);
            mobileOrder.setStatus(OrderStatus.unpaid.name());
            mobileOrder.setCreateTime(LocalDateTime.now());
            mobileOrderMapper.insert(mobileOrder);
            // The client sends this id back as orderId in step 2.
            basePayResponse.setOrderId(snowflakeNextIdStr);
            return (R) basePayResponse;
        }


        log.info("param={}", param);
        // 请求日期
        String now = DateUtil.format(new Date(), "yyyyMMdd");
        // 交易金额,保留两位小数
        BigDecimal price = new BigDecimal(param.getActualPayPrice());
        // The amount is recomputed from this request's actualPayPrice, not read from the order
        // stored in step 1.
        price = price.setScale(2, RoundingMode.DOWN);
        PlaceOrderCommonDTO dto = new PlaceOrderCommonDTO();
        dto.setPrice(price.toString());
        dto.setReqDate(now);
        // 商户订单号
        String reqSeqId = HFSignUtil.getReqSeqId();
        // The same sequence id is saved as the order's outTradeNo below.
        dto.setReqSeqId(reqSeqId);
        // 商品描述
        dto.setDescribe(PaySceneEnum.COURSE_PAY.getDescription());

        // The superclass merges param and dto into the JSON body posted to the configured pay API.
        JSONObject commonParams = super.createCommonParams(param, dto);
        String res = HttpUtil.doPostJson(vendorProperties.getPayApi(), null, commonParams);
        log.info("汇付下单返回：{}", res);
        JSONObject response = JSONObject.parseObject(res);
        // A null parse result, such as an empty reply, is treated as a failed order.
        if (response == null) {
            throw new BusinessException("下单失败");
        }
        JSONObject responseData = response.getJSONObject("data");
        String resp_code = responseData.getString("resp_code");
        // pay_info is logged before the result code check, so it appears in the log even for
        // rejected orders.
        String pay_info = responseData.getString("pay_info");
        log.info("下单返回支付信息pay_info={}", pay_info);
        // Only the two listed resp_code values count as success; any other code throws before any
        // order is written in this call.
        if (!"00000000".equals(resp_code) && !"00000100".equals(resp_code)) {
            throw new BusinessException("下单失败");
        }


        if (param.getPayChannel().equals(PayChannelEnum.ALIPAY.name())) {
            MobileOrder mobileOrder = new MobileOrder();
            String snowflakeNextIdStr = IdUtil.getSnowflakeNextIdStr();
            mobileOrder.setOrderId(snowflakeNextIdStr);
            mobileOrder.setOutTradeNo(reqSeqId);
            mobileOrder.setStatus(OrderStatus.unpaid.name());
            mobileOrder.setOrderType(OrderTypeEnum.COURSE_PAY.getCode());
            // Unlike WECHAT step 1, which stores the scene's fixed description, ALIPAY stores the
            // request's goodDesc.
            mobileOrder.setDescription(param.getGoodDesc());
            mobileOrder.setCourseId(param.getCourseId());
            mobileOrder.setTotalPrice(price);
            mobileOrder.setDeliveryWay("自提");
            mobileOrder.setCreateTime(LocalDateTime.now());
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            mobileOrderMapper.insert(mobileOrder);
            // The local order id is added to the vendor data so the client receives it alongside
            // the payment fields.
            responseData.put("orderId", snowflakeNextIdStr);
        } else if (param.getPayChannel().equals(PayChannelEnum.WECHAT.name()) && param.getStep() == 2) {
            // Looked up by primary key; an unknown orderId throws BusinessException.
            MobileOrder mobileOrder = mobileOrderMapper.selectById(param.getOrderId());
            if (Objects.isNull(mobileOrder)) {
                throw new BusinessException(String.format("orderId:%s不存在", param.getOrderId()));
            }
            mobileOrder.setOutTradeNo(reqSeqId);
            mobileOrder.setOrderType(OrderTypeEnum.COURSE_PAY.getCode());
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            mobileOrderMapper.updateById(mobileOrder);
            responseData.put("orderId", mobileOrder.getOrderId());
        }
        // channel and the vendor data, which now carries orderId for ALIPAY and WECHAT step 2, go
        // to the superclass to build the response.
        return super.createResponse(param.getPayChannel(), responseData);
    }


    @Override
    public PaySceneEnum getSceneEnum() {
        return null;
    }

}
