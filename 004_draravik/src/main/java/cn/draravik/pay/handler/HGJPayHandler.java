/*
 * Places payments for the HGJ_PAY scene over WeChat or Alipay through the payment vendor, and
 * records each attempt as a MobileOrder tied to device, combo, physio and store ids. A WeChat
 * payment needs two calls. Step 1 stores an unpaid order and returns its id without contacting the
 * vendor. Step 2 signs and sends the vendor order, then links the stored row to the request
 * sequence id. An Alipay payment sends the vendor order first and inserts the local row only after
 * a success code. The base PaySceneHandler builds the signed request and the client reply.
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
import cn.draravik.pay.dto.HGJPayParam;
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

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class HGJPayHandler extends PaySceneHandler<HGJPayParam> {
    @Resource
    private HuiFuVendorProperties vendorProperties;
    @Resource
    private MobileOrderMapper mobileOrderMapper;

    @Override
    public <R extends BasePayResponse> R scenePay(HGJPayParam param) {
        // 微信第一步：先创建待支付订单并返回订单号
        if (param.getPayChannel().equals(PayChannelEnum.WECHAT.name()) && param.getStep() == 1) {
            BasePayResponse basePayResponse = new BasePayResponse();
            MobileOrder mobileOrder = new MobileOrder();
            // This id is the order's primary key; the client echoes it as orderId in step 2 so the
            // same row is updated.
            String snowflakeNextIdStr = IdUtil.getSnowflakeNextIdStr();
            mobileOrder.setOrderId(snowflakeNextIdStr);
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            // Device, combo, physio and store ids are stored now because step 2 does not set them
            // again.
            mobileOrder.setDeviceId(param.getDeviceId());
            mobileOrder.setComboId(param.getComboId());
            mobileOrder.setPhysioId(param.getPhysioId());
            mobileOrder.setStoreId(param.getStoreId());
            mobileOrder.setDescription(PaySceneEnum.HGJ_PAY.getDescription());
            BigDecimal price = new BigDecimal(param.getActualPayPrice());
            // Truncates toward zero at two decimals, so "88.888" becomes 88.88. A non-numeric
            // price throws NumberFormatException before the insert.
            price = price.setScale(2, RoundingMode.DOWN);
            mobileOrder.setTotalPrice(price);
            mobileOrder.setStatus(OrderStatus.unpaid.name());
            mobileOrder.setCreateTime(LocalDateTime.now());
            mobileOrderMapper.insert(mobileOrder);
            basePayResponse.setOrderId(snowflakeNextIdStr);
            // Ends step 1 with only an order id in the reply; no vendor request is made.
            return (R) basePayResponse;
        }
        log.info("param={}", param);
        // 请求日期
        String now = DateUtil.format(new Date(), "yyyyMMdd");
        BigDecimal price = new BigDecimal(param.getActualPayPrice());
        // Truncated the same way as in step 1, so the amount sent matches the stored total when
        // the client repeats its price.
        price = price.setScale(2, RoundingMode.DOWN);
        PlaceOrderCommonDTO dto = new PlaceOrderCommonDTO();
        dto.setPrice(price.toString());
        dto.setReqDate(now);
        // The sequence id is both the vendor request id and the stored outTradeNo, which is how
        // the vendor's order is matched to a local row.
        String reqSeqId = HFSignUtil.getReqSeqId();
        dto.setReqSeqId(reqSeqId);
        dto.setDescribe(PaySceneEnum.HGJ_PAY.getDescription());
        // The base class adds merchant, trade type, WeChat openid data and the notify address,
        // then signs the data.
        JSONObject commonParams = super.createCommonParams(param, dto);
        String res = HttpUtil.doPostJson(vendorProperties.getPayApi(), null, commonParams);
        log.info("汇付下单返回：{}", res);
        JSONObject response = JSONObject.parseObject(res);
        // A reply that parses to null counts as a failed order.
        if (response == null) {
            throw new BusinessException("下单失败");
        }
        JSONObject responseData = response.getJSONObject("data");
        String resp_code = responseData.getString("resp_code");
        // Either of these two codes is accepted; any other value falls through to the failure
        // thrown at the end.
        if ("00000000".equals(resp_code) || "00000100".equals(resp_code)) {
            if (param.getPayChannel().equals(PayChannelEnum.ALIPAY.name())) {
                // For Alipay the row is written only after the vendor accepted, so a rejected
                // request leaves no local order.
                MobileOrder mobileOrder = new MobileOrder();
                String snowflakeNextIdStr = IdUtil.getSnowflakeNextIdStr();
                mobileOrder.setOrderId(snowflakeNextIdStr);
                mobileOrder.setOutTradeNo(reqSeqId);
                mobileOrder.setStatus(OrderStatus.unpaid.name());
                mobileOrder.setOrderType(OrderTypeEnum.HGJ_PAY.getCode());
                mobileOrder.setDescription(PaySceneEnum.HGJ_PAY.getDescription());
                mobileOrder.setTotalPrice(price);
                mobileOrder.setDeviceId(param.getDeviceId());
                mobileOrder.setStoreId(param.getStoreId());
                mobileOrder.setPhysioId(param.getPhysioId());
                mobileOrder.setComboId(param.getComboId());
                // Alipay orders in this scene are always stored with the fixed delivery way "自提".
                mobileOrder.setDeliveryWay("自提");
                mobileOrder.setCreateTime(LocalDateTime.now());
                mobileOrder.setMobileUserId(param.getMobileAppUserId());
                mobileOrderMapper.insert(mobileOrder);
                responseData.put("orderId", snowflakeNextIdStr);
            } else if (param.getPayChannel().equals(PayChannelEnum.WECHAT.name()) && param.getStep() == 2) {
                // Step 2 loads the order inserted in step 1 by the id the client sent back.
                MobileOrder mobileOrder = mobileOrderMapper.selectById(param.getOrderId());
                if (Objects.isNull(mobileOrder)) {
                    throw new BusinessException(String.format("orderId:%s不存在", param.getOrderId()));
                }
                // Only the sequence id, user and order type change here; the total and the other
                // ids stay as step 1 stored them.
                mobileOrder.setOutTradeNo(reqSeqId);
                mobileOrder.setMobileUserId(param.getMobileAppUserId());
                mobileOrder.setOrderType(OrderTypeEnum.HGJ_PAY.getCode());
                mobileOrderMapper.updateById(mobileOrder);
                responseData.put("orderId", mobileOrder.getOrderId());
            }
            // Converts the vendor data, now carrying orderId, into the payload for the channel.
            return super.createResponse(param.getPayChannel(), responseData);
        }
        throw new BusinessException("下单失败");
    }

    @Override
    public PaySceneEnum getSceneEnum() {
        return null;
    }

}
